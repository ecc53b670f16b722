/*
 * Manages active and passive location requests whose results are delivered as broadcasts to
 * LocationChangedReceiver and PassiveLocationChangedReceiver. Those receivers hand each location
 * to LocationUpdateService, which writes it to the shared preferences file; this class listens to
 * that file and, when the valid-location flag changes, reads the location back and passes it to
 * the registered LocationChangeListener. Construction starts a background InitializeTask that
 * seeds the store from a saved, last-known or freshly requested location. Request and disable
 * methods are synchronized and tracked by two flags, and deinit stops both request kinds.
 */
package com.welberel.sdk.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.welberel.sdk.platform.api.location.LocationRequestInterface;
import com.welberel.sdk.platform.api.location.LocationRequestManager;

import java.util.List;

/**
 * This handles a range of processes including starting and stopping listening
 * for location changes. It notifies the updated Location via
 * LocationChangeListener independently of Android life-cycle.
 */
public class LocationProvider implements SharedPreferences.OnSharedPreferenceChangeListener {
	private Context context;
	private LocationManager mLocationManager;
	private SharedPreferences mSP;
	private LocationChangeListener mLocationChangeListener;
	private LocationRequestInterface locationUpdateInterface;
	/**
	 * Both pending intents use request code 0 but target different receiver classes, so Android
	 * treats them as distinct. The same objects are passed to removeUpdates, which is how
	 * disabling finds the matching request.
	 */
	private PendingIntent locationListenerPendingIntent;
	private PendingIntent locationListenerPassivePendingIntent;

	// Request thresholds, updated by the setters below.
	private long activeRequestMinTimeInterval;
	private long activeRequestMinDistanceInterval;
	private long passiveRequestMinTimeInterval;
	private long passiveRequestMinDisntanceInterval;

	private Criteria defaultCriteria;

	/**
	 * These flags record whether each request kind is live; the disable methods act only when
	 * their flag is set, so removal and unregistering happen once per request.
	 */
	private boolean isActiveLocationRequestEnable;
	private boolean isPassiveLocationRequestEnable;
	private boolean isDeinit = false;

	private Location currLocation;

	/**
	 * Runs on its own thread from the constructor: it reads the saved location, falls back to the
	 * best last-known one when nothing is saved or the save is older than a day, then either
	 * requests one fresh location or sends the found one to LocationUpdateService with force
	 * refresh set so it is stored at once.
	 */
	private class InitializeTask implements Runnable {

		@Override
		public void run() {
			// In a non-Activity component
			Looper.prepare();

			currLocation = getLastUpdateLocation(mSP);
			// A missing time reads as 0, so the age check below treats it as older than a day.
			long lastUpdateTime = mSP.getLong(LocationConstants.SP_KEY_LAST_UPDATE_TIME,
							0);

					// 24 * 60 * 60 * 1000 = 86,400,000 ms. Example: a location saved 25 hours ago
					// is replaced by getLastBestLocation, which may itself return null.
					if (currLocation == null
									|| (System.currentTimeMillis() - lastUpdateTime) > 24 * 60 * 60 * 1000) {
							currLocation = getLastBestLocation(mLocationManager);
					}

					// No known location. Issue a single update request.
					if (currLocation == null) {
							// LOW_POWER, LOW accuracy
							locationUpdateInterface.requestSingleLocationUpdate(context,
											mLocationManager, defaultCriteria);
					} else {
							// Start location update service to trigger saving immediately.
							Intent serviceLocationUpdateIntent = new Intent(context,
											LocationUpdateService.class);
							serviceLocationUpdateIntent.putExtra(
											LocationConstants.EXTRA_KEY_LOCATION, currLocation);
							serviceLocationUpdateIntent.putExtra(
											LocationConstants.EXTRA_KEY_FORCEREFRESH, true);
							context.startService(serviceLocationUpdateIntent);
					}

		}
	};

	public interface LocationChangeListener {
		public void OnLocationChange(Location newLoc);
	}

