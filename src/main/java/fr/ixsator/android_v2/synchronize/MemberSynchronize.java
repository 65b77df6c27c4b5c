/*
 * Keeps the member's favorites and travel profile in step between the local SQLite store and the
 * member web service, in both directions. synchronizeFromServer fires three pull requests
 * (favorites, user preferences, home/work specific favorites), and their XML replies are turned
 * into JSON with org.json XML and written into the database and the shared app user.
 * synchronizeToServer posts one add or remove chosen by callType and the constructor's payload.
 * save queues the same change as a pending row, so that a queued add and a queued remove for one
 * id cancel out. Most success handlers delete those pending rows and store the server id returned
 * in Data.Result; call type 27 fans a list out into one instance per item, spaced two seconds
 * apart on the main thread.
 */
package fr.ixsator.android_v2.synchronize;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMemberSynchronizeListener;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.JsonBikeStation;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.net.HttpsAsyncJson;
import fr.ixsator.android_v2.net.SpecificFavoriteTypeEnum;
import fr.ixsator.android_v2.notificationPush.ManageNotificationAlertService;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteSpecific;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Each instance serves one direction. Built with only a context and subscription id, it is meant
 * for synchronizeFromServer; built with a call type and payload, it drives synchronizeToServer and
 * save. Replies come back through anonymous HttpsAsyncJson subclasses, which read the tag,
 * response and exception values they get from that base class and hand them to the handler methods
 * below.
 */
public class MemberSynchronize {

    /**
     * Element names of the server's XML replies after org.json XML.toJSONObject conversion. The
     * conversion keeps each tag name as the JSON key, which is why the two coordinate keys carry
     * the a: namespace prefix.
     */
    public static final String SPECIFIC_FAVORITE_TYPE = "SpecificFavoriteType";
    public static final String FAVORITE_TYPE = "FavoriteType";
    public static final String HOME = "Home";
    public static final String WORK = "Work";
    public static final String ID = "Id";
    public static final String NUMBER = "Number";
    public static final String COORDINATES = "Coordinates";
    public static final String A_LATITUDE = "a:Latitude";
    public static final String A_LONGITUDE = "a:Longitude";
    public static final String ADDRESS = "Address";
    public static final String POI = "Poi";

    /**
     * Keys inside a journey favorite's DeparturePoint and ArrivalPoint objects, read only by
     * getFavoriteFrom.
     */
    public static final String DEPARTURE_POINT = "DeparturePoint";
    public static final String ARRIVAL_POINT = "ArrivalPoint";
    public static final String POINT_TYPE = "PointType";
    public static final String NAME = "Name";
    public static final String LOCALITY_ID = "LocalityId";
    
    /**
     * Envelope keys used by every reply: Response wraps StatusCode and Data, and SpecificFavorite
     * holds the home and work entries under Data.
     */
    public static final String SPECIFIC_FAVORITE = "SpecificFavorite";
    public static final String DATA = "Data";
    public static final String RESPONSE = "Response";
    public static final String STATUS_CODE = "StatusCode";

    private static final String TAG = MemberSynchronize.class.getSimpleName();
    /**
     * Selects the operation for synchronizeToServer and save, and gates the server-id updates in
     * the success handlers. It stays -1 under the short constructor, which matches no case, so
     * both methods then do nothing.
     */
    private int callType = -1;
    private Context context;
    /**
     * Payload for the selected call type, cast in place to JsonStop, JsonPlace, JsonLine,
     * JsonStreet, JsonJourney or, for type 27, a List of these. A payload of another class makes
     * the cast throw ClassCastException.
     */
    private Object object = null;
    /**
     * Subscription id stamped on every outgoing record through setIdSubscription, and sent as the
     * argument of the favorites fetch.
     */
    private int user_abnid = -1;
    /**
     * Database taken from the application at construction. All handlers read and write through it,
     * except cleanDatabaseBeforeSynchronizing, which asks the application again.
     */
    private SmartmovesDB DB = null;
    /**
     * Writes each fetched favorite into the local tables; only getFavoriteFrom uses it.
     */
    private MemberSynchronizeDAO memberSynchronizeDAO = new MemberSynchronizeDAO();
    /**
     * Optional receiver of journey add/remove outcomes. It stays null unless
     * setMemberSynchronizeListener is called, and every notifying call checks it for null first.
     */
    private IMemberSynchronizeListener<JsonJourney> memberSynchronizeListener = null;

    /**
     * Builds an instance for a pull with synchronizeFromServer. callType keeps -1 and object stays
     * null, so synchronizeToServer and save find no case to run.
     */
    public MemberSynchronize(final Context context_, final int user_abnid_) {
    	
        context = context_;
        user_abnid = user_abnid_;

        DB = G.app.getDB();
    }

    /**
     * Builds an instance for a push. callType_ picks the entity and branch (for example 1 and 6
     * for a stop, 14 and 15 for a journey, 27 for a list of favorites), and object_ must be the
     * payload class that branch casts to.
     */
    public MemberSynchronize(final Context context_, final int user_abnid_, final int callType_, final Object object_) {
    	
        context = context_;
        user_abnid = user_abnid_;
        callType = callType_;
        object = object_;

        DB = G.app.getDB();
    }

