package fr.ixsator.android_v2.api;

/**
 * Told how a change sent to the member service went: callType is the change's call type (14 a
 * journey added, 15 removed).
 */
public interface IMemberSynchronizeListener<T> {

	void onPostSuccess(int callType, T object, String[] tag, String response);

	/**
	 * Pairs with onPostSuccess. callType tells which kind of change failed.
	 */
	void onPostError(int callType, Exception exception, Object... extra);
}
