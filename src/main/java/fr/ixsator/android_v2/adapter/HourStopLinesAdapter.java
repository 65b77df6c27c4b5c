/*
 * Fills the rows of a stop's line list, each with a mode picture, a number and a name. When
 * trainFound is set, position 0 is drawn as a fixed train-network row from resources and its item
 * is never read, so the list may hold null there. Every other item is cast to oLine.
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
 * The lines of a stop; with trainFound the first entry (null) stands for the train network.
 */
public class HourStopLinesAdapter<T> extends ArrayAdapter<T> {

	private final int resource;
	private final boolean trainFound;

	public HourStopLinesAdapter(Context context, int resource, List<T> lines, boolean trainFound) {
		super(context, resource, lines);
		this.resource = resource;
		this.trainFound = trainFound;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list offers one; otherwise it inflates the layout given
		// at construction.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
		ImageView iv_mode = (ImageView) view.findViewById(R.id.line_display_iv_mode);
		TextView tv_number = (TextView) view.findViewById(R.id.line_display_tv_number);
		TextView tv_name = (TextView) view.findViewById(R.id.line_display_tv_name);
		// Example: with trainFound true and three items, position 0 gives the train row and
		// positions 1 and 2 are read as lines.
		if (trainFound && position == 0) {
			iv_mode.setImageResource(Picture.getPictureByTransportModeByName(getContext(), "Train"));
			tv_number.setText("");
			tv_name.setText(R.string.specific_network_sncf);
		} else {
			oLine line = (oLine) getItem(position);
			iv_mode.setImageResource(Picture.getPictureByTransportModeById(getContext(), line.getTransportModeId(), false));
			tv_number.setText(line.getNumber());
			tv_name.setText(line.getName());
		}
		return view;
	}
}
