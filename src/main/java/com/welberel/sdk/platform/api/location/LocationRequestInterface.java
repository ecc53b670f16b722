package com.welberel.sdk.platform.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * The location requests that LocationProvider makes. LocationRequestManager builds one.
 */
public interface LocationRequestInterface {

	/**
	 * One fix from the best provider for criteria, delivered to LocationChangedReceiver.
	 */
	public void requestSingleLocationUpdate(Context context, LocationManager locationManager,
			Criteria criteria);

	/**
	 * Repeated fixes from the best provider for criteria, delivered through pendingIntent.
	 */
	public void requestLocationUpdates(LocationManager locationManager, long minTime,
			long minDistance, Criteria criteria, PendingIntent pendingIntent);

	/**
	 * Fixes that other apps ask for, delivered through pendingIntent.
	 */
	public void requestPassiveLocationUpdates(LocationManager locationManager, long minTime,
			long minDistance, PendingIntent pendingIntent);
}
