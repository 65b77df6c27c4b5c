package fr.ixsator.android_v2.applet.data;

/**
 * A panel's live data, loaded from a web service.
 */
public interface IApplet {

	enum DataStatus {
		READY, INVALID, REFRESHING
	}

	/**
	 * Every AppletData subclass returns itself here.
	 */
	Object getData();

	DataStatus getDataStatus();

	/**
	 * What the data is about, for the logs.
	 */
	String getSignature();
}
