/*
 * Builds a scrolling list of check boxes at run time, one per transport mode and one per network
 * from the database. Each box shows and changes one FilterHelper permission for the filter type
 * that the starting intent names. Every toggle calls FilterHelper.setAllowed at once, and the
 * screen has no save step.
 */
package fr.ixsator.android_v2.settings;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransportMode;

/**
 * Turns the transport modes and networks of one filter (extra FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE)
 * on and off.
 */
public class FiltersActivity extends AppActivity {

	private FilterType filterType;
	private LinearLayout ll_filters;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.filters_activity_title);
		// valueOf throws when the extra is missing or names no FilterType constant, so the
		// starting intent must carry one.
		filterType = FilterType.valueOf(getIntent().getStringExtra("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE"));

		ll_filters = new LinearLayout(this);
		ll_filters.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(ll_filters);
		setContentView(scrollView);

		addTitle(R.string.filters_activity_transport_modes);
		for (oTransportMode transportMode : G.app.getDB().getAllTransportModesAsList()) {
			addCheckBox(FilterHelper.TRANSPORT_MODES, transportMode.getId(), transportMode.getName());
		}
		addTitle(R.string.filters_activity_networks);
		for (oNetwork network : G.app.getDB().getAllNetworksAsList()) {
			addCheckBox(FilterHelper.PROVIDERS, network.getId(), network.getName());
		}
	}

	private void addTitle(int textResId) {
		TextView title = new TextView(this);
		title.setText(textResId);
		ll_filters.addView(title);
	}

	private void addCheckBox(final String kind, final int id, String name) {
		CheckBox checkBox = new CheckBox(this);
		checkBox.setText(name);
		// The box is checked before the listener is attached, so showing the stored state writes
		// nothing back.
		checkBox.setChecked(FilterHelper.isAllowed(this, filterType, kind, id));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// kind and id are final so the anonymous listener can capture them; each box
				// writes only its own entry.
				FilterHelper.setAllowed(FiltersActivity.this, filterType, kind, id, isChecked);
			}
		});
		ll_filters.addView(checkBox);
	}
}
