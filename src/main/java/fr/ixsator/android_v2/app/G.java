/*
 * Process-wide static store of named values, plus the application instance that AppMain puts in
 * app when it starts.
 */
package fr.ixsator.android_v2.app;

import java.util.HashMap;

import fr.ixsator.android_v2.log.Logger;

/**
 * App-wide registry of named values, and the running application.
 */
public class G {

	public static AppMain app;

	private static final HashMap<String, Object> values = new HashMap<String, Object>();

	public static void set(String key, Object value) {
		values.put(key, value);
	}

	public static Object get(String key) {
		// Returns null both for a missing key and for a key stored with null; exist tells them
		// apart.
		return values.get(key);
	}

	public static boolean exist(String key) {
		return values.containsKey(key);
	}

	public static void del(String key) {
		values.remove(key);
	}

	public static void log(Object source, String message) {
		Logger.getLogger().d(source.getClass().getSimpleName(), message);
	}
}
