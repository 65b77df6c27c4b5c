/*
 * Opens the app's SQLite file through SQLiteOpenHelper, creates every table from SCHEMA on first
 * use, and maps rows to and from the object classes. Reads go through query, which binds arguments
 * as text, and through builders that read columns by position, so each SELECT column list must
 * change together with its builder. Favourite tables hold one row per favourite thing, with
 * server_id -1 until the member service gives one. The synchronize_* tables queue favourite
 * changes keyed by local_id and is_add. Detailed journeys and their sections are linked to
 * journey_detailed by journey_detailed_id.
 */
package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.ixsator.android_v2.json.JsonFavorite;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteSpecific;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.object.oUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's database: the network data, the user's journeys and favourites, and what waits to be
 * synchronised with the member service.
 */
public class SmartmovesDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "smartmoves.db";
	/**
	 * onCreate runs SCHEMA only when the file does not exist yet. An existing file at a lower
	 * version goes to onUpgrade instead, so schema edits reach installed databases only with a
	 * higher version.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Runs in order on creation. state and user each get one seeded row with id 1, which getState,
	 * getUser and updateStateGps rely on. favorite_journey, journey_history and favorite_specific
	 * are keyed by the thing itself, so INSERT OR REPLACE keeps one row per journey, or one each
	 * for home and work. The other favourite tables key on an autoincrement id, which is why
	 * insertFavorite deletes before inserting.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE state (id INTEGER PRIMARY KEY, data INTEGER NOT NULL DEFAULT 0, gps INTEGER NOT NULL DEFAULT 0)",
		"INSERT INTO state (id, data, gps) VALUES (1, 0, 0)",
		"CREATE TABLE user (id INTEGER PRIMARY KEY, member_id INTEGER NOT NULL DEFAULT -1, journey_hour TEXT NOT NULL DEFAULT '', journey_type INTEGER NOT NULL DEFAULT 0, "
			+ "street_id INTEGER NOT NULL DEFAULT 0, street_number INTEGER NOT NULL DEFAULT 0, home_type INTEGER NOT NULL DEFAULT 0, address_latitude TEXT NOT NULL DEFAULT '', address_longitude TEXT NOT NULL DEFAULT '', "
			+ "work_street_id INTEGER NOT NULL DEFAULT 0, work_street_number INTEGER NOT NULL DEFAULT 0, work_type INTEGER NOT NULL DEFAULT 0, work_latitude TEXT NOT NULL DEFAULT '', work_longitude TEXT NOT NULL DEFAULT '', "
			+ "bikes_and_me_type INTEGER NOT NULL DEFAULT 0, cars_and_me_type INTEGER NOT NULL DEFAULT 0, public_transport_and_me_type INTEGER NOT NULL DEFAULT 0, walking_and_me_type INTEGER NOT NULL DEFAULT 0)",
		"INSERT INTO user (id) VALUES (1)",
		"CREATE TABLE network (id INTEGER PRIMARY KEY, name TEXT)",
		"CREATE TABLE transport_mode (id INTEGER PRIMARY KEY, name TEXT)",
		"CREATE TABLE city (id INTEGER PRIMARY KEY, name TEXT)",
		"CREATE TABLE line (id INTEGER PRIMARY KEY, number TEXT, name TEXT, network_id INTEGER, transport_mode_id INTEGER)",
		"CREATE TABLE line_sens (line_id INTEGER, sens INTEGER, name TEXT)",
		"CREATE TABLE stop (id INTEGER PRIMARY KEY, name TEXT, logical_id INTEGER, logical_name TEXT, city_id INTEGER, network_id INTEGER, latitude REAL, longitude REAL)",
		"CREATE TABLE line_stop (line_id INTEGER, sens INTEGER, stop_id INTEGER, position INTEGER)",
		"CREATE TABLE disruption (id INTEGER PRIMARY KEY, line_id INTEGER, title TEXT, message TEXT, start_date TEXT, end_date TEXT)",
		"CREATE TABLE journey_detailed (id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, mode_id INTEGER, departure_date TEXT, arrival_date TEXT, duration INTEGER, change INTEGER, price TEXT, planned INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE journey_detailed_section (id INTEGER PRIMARY KEY AUTOINCREMENT, journey_detailed_id INTEGER, transport_mode TEXT, line_id INTEGER, start_date TEXT, end_date TEXT, start_date_type INTEGER, end_date_type INTEGER, distance INTEGER)",
		"CREATE TABLE journey_detailed_step (id INTEGER PRIMARY KEY AUTOINCREMENT, journey_detailed_id INTEGER)",
		"CREATE TABLE favorite_stop (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER NOT NULL DEFAULT -1, stop_logical_id INTEGER)",
		"CREATE TABLE favorite_line (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER NOT NULL DEFAULT -1, line_id INTEGER)",
		"CREATE TABLE favorite_pt_transit (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER NOT NULL DEFAULT -1, stop_id INTEGER, line_id INTEGER, sens INTEGER)",
		"CREATE TABLE bike_station (id INTEGER PRIMARY KEY, name TEXT, lp_import_id INTEGER)",
		"CREATE TABLE parking (id INTEGER PRIMARY KEY, name TEXT, lp_import_id INTEGER)",
		"CREATE TABLE favorite_bike_station (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER NOT NULL DEFAULT -1, bike_station_id INTEGER)",
		"CREATE TABLE favorite_parking (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER NOT NULL DEFAULT -1, parking_id INTEGER)",
		"CREATE TABLE journey (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL DEFAULT 0, mode_id INTEGER NOT NULL DEFAULT 0, "
			+ "start_type INTEGER NOT NULL DEFAULT 0, start_id INTEGER NOT NULL DEFAULT 0, start_number TEXT, start_name TEXT, start_city_name TEXT, start_latitude TEXT, start_longitude TEXT, "
			+ "arrival_type INTEGER NOT NULL DEFAULT 0, arrival_id INTEGER NOT NULL DEFAULT 0, arrival_number TEXT, arrival_name TEXT, arrival_city_name TEXT, arrival_latitude TEXT, arrival_longitude TEXT, "
			+ "plan_trip_response BLOB)",
		"CREATE TABLE journey_history (journey_id INTEGER PRIMARY KEY, date INTEGER)",
		"CREATE TABLE favorite_journey (journey_id INTEGER PRIMARY KEY, server_id INTEGER NOT NULL DEFAULT -1)",
		"CREATE TABLE favorite_place (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER NOT NULL DEFAULT -1, place_id INTEGER)",
		"CREATE TABLE favorite_street (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER NOT NULL DEFAULT -1, road_id INTEGER)",
		"CREATE TABLE favorite_specific (specific_type INTEGER PRIMARY KEY, favorite_id INTEGER, favorite_type INTEGER, latitude TEXT, longitude TEXT)",
		"CREATE TABLE synchronize_favorite_stop (local_id INTEGER, is_add INTEGER)",
		"CREATE TABLE synchronize_favorite_place (local_id INTEGER, is_add INTEGER)",
		"CREATE TABLE synchronize_favorite_line (local_id INTEGER, is_add INTEGER, line_server_id INTEGER)",
		"CREATE TABLE synchronize_favorite_street (local_id INTEGER, is_add INTEGER)",
		"CREATE TABLE synchronize_favorite_bike_station (local_id INTEGER, is_add INTEGER)",
		"CREATE TABLE synchronize_favorite_journey (local_id INTEGER, is_add INTEGER, id_subscription INTEGER, is_tracked INTEGER, journey_detailed_id INTEGER, plan_trip_id INTEGER)",
		"CREATE TABLE notification_alert (id INTEGER PRIMARY KEY AUTOINCREMENT, end_date INTEGER)",
	};

	public SmartmovesDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement runs on its own, as execSQL takes one statement at a time; each seeding
		// insert comes after its CREATE TABLE.
		for (String statement : SCHEMA) {
			db.execSQL(statement);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Every argument is turned to text with String.valueOf, so an int 5 is bound as "5" and a null
	 * argument as the text "null". SQLite applies numeric affinity when such text meets an INTEGER
	 * column, so id comparisons still match.
	 */
	private Cursor query(String sql, Object... args) {
		String[] selectionArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			selectionArgs[i] = String.valueOf(args[i]);
		}
		// The cursor stays open for the caller, which must close it; the helpers here close theirs
		// once they have read it.
		return getReadableDatabase().rawQuery(sql, selectionArgs);
	}

	/**
	 * The column order here is the index order buildStopFromCursor reads, from 0 for id to 7 for
	 * longitude. The FROM clause put after it may join other tables, since every column is
	 * qualified with stop.
	 */
	private static final String STOP_COLUMNS = "stop.id, stop.name, stop.logical_id, stop.logical_name, stop.city_id, stop.network_id, stop.latitude, stop.longitude";
	/**
	 * Read by index in getLinesAsList, from 0 for id to 4 for the transport mode id.
	 */
	private static final String LINE_COLUMNS = "line.id, line.number, line.name, line.network_id, line.transport_mode_id";

	/**
	 * Works on any cursor whose first eight columns follow STOP_COLUMNS; it reads the current row
	 * only and neither moves nor closes the cursor.
	 */
	public oStop buildStopFromCursor(Cursor c) {
		oStop stop = new oStop();
		stop.setId(c.getInt(0));
		stop.setName(c.getString(1));
		stop.setLogicalId(c.getInt(2));
		stop.setLogicalName(c.getString(3));
		stop.setCityId(c.getInt(4));
		stop.setNetworkId(c.getInt(5));
		stop.setLatitude(c.getDouble(6));
		stop.setLongitude(c.getDouble(7));
		return stop;
	}

	/**
	 * sql must start at FROM, because the column list is put in front of it. Rows come back in the
	 * order sql gives, and the list is empty when none match.
	 */
	public List<oStop> getStopsAsList(String sql, Object... args) {
		Cursor c = query("SELECT " + STOP_COLUMNS + " " + sql, args);
		List<oStop> stops = new ArrayList<oStop>();
		while (c.moveToNext()) {
			stops.add(buildStopFromCursor(c));
		}
		c.close();
		return stops;
	}

	private oStop firstStop(String sql, Object... args) {
		// LIMIT 1 is appended, so sql must carry no LIMIT of its own; without an ORDER BY, which
		// row comes first is left to SQLite.
		List<oStop> stops = getStopsAsList(sql + " LIMIT 1", args);
		return stops.isEmpty() ? null : stops.get(0);
	}

	public oStop getStop(int id) {
		return firstStop("FROM stop WHERE id = ?", id);
	}

	public oStop getStopByLogical(int logicalId) {
		// Of the physical stops sharing logicalId, the one with the lowest id is returned; null
		// when there are none.
		return firstStop("FROM stop WHERE logical_id = ? ORDER BY id", logicalId);
	}

	/**
	 * Follows the same pattern as getStopsAsList: sql starts at FROM, and the LINE_COLUMNS indices
	 * are read in order.
	 */
	public List<oLine> getLinesAsList(String sql, Object... args) {
		Cursor c = query("SELECT " + LINE_COLUMNS + " " + sql, args);
		List<oLine> lines = new ArrayList<oLine>();
		while (c.moveToNext()) {
			oLine line = new oLine();
			line.setId(c.getInt(0));
			line.setNumber(c.getString(1));
			line.setName(c.getString(2));
			line.setNetworkId(c.getInt(3));
			line.setTransportModeId(c.getInt(4));
			lines.add(line);
		}
		c.close();
		return lines;
	}

	public oLine getLine(int id) {
		// null when no line has the id.
		List<oLine> lines = getLinesAsList("FROM line WHERE id = ?", id);
		return lines.isEmpty() ? null : lines.get(0);
	}

	public List<oLine> getAllLinesForLogicalStopAsList(int logicalId) {
		return getLinesAsList("FROM line WHERE id IN (SELECT line_stop.line_id FROM line_stop JOIN stop ON stop.id = line_stop.stop_id WHERE stop.logical_id = ?) ORDER BY line.id", logicalId);
	}

	/**
	 * The line's directions, as columns line_id, sens, name.
	 */
	public Cursor getLineSens(int lineId) {
		// Returns the open cursor; the caller reads columns 0 to 2 and closes it.
		return query("SELECT line_id, sens, name FROM line_sens WHERE line_id = ? ORDER BY sens", lineId);
	}

	/**
	 * Reads only the first two columns of the first row, as text, and closes the cursor; null when
	 * there is no row. The city, network and mode builders parse column 0 back to an int.
	 */
	private String[] firstRow(String sql, Object... args) {
		Cursor c = query(sql, args);
		String[] row = null;
		if (c.moveToFirst()) {
			row = new String[] { c.getString(0), c.getString(1) };
		}
		c.close();
		return row;
	}

	public oCity getCity(int id) {
		String[] row = firstRow("SELECT id, name FROM city WHERE id = ?", id);
		if (row == null) {
			return null;
		}
		oCity city = new oCity();
		// row[0] comes from the INTEGER PRIMARY KEY, so it is never null and always parses.
		city.setId(Integer.parseInt(row[0]));
		city.setName(row[1]);
		return city;
	}

	/**
	 * Passes null through, so the lookups return null for a missing row.
	 */
	private oNetwork buildNetwork(String[] row) {
		if (row == null) {
			return null;
		}
		oNetwork network = new oNetwork();
		network.setId(Integer.parseInt(row[0]));
		network.setName(row[1]);
		return network;
	}

	public oNetwork getNetwork(int id) {
		return buildNetwork(firstRow("SELECT id, name FROM network WHERE id = ?", id));
	}

	public oNetwork getNetworkByName(String name) {
		// The schema does not make names unique, and only the first row found is returned.
		return buildNetwork(firstRow("SELECT id, name FROM network WHERE name = ?", name));
	}

	public oTransportMode getTransportMode(int id) {
		return buildTransportMode(firstRow("SELECT id, name FROM transport_mode WHERE id = ?", id));
	}

	private oTransportMode buildTransportMode(String[] row) {
		if (row == null) {
			return null;
		}
		oTransportMode transportMode = new oTransportMode();
		transportMode.setId(Integer.parseInt(row[0]));
		transportMode.setName(row[1]);
		return transportMode;
	}

	/**
	 * Whether the line has a disruption; with both dates ("yyyy-MM-dd HH:mm:ss"), one that
	 * overlaps them.
	 */
	public boolean hasDisruption(int lineId, String startDate, String endDate) {
		// With either date empty, any disruption of the line counts. Otherwise a stored period
		// overlaps the window when it starts no later than endDate and ends no earlier than
		// startDate, hence the arguments go endDate then startDate. The text comparison follows
		// time because the fixed-width layout sorts like the time. E.g. on one day, a disruption
		// from 08:00:00 to 10:00:00 overlaps a window from 09:30:00 to 11:00:00, but not one from
		// 10:30:00 to 11:00:00.
		return (startDate.isEmpty() || endDate.isEmpty()
				? count("SELECT COUNT(*) FROM disruption WHERE line_id = ?", lineId)
				: count("SELECT COUNT(*) FROM disruption WHERE line_id = ? AND start_date <= ? AND end_date >= ?", lineId, endDate, startDate)) > 0;
	}

	public oState getState() {
		// Reads the seeded state row; null only if the table is empty.
		Cursor c = getReadableDatabase().rawQuery("SELECT data, gps FROM state", null);
		oState state = null;
		if (c.moveToFirst()) {
			state = new oState(c.getInt(0), c.getInt(1));
		}
		c.close();
		return state;
	}

	public void updateStateGps(int gps) {
		ContentValues values = new ContentValues();
		values.put("gps", gps);
		// There is no where clause, so every row is updated, which is the single seeded row.
		getWritableDatabase().update("state", values, null, null);
	}

	public oUser getUser() {
		// The column order is the index order of the setters below, from 0 for id to 17 for the
		// walking profile.
		Cursor c = getReadableDatabase().rawQuery("SELECT id, member_id, journey_hour, journey_type, street_id, street_number, home_type, address_latitude, address_longitude, "
				+ "work_street_id, work_street_number, work_type, work_latitude, work_longitude, bikes_and_me_type, cars_and_me_type, public_transport_and_me_type, walking_and_me_type FROM user", null);
		// null when the user table has no row; the schema seeds one.
		oUser user = null;
		if (c.moveToFirst()) {
			user = new oUser();
			user.setId(c.getInt(0));
			user.setMemberId(c.getInt(1));
			user.setJourneyHour(c.getString(2));
			user.setJourneyType(c.getInt(3));
			user.setStreetId(c.getInt(4));
			user.setStreetNumber(c.getInt(5));
			user.setHomeType(c.getInt(6));
			user.setAddressLatitude(c.getString(7));
			user.setAddressLongitude(c.getString(8));
			user.setWorkStreetId(c.getInt(9));
			user.setWorkStreetNumber(c.getInt(10));
			user.setWorkType(c.getInt(11));
			user.setWorkLatitude(c.getString(12));
			user.setWorkLongitude(c.getString(13));
			user.setBikesAndMeType(c.getInt(14));
			user.setCarsAndMeType(c.getInt(15));
			user.setPublicTransportAndMeType(c.getInt(16));
			user.setWalkingAndMeType(c.getInt(17));
		}
		c.close();
		return user;
	}

	public void updateUser(oUser user) {
		ContentValues values = new ContentValues();
		values.put("member_id", user.getMemberId());
		values.put("journey_hour", user.getJourneyHour());
		values.put("journey_type", user.getJourneyType());
		values.put("street_id", user.getStreetId());
		values.put("street_number", user.getStreetNumber());
		values.put("home_type", user.getHomeType());
		values.put("address_latitude", user.getAddressLatitude());
		values.put("address_longitude", user.getAddressLongitude());
		values.put("work_street_id", user.getWorkStreetId());
		values.put("work_street_number", user.getWorkStreetNumber());
		values.put("work_type", user.getWorkType());
		values.put("work_latitude", user.getWorkLatitude());
		values.put("work_longitude", user.getWorkLongitude());
		values.put("bikes_and_me_type", user.getBikesAndMeType());
		values.put("cars_and_me_type", user.getCarsAndMeType());
		values.put("public_transport_and_me_type", user.getPublicTransportAndMeType());
		values.put("walking_and_me_type", user.getWalkingAndMeType());
		// Writes every column except id, matched on the object's id; an id with no row updates
		// nothing and raises no error.
		getWritableDatabase().update("user", values, "id = ?", new String[] { String.valueOf(user.getId()) });
	}

	public int getJourneysDetailedPlannedCount() {
		// insertJourneyDetailed writes no planned value, so an inserted row keeps the default 0
		// and is not counted here.
		return count("SELECT COUNT(*) FROM journey_detailed WHERE planned = 1");
	}

	/**
	 * Removes the planned detailed journeys that have already arrived, with their sections and
	 * steps.
	 */
	public void cleanJourneysDetailedPlanned() {
		// Parses arrival_date in the device's default time zone, using the same "dd/MM/yyyy
		// HH:mm:ss" layout that oJourneyDetailed uses.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date now = new Date();
		Cursor c = getReadableDatabase().rawQuery("SELECT id, arrival_date FROM journey_detailed WHERE planned = 1", null);
		while (c.moveToNext()) {
			try {
				// A row whose arrival is now or later is kept; only a strictly earlier arrival, or
				// one the parser rejects, falls through to removal.
				if (!dateFormat.parse(c.getString(1)).before(now)) {
					continue;
				}
			} catch (ParseException e) {
				// an unreadable date counts as past
			}
			// The detailed journey's steps and sections go first, then the journey row itself, all
			// by its id.
			removeJourneysDetailedStepByJourneyDetailed(c.getInt(0));
			removeJourneysDetailedSectionByJourneyDetailed(c.getInt(0));
			removeJourneyDetailed(c.getInt(0));
		}
		c.close();
	}

	public oLineSens getLineSens(int lineId, int sens) {
		// null when the line has no direction with that number.
		Cursor c = query("SELECT line_id, sens, name FROM line_sens WHERE line_id = ? AND sens = ?", lineId, sens);
		oLineSens lineSens = null;
		if (c.moveToFirst()) {
			lineSens = new oLineSens();
			lineSens.setLineId(c.getInt(0));
			lineSens.setSens(c.getInt(1));
			lineSens.setName(c.getString(2));
		}
		c.close();
		return lineSens;
	}

	public List<oStop> getStopsByLogicalAndNetwork(int logicalId, int networkId) {
		// The physical stops of one logical stop on one network, lowest id first.
		return getStopsAsList("FROM stop WHERE logical_id = ? AND network_id = ? ORDER BY id", logicalId, networkId);
	}

	public oStop getStopFirstForLineAndLogicalId(int lineId, int logicalId) {
		// The lowest-id physical stop of the logical stop that the line serves in any direction;
		// null if the line serves none of them.
		return firstStop("FROM stop JOIN line_stop ON line_stop.stop_id = stop.id WHERE line_stop.line_id = ? AND stop.logical_id = ? ORDER BY stop.id", lineId, logicalId);
	}

	public oStop getStopForStopLogicalIdAndLineIdAndSens(int logicalId, int lineId, int sens) {
		// As getStopFirstForLineAndLogicalId, but limited to one direction; null if the line does
		// not serve the logical stop in that direction.
		return firstStop("FROM stop JOIN line_stop ON line_stop.stop_id = stop.id WHERE stop.logical_id = ? AND line_stop.line_id = ? AND line_stop.sens = ? ORDER BY stop.id", logicalId, lineId, sens);
	}

	/**
	 * The line's directions that serve the logical stop, as columns line_id, sens, name.
	 */
	public Cursor getAllLineSensForStopLogicalIdAndLineId(int logicalId, int lineId) {
		// DISTINCT is needed because the join yields one row per physical stop of the logical stop
		// on that direction; without it, a direction served at two stops would appear twice. The
		// caller closes the cursor.
		return query("SELECT DISTINCT line_sens.line_id, line_sens.sens, line_sens.name FROM line_sens JOIN line_stop ON line_stop.line_id = line_sens.line_id AND line_stop.sens = line_sens.sens"
				+ " JOIN stop ON stop.id = line_stop.stop_id WHERE stop.logical_id = ? AND line_sens.line_id = ? ORDER BY line_sens.sens", logicalId, lineId);
	}

	public List<oNetwork> getAllNetworksAsList() {
		// Ordered by name; each row goes through buildNetwork as a two-text array, like the single
		// lookups.
		Cursor c = query("SELECT id, name FROM network ORDER BY name");
		List<oNetwork> networks = new ArrayList<oNetwork>();
		while (c.moveToNext()) {
			networks.add(buildNetwork(new String[] { c.getString(0), c.getString(1) }));
		}
		c.close();
		return networks;
	}

	public List<oTransportMode> getAllTransportModesAsList() {
		// Ordered by name, like the networks; FiltersActivity lists the modes in this order.
		Cursor c = query("SELECT id, name FROM transport_mode ORDER BY name");
		List<oTransportMode> transportModes = new ArrayList<oTransportMode>();
		while (c.moveToNext()) {
			transportModes.add(buildTransportMode(new String[] { c.getString(0), c.getString(1) }));
		}
		c.close();
		return transportModes;
	}

	public int getFavoriteStopsCount() {
		return count("SELECT COUNT(*) FROM favorite_stop");
	}

	public int getFavoriteLinesCount() {
		return count("SELECT COUNT(*) FROM favorite_line");
	}

	/**
	 * One stop per favourite logical stop.
	 */
	public List<oStop> getFavoriteStopsAsList() {
		// favorite_stop keeps logical ids. The subquery joins them to the physical stops and keeps
		// the lowest stop id per logical stop, so each favourite yields one stop: logical stop 7
		// with stops 12 and 15 gives stop 12. A favourite whose logical id has no physical stop
		// drops out of the join.
		return getStopsAsList("FROM stop WHERE id IN (SELECT MIN(stop.id) FROM stop JOIN favorite_stop ON favorite_stop.stop_logical_id = stop.logical_id GROUP BY stop.logical_id) ORDER BY logical_name");
	}

	public List<oLine> getFavoriteLinesAsList() {
		// A favourite line with no line row left gives nothing.
		return getLinesAsList("FROM line WHERE id IN (SELECT line_id FROM favorite_line) ORDER BY id");
	}

	/**
	 * Every call adds a row, so the same stop, line and direction stored twice make two rows;
	 * server_id takes its default -1.
	 */
	public void insertFavoritePtTransit(oFavoritePtTransit favorite) {
		ContentValues values = new ContentValues();
		values.put("stop_id", favorite.getStopId());
		values.put("line_id", favorite.getLineId());
		values.put("sens", favorite.getSens());
		getWritableDatabase().insert("favorite_pt_transit", null, values);
	}

	public List<oFavoritePtTransit> getFavoritePtTransitsAsList() {
		// Ordered by the autoincrement id, that is, in the order the favourites were added.
		Cursor c = query("SELECT stop_id, line_id, sens FROM favorite_pt_transit ORDER BY id");
		List<oFavoritePtTransit> favorites = new ArrayList<oFavoritePtTransit>();
		while (c.moveToNext()) {
			favorites.add(new oFavoritePtTransit(c.getInt(0), c.getInt(1), c.getInt(2)));
		}
		c.close();
		return favorites;
	}

	public List<oBikeStation> getFavoriteBikeStationsAsList() {
		// Ordered by the favourite row's id, so in the order added; the join leaves out a
		// favourite whose station row is missing.
		Cursor c = query("SELECT bike_station.id, bike_station.name, bike_station.lp_import_id FROM bike_station JOIN favorite_bike_station ON favorite_bike_station.bike_station_id = bike_station.id ORDER BY favorite_bike_station.id");
		List<oBikeStation> bikeStations = new ArrayList<oBikeStation>();
		while (c.moveToNext()) {
			oBikeStation bikeStation = new oBikeStation();
			bikeStation.setId(c.getInt(0));
			bikeStation.setName(c.getString(1));
			bikeStation.setLpImportId(c.getInt(2));
			bikeStations.add(bikeStation);
		}
		c.close();
		return bikeStations;
	}

	public List<oParking> getFavoriteParkingsAsList() {
		// As for bike stations: in the order added, with missing parkings left out. Realtime and
		// free places are not stored here and keep their defaults.
		Cursor c = query("SELECT parking.id, parking.name, parking.lp_import_id FROM parking JOIN favorite_parking ON favorite_parking.parking_id = parking.id ORDER BY favorite_parking.id");
		List<oParking> parkings = new ArrayList<oParking>();
		while (c.moveToNext()) {
			oParking parking = new oParking();
			parking.setId(c.getInt(0));
			parking.setName(c.getString(1));
			parking.setLpImportId(c.getInt(2));
			parkings.add(parking);
		}
		c.close();
		return parkings;
	}

	/**
	 * Puts the given disruptions in the place of the stored ones.
	 */
	public void replaceDisruptions(List<oDisruption> disruptions) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts run in one transaction and are committed together once
		// setTransactionSuccessful has run.
		db.beginTransaction();
		db.delete("disruption", null, null);
		for (oDisruption disruption : disruptions) {
			ContentValues values = new ContentValues();
			// The disruption id is not written, so the INTEGER PRIMARY KEY gets a new value for
			// each row.
			values.put("line_id", disruption.getLineId());
			values.put("title", disruption.getTitle());
			values.put("message", disruption.getMessage());
			values.put("start_date", disruption.getStartDate());
			values.put("end_date", disruption.getEndDate());
			db.insert("disruption", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public List<oDisruption> getDisruptionsAsList() {
		// ORDER BY start_date sorts the text, which follows time for the "yyyy-MM-dd HH:mm:ss"
		// layout that hasDisruption expects.
		Cursor c = query("SELECT line_id, title, message, start_date, end_date FROM disruption ORDER BY start_date");
		List<oDisruption> disruptions = new ArrayList<oDisruption>();
		while (c.moveToNext()) {
			disruptions.add(new oDisruption(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
		}
		c.close();
		return disruptions;
	}

	/**
	 * Reads journey.* by position, so the indices follow the journey table's column order: 0 id, 1
	 * type, 2 mode, 3 to 9 the start, 10 to 16 the arrival, 17 the plan trip response. A column
	 * added in the middle of that table shifts every index after it.
	 */
	private oJourney buildJourneyFromCursor(Cursor c) {
		oJourney journey = new oJourney();
		journey.setId(c.getInt(0));
		journey.setType(c.getInt(1));
		journey.setModeId(c.getInt(2));
		journey.setStart(c.getInt(3), c.getInt(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9));
		journey.setArrival(c.getInt(10), c.getInt(11), c.getString(12), c.getString(13), c.getString(14), c.getString(15), c.getString(16));
		journey.setPlanTripResponse(c.getBlob(17));
		return journey;
	}

	private List<oJourney> getJourneysAsList(String sql, Object... args) {
		// journey.* puts the journey columns first even when sql joins journey_history, so
		// buildJourneyFromCursor still finds them at 0 to 17.
		Cursor c = query("SELECT journey.* " + sql, args);
		List<oJourney> journeys = new ArrayList<oJourney>();
		while (c.moveToNext()) {
			journeys.add(buildJourneyFromCursor(c));
		}
		c.close();
		return journeys;
	}

	public oJourney getJourney(int id) {
		// null when no journey has the id.
		List<oJourney> journeys = getJourneysAsList("FROM journey WHERE id = ?", id);
		return journeys.isEmpty() ? null : journeys.get(0);
	}

	/**
	 * Inserts the journey, which then gets its id, or updates it.
	 */
	public void saveJourney(oJourney journey) {
		ContentValues values = new ContentValues();
		values.put("type", journey.getType());
		values.put("mode_id", journey.getModeId());
		values.put("start_type", journey.getStartType());
		values.put("start_id", journey.getStartId());
		values.put("start_number", journey.getStartNumber());
		values.put("start_name", journey.getStartName());
		values.put("start_city_name", journey.getStartCityName());
		values.put("start_latitude", journey.getStartLatitude());
		values.put("start_longitude", journey.getStartLongitude());
		values.put("arrival_type", journey.getArrivalType());
		values.put("arrival_id", journey.getArrivalId());
		values.put("arrival_number", journey.getArrivalNumber());
		values.put("arrival_name", journey.getArrivalName());
		values.put("arrival_city_name", journey.getArrivalCityName());
		values.put("arrival_latitude", journey.getArrivalLatitude());
		values.put("arrival_longitude", journey.getArrivalLongitude());
		// A null response is stored as SQL NULL.
		values.put("plan_trip_response", journey.getPlanTripResponse());
		// Id 0 marks an unsaved journey. insert returns the new row id, which becomes the
		// journey's id, so a second save updates that row. A failed insert returns -1, which is
		// then stored as the id.
		if (journey.getId() == 0) {
			journey.setId((int) getWritableDatabase().insert("journey", null, values));
		} else {
			getWritableDatabase().update("journey", values, "id = ?", new String[] { String.valueOf(journey.getId()) });
		}
	}

	/**
	 * Puts the journey at the head of the history.
	 */
	public void addJourneyHistory(int journeyId) {
		// journey_id is the key, so replaying a journey replaces its row with the current time in
		// milliseconds instead of adding a second one, which moves it to the head.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO journey_history (journey_id, date) VALUES (?, ?)", new Object[] { journeyId, System.currentTimeMillis() });
	}

	/**
	 * The last journeys of the history, at most limit, newest first, none older than retainDays.
	 */
	public List<oJourney> getJourneyHistory(int limit, int retainDays) {
		// The cutoff is now minus retainDays days in milliseconds. The L keeps the product a long,
		// as 30 days is 2,592,000,000 ms, past the int range. limit and the cutoff are bound as
		// text, like every argument.
		return getJourneysAsList("FROM journey JOIN journey_history ON journey_history.journey_id = journey.id WHERE journey_history.date >= ? ORDER BY journey_history.date DESC LIMIT ?",
				System.currentTimeMillis() - retainDays * 86400000L, limit);
	}

	public int getJourneyHistoryCount(int limit, int retainDays) {
		// Builds the list and returns its size, so the count never exceeds limit.
		return getJourneyHistory(limit, retainDays).size();
	}

	private int count(String sql, Object... args) {
		Cursor c = query(sql, args);
		// Reads column 0 of the first row; the COUNT(*) queries here always return exactly one
		// row.
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	public oFavoriteJourney getFavoriteJourney(int journeyId) {
		// null when the journey is not a favourite; otherwise the favourite's id and server id are
		// filled.
		return getFavorite(new oFavoriteJourney(), "favorite_journey", "journey_id", journeyId);
	}

	public int getFavoriteJourneysCount() {
		return count("SELECT COUNT(*) FROM favorite_journey");
	}

	public List<oFavoriteJourney> getAllFavoritesJourneysAsList() {
		// Only the journey ids are read, so each favourite's server id stays -1 here.
		Cursor c = query("SELECT journey_id FROM favorite_journey ORDER BY journey_id");
		List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
		while (c.moveToNext()) {
			oFavoriteJourney favoriteJourney = new oFavoriteJourney();
			favoriteJourney.setId(c.getInt(0));
			favoritesJourneys.add(favoriteJourney);
		}
		c.close();
		return favoritesJourneys;
	}

	public void insertFavoriteJourney(oFavoriteJourney favoriteJourney) {
		// journey_id is the key, so adding a journey again replaces its row and its server id.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO favorite_journey (journey_id, server_id) VALUES (?, ?)", new Object[] { favoriteJourney.getId(), favoriteJourney.getServerId() });
	}

	public int removeFavoriteJourney(int journeyId) {
		// Returns the number of rows deleted, 0 or 1 as journey_id is the key;
		// oFavorite.removeFavoriteWithToast shows its toast and synchronises only when the number
		// is above 0.
		return getWritableDatabase().delete("favorite_journey", "journey_id = ?", new String[] { String.valueOf(journeyId) });
	}

	/**
	 * Indexed from 0 for id to 7 for price in getJourneysDetailedAsList.
	 */
	private static final String JOURNEY_DETAILED_COLUMNS = "id, journey_id, mode_id, departure_date, arrival_date, duration, change, price";

	private List<oJourneyDetailed> getJourneysDetailedAsList(String sql, Object... args) {
		Cursor c = query("SELECT " + JOURNEY_DETAILED_COLUMNS + " " + sql, args);
		List<oJourneyDetailed> journeysDetailed = new ArrayList<oJourneyDetailed>();
		while (c.moveToNext()) {
			// Columns 1 to 6 go to the constructor; id and price are set afterwards, as the
			// constructor takes neither.
			oJourneyDetailed journeyDetailed = new oJourneyDetailed(c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getInt(5), c.getInt(6));
			journeyDetailed.setId(c.getInt(0));
			journeyDetailed.setPrice(c.getString(7));
			journeysDetailed.add(journeyDetailed);
		}
		c.close();
		return journeysDetailed;
	}

	public oJourneyDetailed getJourneyDetailed(int id) {
		List<oJourneyDetailed> journeysDetailed = getJourneysDetailedAsList("FROM journey_detailed WHERE id = ?", id);
		return journeysDetailed.isEmpty() ? null : journeysDetailed.get(0);
	}

	public List<oJourneyDetailed> getJourneysDetailedPlannedAsList() {
		// Planned rows in insertion order.
		return getJourneysDetailedAsList("FROM journey_detailed WHERE planned = 1 ORDER BY id");
	}

	/**
	 * Inserts the detailed journey, which then gets its id.
	 */
	public void insertJourneyDetailed(oJourneyDetailed journeyDetailed) {
		ContentValues values = new ContentValues();
		values.put("journey_id", journeyDetailed.getJourneyId());
		values.put("mode_id", journeyDetailed.getModeId());
		values.put("departure_date", journeyDetailed.getDepartureDate());
		values.put("arrival_date", journeyDetailed.getArrivalDate());
		values.put("duration", journeyDetailed.getDuration());
		values.put("change", journeyDetailed.getChange());
		// price and planned are not written, so price stays NULL and planned 0. The new row id
		// becomes the object's id, which a section needs as its journeyDetailedId.
		journeyDetailed.setId((int) getWritableDatabase().insert("journey_detailed", null, values));
	}

	public void insertJourneyDetailedSection(oJourneyDetailedSection section) {
		ContentValues values = new ContentValues();
		values.put("journey_detailed_id", section.getJourneyDetailedId());
		values.put("transport_mode", section.getTransportMode());
		values.put("line_id", section.getLineId());
		values.put("start_date", section.getStartDate());
		values.put("end_date", section.getEndDate());
		values.put("start_date_type", section.getStartDateType());
		values.put("end_date_type", section.getEndDateType());
		values.put("distance", section.getDistance());
		// The section's own autoincrement id keeps insertion order, which
		// getJourneysDetailedSectionByJourneyDetailed reads back with ORDER BY id.
		getWritableDatabase().insert("journey_detailed_section", null, values);
	}

	/**
	 * The detailed journey's sections in order, read with buildJourneyDetailedSectionFromCursor.
	 */
	public Cursor getJourneysDetailedSectionByJourneyDetailed(int journeyDetailedId) {
		// The columns are in the constructor order that buildJourneyDetailedSectionFromCursor
		// reads; the caller moves through the cursor and closes it.
		return query("SELECT journey_detailed_id, transport_mode, line_id, start_date, end_date, start_date_type, end_date_type, distance FROM journey_detailed_section WHERE journey_detailed_id = ? ORDER BY id", journeyDetailedId);
	}

	public oJourneyDetailedSection buildJourneyDetailedSectionFromCursor(Cursor c) {
		// Reads the current row only, with no move or close.
		return new oJourneyDetailedSection(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4), c.getInt(5), c.getInt(6), c.getInt(7));
	}

	/**
	 * How many sections of the detailed journey ride a line.
	 */
	public int getJourneysDetailedSectionTCCountByJourneyDetailed(int journeyDetailedId) {
		// line_id 0 marks a leg on no line, so only legs on a line count. E.g. walk, bus, walk,
		// tram gives 2.
		return count("SELECT COUNT(*) FROM journey_detailed_section WHERE journey_detailed_id = ? AND line_id > 0", journeyDetailedId);
	}

	/**
	 * These three removals take one detailed journey's steps, sections and row;
	 * cleanJourneysDetailedPlanned calls them in that order.
	 */
	public void removeJourneysDetailedStepByJourneyDetailed(int journeyDetailedId) {
		getWritableDatabase().delete("journey_detailed_step", "journey_detailed_id = ?", new String[] { String.valueOf(journeyDetailedId) });
	}

	public void removeJourneysDetailedSectionByJourneyDetailed(int journeyDetailedId) {
		getWritableDatabase().delete("journey_detailed_section", "journey_detailed_id = ?", new String[] { String.valueOf(journeyDetailedId) });
	}

	public void removeJourneyDetailed(int journeyDetailedId) {
		getWritableDatabase().delete("journey_detailed", "id = ?", new String[] { String.valueOf(journeyDetailedId) });
	}

	/**
	 * The favourite of the thing of that id (column names the thing), or null.
	 */
	private <T extends oFavorite> T getFavorite(T favorite, String table, String column, int id) {
		// table and column come from this class's own wrappers and are joined into the SQL; only
		// id is bound. The first matching row's server id fills the given object, which is
		// returned; otherwise null.
		Cursor c = query("SELECT server_id FROM " + table + " WHERE " + column + " = ?", id);
		boolean found = c.moveToFirst();
		if (found) {
			favorite.setId(id);
			favorite.setServerId(c.getInt(0));
		}
		c.close();
		return found ? favorite : null;
	}

	/**
	 * Stores the favourite in the place of the thing's one, if any.
	 */
	private void insertFavorite(String table, String column, oFavorite favorite) {
		SQLiteDatabase db = getWritableDatabase();
		// The thing column is not unique in these tables, so the former row of the same thing is
		// deleted first. The insert then leaves one row per thing, with a new autoincrement id.
		db.delete(table, column + " = ?", new String[] { String.valueOf(favorite.getId()) });
		ContentValues values = new ContentValues();
		values.put(column, favorite.getId());
		values.put("server_id", favorite.getServerId());
		db.insert(table, null, values);
	}

	private void updateFavorite(String table, String column, oFavorite favorite) {
		ContentValues values = new ContentValues();
		values.put("server_id", favorite.getServerId());
		// Changes only server_id, in the row of the thing's id; if there is no such row, nothing
		// changes.
		getWritableDatabase().update(table, values, column + " = ?", new String[] { String.valueOf(favorite.getId()) });
	}

	public void updateFavoriteJourney(oFavoriteJourney favorite) {
		updateFavorite("favorite_journey", "journey_id", favorite);
	}

	public void removeAllFavoriteJourney() {
		getWritableDatabase().delete("favorite_journey", null, null);
	}

	public oFavoriteStop getFavoriteStopByLogicalStopId(int logicalId) {
		// Looks up by logical stop id, the key that favorite_stop stores.
		return getFavorite(new oFavoriteStop(), "favorite_stop", "stop_logical_id", logicalId);
	}

	public void insertFavoriteStop(oFavoriteStop favorite) {
		insertFavorite("favorite_stop", "stop_logical_id", favorite);
	}

	public void updateFavoriteStop(oFavoriteStop favorite) {
		updateFavorite("favorite_stop", "stop_logical_id", favorite);
	}

	public void removeAllFavoriteStops() {
		getWritableDatabase().delete("favorite_stop", null, null);
	}

	public oFavoritePlace getFavoritePlace(int placeId) {
		return getFavorite(new oFavoritePlace(), "favorite_place", "place_id", placeId);
	}

	public void insertFavoritePlace(oFavoritePlace favorite) {
		insertFavorite("favorite_place", "place_id", favorite);
	}

	public void updateFavoritePlace(oFavoritePlace favorite) {
		updateFavorite("favorite_place", "place_id", favorite);
	}

	public void removeAllFavoritePlace() {
		getWritableDatabase().delete("favorite_place", null, null);
	}

	public oFavoriteLine getFavoriteLine(int lineId) {
		return getFavorite(new oFavoriteLine(), "favorite_line", "line_id", lineId);
	}

	public void insertFavoriteLine(oFavoriteLine favorite) {
		insertFavorite("favorite_line", "line_id", favorite);
	}

	public void updateFavoriteLine(oFavoriteLine favorite) {
		updateFavorite("favorite_line", "line_id", favorite);
	}

	public void removeAllFavoriteLines() {
		getWritableDatabase().delete("favorite_line", null, null);
	}

	public oFavoriteStreet getFavoriteStreet(int roadId) {
		return getFavorite(new oFavoriteStreet(), "favorite_street", "road_id", roadId);
	}

	public void insertFavoriteStreet(oFavoriteStreet favorite) {
		insertFavorite("favorite_street", "road_id", favorite);
	}

	public void updateFavoriteStreet(oFavoriteStreet favorite) {
		updateFavorite("favorite_street", "road_id", favorite);
	}

	public void removeAllFavoriteStreet() {
		getWritableDatabase().delete("favorite_street", null, null);
	}

	public oFavoriteBikeStation getFavoriteBikeStation(int bikeStationId) {
		return getFavorite(new oFavoriteBikeStation(), "favorite_bike_station", "bike_station_id", bikeStationId);
	}

	public void insertFavoriteBikeStation(oFavoriteBikeStation favorite) {
		insertFavorite("favorite_bike_station", "bike_station_id", favorite);
	}

	public void updateFavoriteBikeStation(oFavoriteBikeStation favorite) {
		updateFavorite("favorite_bike_station", "bike_station_id", favorite);
	}

	/**
	 * The logical stop of the physical stop, or null.
	 */
	public oLogicalStop getLogicalStop(int stopId) {
		// Reads the physical stop and keeps only its logical id; null when no stop has stopId.
		oStop stop = getStop(stopId);
		return stop == null ? null : new oLogicalStop(stop.getLogicalId());
	}

	/**
	 * Stores the member's home or work in the place of the former one.
	 */
	public void insertFavoriteSpecific(oFavoriteSpecific favorite) {
		// specific_type is the key, so a new home or work replaces the former one. The enums are
		// stored through their ids, the favourite type as its point type id.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO favorite_specific (specific_type, favorite_id, favorite_type, latitude, longitude) VALUES (?, ?, ?, ?, ?)",
				new Object[] { favorite.getSpecificType().getId(), favorite.getId(), favorite.getFavoriteType().getPointTypeId(), favorite.getLatitude(), favorite.getLongitude() });
	}

	public void removeFavoriteSpecific(int specificTypeId) {
		// Removes the home or work row by its specific type id; a type with no row deletes
		// nothing.
		getWritableDatabase().delete("favorite_specific", "specific_type = ?", new String[] { String.valueOf(specificTypeId) });
	}

	/**
	 * Queues a favourite change (the table says of what) for the member service.
	 */
	private void insertSynchronize(String table, JsonFavorite json, ContentValues values) {
		// local_id and is_add are added to the values the caller set, so each queue table gets its
		// extra columns in the same insert. No check is made for an existing twin, so the same
		// change queued twice gives two rows.
		values.put("local_id", json.getId());
		values.put("is_add", json.getAdd());
		getWritableDatabase().insert(table, null, values);
	}

	/**
	 * Drops the queued change: add 1 an addition, 0 a removal.
	 */
	private void removeSynchronize(String table, int id, int add) {
		// Deletes every row with that id and flag, so twins queued for one change go together; the
		// row with the other flag stays.
		getWritableDatabase().delete(table, "local_id = ? AND is_add = ?", new String[] { String.valueOf(id), String.valueOf(add) });
	}

	public void insertSynchronizeFavoriteStop(JsonStop json) {
		insertSynchronize("synchronize_favorite_stop", json, new ContentValues());
	}

	public void removeSynchronizeFavoriteStop(int stopId, int add) {
		removeSynchronize("synchronize_favorite_stop", stopId, add);
	}

	public void insertSynchronizeFavoritePlace(JsonPlace json) {
		insertSynchronize("synchronize_favorite_place", json, new ContentValues());
	}

	public void removeSynchronizeFavoritePlace(int placeId, int add) {
		removeSynchronize("synchronize_favorite_place", placeId, add);
	}

	public void insertSynchronizeFavoriteBikeStation(JsonPlace json) {
		insertSynchronize("synchronize_favorite_bike_station", json, new ContentValues());
	}

	public void removeSynchronizeFavoriteBikeStation(int bikeStationId, int add) {
		removeSynchronize("synchronize_favorite_bike_station", bikeStationId, add);
	}

	public void insertSynchronizeFavoriteStreet(JsonStreet json) {
		insertSynchronize("synchronize_favorite_street", json, new ContentValues());
	}

	public void removeSynchronizeFavoriteStreet(int roadId, int add) {
		removeSynchronize("synchronize_favorite_street", roadId, add);
	}

	public void insertSynchronizeFavoriteLine(JsonLine json) {
		ContentValues values = new ContentValues();
		// The line queue also keeps the line's id on the member service.
		values.put("line_server_id", json.getLineServerId());
		insertSynchronize("synchronize_favorite_line", json, values);
	}

	public void removeSynchronizeFavoriteLine(int lineId, int add) {
		removeSynchronize("synchronize_favorite_line", lineId, add);
	}

	private static ContentValues synchronizeJourneyValues(JsonJourney json) {
		// Shared by insert and update, so both write the same four columns; is_tracked goes in as
		// 1 or 0.
		ContentValues values = new ContentValues();
		values.put("id_subscription", json.getIdSubscription());
		values.put("is_tracked", json.isIsTracked() ? 1 : 0);
		values.put("journey_detailed_id", json.getJourneyDetailedId());
		values.put("plan_trip_id", json.getPlanTripId());
		return values;
	}

	public void insertSynchronizeFavoriteJourney(JsonJourney json) {
		insertSynchronize("synchronize_favorite_journey", json, synchronizeJourneyValues(json));
	}

	public void removeSynchronizeFavoriteJourney(int journeyId, int add) {
		removeSynchronize("synchronize_favorite_journey", journeyId, add);
	}

	/**
	 * The queued change of the journey (add 1 its addition, 0 its removal), or null.
	 */
	public JsonJourney getSynchronizeFavoritesJourney(int journeyId, int add) {
		// Reads the first row for the journey and flag and rebuilds the JSON, with is_tracked 1
		// read back as true; null when no change is queued.
		Cursor c = query("SELECT id_subscription, is_tracked, journey_detailed_id, plan_trip_id FROM synchronize_favorite_journey WHERE local_id = ? AND is_add = ?", journeyId, add);
		JsonJourney json = null;
		if (c.moveToFirst()) {
			json = new JsonJourney();
			json.setJourneyId(journeyId);
			json.setAdd(add);
			json.setIdSubscription(c.getInt(0));
			json.setIsTracked(c.getInt(1) == 1);
			json.setJourneyDetailedId(c.getInt(2));
			json.setPlanTripId(c.getInt(3));
		}
		c.close();
		return json;
	}

	public void updateSynchronizeFavoriteJourney(JsonJourney json) {
		// Rewrites the four journey columns of every row matching the journey id and add flag;
		// local_id and is_add stay as they are.
		getWritableDatabase().update("synchronize_favorite_journey", synchronizeJourneyValues(json), "local_id = ? AND is_add = ?",
				new String[] { String.valueOf(json.getJourneyId()), String.valueOf(json.getAdd()) });
	}

	/**
	 * Removes the push alerts whose end has passed.
	 */
	public void removeObsoleteNotificationAlerts() {
		// end_date is compared with now in milliseconds, so an alert ending exactly now stays
		// until the next call.
		getWritableDatabase().delete("notification_alert", "end_date < ?", new String[] { String.valueOf(System.currentTimeMillis()) });
	}
}
