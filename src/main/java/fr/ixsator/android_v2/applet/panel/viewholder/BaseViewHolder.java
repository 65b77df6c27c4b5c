package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.view.View;

import fr.ixsator.android_v2.applet.data.IApplet;

/**
 * The view of one applet; subclasses find their views in initWith and show the data in update.
 */
public abstract class BaseViewHolder {

	protected Context context;
	public View itemView;

	public BaseViewHolder(Context context, View itemView) {
		this.context = context;
		this.itemView = itemView;
		// Runs from the base constructor, so subclass field initialisers have not run yet. context
		// and itemView are already set.
		initWith(context);
	}

	protected void initWith(Context context) {
	}

	public void update(IApplet applet) {
	}
}
