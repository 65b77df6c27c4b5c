/*
 * Binds a parking applet to its card. update shows the parking's name and, according to the data
 * status, either its free places with a real-time icon, the not-available text, or the refreshing
 * layout. enableRefreshingMode only shifts the panel weights and hides the count, so the icon is
 * set by the READY and INVALID branches and left as it was while refreshing.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.parking.ParkingData;

public class ParkingViewHolder extends BaseViewHolder {

	
	// Title datas UI objects
	protected TextView parkingType;
	private TextView parkingName;
	private TextView parkingAvailablePLaces;

	private LinearLayout availabilityPanel;
	private LinearLayout refreshingPanel;
	private ImageView iv_realtime_parking;
	private AnimationDrawable anim_realtime_parking;

	public ParkingViewHolder(Context context, ViewGroup container) {
		super(context, LayoutInflater.from(context).inflate(R.layout.parking_applet, container, false));
	}

	@Override
	protected void initWith(Context context) {
		super.initWith(context);
		
		//Title parking type, name, available places
		this.parkingType = (TextView) this.itemView.findViewById(R.id.parking_applet_parking_type);
		this.parkingName = (TextView) this.itemView.findViewById(R.id.parking_applet_parking_name);
		this.parkingAvailablePLaces = (TextView) this.itemView.findViewById(R.id.parking_applet_available_places);
		
		this.availabilityPanel = (LinearLayout)this.itemView.findViewById(R.id.parking_applet_availability_panel);
		this.refreshingPanel = (LinearLayout)this.itemView.findViewById(R.id.parking_applet_refreshing_panel);
		this.iv_realtime_parking = (ImageView)this.itemView.findViewById(R.id.parking_realTime_broadcast);
		// The layout must give the icon an AnimationDrawable for this cast; the show and hide
		// helpers start and stop it together with the icon's visibility.
		this.anim_realtime_parking =(AnimationDrawable)this.iv_realtime_parking.getDrawable();

	}
	
	private void showRealTimeIcon() {
		this.iv_realtime_parking.setVisibility(View.VISIBLE);
		this.anim_realtime_parking.start();
	}

	private void hideRealTimeIcon() {
		this.iv_realtime_parking.setVisibility(View.GONE);
		this.anim_realtime_parking.stop();
	}
	
	/**
	 * Refreshing gives 0.7 of the weight to the availability panel and 0.3 to the refreshing
	 * panel, and makes the count INVISIBLE so it keeps its space; turning it off restores 1 and 0.
	 */
	void enableRefreshingMode(boolean enable) {
		
		LinearLayout.LayoutParams llp =  (LinearLayout.LayoutParams) this.availabilityPanel.getLayoutParams();
		llp.weight = (enable ? 0.7f : 1f);
		this.availabilityPanel.setLayoutParams(llp);
		
		LinearLayout.LayoutParams llp2 =  (LinearLayout.LayoutParams) this.refreshingPanel.getLayoutParams();
		llp2.weight = (enable ? 0.3f : 0f);
		this.refreshingPanel.setLayoutParams(llp2);
		
		this.parkingAvailablePLaces.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
		
	}

	@Override
	public void update(IApplet applet) {
		super.update(applet);
		
		//Results
		if (applet.getData() instanceof ParkingData) {
			ParkingData data = (ParkingData)applet.getData();
            String na = this.context.getString(R.string.applet_data_notavailable);
            //Parking name
            this.parkingName.setText(data.getParking() != null && !TextUtils.isEmpty(data.getParking().getName()) ? data.getParking().getName() : na);
			
			switch (applet.getDataStatus()) {

			case READY:
				this.enableRefreshingMode(false);
				// Free places count only when the parking exists and reports real time for this
				// context. Otherwise the count shows na and the icon is hidden, even if a
				// free-place value exists.
				boolean isRealTimeData = data.getParking() != null && data.getParking().isRealtime(context);

				this.parkingAvailablePLaces.setText(isRealTimeData ? data.getParking().getFreePlaces() + "" : na);
				if (isRealTimeData) {
					this.showRealTimeIcon();
				} else {
					this.hideRealTimeIcon();
				}

				break;

			case INVALID:
				this.enableRefreshingMode(false);
				// Set from the resource id directly, which is the same string as na.
				this.parkingAvailablePLaces.setText(R.string.applet_data_notavailable);
				this.hideRealTimeIcon();
				break;

			case REFRESHING:
				this.enableRefreshingMode(true);
				break;

			default:
				break;
			}
			
		
		}
	}

}
