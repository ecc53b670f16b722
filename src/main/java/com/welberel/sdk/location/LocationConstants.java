/*
 * Shared constants for the location code: request thresholds, the preferences file and keys where
 * LocationUpdateService stores the last saved location, and intent action and extra names.
 */
package com.welberel.sdk.location;

public class LocationConstants {
	/**
	 * 15 * 60 * 1000 = 900,000 ms, or 15 minutes. DEFAULT_MIN_DISTANCE is compared against
	 * Location.distanceTo in LocationUpdateService, so it is in metres.
	 */
	public static final long DEFAULT_MIN_TIME = 15 * 60 * 1000;
	public static final long DEFAULT_MIN_DISTANCE = 1000;
	/**
	 * 2 * 60 * 1000 = 120,000 ms, the passive request time threshold.
	 */
	public static final long DEFAULT_PASSIVE_MIN_TIME = 2 * 60 * 1000;
	public static final long DEFAULT_PASSIVE_MIN_DISTANCE = 250;
	public static final boolean USE_GPS_WHEN_ACTIVITY_VISIBLE = true;

	// Shared preferences
	public static String SHARED_PREFERENCE_FILE = "location_file";
	/**
	 * Latitude, longitude, altitude and speed are stored as strings and parsed back with
	 * Double.parseDouble or Float.parseFloat; the last update time is stored as a long.
	 */
	public static String SP_KEY_HAS_VALID_LOCATION = "SP_KEY_HAS_VALID_LOCATION";
	public static String SP_KEY_LAST_UPDATE_TIME = "SP_KEY_LAST_UPDATE_TIME";
	public static String SP_KEY_LAST_UPDATE_LAT = "SP_KEY_LAST_UPDATE_LAT";
	public static String SP_KEY_LAST_UPDATE_LNG = "SP_KEY_LAST_UPDATE_LNG";
	public static String SP_KEY_LAST_UPDATE_ALTITUDE = "SP_KEY_LAST_UPDATE_ALTITUDE";
	public static String SP_KEY_LAST_UPDATE_SPEED = "SP_KEY_LAST_UPDATE_SPEED";

	// Provider disabled broadcast action
	public static String ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED = "active_location_update_provider_disabled";

	// Location update intent keys
	public static String EXTRA_KEY_LOCATION = "location";
	public static String EXTRA_KEY_FORCEREFRESH = "force_refresh";
	public static String TEMP_LOCATION_PROVIDER = "temp_location_provider";
}
