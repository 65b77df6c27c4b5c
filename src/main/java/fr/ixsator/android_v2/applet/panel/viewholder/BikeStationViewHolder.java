/*
 * Shows one bike-station applet as a card. update() always fills the station name and identifier,
 * then reads the applet's data status. On READY it shows free bikes and free places, on INVALID a
 * placeholder, and on REFRESHING it gives half the space to a refreshing panel. initWith caches
 * every view and the two animation drawables that the other methods act on, so it must run before
 * update() or the panel and icon helpers.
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
import fr.ixsator.android_v2.applet.data.bikestation.BikeStationData;

public class BikeStationViewHolder extends BaseViewHolder {

    private TextView stationType;
    private TextView stationName;
    private TextView stationAvailableBikes;
    private TextView stationAvailablePlaces;
    private TextView stationIdentifier;

    private LinearLayout availabilityPanel;
    private LinearLayout refreshingPanel;

    private ImageView               iv_realtime_bikestation;
    private ImageView               iv_realtime_terminal;
    /**
     * Both come from the drawables of the realtime image views, so the layout must give those
     * views an AnimationDrawable, or the casts in initWith throw ClassCastException.
     */
    private AnimationDrawable       anim_realtime_bikestation;
    private AnimationDrawable       anim_realtime_terminal;





    public BikeStationViewHolder(Context context, ViewGroup parent) {
        super(context, LayoutInflater.from(context).inflate(R.layout.bikestation_applet, parent, false));
    }

    @Override
    protected void initWith(Context context) {
        super.initWith(context);
        stationType             = (TextView) itemView.findViewById(R.id.bikestation_applet_station_type);
        stationName             = (TextView) itemView.findViewById(R.id.bikestation_applet_station_name);
        stationAvailableBikes   = (TextView) itemView.findViewById(R.id.bikestation_applet_available_bikes);
        stationAvailablePlaces  = (TextView) itemView.findViewById(R.id.bikestation_applet_available_places);
        stationIdentifier       = (TextView) itemView.findViewById(R.id.bikestation_applet_station_identifier);
        availabilityPanel       = (LinearLayout) itemView.findViewById(R.id.bikestation_applet_availability_panel);
        refreshingPanel         = (LinearLayout) itemView.findViewById(R.id.bikestation_applet_refreshing_panel);
        iv_realtime_bikestation = (ImageView) itemView.findViewById(R.id.bike_realTime_broadcast);
        iv_realtime_terminal    = (ImageView) itemView.findViewById(R.id.terminal_realTime_broadcast);
        anim_realtime_bikestation = (AnimationDrawable) iv_realtime_bikestation.getDrawable();
        anim_realtime_terminal    = (AnimationDrawable) iv_realtime_terminal.getDrawable();



    }


    /**
     * Shares space between the two panels through their LinearLayout weights. When enabled, each
     * gets 0.5. When disabled, the availability panel gets 1 and the refreshing panel 0, so the
     * refreshing panel takes no weighted space. setLayoutParams is called again so the changed
     * weight is applied.
     */
    void enableRefreshingMode(boolean enabled) {
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) availabilityPanel.getLayoutParams();
        llp.weight = enabled ? 0.5f : 1;
        availabilityPanel.setLayoutParams(llp);

        llp = (LinearLayout.LayoutParams) refreshingPanel.getLayoutParams();
        llp.weight = enabled ? 0.5f : 0;
        refreshingPanel.setLayoutParams(llp);

        // INVISIBLE rather than GONE keeps the counts' space, so the card does not shift while
        // refreshing.
        stationAvailableBikes   .setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        stationAvailablePlaces  .setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void update(IApplet applet) {
        super.update(applet);

        if (applet.getData() instanceof BikeStationData) {
            BikeStationData data = (BikeStationData) applet.getData();
            String na = context.getString(R.string.applet_data_notavailable);

            // The name falls back to the "not available" text when there is no station or its name
            // is null or empty.
            stationName         .setText((data.getBikeStation() == null || TextUtils.isEmpty(data.getBikeStation().getName())) ? na : data.getBikeStation().getName());
            // Only a positive id is shown: 42 gives "42", while 0 or -3 gives the placeholder.
            stationIdentifier   .setText((data.getBikeStation() == null || data.getBikeStation().getLpImportId() <= 0) ? na : "" + data.getBikeStation().getLpImportId());

            // REFRESHING only changes the layout and leaves the last counts and icons as they
            // were, hidden under INVISIBLE. Any other status changes nothing.
            switch (applet.getDataStatus()) {
                case READY:
                    enableRefreshingMode(false);
                    // Counts are shown only when the station exists and reports realtime for this
                    // context. Otherwise both counts show the placeholder and the icons are
                    // hidden.
                    boolean rt = data.getBikeStation() != null && data.getBikeStation().isRealtime(context);
                    stationAvailableBikes   .setText( (rt) ? "" + data.getBikeStation().getFreeBikes(): na);
                    stationAvailablePlaces  .setText( (rt) ? "" + data.getBikeStation().getFreePlaces(): na);
                    if (rt)
                        showRealTimeIcon();
                    else
                        hideRealTimeIcon();
                    break;
                // Leaves refreshing mode first so the placeholder texts are visible again.
                case INVALID:
                    enableRefreshingMode(false);
                    stationAvailableBikes   .setText(R.string.applet_data_notavailable);
                    stationAvailablePlaces  .setText(R.string.applet_data_notavailable);
                    hideRealTimeIcon();
                    break;
                case REFRESHING:
                    enableRefreshingMode(true);
                    break;
                default:
                    break;
            }

        }

    }


    /**
     * Makes both realtime icons visible and starts both animations together.
     */
    private void showRealTimeIcon() {
        iv_realtime_bikestation.setVisibility(View.VISIBLE);
        anim_realtime_bikestation.start();

        iv_realtime_terminal.setVisibility(View.VISIBLE);
        anim_realtime_terminal.start();
    }

    /**
     * GONE removes the icons from the layout, and stopping the animations keeps them from running
     * while hidden.
     */
    private void hideRealTimeIcon() {
        iv_realtime_bikestation.setVisibility(View.GONE);
        anim_realtime_bikestation.stop();

        iv_realtime_terminal.setVisibility(View.GONE);
        anim_realtime_terminal.stop();
    }


}
