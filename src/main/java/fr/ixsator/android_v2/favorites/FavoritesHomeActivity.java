/*
 * Shows the user's favourites as live applets in a vertical scroll. loadApplets clears the column
 * and rebuilds it from the database: departure favourites first, then bike stations, then car
 * parks. Each holder is added before its data starts refreshing, so its status shows at once. The
 * add menu item opens HourStopLineActivity with the favourite flag set.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.bikestation.BikeStationData;
import fr.ixsator.android_v2.applet.data.parking.ParkingData;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitData;
import fr.ixsator.android_v2.applet.panel.viewholder.BikeStationViewHolder;
import fr.ixsator.android_v2.applet.panel.viewholder.PTTransitViewHolder;
import fr.ixsator.android_v2.applet.panel.viewholder.ParkingViewHolder;
import fr.ixsator.android_v2.hour.HourStopLineActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.IntentUtils;

/**
 * The pinned favourites, one applet each: next departures of a line at a stop, bike stations and
 * car parks. "Add" picks a line at a stop through the stop list.
 */
public class FavoritesHomeActivity extends AppActivity {

	/**
	 * The column holding one view per favourite; loadApplets rebuilds it whole.
	 */
	private LinearLayout ll_applets;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_favourites);
		ll_applets = new LinearLayout(this);
		ll_applets.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(ll_applets);
		setContentView(scrollView);
		loadApplets();
	}

	private void loadApplets() {
		// Removing all views first keeps repeat calls from piling up duplicate applets.
		ll_applets.removeAllViews();
		SmartmovesDB DB = G.app.getDB();
		for (oFavoritePtTransit favorite : DB.getFavoritePtTransitsAsList()) {
			PTTransitViewHolder holder = new PTTransitViewHolder(this, ll_applets);
			ll_applets.addView(holder.itemView);
			// No reference is kept here; the pending request's callback holds the data object
			// until it updates the holder.
			new PTTransitData(favorite.getStopId(), favorite.getLineId(), favorite.getSens()).refresh(holder);
		}
		for (oBikeStation bikeStation : DB.getFavoriteBikeStationsAsList()) {
			BikeStationViewHolder holder = new BikeStationViewHolder(this, ll_applets);
			ll_applets.addView(holder.itemView);
			new BikeStationData(bikeStation).refresh(holder);
		}
		for (oParking parking : DB.getFavoriteParkingsAsList()) {
			ParkingViewHolder holder = new ParkingViewHolder(this, ll_applets);
			ll_applets.addView(holder.itemView);
			new ParkingData(parking).refresh(holder);
		}
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_favorites_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.favorites_add) {
			Bundle bundle = new Bundle();
			// Marks the pick as a favourite to add, so the flow ends by adding it rather than by
			// showing departures.
			bundle.putBoolean(HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE, true);
			IntentUtils.callExplicitIntentWithExtraBundle(this, HourStopLineActivity.class, bundle);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 400: a favourite was added; RESULT_OK: a quit passes on down to the home screen
		if (resultCode == 400) {
			// A rebuild also starts fresh requests for every favourite, not only for the new one.
			loadApplets();
		} else if (resultCode == RESULT_OK) {
			// Closes without asking, passing RESULT_OK on to this screen's own parent.
			finishApp(false);
		}
	}
}
