/*
 * Runs as an IntentService, so intents are handled one at a time on a worker thread. Each intent
 * supplies a location, or a blank one at latitude and longitude 0, and the service stores it in
 * the shared preferences file when forced, when the last save is over 15 minutes old, or when the
 * new location is more than 1000 m from the saved one. Saving also sets the valid-location flag
 * that LocationProvider listens for.
 */
package com.welberel.sdk.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.welberel.sdk.log.WLog;
import com.welberel.sdk.platform.api.sharedpreferences.SharedPreferencesSaverInterface;
import com.welberel.sdk.platform.api.sharedpreferences.SharedPreferencesSaverManager;

/**
 * The IntentService that handles the flow of location updates.
 */
public class LocationUpdateService extends IntentService {
    protected SharedPreferences prefs;
    protected SharedPreferencesSaverInterface prefsSaver;
	public LocationUpdateService() {
		super(LocationUpdateService.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Initialise
			this.prefs = getSharedPreferences(
							LocationConstants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);

            prefsSaver = new SharedPreferencesSaverManager().build();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Location location = null;
			// Used when no location extra is present: a Location with the temporary provider name
			// and all coordinates 0.
			location = new Location(LocationConstants.TEMP_LOCATION_PROVIDER);

			// Take the location passed in, if any.
			Bundle extras = intent.getExtras();

			if (intent.hasExtra(LocationConstants.EXTRA_KEY_LOCATION)) {
					location = (Location) extras.get(LocationConstants.EXTRA_KEY_LOCATION);
			}

			// LocationChangedReceiver and InitializeTask send true; PassiveLocationChangedReceiver
			// sends false, and a missing extra also reads as false.
			boolean refreshLocation = intent.getBooleanExtra(
							LocationConstants.EXTRA_KEY_FORCEREFRESH, false);

			// Refresh anyway if the saved location is stale or too far from the
			// new one.
			if (refreshLocation == false) {
					// Missing values read as time 0 and position 0.0, 0.0, so the first location
					// ever seen passes the age test and is saved.
					long lastUpdateTime = prefs.getLong(
									LocationConstants.SP_KEY_LAST_UPDATE_TIME, 0);
					double lastLat = Double.parseDouble(prefs.getString(
									LocationConstants.SP_KEY_LAST_UPDATE_LAT, "0.0"));
					double lastLng = Double.parseDouble(prefs.getString(
									LocationConstants.SP_KEY_LAST_UPDATE_LNG, "0.0"));
					Location lastLocation = new Location(
									LocationConstants.TEMP_LOCATION_PROVIDER);
					lastLocation.setLatitude(lastLat);
					lastLocation.setLongitude(lastLng);

					// Example: a save 20 minutes ago is 1,200,000 ms old, past the 900,000 ms
					// limit, so it refreshes; a save 5 minutes ago with the new location 300 m
					// away is kept and only logged.
					if ((lastUpdateTime < System.currentTimeMillis()
									- LocationConstants.DEFAULT_MIN_TIME)
									|| (lastLocation.distanceTo(location) > LocationConstants.DEFAULT_MIN_DISTANCE)) {
							refreshLocation = true;
					}
			}

			if (refreshLocation) {
					// Save new location
                    SharedPreferences.Editor spEditor = prefs.edit();
                    // The stored time is the device clock at save time, not the location's own
                    // time.
                    spEditor.putLong(LocationConstants.SP_KEY_LAST_UPDATE_TIME,
                            System.currentTimeMillis());
                    spEditor.putString(LocationConstants.SP_KEY_LAST_UPDATE_LAT,
                            String.valueOf(location.getLatitude()));
                    spEditor.putString(LocationConstants.SP_KEY_LAST_UPDATE_LNG,
                            String.valueOf(location.getLongitude()));
                    spEditor.putString(LocationConstants.SP_KEY_LAST_UPDATE_ALTITUDE,
                            String.valueOf(location.getAltitude()));
                    spEditor.putString(LocationConstants.SP_KEY_LAST_UPDATE_SPEED,
                            String.valueOf(location.getSpeed()));
                    spEditor.putBoolean(LocationConstants.SP_KEY_HAS_VALID_LOCATION,
                            true);
                    // commit writes synchronously on this worker thread before the intent
                    // finishes.
                    spEditor.commit();
			} else {
					WLog.d(getClass(), "Location is fresh: Not refreshing");
			}
	}
}
