package fr.ixsator.android_v2.tool;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.ixsator.android_v2.app.G;

/**
 * Sizes pictures to the screen.
 */
public class Resizer {

	/**
	 * The image view's width becomes that share of the screen width, its height follows the
	 * bitmap's proportions; e.g. 0.1 of a 320-px screen gives 32 px.
	 */
	public static void resizeImageObject(ImageView imageView, Bitmap bitmap, double screenShare) {
		int width = (int) (G.app.getWidthScreen() * screenShare);
		// Height keeps the bitmap's ratio in integer maths: 32 px wide on a 100x50 bitmap gives 16
		// px. The bitmap width must not be 0.
		imageView.setLayoutParams(new ViewGroup.LayoutParams(width, width * bitmap.getHeight() / bitmap.getWidth()));
	}
}
