/*
 * Each frame scrolls the view along one axis to a point between the offset at construction and the
 * target.
 */
package fr.ixsator.android_v2.tool;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Scrolls a view's content from where it is to the given offset, horizontally or vertically.
 */
public class SlideAnim extends Animation {

	private final View view;
	private final int from;
	private final int to;
	private final boolean bHorizontal;

	public SlideAnim(View view, int to, int duration, boolean bHorizontal) {
		this.view = view;
		// Read at construction, not at start.
		this.from = bHorizontal ? view.getScrollX() : view.getScrollY();
		this.to = to;
		this.bHorizontal = bHorizontal;
		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// E.g. from 0, to 200, time 0.5 scrolls to 100; the other axis goes to 0.
		int offset = (int) (from + (to - from) * interpolatedTime);
		if (bHorizontal) {
			view.scrollTo(offset, 0);
		} else {
			view.scrollTo(0, offset);
		}
	}
}
