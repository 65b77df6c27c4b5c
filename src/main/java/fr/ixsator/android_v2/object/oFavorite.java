package fr.ixsator.android_v2.object;

import android.content.Context;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.JsonFavorite;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.synchronize.MemberSynchronize;

/**
 * A favourite of the user, known by the id of what it keeps, and by its id on the member service
 * (-1 when it has none).
 */
public class oFavorite {

	protected int id;
	protected int serverId = -1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	/**
	 * Removes the journey from the favourites and says so; returns how many favourites went.
	 */
	public static int removeFavoriteWithToast(Context context, SmartmovesDB DB, oJourney journey) {
		// Read before the row goes, since the removal below leaves nothing to take the server id
		// from; when removed is above 0 the row existed, so this favourite is not null.
		oFavoriteJourney favorite = DB.getFavoriteJourney(journey.getId());
		int removed = DB.removeFavoriteJourney(journey.getId());
		if (removed > 0) {
			Toast.makeText(context, R.string.journey_favorite_removed, Toast.LENGTH_SHORT).show();
			JsonJourney jsonJourney = new JsonJourney();
			jsonJourney.setJourneyId(journey.getId());
			jsonJourney.setPlanTripId(favorite.getServerId());
			// The removal names the journey both by its local id and by the id the member service
			// gave it.
			synchronize(context, 15, jsonJourney);
		}
		return removed;
	}

	/**
	 * When the user is a member, queues the change (call type of MemberSynchronize) and sends it.
	 */
	static void synchronize(Context context, int callType, JsonFavorite json) {
		int memberId = G.app.getAppUser().getMemberId();
		// -1 is oUser's default member id, so a user who is not signed in queues and sends
		// nothing.
		if (memberId != -1) {
			MemberSynchronize memberSynchronize = new MemberSynchronize(context, memberId, callType, json);
			memberSynchronize.save();
			memberSynchronize.synchronizeToServer();
		}
	}
}
