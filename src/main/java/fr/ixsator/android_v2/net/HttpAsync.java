package fr.ixsator.android_v2.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One GET request off the main thread; onSuccess (with response) or onError (with exception)
 * then runs on the main thread.
 */
public abstract class HttpAsync {

	/**
	 * Set before the request starts, so the callbacks can tell requests apart.
	 */
	public String[] tag;
	public byte[] response;
	public Exception exception;

	public abstract void onSuccess();

	public abstract void onError();

	public void request(String url, String... tag) {
		this.tag = tag;
		// No body, so this is a GET.
		loadInBackground(url, null, new Loaded() {
			public void loaded(byte[] bytes, IOException e) {
				response = bytes;
				exception = e;
				if (e == null) {
					onSuccess();
				} else {
					onError();
				}
			}
		});
	}

	interface Loaded {
		void loaded(byte[] response, IOException exception);
	}

	/**
	 * Loads the address off the main thread, then hands the answer, or the failure, to done on
	 * the main thread.
	 */
	static void loadInBackground(final String address, final String body, final Loaded done) {
		// Created on the calling thread but tied to the main looper, so callbacks always run on
		// the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				byte[] bytes = null;
				IOException exception = null;
				try {
					bytes = load(address, body);
				} catch (IOException e) {
					exception = e;
				}
				// Copied into finals so the posted runnable can read them.
				final byte[] response = bytes;
				final IOException failure = exception;
				handler.post(new Runnable() {
					public void run() {
						done.loaded(response, failure);
					}
				});
			}
		}).start();
	}

	/**
	 * GETs the address, or POSTs the JSON body to it when there is one.
	 */
	static byte[] load(String address, String body) throws IOException {
		// Android's HTTP client escapes the "|" that a URL may not hold raw; the JVM's sends it as is.
		HttpURLConnection connection = (HttpURLConnection) new URL(address.replace("|", "%7C")).openConnection();
		try {
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			// Codes of 400 and up become an IOException naming the code, so they reach onError.
			if (connection.getResponseCode() >= 400) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// With a non-empty buffer, read returns at least one byte, or -1 at the end.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Disconnected whether the request succeeded or threw.
			connection.disconnect();
		}
	}
}
