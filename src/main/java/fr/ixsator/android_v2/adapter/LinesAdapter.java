/*
 * Draws each oLine of a list into a row of the layout given at construction, filling the mode
 * picture, number and name views by id, so that layout must contain all three views.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.Picture;

import java.util.List;

/**
 * Rows of lines: mode picture, number and name.
 */
public class LinesAdapter extends ArrayAdapter<oLine> {

	private int resource;

	public LinesAdapter(Context context, int resource, List<oLine> lines) {
		super(context, resource, lines);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled as is; only when none is offered is a new one inflated, not
		// attached to the parent, so the list can place it.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
		oLine line = getItem(position);
		((ImageView) view.findViewById(R.id.line_display_iv_mode)).setImageResource(Picture.getPictureByTransportModeById(getContext(), line.getTransportModeId(), false));
		((TextView) view.findViewById(R.id.line_display_tv_number)).setText(line.getNumber());
		((TextView) view.findViewById(R.id.line_display_tv_name)).setText(line.getName());
		return view;
	}
}