	/**
	 * Field initializers, including the two anonymous listeners declared further down, run before
	 * this body, and every field the task reads is assigned before the thread starts at the end,
	 * so this order must be kept.
	 */
	public LocationProvider(Context context) {
			this.context = context;
			mLocationManager = (LocationManager) this.context
							.getSystemService(Context.LOCATION_SERVICE);

			mSP = this.context.getSharedPreferences(
							LocationConstants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);

			// Set the active location provider pending request
			Intent locationChangedIntent = new Intent(this.context,
							LocationChangedReceiver.class);
			locationListenerPendingIntent = PendingIntent.getBroadcast(this.context, 0,
							locationChangedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Set the passive location provider pending request
			Intent locPassiveChangedIntent = new Intent(this.context,
							PassiveLocationChangedReceiver.class);
			locationListenerPassivePendingIntent = PendingIntent.getBroadcast(
							this.context, 0, locPassiveChangedIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			// Default request thresholds
			this.setActiveRequestMinTimeInterval(LocationConstants.DEFAULT_MIN_TIME);
			this.setActiveRequestMinDistanceInterval(LocationConstants.DEFAULT_MIN_DISTANCE);
			this.setPassiveRequestMinTimeInterval(LocationConstants.DEFAULT_PASSIVE_MIN_TIME);
			this.setPassiveRequestMinDisntanceInterval(LocationConstants.DEFAULT_PASSIVE_MIN_DISTANCE);

			// criteria that consumes low power
			locationUpdateInterface = new LocationRequestManager().build();
			// Low power only; requestLocation builds a separate fine-accuracy criteria when GPS is
			// asked for.
			defaultCriteria = new Criteria();
			defaultCriteria.setPowerRequirement(Criteria.POWER_LOW);

			isActiveLocationRequestEnable = false;
			isPassiveLocationRequestEnable = false;

			// Registered before the task starts, so a save the service makes for the task's first
			// location is already heard here.
			mSP.registerOnSharedPreferenceChangeListener(this);

			new Thread(new InitializeTask()).start();

	}

	/**
	 * Disables both request kinds, each doing nothing if not active, then stops listening to
	 * preference changes.
	 */
	public void deinit() {
			disableActiveLocationUpdates();
			disablePassiveLocationUpdates();

			mSP.unregisterOnSharedPreferenceChangeListener(this);
			isDeinit = true;
	}

	@Override
	protected void finalize() throws Throwable {
			if (!isDeinit) {
					deinit();
			}
			super.finalize();
	}

	public void setLocationChangeListener(LocationChangeListener l) {
			this.mLocationChangeListener = l;
	}

	/**
	 * Reads the store on every call, so it reflects later saves and returns null until a valid
	 * location has been saved.
	 */
	public Location getLocation() {
			return getLastUpdateLocation(mSP);
	}

	/**
	 * Request a location update once.
	 * 
	 * @param context
	 * @param isGpsActive
	 */
	public void requestLocation(Context context, boolean isGpsActive) {
			// Without GPS the shared low-power criteria is reused; with it a fresh criteria asks
			// for fine accuracy and sets no power requirement.
			Criteria c = defaultCriteria;
			if (isGpsActive) {
					c = new Criteria();
					c.setAccuracy(Criteria.ACCURACY_FINE);
			}

			locationUpdateInterface.requestSingleLocationUpdate(context,
							mLocationManager, c);
	}

	/**
	 * Reset location update to an active state
	 */
	public synchronized void requestActiveLocationUpdates() {
			// Request active updates with the default thresholds and criteria,
			// delivered through the pending intent
			locationUpdateInterface.requestLocationUpdates(mLocationManager,
							activeRequestMinTimeInterval, activeRequestMinDistanceInterval,
							defaultCriteria, locationListenerPendingIntent);

			// Register receiver for the "provider disabled" action
			IntentFilter filter = new IntentFilter(
							LocationConstants.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED);
			// The flag guards the receiver, so repeat calls such as those from the
			// provider-disabled or provider-enabled callbacks re-issue the update request without
			// registering the same receiver twice.
			if (!isActiveLocationRequestEnable) {
				context.registerReceiver(locProviderDisabledReceiver, filter);
			}

			// If the best provider is disabled, listen on it to learn when it gets enabled
			String bestLocProvider, bestEnabledLocProvider;
			// Example: if provider A ranks best overall but is off and B is the best enabled one,
			// the two names differ and A is watched with zero time and distance thresholds until
			// it turns on.
			bestLocProvider = mLocationManager.getBestProvider(defaultCriteria, false);
			bestEnabledLocProvider = mLocationManager.getBestProvider(defaultCriteria,
							true);
			if ((bestLocProvider != null)
							&& (!bestLocProvider.equals(bestEnabledLocProvider))) {
					mLocationManager.requestLocationUpdates(bestLocProvider, 0, 0,
									bestInactiveLocationProviderListener);
			}

			isActiveLocationRequestEnable = true;
	}

	/**
	 * Passive location update request.
	 */
	public synchronized void requestPassiveLocationUpdates() {
					// Passive requests register no receiver, so only the flag needs setting for
					// disablePassiveLocationUpdates to undo this.
					locationUpdateInterface.requestPassiveLocationUpdates(mLocationManager, 
							passiveRequestMinTimeInterval, passiveRequestMinDisntanceInterval, 
								locationListenerPassivePendingIntent);
					isPassiveLocationRequestEnable = true;
	}

	/**
	 * Disable current registered active location update listener.
	 */
	public synchronized void disableActiveLocationUpdates() {
			// Undoes all three parts of an active request: the pending-intent updates, the
			// provider-disabled receiver and the listener watching a disabled best provider.
			if (isActiveLocationRequestEnable) {
					mLocationManager.removeUpdates(locationListenerPendingIntent);
					// Unregister the receiver again.
					context.unregisterReceiver(locProviderDisabledReceiver);
					mLocationManager.removeUpdates(bestInactiveLocationProviderListener);
					isActiveLocationRequestEnable = false;
			}
	}

	/**
	 * Disable the passive location update, if it was requested.
	 */
	public synchronized void disablePassiveLocationUpdates() {
			if (isPassiveLocationRequestEnable) {
					mLocationManager.removeUpdates(locationListenerPassivePendingIntent);
					isPassiveLocationRequestEnable = false;

			}
	}

	private BroadcastReceiver locProviderDisabledReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
				// LocationChangedReceiver sends this action with no extras, so the default false
				// applies and each such broadcast re-runs requestActiveLocationUpdates.
				boolean isEnabled = intent.getBooleanExtra(
								LocationManager.KEY_PROVIDER_ENABLED, false);

					// Re-request active location updates when the provider
					// is reported as disabled.
					if (!isEnabled) {
							requestActiveLocationUpdates();
					}
		}
	};

