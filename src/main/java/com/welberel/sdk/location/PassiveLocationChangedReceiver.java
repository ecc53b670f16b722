/*
 * Forwards each passively received location, or failing that the best last-known one, to
 * LocationUpdateService with force refresh off, so the service saves it only if the stored
 * location is stale or far away.
 */
package com.welberel.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Save any location update got passively
 */
public class PassiveLocationChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Location location = null;

			if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
					Bundle extras = intent.getExtras();
					location = (Location) extras.get(LocationManager.KEY_LOCATION_CHANGED);
			} else {
					// No new location passed
					LocationManager locationManager = (LocationManager) context
									.getSystemService(Context.LOCATION_SERVICE);
					// This can return null when no provider has a last known location; then
					// nothing is sent.
					location = LocationProvider
									.getLastBestLocation(locationManager);
			}

			if (location != null) {
					Intent serviceLocationUpdateIntent = new Intent(context,
									LocationUpdateService.class);
					serviceLocationUpdateIntent.putExtra(
									LocationConstants.EXTRA_KEY_LOCATION, location);
					serviceLocationUpdateIntent.putExtra(
									LocationConstants.EXTRA_KEY_FORCEREFRESH, false);
					context.startService(serviceLocationUpdateIntent);
			}
	}

}
