/*
 * Shows one public-transit stop applet. update() sets the transport-mode picture and its
 * disruption badge, the stop name and the line number, then acts on the applet's data status. On
 * READY it fills the direction, the first passing time and up to two following times from the
 * stop-hour list. On any other status it writes placeholders over those fields. getHoursMinutes
 * turns a stop hour into a clock time by its time type, and setNextPassingTime and
 * setNextPassingTimes both use it when there is no minute difference. The realtime animation
 * starts in initWith and is later shown or hidden per stop hour.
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

public class HourStopViewHolder extends BaseViewHolder {
    private static final String TAG = HourStopViewHolder.class.getSimpleName();

    /**
     * Attached to the transport-mode image in initWith and passed to Tools.setBadgeDisruption on
     * each update that has a mode picture.
     */
    private BadgeView badge;

    private View nextSchedulesTitle;
    private View nextSchedulesSeparator;
    private TextView nextSchedules1;
    private TextView nextSchedules2;
    private TextView nextSchedulesSep;

    private ImageView nextSchedulesaccessibility1;
    private ImageView nextSchedulesaccessibility2;

    private TextView stopName;
    private TextView lineNumber;
    private TextView direction;
    private TextView nextPassingTime;
    private TextView nextPassingTimeUnit;

    private ImageView trMode;
    private ImageView realtimeIcon;
    private ImageView accessibilityIcon;

    private AnimationDrawable realtimeAnimation;

    private LinearLayout availabilityPanel;
    private LinearLayout refreshingPanel;
    private LinearLayout lineNumberPanel;

    public HourStopViewHolder(Context context, ViewGroup parent) {
        super(context, LayoutInflater.from(context).inflate(R.layout.hourstop_applet, parent, false));
    }

    @Override
    protected void initWith(Context context) {
        super.initWith(context);
        stopName                                    = (TextView) itemView.findViewById(R.id.hourstop_applet_stop_name);
        lineNumber                                  = (TextView) itemView.findViewById(R.id.hourstop_applet_line_number);
        lineNumberPanel                             = (LinearLayout) itemView.findViewById(R.id.hourstop_applet_line_number_panel);
        direction                                   = (TextView) itemView.findViewById(R.id.hourstop_applet_direction);
        nextPassingTime                             = (TextView) itemView.findViewById(R.id.hourstop_applet_next_passing_time);
        nextPassingTimeUnit                         = (TextView) itemView.findViewById(R.id.hourstop_applet_next_passing_time_unit);
        trMode                                      = (ImageView) itemView.findViewById(R.id.hourstop_applet_transport_mode);
        badge                                       = new BadgeView(context, trMode);
        availabilityPanel                           = (LinearLayout) itemView.findViewById(R.id.hourstop_applet_availability_panel);
        refreshingPanel                             = (LinearLayout) itemView.findViewById(R.id.hourstop_applet_refreshing_panel);
        realtimeIcon                                = (ImageView) itemView.findViewById(R.id.ptTransit_realTime_broadcast);
        realtimeAnimation = (AnimationDrawable) realtimeIcon.getDrawable();
        // Started here, so the icon animates until an update hides it.
        realtimeAnimation.start();

        nextSchedulesTitle                          = itemView.findViewById(R.id.hourstop_applet_next_schedules_title);
        nextSchedulesSeparator                      = itemView.findViewById(R.id.hourstop_applet_next_schedules_separator);
        accessibilityIcon                           = (ImageView) itemView.findViewById(R.id.hourstop_display_iv_accessibility_icon);

        nextSchedules1                              = (TextView) itemView.findViewById(R.id.hourstop_applet_next_schedules_1);
        nextSchedules2                              = (TextView) itemView.findViewById(R.id.hourstop_applet_next_schedules_2);
        nextSchedulesSep                            = (TextView) itemView.findViewById(R.id.hourstop_applet_next_schedules_sep);

        nextSchedulesaccessibility1                 = (ImageView) itemView.findViewById(R.id.hourstop_applet_next_schedules_accessibility_icon_1);
        nextSchedulesaccessibility2                 = (ImageView) itemView.findViewById(R.id.hourstop_applet_next_schedules_accessibility_icon_2);

    }

    private void showRealTimeIcon() {
        realtimeIcon.setVisibility(View.VISIBLE);
        realtimeAnimation.start();
    }

    private void hideRealTimeIcon() {
        realtimeIcon.setVisibility(View.GONE);
        realtimeAnimation.stop();
    }

    /**
     * Chooses the time by type: 1 is real time, 2 is predicted and 0 is scheduled. Any other type
     * returns (-1, -1).
     */
    private Pair<Integer, Integer> getHoursMinutes(oStopHour stopHour) {
        // -1 marks "no time", so callers test first < 0. For example, type 2 with a predicted time
        // of 8:05 gives (8, 5), and type 3 gives (-1, -1).
        int hours    = -1;
        int minutes  = -1;
        if (stopHour.getTimeType() == 1) {
            hours    = stopHour.getRealTimeHours();
            minutes  = stopHour.getRealTimeMinutes();
        }
        else if (stopHour.getTimeType() == 2) {
            hours    = stopHour.getPredictedTimeHours();
            minutes  = stopHour.getPredictedTimeMinutes();
        }
        else if (stopHour.getTimeType() == 0) {
            hours    = stopHour.getPassingTimeHours();
            minutes  = stopHour.getPassingTimeMinutes();
        }
        return new Pair<Integer, Integer>(hours, minutes);
    }

    /**
     * Shows the next passing time, in minutes or in format 00:00.
     */
    private void setNextPassingTime(oStopHour stopHour, String na) {
        // The null case is used when the stop-hour list is empty: it shows the placeholder and
        // hides the unit, realtime icon and accessibility icon.
        if (stopHour == null) {
            nextPassingTime.setText(na);
            hideRealTimeIcon();
            nextPassingTimeUnit.setVisibility(View.GONE);
            accessibilityIcon.setVisibility(View.GONE);
        }
        else {
            // A difference other than -1 is shown as a number with the minute unit, so 4 shows
            // "4". At -1 the clock time is used instead: (9, 7) shows "09:07", and (-1, -1) shows
            // the placeholder.
            int deltaMin = stopHour.getDiffMinTime();
            if (deltaMin != -1) {
                nextPassingTime.setText(""+ deltaMin);
                nextPassingTimeUnit.setVisibility(View.VISIBLE);
                nextPassingTimeUnit.setText(context.getString(R.string.pttransit_applet_min));
            }
            else {
                nextPassingTimeUnit.setVisibility(View.GONE);

                Pair<Integer, Integer> hm = getHoursMinutes(stopHour);
                nextPassingTime.setText((hm.first < 0) ? na : String.format("%02d:%02d", hm.first, hm.second));
            }

            // Types 1 (real time) and 2 (predicted) show the animated icon. Type 0 and any other
            // type hide it.
            if (stopHour.getTimeType() == 1 || stopHour.getTimeType() == 2) {
                showRealTimeIcon();
            }
            else {
                hideRealTimeIcon();
            }

            if(stopHour.isWheelChairAccess())
                accessibilityIcon.setVisibility(View.VISIBLE);
            else
                accessibilityIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Fills the two "next schedules" slots from list entries 1 and 2. Entry 0 is shown separately
     * by setNextPassingTime.
     */
    private void setNextPassingTimes(List<oStopHour> stopHours) {


        // At least two entries are needed, because entry 0 is never listed here. A list of one
        // hides the title and separator.
        boolean hasData    = stopHours != null && stopHours.size() > 1;
        int visibility = hasData ? View.VISIBLE : View.GONE;

        // Every slot, separator and accessibility icon is hidden first, so values from an earlier
        // update do not remain when the list gets shorter.
        nextSchedules1.setVisibility(View.GONE);
        nextSchedules2.setVisibility(View.GONE);
        nextSchedulesSep.setVisibility(View.GONE);

        nextSchedulesaccessibility1.setVisibility(View.GONE);
        nextSchedulesaccessibility2.setVisibility(View.GONE);

        nextSchedulesTitle.setVisibility(visibility);
        nextSchedulesSeparator.setVisibility(visibility);

        if (hasData) {
            StringBuilder sb = new StringBuilder();
            // i runs over 1 and 2 at most. A list of size 2 fills only slot 1 and keeps the
            // separator hidden, while a list of size 5 fills both slots.
            for (int i = 1; i < Math.min(3, stopHours.size()); i++) {
                oStopHour stopHour = stopHours.get(i);
                int deltaMin = stopHour.getDiffMinTime();
                String sText = "";
                // When the difference is -1 and the time type is unknown, sText stays empty and
                // the slot is shown blank.
                if (deltaMin != -1) {
                    sText = deltaMin+" "+context.getString(R.string.pttransit_applet_min);
                }
                else {
                    Pair<Integer, Integer> hm = getHoursMinutes(stopHour);
                    if(hm.first >= 0) {
                        sText = String.format("%02d:%02d", hm.first, hm.second);
                    }
                }

                if(i == 1) {
                    nextSchedules1.setText(sText);
                    nextSchedules1.setVisibility(View.VISIBLE);
                    if(stopHour.isWheelChairAccess())
                        nextSchedulesaccessibility1.setVisibility(View.VISIBLE);
                }
                else if(i == 2) {
                    nextSchedules2.setText(sText);
                    nextSchedules2.setVisibility(View.VISIBLE);
                    // The separator appears only when a second slot exists to separate.
                    nextSchedulesSep.setVisibility(View.VISIBLE);
                    if(stopHour.isWheelChairAccess())
                        nextSchedulesaccessibility2.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Same weight swap as the availability panel, but split 0.7 to 0.3 while refreshing and 1 to 0
     * otherwise. Only the main passing time is made INVISIBLE.
     */
    void enableRefreshingMode(boolean enabled) {
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) availabilityPanel.getLayoutParams();
        llp.weight = enabled ? 0.7f : 1;
        availabilityPanel.setLayoutParams(llp);

        llp = (LinearLayout.LayoutParams) refreshingPanel.getLayoutParams();
        llp.weight = enabled ? 0.3f : 0;
        refreshingPanel.setLayoutParams(llp);

        nextPassingTime.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);

    }

    @Override
    public void update(IApplet applet) {
        super.update(applet);

        if (applet.getData() instanceof PTTransitData) {
            PTTransitData data = (PTTransitData) applet.getData();
            String na = context.getString(R.string.applet_data_notavailable);

            // The id is 0 when there is no line. Any id that is not positive clears the image and
            // skips the badge update.
            int trModeId = (data.getLine() != null) ? Picture.getPictureByTransportModeById(context, data.getLine().getTransportModeId(), true) : 0;

            if (trModeId > 0) {
                trMode.setImageResource(trModeId);
                Tools.setBadgeDisruption(context, data.getLine().getId(), trMode, "", "", badge);
            }
            else trMode.setImageDrawable(null);

            stopName        .setText((data.getStop() == null || TextUtils.isEmpty(data.getStop().getName())) ? na : data.getStop().getName());

            // macaron
            if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated) ){
                TCLineMacaroonManager.loadTCLineMacaroonOnView(lineNumber,data.getLine());
            }

            // gestion visibility du numero de ligne
            int lineNumberVisibility = (data.getLine() != null && !TextUtils.isEmpty(data.getLine().getNumber())) ? View.VISIBLE : View.GONE;
            if (data.getLine() != null
                    && context.getResources().getBoolean(R.bool.specific_project_line_macaroon_sncf_activated)
                    && data.getLine().getNetworkId() == context.getResources().getInteger(R.integer.specific_network_sncf_id)) {
                lineNumberVisibility = View.GONE;
            }

            lineNumberPanel.setVisibility(lineNumberVisibility);
            lineNumber.setVisibility(lineNumberVisibility);

            // The text is set even when the number is hidden, falling back to the placeholder.
            lineNumber      .setText((data.getLine() == null || TextUtils.isEmpty(data.getLine().getNumber())) ? na : data.getLine().getNumber());

            switch (applet.getDataStatus()) {
                case READY:
                    enableRefreshingMode(false);
                    String _direction = null;
                    // getStopHours() is dereferenced directly here, so it must return a list,
                    // possibly empty, and never null.
                    if (!data.getStopHours().isEmpty()) {
                        oStopHour stopHour  = data.getStopHours().get(0);
                        // Direction priority uses the first stop hour: its last stop name when the
                        // last stop id is positive and the name is non-empty, then its direction
                        // name, then the applet's direction name.
                        if(stopHour.getLastStopId() > 0 && !TextUtils.isEmpty(stopHour.getLastStopName()) ) {
                            _direction = stopHour.getLastStopName();
                        } else if(!TextUtils.isEmpty(stopHour.getDirectionName()) ) {
                            _direction = stopHour.getDirectionName();
                        } else if(data.getDirection() != null && !TextUtils.isEmpty(data.getDirection().getName()) ) {
                            _direction = data.getDirection().getName();
                        }
                        setNextPassingTime(stopHour, na);
                        setNextPassingTimes(data.getStopHours());
                    }
                    else {
                        // An empty list shows placeholders and logs the applet signature at debug
                        // level.
                        setNextPassingTime(null, na);
                        setNextPassingTimes(null);
                        Logger.getLogger().d(TAG, "No passing times for: "+applet.getSignature());
                    }

                    // This covers the empty-list branch, which never sets a direction. It tries
                    // the applet's direction name, then falls back to the placeholder and logs it.
                    if(_direction == null){
                        if(data.getDirection() != null && !TextUtils.isEmpty(data.getDirection().getName()) ) {
                            _direction = data.getDirection().getName();
                        }
                        else{
                            _direction = na;
                            Logger.getLogger().d(TAG, "Direction not found for: "+applet.getSignature());
                        }
                    }

                    direction.setText(_direction);
                    break;
                // INVALID only leaves refreshing mode. The placeholders are written by the block
                // after the switch.
                case INVALID:
                    enableRefreshingMode(false);
                    break;
                case REFRESHING:
                    enableRefreshingMode(true);
                    break;
                default:
                    break;
            }

            // Every status except READY, refreshing included, replaces direction and passing time
            // with the placeholder and clears both schedule texts and the accessibility icons.
            if (applet.getDataStatus() != IApplet.DataStatus.READY) {
                direction       .setText(na);
                nextPassingTime .setText(na);
                nextSchedules1     .setText(null);
                nextSchedules2     .setText(null);
                nextSchedulesSep     .setVisibility(View.GONE);
                nextSchedulesaccessibility1     .setVisibility(View.GONE);
                nextSchedulesaccessibility2     .setVisibility(View.GONE);
                accessibilityIcon.setVisibility(View.GONE);
            }
        }
    }




}
