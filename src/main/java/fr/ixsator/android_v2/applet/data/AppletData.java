package fr.ixsator.android_v2.applet.data;

import fr.ixsator.android_v2.applet.panel.viewholder.BaseViewHolder;
import fr.ixsator.android_v2.net.HttpAsync;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * An applet whose data comes from one web service call.
 */
public abstract class AppletData implements IApplet {

	/**
	 * INVALID until the first refresh() answers.
	 */
	private DataStatus dataStatus = DataStatus.INVALID;

	protected abstract String getUrl();

	/**
	 * Takes the data from the service's answer.
	 */
	protected abstract void read(JSONObject json) throws JSONException;

	/**
	 * Loads the data from the web service; the holder shows each status as it comes.
	 */
	public void refresh(final BaseViewHolder holder) {
		dataStatus = DataStatus.REFRESHING;
		// The holder is told before the call so that it can show the loading state.
		holder.update(this);
		new HttpAsync() {
			@Override
			public void onSuccess() {
				try {
					// If parsing fails partway, fields already set by read() keep their new values
					// while the status says INVALID.
					read(new JSONObject(new String(response, StandardCharsets.UTF_8)));
					dataStatus = DataStatus.READY;
				} catch (JSONException e) {
					dataStatus = DataStatus.INVALID;
				}
				// Called after either outcome of the parse, so the holder leaves REFRESHING.
				holder.update(AppletData.this);
			}

			@Override
			public void onError() {
				dataStatus = DataStatus.INVALID;
				holder.update(AppletData.this);
			}
		}.request(getUrl());
	}

	@Override
	public Object getData() {
		return this;
	}

	@Override
	public DataStatus getDataStatus() {
		return dataStatus;
	}
}
