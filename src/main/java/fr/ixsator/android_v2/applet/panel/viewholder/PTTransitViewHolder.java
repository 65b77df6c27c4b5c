/*
 * Binds one public-transport stop applet to its card. The constructor inflates the layout,
 * initWith looks up the views, and update fills them from the applet's PTTransitData according to
 * the applet's data status. For READY, update works out the direction text, passes the first stop
 * hour to setNextPassingTime (the large countdown or clock time plus the real-time icon) and
 * passes the whole list to setNextPassingTimes (the second and third departures). The READY,
 * INVALID and REFRESHING branches each call enableRefreshingMode first, and any status other than
 * READY ends by resetting the time, direction and icon views to the not-available text.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitData;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.TCLineMacaroonManager;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

public class PTTransitViewHolder extends BaseViewHolder {

	private static final String TAG = PTTransitViewHolder.class.getSimpleName();
	
	// Title datas UI objects
	private TextView stopName;
	private TextView lineNumber;
	private LinearLayout lineNumberPanel;
	private TextView direction;
	private ImageView trMode;
	private TextView nextPassingTime;
	private TextView nextPassingTimeUnit;
	private BadgeView badge;
	
	private LinearLayout availabilityPanel;
	private LinearLayout refreshingPanel;
	private ImageView realtimeIcon;
	private AnimationDrawable realtimeAnimation;
	private View nextSchedulesTitle;
	private View nextSchedulesSeparator;
	private TextView nextSchedules1;
	private TextView nextSchedules2;
	private TextView  nextSchedulesSep;
	private ImageView nextSchedulesaccessibility;
	private ImageView nextSchedulesaccessibility1;
	private ImageView nextSchedulesaccessibility2;
	
	public PTTransitViewHolder(Context context, ViewGroup container) {
		super(context, LayoutInflater.from(context).inflate(R.layout.pttransit_applet, container, false));
	}

	@Override
	protected void initWith(Context context) {
		super.initWith(context);
		
		/** Title datas UI objects */
		this.stopName = (TextView) this.itemView.findViewById(R.id.pttransit_applet_stop_name);
		this.lineNumber = (TextView) this.itemView.findViewById(R.id.pttransit_applet_line_number);
		this.lineNumberPanel = (LinearLayout) this.itemView.findViewById(R.id.pttransit_applet_line_number_panel);
		this.direction = (TextView) this.itemView.findViewById(R.id.pttransit_applet_direction);
		this.nextPassingTime = (TextView) this.itemView.findViewById(R.id.pttransit_applet_next_passing_time);
		this.nextPassingTimeUnit = (TextView) this.itemView.findViewById(R.id.pttransit_applet_next_passing_time_unit);
		this.trMode = (ImageView)this.itemView.findViewById(R.id.pttransit_applet_transport_mode);
		// The badge is attached to the transport-mode icon, and update fills it with the line's
		// disruption state only when a mode picture was found.
		this.badge = new BadgeView(context, trMode);

		this.availabilityPanel = (LinearLayout) this.itemView.findViewById(R.id.pttransit_applet_availability_panel);
		this.refreshingPanel = (LinearLayout) this.itemView.findViewById(R.id.pttransit_applet_refreshing_panel);
		this.realtimeIcon = (ImageView) this.itemView.findViewById(R.id.ptTransit_realTime_broadcast);
		// This cast needs the icon's drawable in the layout to be an AnimationDrawable, which
		// showRealTimeIcon and hideRealTimeIcon then start and stop.
		this.realtimeAnimation = (AnimationDrawable)this.realtimeIcon.getDrawable();

		//next schedules panel
		this.nextSchedulesTitle = this.itemView.findViewById(R.id.pttransit_applet_next_schedules_title);
		this.nextSchedulesSeparator = this.itemView.findViewById(R.id.pttransit_applet_next_schedules_separator);
		this.nextSchedules1 = (TextView) this.itemView.findViewById(R.id.pttransit_applet_next_schedules_1);
		this.nextSchedules2 = (TextView) this.itemView.findViewById(R.id.pttransit_applet_next_schedules_2);
		this.nextSchedulesSep = (TextView) this.itemView.findViewById(R.id.pttransit_applet_next_schedules_sep);
		
		this.nextSchedulesaccessibility = (ImageView) this.itemView.findViewById(R.id.pttransit_applet_next_schedules_accessibility_icon);
		this.nextSchedulesaccessibility1 = (ImageView) this.itemView.findViewById(R.id.pttransit_applet_next_schedules_accessibility_icon_1);
		this.nextSchedulesaccessibility2 = (ImageView) this.itemView.findViewById(R.id.pttransit_applet_next_schedules_accessibility_icon_2);
	}
	
	/**
	 * Visibility and animation change together, so a hidden icon is not left animating.
	 */
	private void showRealTimeIcon() {
		this.realtimeIcon.setVisibility(View.VISIBLE);
		this.realtimeAnimation.start();
	}

	private void hideRealTimeIcon() {
		this.realtimeIcon.setVisibility(View.GONE);
		this.realtimeAnimation.stop();
	}

	/**
	 * Picks the clock time for the stop hour's time type; an unknown type returns (-1, -1).
	 */
	private Pair<Integer, Integer> getHoursMinutes(oStopHour stopHour) {

		// -1 marks "no time", and callers test first >= 0 to choose between hh:mm and na.
		int timeHours = -1;
		int timeMinutes = -1;

		// time type: 1 = real time, 2 = predicted, 0 = timetable
		if(stopHour.getTimeType() == 1) {
			timeHours = stopHour.getRealTimeHours();
			timeMinutes = stopHour.getRealTimeMinutes();
		} else if(stopHour.getTimeType() == 2) {
			timeHours = stopHour.getPredictedTimeHours();
			timeMinutes = stopHour.getPredictedTimeMinutes();
		} else if(stopHour.getTimeType() == 0) {
			timeHours = stopHour.getPassingTimeHours();
			timeMinutes = stopHour.getPassingTimeMinutes();
		}
		

		return new Pair<Integer, Integer>(timeHours, timeMinutes);
	}

	/**
	 * Fills the large next-departure field from one stop hour. Null shows na with no unit. A delta
	 * other than -1 shows as a minute count, e.g. 4 gives "4" plus the min label. A delta of -1
	 * falls back to the clock time, e.g. 7 and 5 give "07:05", and an unknown time type gives
	 * hours of -1 and therefore na.
	 */
	private void setNextPassingTime(oStopHour stopHour, String na) {
		// Hidden first so that only a stop hour with wheelchair access turns it back on, and an
		// earlier update's icon does not stay visible.
		this.nextSchedulesaccessibility.setVisibility(View.GONE);
        if(stopHour == null) {
            nextPassingTime.setText(na);
            nextPassingTimeUnit.setText("");
            this.hideRealTimeIcon();
            this.nextPassingTimeUnit.setVisibility(View.GONE);
        }
        else {
        	
        	if(stopHour.isWheelChairAccess())
        		this.nextSchedulesaccessibility.setVisibility(View.VISIBLE);
        	
        	int deltaMin = stopHour.getDiffMinTime();
        	
        	if(deltaMin != -1) {
            	nextPassingTime.setText(deltaMin+"");
            	this.nextPassingTimeUnit.setVisibility(View.VISIBLE);
            	nextPassingTimeUnit.setText(context.getString(R.string.pttransit_applet_min));
            }
            else {
            	this.nextPassingTimeUnit.setVisibility(View.GONE);
		        Pair<Integer, Integer> hoursMinutesPassingTime = getHoursMinutes(stopHour);
		        nextPassingTime.setText(hoursMinutesPassingTime.first >= 0 ? String.format("%02d:%02d", hoursMinutesPassingTime.first, hoursMinutesPassingTime.second) : na);
            }
            // The icon is decided here for both branches, from the first departure alone.
            if(!nextPassingTime.getText().toString().equals(na) && (stopHour.getTimeType() == 1 || stopHour.getTimeType() == 2)) {
                this.showRealTimeIcon();
            }
            else {
	        	this.hideRealTimeIcon();
	        }
        }
    }
	
    /**
     * Shows the departures after the first, which setNextPassingTime already displays. Index 1
     * goes to nextSchedules1, index 2 goes to nextSchedules2 with the separator, and later entries
     * are ignored. With two entries only nextSchedules1 appears, and with null or one entry the
     * title and separator are hidden as well.
     */
    private void setNextPassingTimes(List<oStopHour> stopHours) {
        boolean hasData = stopHours != null && stopHours.size() > 1; // first pass time has already been updated
        int visibility = hasData ? View.VISIBLE : View.GONE;
        // Every slot and icon is hidden first, so a list shorter than the previous one leaves no
        // old entry showing; the loop turns on only the slots it fills.
        nextSchedules1.setVisibility(View.GONE);
        nextSchedules2.setVisibility(View.GONE);
        nextSchedulesSep.setVisibility(View.GONE);
        this.nextSchedulesaccessibility1.setVisibility(View.GONE);
        this.nextSchedulesaccessibility2.setVisibility(View.GONE);
        nextSchedulesTitle.setVisibility(visibility);
        nextSchedulesSeparator.setVisibility(visibility);
        if(hasData) {
            StringBuilder summaryTime = new StringBuilder();
            for(int i = 1; i < Math.min(3, stopHours.size()); i++) {
                oStopHour stopHour = stopHours.get(i);
                int deltaMin = stopHour.getDiffMinTime();
                // Stays empty when there is no delta and no known time type, so the slot shows
                // blank rather than the na used by the main field.
                String sText = "";
                if(deltaMin != -1) {
                	sText = deltaMin + " " + context.getString(R.string.pttransit_applet_min);
                }
    	        else {
    		        Pair<Integer, Integer> hoursMinutesPassingTime = getHoursMinutes(stopHour);
    		        if(hoursMinutesPassingTime.first >= 0) {
    		        	sText = String.format("%02d:%02d", hoursMinutesPassingTime.first, hoursMinutesPassingTime.second);
    		        }
    	        }
                
                if (i == 1) {
                    nextSchedules1.setText(sText);
                    nextSchedules1.setVisibility(View.VISIBLE);
                    if(stopHour.isWheelChairAccess())
                		this.nextSchedulesaccessibility1.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    nextSchedules2.setText(sText);
                    nextSchedules2.setVisibility(View.VISIBLE);
                    nextSchedulesSep.setVisibility(View.VISIBLE);
                    if(stopHour.isWheelChairAccess())
                		this.nextSchedulesaccessibility2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

	/**
	 * While refreshing, the time and unit become INVISIBLE rather than GONE, so they keep their
	 * space, and the weights give 0.7 to the availability panel and 0.3 to the refreshing panel.
	 * Turning refreshing off restores 1 and 0 and starts the real-time icon unconditionally, so
	 * callers must decide the icon afterwards, as setNextPassingTime and the non-READY reset in
	 * update do.
	 */
	void enableRefreshingMode(boolean enable) {
		
		if (enable) {
			hideRealTimeIcon();
			this.nextPassingTimeUnit.setVisibility(View.INVISIBLE);
			this.nextPassingTime.setVisibility(View.INVISIBLE);
			
		} else {
			showRealTimeIcon();
			this.nextPassingTimeUnit.setVisibility(View.VISIBLE);
			this.nextPassingTime.setVisibility(View.VISIBLE);
		}
		
		LinearLayout.LayoutParams llp =  (LinearLayout.LayoutParams) this.availabilityPanel.getLayoutParams();
		llp.weight = (enable ? 0.7f : 1f);
		this.availabilityPanel.setLayoutParams(llp);
		
		LinearLayout.LayoutParams llp2 =  (LinearLayout.LayoutParams) this.refreshingPanel.getLayoutParams();
		llp2.weight = (enable ? 0.3f : 0f);
		this.refreshingPanel.setLayoutParams(llp2);
		
	}

	@Override
	public void update(IApplet applet) {
		super.update(applet);
		
		//Results
		if (applet.getData() instanceof PTTransitData) {
			PTTransitData data = (PTTransitData) applet.getData();
            String na = this.context.getString(R.string.applet_data_notavailable);
            
            //Transport mode
            int trModePic = data.getLine() != null ? Picture.getPictureByTransportModeById(context, data.getLine().getTransportModeId(), true) : 0;
            if (trModePic > 0) {
            	trMode.setImageResource(trModePic);
                Tools.setBadgeDisruption(context, data.getLine().getId(), this.trMode, "","",this.badge);

            } else {
                trMode.setImageDrawable(null);
            }
            
            //Stop and line name
            this.stopName.setText(data.getStop() != null && !TextUtils.isEmpty(data.getStop().getName()) ? data.getStop().getName() : na);
            
            // The macaroon is applied only under the project flag, and the number text is still
            // set below either way.
            if(this.context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
            	TCLineMacaroonManager.loadTCLineMacaroonOnView(lineNumber,data.getLine());
            }
            
            // Display or not the line number panel
            
            int visibility = data.getLine() != null && !TextUtils.isEmpty(data.getLine().getNumber()) ? View.VISIBLE : View.GONE;
            //REMOVE THE LINE NUMBER FOR SNCF 
            if(data.getLine() != null && this.context.getResources().getBoolean(R.bool.specific_project_line_macaroon_sncf_activated) && data.getLine().getNetworkId() == this.context.getResources().getInteger(R.integer.specific_network_sncf_id)){
            	// With the SNCF macaroon flag on, lines of the network matching that resource id
            	// hide their number even when one exists.
            	visibility = View.GONE;
            }
            lineNumberPanel.setVisibility(visibility);
            lineNumber.setVisibility(visibility);
            
            this.lineNumber.setText(data.getLine() != null && !TextUtils.isEmpty(data.getLine().getNumber()) ? data.getLine().getNumber() : na);

            //Availability
			switch (applet.getDataStatus()) {

			case READY:
				// Runs before setNextPassingTime because turning refreshing off shows the
				// real-time icon, which setNextPassingTime then keeps or hides according to the
				// first stop hour.
				this.enableRefreshingMode(false);
				String _direction = null;
				// Expects getStopHours() to give a list, empty rather than null, under READY.
				if (!data.getStopHours().isEmpty()) {
					oStopHour stopHour = data.getStopHours().get(0);

					// Precedence is the last stop name when its id is positive, then the stop
					// hour's direction name, then the applet's direction. For example, a
					// lastStopId of 0 skips to the direction name even if a last stop name is set.
					if (stopHour.getLastStopId() > 0 && !TextUtils.isEmpty(stopHour.getLastStopName())) {
						_direction = stopHour.getLastStopName();
					} else
						if (!TextUtils.isEmpty(stopHour.getDirectionName())) {
						_direction = stopHour.getDirectionName();
					} else if (data.getDirection() != null && !TextUtils.isEmpty(data.getDirection().getName())) {
						_direction = data.getDirection().getName();

					}
					this.setNextPassingTime(stopHour, na);
					this.setNextPassingTimes(data.getStopHours());

				} else {
					this.setNextPassingTime(null, na);
					this.setNextPassingTimes(null);
					Logger.getLogger().d(TAG, "No passing times for: " + applet.getSignature());
				}

				// Reached with an empty list or when nothing was found above; the applet's
				// direction is tried, then na is used and logged.
				if (_direction == null) {
					if (data.getDirection() != null && !TextUtils.isEmpty(data.getDirection().getName())) {
						_direction = data.getDirection().getName();
					} else {
						_direction = na;
						Logger.getLogger().d(TAG, "Direction not found for: " + applet.getSignature());
					}
				} 
				this.direction.setText(_direction);
				break;

			case INVALID:
				this.enableRefreshingMode(false);
				break;

			case REFRESHING:
				this.enableRefreshingMode(true);
				break;

			default:
				break;
			}

			// Placed after the switch so that it overrides what enableRefreshingMode(false) turned
			// on for INVALID, notably the real-time icon. It also covers statuses the switch
			// ignores.
			if (applet.getDataStatus() != IApplet.DataStatus.READY) {
				this.direction.setText(na);
				this.nextPassingTime.setText(na);
				this.nextSchedules1.setText(null);
				this.nextSchedules2.setText(null);
				this.hideRealTimeIcon();
				this.nextPassingTimeUnit.setVisibility(View.GONE);
				this.nextSchedulesSep.setVisibility(View.GONE);
				this.nextSchedulesaccessibility1.setVisibility(View.GONE);
				this.nextSchedulesaccessibility2.setVisibility(View.GONE);
				this.nextSchedulesaccessibility.setVisibility(View.GONE);
			}
		}
	}
	
}