	/**
	 * Scans every provider, enabled or not, for its last known location and keeps one under two
	 * rules: a newer one wins only if it is also more accurate, and an older one wins only if it
	 * is within the last 15 minutes and more accurate. The first non-null location is always
	 * taken, however old, since the starting time is 0 and accuracy Float.MAX_VALUE.
	 */
	public final static Location getLastBestLocation(LocationManager lm) {
		long GpsLocationTime = 0;
		float accuracy = Float.MAX_VALUE;

		long locTime = System.currentTimeMillis() - 15 * 60 * 1000;

		Location retLoc = null;

		List<String> lstProvider = lm.getAllProviders();

			for (String lp : lstProvider) {
					Location tempLoc = lm.getLastKnownLocation(lp);
					if (tempLoc != null) {
							float tempAc = tempLoc.getAccuracy();
							long tempTime = tempLoc.getTime();
							// Example, with T recent: A at time T and accuracy 50 m is taken; B at
							// T minus 5 minutes and 20 m then wins by the second rule while the
							// kept time stays T; C at T plus 1 minute and 30 m loses as it is less
							// accurate than 20 m.
							if ((tempTime > GpsLocationTime && tempAc < accuracy)) {
									retLoc = tempLoc;
									accuracy = tempAc;
									GpsLocationTime = tempTime;
							} else if (tempTime < GpsLocationTime
											&& tempTime > locTime && tempAc < accuracy
											&& tempTime < GpsLocationTime) {
									retLoc = tempLoc;
									accuracy = tempAc;
							}
					}
			}

			return retLoc;
	}