    /**
     * Issues the three pull requests one after another in this method. Each reply is routed by its
     * own anonymous subclass to a success or error handler, and each handler writes its own part
     * of the database without depending on the others.
     */
    public void synchronizeFromServer() {

        //GET FAVORITES
        final HttpsAsyncJson httpGetFavorites = new HttpsAsyncJson() {
            @Override
            public void onSuccess() {
                getFavoritesSuccess(tag, response);
            }

            @Override
            public void onError() {
                getFavoritesError(tag, exception);
            }
        };

        // The numeric argument is sent with each request (12 here, 23 and 24 below). Only this
        // fetch sends the subscription id; the user and specific-favorite fetches pass null.
        httpGetFavorites.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_get_favorites)), 12, user_abnid);
        //GET USER
        final HttpsAsyncJson httpGetUser = new HttpsAsyncJson() {
            @Override
            public void onSuccess() {
                getUserSuccess(tag, response);
            }

            @Override
            public void onError() {
                getUserError(tag, exception);
            }
        };

        //GET USER
        httpGetUser.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_get_user)), 23, null);

        //GET SPECIFIC FAVORITES
        final HttpsAsyncJson httpSpecificFavorites = new HttpsAsyncJson() {
            @Override
            public void onSuccess() {
                getSpecificFavoritesSuccess(tag, response);
            }

            @Override
            public void onError() {
                getSpecificFavoritesError(tag, exception);
            }
        };

        //GET SPECIFIC FAVORITES
        httpSpecificFavorites.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_get_specific_favorites)), 24, null);
        
        // Gated by a boolean resource, so builds without push notifications never start the alert
        // service. The intent is built on the application context, while the start goes through
        // the context given to the constructor.
        if (context.getResources().getBoolean(R.bool.specific_project_notification_push_activated)) {
            //Synchronisation au niveau des alertes / notifications push, suppression des alertes obsolètes
            Intent intentToDeleteAlert = new Intent(G.app.context, ManageNotificationAlertService.class);
            intentToDeleteAlert.putExtra("AlertHelper", 3);
            context.startService(intentToDeleteAlert);
        }        
    }//END synchronizeFromServer

    // ********************************************************************************************// 
    // Gestion des favoris Specific
    // ********************************************************************************************//
    
    private void getSpecificFavoritesSuccess(String[] tag, String response) {
        // Applies the server's home and work addresses to the shared app user and to the
        // specific-favorite table. Codes accepted by isValidResponse let the body run; any other
        // code shows an alert crouton for 4000 ms. A missing required key throws JSONException,
        // which shows the sync-failed crouton instead, and whatever was already written before the
        // throw stays written.
        try {
            // Get JsonObject response
            JSONObject jResponse = XML.toJSONObject(response).getJSONObject(RESPONSE);
            // These flags record whether the reply named a home or a work entry. An entry the
            // reply leaves out is treated as deleted on the server and cleared locally after
            // parsing.
            boolean addressFound = false;
            boolean workAddressFound = false;
            int iStatusCode = jResponse.getInt(STATUS_CODE);

            // Accepts the success code and the no-solution code; any other code skips every
            // database change below.
            if (isValidResponse(iStatusCode)) {
                // Récupération des informations sur l'utilisateur
                oUser user = G.app.getAppUser();

                // Récupération des données
                JSONObject jsonData = jResponse.getJSONObject(DATA);

                // Parcours les résultats
                JSONObject jSpecificFavorites = jsonData.optJSONObject(SPECIFIC_FAVORITE);
                //Si un seul résultat
                if (jSpecificFavorites != null) {
                    // XML.toJSONObject gives a single SpecificFavorite element as an object and
                    // repeated ones as an array, so this branch handles a one-entry reply and the
                    // else branch handles several. getString makes both type fields required.
                    String specificFavoriteType = jSpecificFavorites.getString(SPECIFIC_FAVORITE_TYPE);
                    String favoriteType = jSpecificFavorites.getString(FAVORITE_TYPE);

                    // Entries of any other specific type are skipped: they leave both flags
                    // unchanged and are not stored.
                    if (specificFavoriteType.equals(HOME) || specificFavoriteType.equals(WORK)) {
                    	int favId = jSpecificFavorites.getInt(ID);
                        // optInt yields 0 when Number is absent, and optString yields an empty
                        // string for a missing coordinate. A missing Coordinates object leaves
                        // latitude and longitude as null.
                        int streetNumber = jSpecificFavorites.optInt(NUMBER);
                        String latitude = null;
                        String longitude = null;
                        JSONObject coordinates = jSpecificFavorites.optJSONObject(COORDINATES);

                        if (coordinates != null) {
                            latitude = coordinates.optString(MemberSynchronize.A_LATITUDE);
                            longitude = coordinates.optString(MemberSynchronize.A_LONGITUDE);
                        }

                        // Any FavoriteType text other than Address or Poi falls back to DEFAULT,
                        // and its point-type id is what the user record receives.
                        FavoriteTypeEnum favType = FavoriteTypeEnum.DEFAULT;
                        SpecificFavoriteTypeEnum specFavType = SpecificFavoriteTypeEnum.NONE;

                        if (favoriteType.equals(ADDRESS)) {
                            favType = FavoriteTypeEnum.ADDRESS;
                        } else if (favoriteType.equals(POI)) {
                            favType = FavoriteTypeEnum.POI;
                        }

                        // The home entry fills the user's street id, street number and home type.
                        // Coordinates reach the user only when the reply carried a Coordinates
                        // object, so earlier values survive otherwise.
                        if (specificFavoriteType.equals(HOME)) {
                            addressFound = true;
                            specFavType = SpecificFavoriteTypeEnum.HOME;

                            user.setStreetId(favId);
                            user.setStreetNumber(streetNumber);
                            user.setHomeType(favType.getPointTypeId());

                            if (coordinates != null) {
                                user.setAddressLatitude(latitude);
                                user.setAddressLongitude(longitude);
                            }

                        } else if (specificFavoriteType.equals(WORK)) {
                            workAddressFound = true;
                            specFavType = SpecificFavoriteTypeEnum.WORK;

                            user.setWorkStreetId(favId);
                            user.setWorkStreetNumber(streetNumber);
                            user.setWorkType(favType.getPointTypeId());

                            if (coordinates != null) {
                                user.setWorkLatitude(latitude);
                                user.setWorkLongitude(longitude);
                            }
                        }
                        // Enregistrer dans la base de données les mises à jours de l'utilisateur
                        DB.updateUser(user);

                        // Enregistrement du favori spécifique
                        DB.insertFavoriteSpecific(new oFavoriteSpecific(specFavType, favId, favType, latitude, longitude));
                    }
                }
                //Si plusieurs résultats
                else {
                    // Several entries: the same mapping runs on each element. When two elements
                    // share a type, the later one's values end up on the user, and
                    // insertFavoriteSpecific is called once per element.
                    JSONArray jSpecificFavoritesArray = jsonData.optJSONArray(SPECIFIC_FAVORITE);

                    if (jSpecificFavoritesArray != null) {
                        for (int i = 0; i < jSpecificFavoritesArray.length(); i++) {
                            // Récupération du favori
                            JSONObject specificFavorite = jSpecificFavoritesArray.getJSONObject(i);
                            String specificFavoriteType = specificFavorite.getString(SPECIFIC_FAVORITE_TYPE);
                            String favoriteType = specificFavorite.getString(FAVORITE_TYPE);

                            if (specificFavoriteType.equals(HOME) || specificFavoriteType.equals(WORK)) {
                                int favId = specificFavorite.getInt(ID);
                                int streetNumber = specificFavorite.optInt(NUMBER);
                                String latitude = null;
                                String longitude = null;
                                JSONObject coordinates = specificFavorite.optJSONObject(COORDINATES);

                                if (coordinates != null) {
                                    latitude = coordinates.optString(MemberSynchronize.A_LATITUDE);
                                    longitude = coordinates.optString(MemberSynchronize.A_LONGITUDE);
                                }

                                FavoriteTypeEnum favType = FavoriteTypeEnum.DEFAULT;
                                SpecificFavoriteTypeEnum specFavType = SpecificFavoriteTypeEnum.NONE;

                                if (favoriteType.equals(ADDRESS)) {
                                    favType = FavoriteTypeEnum.ADDRESS;
                                } else if (favoriteType.equals(POI)) {
                                    favType = FavoriteTypeEnum.POI;
                                }

                                // Unlike the one-entry branch, coordinates are not copied onto the
                                // user here; they are only passed to the oFavoriteSpecific record.
                                if (specificFavoriteType.equals(HOME)) {
                                    addressFound = true;
                                    specFavType = SpecificFavoriteTypeEnum.HOME;

                                    user.setStreetId(favId);
                                    user.setStreetNumber(streetNumber);
                                    user.setHomeType(favType.getPointTypeId());

                                } else if (specificFavoriteType.equals(WORK)) {
                                    workAddressFound = true;
                                    specFavType = SpecificFavoriteTypeEnum.WORK;

                                    user.setWorkStreetId(favId);
                                    user.setWorkStreetNumber(streetNumber);
                                    user.setWorkType(favType.getPointTypeId());

                                }
                                // Enregistrer dans la base de données les mises à jours de l'utilisateur
                                DB.updateUser(user);

                                // Enregistrement du favori spécifique
                                DB.insertFavoriteSpecific(new oFavoriteSpecific(specFavType, favId, favType, latitude, longitude));
                            }
                        }
                    }   
                }
                // Si aucune adresse "Maison" trouvée
                if (!addressFound) {
                	// No home entry, which includes a reply with no SpecificFavorite at all. The
                	// stored home specific favorite is deleted by the HOME enum id, and the user's
                	// home fields are reset to 0, DEFAULT and empty coordinates before saving.
                	DB.removeFavoriteSpecific(SpecificFavoriteTypeEnum.HOME.getId());

                    // L'utilisateur a supprimé son adresse, il faut la supprimer du coté client
                    user.setStreetId(0);
                    user.setStreetNumber(0);
                    user.setHomeType(FavoriteTypeEnum.DEFAULT.getPointTypeId());

                    // Suppression des champs de coordonnées GPS si elles existent
                    user.setAddressLatitude("");
                    user.setAddressLongitude("");

                    // Enregistrer dans la base de données les mises à jours de l'utilisateur
                    DB.updateUser(user);     
                }

                // Si aucune adresse "Travail" trouvée
                if (!workAddressFound) {
                	// Same clearing for work. The two checks are independent, so a reply holding
                	// only a home entry still wipes the work address.
                	DB.removeFavoriteSpecific(SpecificFavoriteTypeEnum.WORK.getId());

                    // L'utilisateur a supprimé son adresse, il faut la supprimer du coté client
                    user.setWorkStreetId(0);
                    user.setWorkStreetNumber(0);
                    user.setWorkType(FavoriteTypeEnum.DEFAULT.getPointTypeId());

                    // Suppression des champs de coordonnées GPS si elles existent
                    user.setWorkLatitude("");
                    user.setWorkLongitude("");

                    // Enregistrer dans la base de données les mises à jours de l'utilisateur
                    DB.updateUser(user);
                }

            } 
            // Si la réponse n'est pas valide on affiche un message d'erreur
            else {
                // Shown for any status code that isValidResponse rejects; nothing is written in
                // that case.
                Tools.showCroutonInCurrentActivity(R.string.home_activity_favorite_synchronized_error, Style.ALERT, 4000);
            }

        } catch (JSONException e) {
            // JSONException lands here after any partial writes above. Unlike the status-code
            // branch, it shows the sync-failed message.
            Tools.showCroutonInCurrentActivity(R.string.settings_user_sync_failed, Style.ALERT, 4000);
        }
    }

    /**
     * Vérifie si la réponse renvoyée par le serveur n'est pas une erreur
     *
     * @param iStatusCode Code de la réponse
     */
    private boolean isValidResponse(int iStatusCode) {
        // Both codes are read from integer resources on each call, so they can differ per build.
        // getUserSuccess and journeySuccess compare against the success code alone.
        return (iStatusCode == context.getResources().getInteger(R.integer.webservices_success_status_code) ||
                iStatusCode == context.getResources().getInteger(R.integer.webservices_success_no_solution_code));
    }
            
    /**
     * Failure of the specific-favorite fetch only logs; the user's home and work fields keep their
     * current values.
     */
    private void getSpecificFavoritesError(String[] tag, Exception exception) {

        Logger.getLogger().i(TAG, "User address update ERROR");
    }

    // ********************************************************************************************// 
    // Gestion des préférences utilisateur
    // ********************************************************************************************//
    
    private void getUserSuccess(String[] tag, String response) {

        // Copies the four travel profiles from the server's Preference list onto the shared app
        // user and saves it. Only the plain success code is accepted here, so the no-solution code
        // also shows the alert.
        try {
            // Get JsonObject response
            JSONObject jResponse = XML.toJSONObject(response).getJSONObject(RESPONSE);
            int iStatusCode = jResponse.getInt(STATUS_CODE);

            // Si le statut de la réponse n'est pas le statut classique de synchronisation alors on affiche un message d'erreur
            if (iStatusCode != context.getResources().getInteger(R.integer.webservices_success_status_code)) {

                Tools.showCroutonInCurrentActivity(R.string.home_activity_favorite_synchronized_error, Style.ALERT, 4000);
            } else {

                // Récupère le tableau de préférences
                JSONArray jPreferencesJSONArray = jResponse.getJSONObject(DATA).getJSONObject("Preferences").getJSONArray("Preference");

                // Récupère les préférences de l'utilisateur pour les ajouter à l'objet
                oUser user = G.app.getAppUser();

                // Parcours le tableau des préférences et les ajoute aux préférences de l'utilisateur
                for (int i = 0; i < jPreferencesJSONArray.length(); i++) {
                    // Preference is read with getJSONArray. A reply where it is not an array
                    // throws JSONException and reaches the catch below before anything is saved.
                    JSONObject jsonObjectPreference = jPreferencesJSONArray.getJSONObject(i);

                    // Extraction des préférences de l'utilisateur en fonction de la clé
                    String key = jsonObjectPreference.getString("Key");

                    // Keys other than these four are ignored, and Value must be an integer or
                    // getInt throws. A profile missing from the list keeps the user's current
                    // value.
                    if (key.equals("BikeProfile")) {
                        user.setBikesAndMeType(jsonObjectPreference.getInt("Value"));

                    } else if (key.equals("CarProfile")) {
                        user.setCarsAndMeType(jsonObjectPreference.getInt("Value"));

                    } else if (key.equals("PtProfile")) {
                        user.setPublicTransportAndMeType(jsonObjectPreference.getInt("Value"));

                    } else if (key.equals("WalkProfile")) {
                        user.setWalkingAndMeType(jsonObjectPreference.getInt("Value"));
                    }
                }

                // Enregistrer dans la base de données les mises à jours de l'utilisateur
                DB.updateUser(user);
                // Logged after the save, so the values shown are the ones written.
                Logger.getLogger().i(TAG, "User info updated from server with success");
                Logger.getLogger().i(TAG, "User FROM SERVER WalkAndMeType : " + user.getWalkingAndMeType());
                Logger.getLogger().i(TAG, "User FROM SERVER PtAndMe : " + user.getPublicTransportAndMeType());
                Logger.getLogger().i(TAG, "User FROM SERVER CarAndMeType : " + user.getCarsAndMeType());
                Logger.getLogger().i(TAG, "User FROM SERVER BikeAndMeType : " + user.getBikesAndMeType());
            }
        } 
        catch (JSONException e) {
            Tools.showCroutonInCurrentActivity(R.string.home_activity_favorite_synchronized_error, Style.ALERT, 4000);
        }
    }

    /**
     * Transport failures only log; no message is shown to the user.
     */
    private void getUserError(String[] tag, Exception exception) {

        Logger.getLogger().i(TAG, "User info update error");
    }

    /**
     * Sends the change described by callType and object to the member service. Each pair of call
     * types shares one branch, and inside it the endpoint is chosen by the payload's getAdd()
     * flag, not by which of the two call types was passed. The subscription id is stamped on the
     * payload before sending, and call types with no case, including -1, send nothing.
     */
    public void synchronizeToServer() {

        switch (callType) {
            // Arrêt : ajout / suppression
            case 1:
            case 6: {
                // The anonymous handler captures jsonStop, so stopSuccess receives the local stop
                // id this request was built for.
                final JsonStop jsonStop = (JsonStop) object;

                final HttpsAsyncJson httpManageStop = new HttpsAsyncJson() {

                    @Override
                    public void onSuccess() {

                        stopSuccess(tag, response, jsonStop.getStopId());
                    }

                    @Override
                    public void onError() {

                        stopError(tag, exception);
                    }
                };

                jsonStop.setIdSubscription(user_abnid);
                // getAdd() == 1 posts to the create endpoint with code 1. Any other value posts to
                // the remove endpoint with code 6, matching the two call types of this case.
                if (jsonStop.getAdd() == 1) {
                    httpManageStop.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_stop)), 1, jsonStop);
                } else {
                    httpManageStop.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_stop)), 6, jsonStop);
                }

                break;
            }
            // Lieu : ajout / suppression
            case 2:
            case 7: {
                // Places follow the stop pattern, with codes 2 and 7 and the place handlers.
                final JsonPlace jsonPlace = (JsonPlace) object;

                final HttpsAsyncJson httpManagePlace = new HttpsAsyncJson() {

                    @Override
                    public void onSuccess() {

                        placeSuccess(tag, response, jsonPlace.getPlaceId());
                    }

                    @Override
                    public void onError() {

                        placeError(tag, exception);
                    }
                };

                jsonPlace.setIdSubscription(user_abnid);
                if (jsonPlace.getAdd() == 1) {
                    httpManagePlace.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_place)), 2, jsonPlace);
                } else {
                    httpManagePlace.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_place)), 7, jsonPlace);
                }

                break;
            }

            // Ligne : ajout / suppression
            case 3:
            case 8: {
                // Lines use codes 3 and 8; lineSuccess later stores a server id only when callType
                // is 3.
                final JsonLine jsonLine = (JsonLine) object;

                final HttpsAsyncJson httpManageLine = new HttpsAsyncJson() {

                    @Override
                    public void onSuccess() {

                        lineSuccess(tag, response, jsonLine.getLineId());
                    }

                    @Override
                    public void onError() {

                        lineError(tag, exception);
                    }
                };

                jsonLine.setIdSubscription(user_abnid);
                
                if (jsonLine.getAdd() == 1) {
                    httpManageLine.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_line)), 3, jsonLine);
                } else {
                    httpManageLine.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_line)), 8, jsonLine);
                }

                break;
            }

            // Rue : ajout / suppression
            case 4:
            case 9: {
                // Streets are keyed by road id and use codes 4 and 9.
                final JsonStreet jsonStreet = (JsonStreet) object;

                final HttpsAsyncJson httpManageStreet = new HttpsAsyncJson() {

                    @Override
                    public void onSuccess() {

                        streetSuccess(tag, response, jsonStreet.getRoadId());
                    }

                    @Override
                    public void onError() {

                        streetError(tag, exception);
                    }
                };

                jsonStreet.setIdSubscription(user_abnid);
                if (jsonStreet.getAdd() == 1) {
                    httpManageStreet.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_street)), 4, jsonStreet);
                } else {
                    httpManageStreet.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_street)), 9, jsonStreet);
                }

                break;
            }

            // Trajet : ajout / suppression
            case 14:
            case 15: {
                final JsonJourney jsonJourney = (JsonJourney) object;
                jsonJourney.setIdSubscription(user_abnid);
                // A journey is added only while getPlanTripId() is 0, and journeySuccess writes
                // the returned plan-trip id into the pending record. So an add with a non-zero
                // plan-trip id sends nothing, and so does any getAdd() value other than 0 or 1.
                if (jsonJourney.getAdd() == 1 && jsonJourney.getPlanTripId() == 0) {
                    final HttpsAsyncJson httpManageJourneyAdd = new HttpsAsyncJson() {
                        @Override
                        public void onSuccess() {
                            journeySuccess(tag, response, true, jsonJourney.getJourneyId());
                        }

                        @Override
                        public void onError() {
                            journeyError(tag, exception, true);
                        }
                    };
                    httpManageJourneyAdd.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_journey)), 14, jsonJourney);
                } else if (jsonJourney.getAdd() == 0) {
                    // A remove reports through journeySuccess with isAdd false, which deletes both
                    // pending rows for the id.
                    final HttpsAsyncJson httpManageJourneyRemove = new HttpsAsyncJson() {
                        @Override
                        public void onSuccess() {
                            journeySuccess(tag, response, false, jsonJourney.getJourneyId());
                        }

                        @Override
                        public void onError() {
                            journeyError(tag, exception, false);
                        }
                    };
                    httpManageJourneyRemove.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_journey)), 15, jsonJourney);
                }
                break;
            }

            // Envoi d'une liste de favoris, un par un, espacés de 2 secondes
            case 27: {
                // Batch push: each list element becomes its own MemberSynchronize with the
                // matching single-item call type, and that instance's synchronizeToServer is
                // posted to the main looper. The instanceof checks run in order, so the first type
                // an element matches decides its call type. Elements of other classes are skipped,
                // and the child instances get no listener.
                final List<Object> favorites = (List<Object>) object;

                final Handler mainHandler = new Handler(context.getMainLooper());

                for (int i = 0; i < favorites.size(); i++) {
                    Object favorite = favorites.get(i);
                    final MemberSynchronize membersync;
                    if(favorite instanceof JsonJourney){
                    	membersync = new MemberSynchronize(context, user_abnid, 14, favorite);
                    } else if(favorite instanceof JsonStop){
                    	membersync = new MemberSynchronize(context, user_abnid, 1, favorite);
                    } else if(favorite instanceof JsonStreet){
                    	membersync = new MemberSynchronize(context, user_abnid, 4, favorite);
                    } else if(favorite instanceof JsonBikeStation){
                    	membersync = new MemberSynchronize(context, user_abnid, 32, favorite);
                    } else if(favorite instanceof JsonLine){
                    	membersync = new MemberSynchronize(context, user_abnid, 3, favorite);
                    } else if(favorite instanceof JsonPlace){
                    	membersync = new MemberSynchronize(context, user_abnid, 2, favorite);
                    } else {
                    	membersync = null;
                    }
                    
                    if(membersync != null){
	                    // The delay grows with the list index: index 0 runs at once and index 3
	                    // after 6000 ms. Skipped elements still use up an index, so for a list of
	                    // journey, string, stop the stop is sent after 4000 ms.
	                    mainHandler.postDelayed(new Runnable() {
	                        public void run() {
	                        	membersync.synchronizeToServer();
	                        }
	                    }, 2000L * i);
                    }
                }

                break;
            }

            // Parking : ajout / suppression
            case 30:
            case 31: {
                // Parkings reuse the place endpoints, the request codes 2 and 7, and both place
                // handlers.
                final JsonPlace jsonParking = (JsonPlace) object;

                final HttpsAsyncJson httpManageParking = new HttpsAsyncJson() {

                    @Override
                    public void onSuccess() {

                        placeSuccess(tag, response, jsonParking.getPlaceId());
                    }

                    @Override
                    public void onError() {

                        placeError(tag, exception);
                        
                    }
                };

                jsonParking.setIdSubscription(user_abnid);
                if (jsonParking.getAdd() == 1) {
                	httpManageParking.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_place)), 2, jsonParking);
                } else {
                    httpManageParking.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_place)), 7, jsonParking);
                }

                break;
            }
            // Station vélo : ajout / suppression
            case 32:
            case 33: {
                // Bike stations also use the place endpoints and codes 2 and 7, but success goes
                // to bikeStationSuccess, which works on the bike-station tables. Failures share
                // placeError.
                final JsonPlace jsonBikeStation = (JsonPlace) object;

                final HttpsAsyncJson httpManageBikeStation = new HttpsAsyncJson() {

                    @Override
                    public void onSuccess() {

                        bikeStationSuccess(tag, response, jsonBikeStation.getPlaceId());
                    }

                    @Override
                    public void onError() {

                        placeError(tag, exception);
                        
                    }
                };

                jsonBikeStation.setIdSubscription(user_abnid);
                
                if (jsonBikeStation.getAdd() == 1) {
                	httpManageBikeStation.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_place)), 2, jsonBikeStation);
                } else {
                	httpManageBikeStation.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_place)), 7, jsonBikeStation);
                }

                break;
            }
        }
    }

    /**
     * Queues the pending change in the local synchronize tables. The first switch fills a create
     * record (add 1) and a remove record (add 0) with the payload's id. The second switch deletes
     * the opposite pending record and inserts the one matching callType. For example, saving stop
     * 42 with call type 6 deletes a pending add of 42 and inserts a pending remove, so only the
     * latest intent for an id stays queued. Call types 27, 30 and 31 have no case in either switch
     * and save nothing.
     */
    public void save() {
    	final JsonStop jsonstopcreate = new JsonStop();
        final JsonStop jsonstopremove = new JsonStop();
        final JsonPlace jsonplacecreate = new JsonPlace();
        final JsonPlace jsonplaceremove = new JsonPlace();
        final JsonLine jsonlinecreate = new JsonLine();
        final JsonLine jsonlineremove = new JsonLine();
        final JsonStreet jsonstreetcreate = new JsonStreet();
        final JsonStreet jsonstreetremove = new JsonStreet();

        final JsonJourney jsonjourneycreate = new JsonJourney();
        final JsonJourney jsonjourneyremove = new JsonJourney();

        switch (callType) {
            case 1:
            case 6: {
            	jsonstopcreate.setStopId(((JsonStop) object).getStopId());
            	jsonstopcreate.setAdd(1);
            	jsonstopremove.setStopId(((JsonStop) object).getStopId());
            	jsonstopremove.setAdd(0);
            	break;
            }
            case 2:
            case 7:
            case 32:
            case 33: {
            	jsonplacecreate.setPlaceId(((JsonPlace) object).getPlaceId());
            	jsonplacecreate.setAdd(1);
            	jsonplaceremove.setPlaceId(((JsonPlace) object).getPlaceId());
            	jsonplaceremove.setAdd(0);
            	break;
            }
            case 3:
            case 8: {
            	jsonlinecreate.setLineId(((JsonLine) object).getLineId());
            	jsonlinecreate.setAdd(1);
            	jsonlineremove.setLineId(((JsonLine) object).getLineId());
            	// A line removal also carries the line's server id, which the create record does
            	// not.
            	jsonlineremove.setLineServerId(((JsonLine) object).getLineServerId());
            	jsonlineremove.setAdd(0);
            	break;
            }
            case 4:
            case 9: {
            	jsonstreetcreate.setRoadId(((JsonStreet) object).getRoadId());
            	jsonstreetcreate.setAdd(1);
            	jsonstreetremove.setRoadId(((JsonStreet) object).getRoadId());
            	jsonstreetremove.setAdd(0);
            	break;
            }
            case 14:
            case 15: {
            	// Journey records also carry the subscription id, tracked flag and detailed id;
            	// the other types carry only their id and add flag.
            	JsonJourney jj =(JsonJourney) object;
            	jsonjourneycreate.setJourneyId(jj.getJourneyId());
            	jsonjourneycreate.setAdd(1);
            	jsonjourneycreate.setIdSubscription(user_abnid);
            	jsonjourneycreate.setIsTracked(jj.isIsTracked());
            	jsonjourneycreate.setJourneyDetailedId(jj.getJourneyDetailedId());
            	jsonjourneyremove.setJourneyId(jj.getJourneyId());
            	jsonjourneyremove.setAdd(0);
            	jsonjourneyremove.setIdSubscription(user_abnid);
            	jsonjourneyremove.setIsTracked(jj.isIsTracked());
            	jsonjourneyremove.setJourneyDetailedId(jj.getJourneyDetailedId());
                break;
            }

        }    
        switch (callType) {
            // Add types (1, 2, 3, 4, 14, 32) drop a queued removal of the same id before queuing
            // the add.
            case 1: {
            	DB.removeSynchronizeFavoriteStop(jsonstopremove.getStopId(), jsonstopremove.getAdd());
                DB.insertSynchronizeFavoriteStop(jsonstopcreate);
                break;
            }
            case 2: {
            	DB.removeSynchronizeFavoritePlace(jsonplaceremove.getPlaceId(), jsonplaceremove.getAdd());
            	DB.insertSynchronizeFavoritePlace(jsonplacecreate);
            	break;
            }
            case 3: {
            	DB.removeSynchronizeFavoriteLine(jsonlineremove.getLineId(), jsonlineremove.getAdd());
            	DB.insertSynchronizeFavoriteLine(jsonlinecreate);
            	break;
            }
            case 4: { 
            	DB.removeSynchronizeFavoriteStreet(jsonstreetremove.getRoadId(), jsonstreetremove.getAdd());
            	DB.insertSynchronizeFavoriteStreet(jsonstreetcreate);
            	break;
            }
            case 14: {
            	DB.removeSynchronizeFavoriteJourney(jsonjourneyremove.getJourneyId(), jsonjourneyremove.getAdd());
                DB.insertSynchronizeFavoriteJourney(jsonjourneycreate);
                break;
            }
            // Removal types (6, 7, 8, 9, 15, 33) do the reverse: they drop a queued add for the
            // id, then queue the removal.
            case 6: {
            	DB.removeSynchronizeFavoriteStop(jsonstopcreate.getStopId(), jsonstopcreate.getAdd());
                DB.insertSynchronizeFavoriteStop(jsonstopremove);
                break;
            }
            case 7: {
            	DB.removeSynchronizeFavoritePlace(jsonplacecreate.getPlaceId(), jsonplacecreate.getAdd());
                DB.insertSynchronizeFavoritePlace(jsonplaceremove);
                break;
            }
            case 8: {
            	DB.removeSynchronizeFavoriteLine(jsonlinecreate.getLineId(), jsonlinecreate.getAdd());
                DB.insertSynchronizeFavoriteLine(jsonlineremove);
                break;
            }
            case 9: {
            	DB.removeSynchronizeFavoriteStreet(jsonstreetcreate.getRoadId(), jsonstreetcreate.getAdd());
                DB.insertSynchronizeFavoriteStreet(jsonstreetremove);
                break;
            }
            case 15: {
            	DB.removeSynchronizeFavoriteJourney(jsonjourneycreate.getJourneyId(), jsonjourneycreate.getAdd());
            	DB.insertSynchronizeFavoriteJourney(jsonjourneyremove);
                break;
            }
            // Call types 32 and 33 read the place records, which the first switch fills as for
            // places.
            case 32: {
            	DB.removeSynchronizeFavoriteBikeStation(jsonplaceremove.getPlaceId(), jsonplaceremove.getAdd()); 
                DB.insertSynchronizeFavoriteBikeStation(jsonplacecreate);
                break;
            }
            case 33: {
            	DB.removeSynchronizeFavoriteBikeStation(jsonplacecreate.getPlaceId(), jsonplacecreate.getAdd());
            	DB.insertSynchronizeFavoriteBikeStation(jsonplaceremove);
                break;
            }
        }
    }
	/**
	 * Handles a successful stop add or remove. tag[0] is parsed as the id whose pending rows are
	 * deleted; when it is zero or more, both the add and remove rows go, so neither is sent again.
	 * The stopId argument is the payload's id captured when the request was built.
	 */
	public void stopSuccess(String[] tag, String response, int stopId) {

        if (tag != null && tag.length > 0) {
            final int stopid = Integer.valueOf(tag[0]);

            if (stopid >= 0) {
                DB.removeSynchronizeFavoriteStop(stopid, 1);
                DB.removeSynchronizeFavoriteStop(stopid, 0);
            }
        }
        
        //Mise à jour de l'id serveur du favori si l'appel vient d'un ajout
        try {
        	// Only an add (callType 1) stores the new favorite id from Data.Result. The favorite
        	// is found in two steps: stopId to its logical stop, then logical id to the favorite
        	// stop. If either lookup returns null, nothing is updated.
        	if (callType == 1) {
	            // Get JsonObject response
	            int stopFavoriteServerId = XML.toJSONObject(response).getJSONObject(RESPONSE).getJSONObject(DATA).getInt("Result");
	            // Récupération de l'arrêt logique
	            oLogicalStop stop = DB.getLogicalStop(stopId);
	            
	        	if (stop != null) {
		        	int logicalId = stop.getLogicalId();
		        	oFavoriteStop favoriteStop = DB.getFavoriteStopByLogicalStopId(logicalId);
		
					//Mise à jour du favori dans la base de données
					if (favoriteStop != null) {
						favoriteStop.setServerId(stopFavoriteServerId);		
						DB.updateFavoriteStop(favoriteStop);
						Logger.getLogger().d(TAG,"stopSuccess: stopFavoriteServerId update ok");
					}
	        	}	             
        	}
        } catch (JSONException e) {
            // A reply without Data.Result is only printed; the pending rows were already deleted
            // above.
            e.printStackTrace();
        }
        
    }

    /**
     * Does nothing, so on failure the pending stop rows are left in place.
     */
    public void stopError(String[] tag, Exception e) {

    }

    /**
     * Same flow as stopSuccess for places and parkings: tag[0] selects the pending rows to delete,
     * and the favorite place is looked up directly by placeId to store the server id.
     */
    public void placeSuccess(String[] tag, String response, int placeId) {

        if (tag != null && tag.length > 0) {
            final int placeid = Integer.valueOf(tag[0]);

            if (placeid >= 0) {                	
                DB.removeSynchronizeFavoritePlace(placeid, 1);
                DB.removeSynchronizeFavoritePlace(placeid, 0);                   
            }
        }
        
        //Mise à jour de l'id serveur du favori si l'appel vient d'un ajout
        try {
            // Call type 30 also routes success here, but the server id is saved only for call
            // type 2.
            if (callType == 2) {
                int favoriteId = XML.toJSONObject(response).getJSONObject(RESPONSE).getJSONObject(DATA).getInt("Result");
                
                //Mise à jour du favori dans la base de données
                oFavoritePlace favorite = DB.getFavoritePlace(placeId);
                
                if (favorite != null) {
                	favorite.setServerId(favoriteId);
                	DB.updateFavoritePlace(favorite);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bike-station version of placeSuccess: the pending rows live in the bike-station tables, and
     * the server id is stored only when callType is 32.
     */
    public void bikeStationSuccess(String[] tag, String response, int bikeStationId) {
    	
    	if (tag != null && tag.length > 0) {
            final int id = Integer.valueOf(tag[0]);

            if (id >= 0) {
                DB.removeSynchronizeFavoriteBikeStation(id, 1);
                DB.removeSynchronizeFavoriteBikeStation(id, 0);
            }
        }
        
        //Mise à jour de l'id serveur du favori si l'appel vient d'un ajout
        try {
            if (callType == 32) {
                int favoriteId = XML.toJSONObject(response).getJSONObject(RESPONSE).getJSONObject(DATA).getInt("Result");
                //Mise à jour du favori dans la base de données
                oFavoriteBikeStation favorite = DB.getFavoriteBikeStation(bikeStationId);
                
                if (favorite != null) {
                	favorite.setServerId(favoriteId);
                	DB.updateFavoriteBikeStation(favorite);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared failure handler for places, parkings and bike stations; it does nothing, so their
     * pending rows remain.
     */
    public void placeError(String[] tag, Exception e) {

    }

    /**
     * Line version of stopSuccess; the server id goes to the favorite line found by lineId, only
     * when callType is 3.
     */
    public void lineSuccess(String[] tag, String response, int lineId) {

        if (tag != null && tag.length > 0) {
            final int lineid = Integer.valueOf(tag[0]);

            if (lineid >= 0) {
                DB.removeSynchronizeFavoriteLine(lineid, 1);
                DB.removeSynchronizeFavoriteLine(lineid, 0);
            }
        }
        
        //Mise à jour de l'id serveur du favori si l'appel vient d'un ajout
        try {
            if (callType == 3) {
                int favoriteId = XML.toJSONObject(response).getJSONObject(RESPONSE).getJSONObject(DATA).getInt("Result");
                //Mise à jour du favori dans la base de données
                oFavoriteLine favorite = DB.getFavoriteLine(lineId);
                
                if (favorite != null) {
                	favorite.setServerId(favoriteId);
                	DB.updateFavoriteLine(favorite);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, so pending line rows stay queued on failure.
     */
    public void lineError(String[] tag, Exception e) {

    }

    /**
     * Street version of stopSuccess, keyed by road id; the server id is stored only when callType
     * is 4.
     */
    public void streetSuccess(String[] tag, String response, int roadId) {
        if (tag != null && tag.length > 0) {
            final int streetid = Integer.valueOf(tag[0]);

            if (streetid >= 0) {
                DB.removeSynchronizeFavoriteStreet(streetid, 1);
                DB.removeSynchronizeFavoriteStreet(streetid, 0);
            }
        }
        
        //Mise à jour de l'id serveur du favori si l'appel vient d'un ajout
        try {
            if (callType == 4) {
                int favoriteId = XML.toJSONObject(response).getJSONObject(RESPONSE).getJSONObject(DATA).getInt("Result");
                //Mise à jour du favori dans la base de données
                oFavoriteStreet favorite = DB.getFavoriteStreet(roadId);
                
                if (favorite != null) {
                	favorite.setServerId(favoriteId);
                	DB.updateFavoriteStreet(favorite);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, so pending street rows stay queued on failure.
     */
    public void streetError(String[] tag, Exception e) {

    }

    /**
     * Replaces the local favorites with the server's list. On a valid status the journey, place,
     * line, stop and street favorite tables are emptied first, then each Favorite entry is saved
     * through getFavoriteFrom. Bike-station and specific favorites are not cleared here.
     */
    public void getFavoritesSuccess(String[] tag, String response) {

        try {
            // Get JsonObject response
            JSONObject jResponse = XML.toJSONObject(response).getJSONObject(RESPONSE);
            int iStatusCode = jResponse.getInt(STATUS_CODE);

            if (isValidResponse(iStatusCode)) {
                cleanDatabaseBeforeSynchronizing();
                // Récupération des informations sur l'utilisateur
                G.app.getAppUser();

                // Récupération des données
                JSONObject jsonData = jResponse.getJSONObject(DATA);

                // Parcours les résultats
                JSONArray favoriteList = jsonData.optJSONArray("Favorite");
                // Favorite comes back as an array when the XML had several elements and as an
                // object when it had one, so both shapes are tried. With neither, the tables are
                // left empty.
                if(favoriteList!=null){
                    for(int i=0; i<favoriteList.length(); i++){
                        JSONObject favorite = (JSONObject) favoriteList.get(i);
                        getFavoriteFrom(favorite);
                    }
                }else{
                    JSONObject favorite = jsonData.optJSONObject("Favorite");
                    if(favorite!=null){
                        getFavoriteFrom(favorite);
                    }else{
                        cleanDatabaseBeforeSynchronizing();
                    }
                }

            }
            // Si la réponse n'est pas valide on affiche un message d'erreur
            else {

                Tools.showCroutonInCurrentActivity(R.string.home_activity_favorite_synchronized_error, Style.ALERT, 4000);
            }

        } catch (JSONException e) {
            // A JSONException from any entry stops the loop. The tables were already cleared, and
            // entries saved before the failing one stay saved.
            Tools.showCroutonInCurrentActivity(R.string.home_activity_favorite_synchronized_error, Style.ALERT, 4000);
        }
    }

    /**
     * Maps one favorite from the reply to a local row. The i:type attribute chooses the
     * FavoriteTypeEnum. Journeys are rebuilt here from their two points; every other type is
     * handed to the DAO with its Id and FavoriteId.
     */
    private void getFavoriteFrom(JSONObject favorite) throws JSONException {
        // Lecture de l'id
        int id = favorite.optInt(ID);

        // optInt gives 0 when Id or FavoriteId is absent, and both values are passed on unchanged.
        int favoriteId = favorite.optInt("FavoriteId");
        // Lecture du type
        String favoriteType = favorite.optString("i:type");
        // Lecture Nom du favori
        favorite.optString(NAME);

        // Conversion du type
        FavoriteTypeEnum type = FavoriteTypeEnum.fromName(favoriteType);

        if (type == FavoriteTypeEnum.JOURNEY) {
            // Récupère les données du point de départ
            JSONObject departurePoint = (JSONObject) favorite.get(DEPARTURE_POINT);
            // The point's Id is a logical id. For stop and logical-stop points it is swapped for
            // the physical stop id from the database: logical id 12 whose stop row has id 340 is
            // saved as 340. If no stop is found, the logical id is kept and only a debug line is
            // logged.
            int departurePointLogicalId = departurePoint.optInt(ID);
            PointType departurePointType = PointType.fromName(departurePoint.optString(POINT_TYPE));

            int departurePointId = departurePointLogicalId;
            if(departurePointType == PointType.STOP_TYPE || departurePointType == PointType.LOGICALSTOP_TYPE) {
                oStop stopByLogical = DB.getStopByLogical(departurePointLogicalId);
                if (stopByLogical != null) {
                    departurePointId = stopByLogical.getId();
                } else {
                    Logger.getLogger().d(TAG, "Error while getting stop id from logical id : " + departurePointLogicalId);
                }
            }

            // Coordinates is required, since getJSONObject throws without it. Name, number and
            // locality fall back to an empty string or 0.
            JSONObject departureCoordinates = departurePoint.getJSONObject(COORDINATES);

            String departureLatitude = departureCoordinates.optString(A_LATITUDE);
            String departureLongitude = departureCoordinates.optString(A_LONGITUDE);

            String departureName = departurePoint.optString(NAME);
            int departureNumber = departurePoint.optInt(NUMBER);
            int departureCityId = departurePoint.optInt(LOCALITY_ID);

            // Récupère les données du point d'arrivée
            JSONObject arrivalPoint = (JSONObject) favorite.get(ARRIVAL_POINT);
            // The arrival point goes through the same logical-to-stop mapping as the departure
            // point.
            int arrivalPointLogicalId = arrivalPoint.optInt(ID);
            PointType arrivalPointType = PointType.fromName(arrivalPoint.optString(POINT_TYPE));

            int arrivalPointId = arrivalPointLogicalId;

            if(arrivalPointType == PointType.STOP_TYPE || arrivalPointType == PointType.LOGICALSTOP_TYPE) {
                oStop stopByLogical = DB.getStopByLogical(arrivalPointLogicalId);
                if (stopByLogical != null) {
                    arrivalPointId = stopByLogical.getId();
                } else {
                    Logger.getLogger().d(TAG, "Error while getting stop id from logical id : " + arrivalPointLogicalId);
                }
            }

            JSONObject arrivalCoordinates = arrivalPoint.getJSONObject(COORDINATES);

            String arrivalLatitude = arrivalCoordinates.optString(A_LATITUDE);
            String arrivalLongitude = arrivalCoordinates.optString(A_LONGITUDE);

            String arrivalName = arrivalPoint.optString(NAME);
            int arrivalNumber = arrivalPoint.optInt(NUMBER);
            int arrivalCityId = arrivalPoint.optInt(LOCALITY_ID);

            // Point types are stored by their numeric id, and the favorite's own Id is not used
            // for journeys.
            memberSynchronizeDAO.saveJourney(departurePointId, departurePointType.getId(), departureLatitude, departureLongitude, departureNumber, departureCityId, departureName,
                    arrivalPointId, arrivalPointType.getId(), arrivalLatitude, arrivalLongitude, arrivalNumber, arrivalCityId, arrivalName, favoriteId);
        }
        else {
            memberSynchronizeDAO.save(favorite, id, type, favoriteId);
        }
    }

    /**
     * Empties five favorite tables. This method does not touch bike-station favorites, specific
     * favorites or the pending synchronize rows.
     */
    private void cleanDatabaseBeforeSynchronizing() {
        G.app.getDB().removeAllFavoriteJourney();
        G.app.getDB().removeAllFavoritePlace();
        G.app.getDB().removeAllFavoriteLines();
        G.app.getDB().removeAllFavoriteStops();
        G.app.getDB().removeAllFavoriteStreet();
    }

    /**
     * Only logs, under the FavoritesError tag through android.util.Log rather than the app Logger;
     * local favorites are left as they were.
     */
    public void getFavoritesError(String[] tag, Exception e) {

        Log.d("FavoritesError", e.toString());
    }

    /**
     * Finishes a journey add or remove; tag[0] gives the local journey id of the pending rows. On
     * an add, the reply's Data.Result is saved as the pending record's plan-trip id and the
     * listener receives that record. On a remove, both pending rows are deleted. A separate step
     * afterwards stores Data.Result as the favorite journey's server id when callType is 14.
     */
    private void journeySuccess(String[] tag, String response, boolean isAdd, int journeyIdLocal){
        if (tag != null && tag.length > 0) {
            final int journeyId = Integer.valueOf(tag[0]);

            if (journeyId >= 0) {
                if (isAdd) {
                    // Enregistrement du planTripId renvoyé par le serveur
                    try {
                        // Get JsonObject response
                        JSONObject jResponse = XML.toJSONObject(response).getJSONObject(RESPONSE);
                        // An add is accepted only with the plain success code. Any other code
                        // reports onPostError with no exception and returns, which also skips the
                        // server-id step at the end.
                        int iStatusCode = jResponse.getInt(STATUS_CODE);

                        // Si le statut de la réponse n'est pas le statut classique de synchronisation alors on notifie l'erreur
                        if (iStatusCode != context.getResources().getInteger(R.integer.webservices_success_status_code)) {
                            if (memberSynchronizeListener != null) {
                                memberSynchronizeListener.onPostError(14, null, journeyId);
                            }
                            return;
                        }

                        // Récupèration du PlanTripId
                        int PlanTripId = jResponse.getJSONObject(DATA).getInt("Result");
                        // The pending add row (add 1) is kept, not deleted, and updated with the
                        // plan-trip id and subscription id.
                        JsonJourney jsonJourney = DB.getSynchronizeFavoritesJourney(journeyId, 1);
                        jsonJourney.setPlanTripId(PlanTripId);
                        jsonJourney.setIdSubscription(user_abnid);
                        DB.updateSynchronizeFavoriteJourney(jsonJourney);
                        
                        if (memberSynchronizeListener != null) {
                            memberSynchronizeListener.onPostSuccess(14, jsonJourney, tag, response);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (memberSynchronizeListener != null) {
                            memberSynchronizeListener.onPostError(14, e, journeyId);
                        }
                    }
                } else {
                    DB.removeSynchronizeFavoriteJourney(journeyId, 1);
                    DB.removeSynchronizeFavoriteJourney(journeyId, 0);
                    
                    // A remove success passes no journey object to the listener.
                    if (memberSynchronizeListener != null) {
                    	memberSynchronizeListener.onPostSuccess(15, null, tag, response);
                    }
                }
            }
        }
        
        //Mise à jour de l'id serveur du favori si l'appel vient d'un ajout
        try {
            // Reached after a successful add, after a remove, after a caught parse error, or when
            // tag is missing or negative. The same Result value is read again as the favorite
            // journey's server id, looked up by the local id captured when the request was built.
            if (callType == 14) {
                int favoriteId = XML.toJSONObject(response).getJSONObject(RESPONSE).getJSONObject(DATA).getInt("Result");

                //Mise à jour du favori dans la base de données
                oFavoriteJourney favorite = DB.getFavoriteJourney(journeyIdLocal);
                if (favorite != null) {
                    favorite.setServerId(favoriteId);                
                    DB.updateFavoriteJourney(favorite);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports failures only to the listener, and pending rows stay queued. The tag array is passed
     * wrapped in a one-element Object[].
     */
    private void journeyError(String[] tag, Exception exception, boolean isAdd){
        if (memberSynchronizeListener != null) {
            memberSynchronizeListener.onPostError(isAdd ? 14 : 15, exception, new Object[]{tag});
        }
    }

    /**
     * Only journey outcomes reach this listener. It is read when a journey reply arrives, not when
     * the request is sent.
     */
    public void setMemberSynchronizeListener(IMemberSynchronizeListener<JsonJourney> listener) {
        memberSynchronizeListener = listener;
    }
}
