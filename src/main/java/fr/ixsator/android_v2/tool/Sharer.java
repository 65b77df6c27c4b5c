/*
 * Renders the view into a bitmap, saves it to the gallery, then opens a share chooser titled with
 * the subject.
 */
package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

/**
 * Shares what a view shows as a picture, with a subject and a message.
 */
public class Sharer {

	public static void shareViewAsImage(Activity activity, View view, String subject, String message) {
		// Math.max keeps each side at least 1 px, since createBitmap throws on zero, as for a view
		// not yet laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, subject, message);

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, message);
		// insertImage gives null when saving fails; the text is still sent.
		if (uri != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
		}
		activity.startActivity(Intent.createChooser(send, subject));
	}
}
