package fr.ixsator.android_v2.net;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.JsonFavorite;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One call to the member service off the main thread, for the stored user's member id; a
 * favourite change is sent as JSON and its local id is tag[0]. onSuccess (with response) or
 * onError (with exception) then runs on the main thread.
 */
public abstract class HttpsAsyncJson {

	public String[] tag;
	public String response;
	public Exception exception;

	public abstract void onSuccess();

	public abstract void onError();

	/**
	 * code is the call type (the URL already tells the service which call it is); payload is the
	 * favourite change, if any.
	 */
	public void request(String url, int code, final Object payload) {
		// The member id goes in the query string of every call.
		final String address = url + "?member=" + G.app.getAppUser().getMemberId();
		if (payload instanceof JsonFavorite) {
			// tag is set only for a favourite change.
			tag = new String[] { String.valueOf(((JsonFavorite) payload).getId()) };
		}
		// Any other payload sends no body, hence a GET.
		String body = payload instanceof JsonFavorite ? ((JsonFavorite) payload).toJSON().toString() : null;
		HttpAsync.loadInBackground(address, body, new HttpAsync.Loaded() {
			public void loaded(byte[] bytes, IOException e) {
				exception = e;
				if (e == null) {
					// The answer is decoded as UTF-8.
					response = new String(bytes, StandardCharsets.UTF_8);
					onSuccess();
				} else {
					onError();
				}
			}
		});
	}
}
