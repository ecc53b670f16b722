package com.welberel.sdk.platform.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;

import com.welberel.sdk.location.LocationChangedReceiver;

/**
 * Builds the LocationRequestInterface on LocationManager's PendingIntent requests.
 */
public class LocationRequestManager {

	public LocationRequestInterface build() {
		return new LocationRequestInterface() {

			@Override
			public void requestSingleLocationUpdate(Context context,
					LocationManager locationManager, Criteria criteria) {
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
						new Intent(context, LocationChangedReceiver.class),
						PendingIntent.FLAG_UPDATE_CURRENT);
				locationManager.requestSingleUpdate(criteria, pendingIntent);
			}

			@Override
			public void requestLocationUpdates(LocationManager locationManager, long minTime,
					long minDistance, Criteria criteria, PendingIntent pendingIntent) {
				locationManager.requestLocationUpdates(minTime, minDistance, criteria,
						pendingIntent);
			}

			@Override
			public void requestPassiveLocationUpdates(LocationManager locationManager,
					long minTime, long minDistance, PendingIntent pendingIntent) {
				locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
						minTime, minDistance, pendingIntent);
			}
		};
	}
}