	/**
	 * Reacts only to the valid-location flag, which LocationUpdateService writes with every save,
	 * and only when a listener is set.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
					String key) {
			// ONLY IF listener assigned
			if ((LocationConstants.SP_KEY_HAS_VALID_LOCATION.equals(key))
							&& (mLocationChangeListener != null)) {
					Location newLoc = getLastUpdateLocation(mSP);
					// If the flag now reads false the read gives null, and a NullPointerException
					// is thrown instead of calling the listener with null.
					if (newLoc == null) {
							throw new NullPointerException();
					}
					mLocationChangeListener.OnLocationChange(newLoc);
			}
	}

	// Listens on the best provider while it is disabled, to re-request
	// active updates once it gets enabled.
	private LocationListener bestInactiveLocationProviderListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		// Only the enabled callback acts: it re-runs requestActiveLocationUpdates, which compares
		// the best and best enabled providers again.
		@Override
		public void onProviderEnabled(String provider) {
				requestActiveLocationUpdates();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public long getActiveRequestMinTimeInterval() {
			return activeRequestMinTimeInterval;
	}

	/**
	 * Threshold setters change only the stored value; it takes effect at the next request call,
	 * not on a request already made.
	 */
	public void setActiveRequestMinTimeInterval(long minTimeInterval) {
			this.activeRequestMinTimeInterval = minTimeInterval;
	}

	public long getActiveRequestMinDistanceInterval() {
			return activeRequestMinDistanceInterval;
	}

	public void setActiveRequestMinDistanceInterval(long minDistanceInterval) {
			this.activeRequestMinDistanceInterval = minDistanceInterval;
	}

	public long getPassiveRequestMinTimeInterval() {
			return passiveRequestMinTimeInterval;
	}

	public void setPassiveRequestMinTimeInterval(long passiveRequestMinTimeInterval) {
			this.passiveRequestMinTimeInterval = passiveRequestMinTimeInterval;
	}

	public long getPassiveRequestMinDisntanceInterval() {
			return passiveRequestMinDisntanceInterval;
	}

	public void setPassiveRequestMinDisntanceInterval(
					long passiveRequestMinDisntanceInterval) {
			this.passiveRequestMinDisntanceInterval = passiveRequestMinDisntanceInterval;
	}

	/**
	 * Rebuilds a Location from the preference strings, with missing values defaulting to 0.0; it
	 * carries only latitude, longitude, altitude and speed, with no time or accuracy, and is null
	 * whenever the valid flag is false or absent.
	 */
	private Location getLastUpdateLocation(SharedPreferences sp) {
		// Use a temp Location to fetch the values saved by the service.
		Location latestDailyLocation = null;

			if (sp.getBoolean(LocationConstants.SP_KEY_HAS_VALID_LOCATION, false)) {
					latestDailyLocation = new Location(
									LocationConstants.TEMP_LOCATION_PROVIDER);
					double lat = Double.parseDouble(sp.getString(
									LocationConstants.SP_KEY_LAST_UPDATE_LAT, "0.0"));
					double lng = Double.parseDouble(sp.getString(
									LocationConstants.SP_KEY_LAST_UPDATE_LNG, "0.0"));
					double altitude = Double.parseDouble(sp.getString(
									LocationConstants.SP_KEY_LAST_UPDATE_ALTITUDE, "0.0"));
					float speed = Float.parseFloat(sp.getString(
									LocationConstants.SP_KEY_LAST_UPDATE_SPEED, "0.0"));

					latestDailyLocation = new Location(
									LocationConstants.TEMP_LOCATION_PROVIDER);
					latestDailyLocation.setLatitude(lat);
					latestDailyLocation.setLongitude(lng);
					latestDailyLocation.setAltitude(altitude);
					latestDailyLocation.setSpeed(speed);
			}

			return latestDailyLocation;
	}
}
