package com.welberel.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Receives active location updates. Reports a disabled provider and hands
 * new locations to the LocationUpdateService.
 */
public class LocationChangedReceiver extends BroadcastReceiver {
	/**
	 * Both checks run independently, so one intent can report a disabled provider and also carry a
	 * location. The enabled extra defaults to true, so an absent flag never counts as disabled.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Check if location provider has been disabled.

			if ((intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED))
							&& (!intent
											.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, true))) {
					// Notify the LocationProvider that the provider was disabled
					Intent newIntent = new Intent(
									LocationConstants.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED);
					// LocationProvider's disabled-provider receiver picks this up and re-requests
					// active updates.
					context.sendBroadcast(newIntent);
			}

			// Check if location revealed
			if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
					Bundle extras = intent.getExtras();
					Location location = (Location) extras
									.get(LocationManager.KEY_LOCATION_CHANGED);

					// Start location update service to trigger saving
					Intent serviceLocationUpdateIntent = new Intent(context,
									LocationUpdateService.class);
					serviceLocationUpdateIntent.putExtra(
									LocationConstants.EXTRA_KEY_LOCATION, location);
					// Forced, so every active fix is saved and LocationUpdateService skips its
					// time and distance throttle.
					serviceLocationUpdateIntent.putExtra(
									LocationConstants.EXTRA_KEY_FORCEREFRESH, true);
					context.startService(serviceLocationUpdateIntent);
			}
	}
}
