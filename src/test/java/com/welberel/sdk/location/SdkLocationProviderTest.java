/*
 * Follows a location fix through the location classes to its listener and the SharedPreferences.
 * Robolectric does not run started services by itself, so runStartedServices builds
 * LocationUpdateService for each started intent. passiveFix does the same for one passive
 * broadcast and waits until the service stops itself. The first test checks that an active GPS fix
 * reaches the listener and the stored longitude; the second checks that a passive fix near a
 * recent save is dropped and a farther one stored.
 */
package com.welberel.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.lenovo.vop.testing.Host;

import stubs.host.VopTestRunner;

/** An active location fix travels LocationChangedReceiver, LocationUpdateService and the prefs to the listener. */
@RunWith(VopTestRunner.class)
public class SdkLocationProviderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private LocationProvider provider;

	@After
	public void tearDown() {
		// Only the active-fix test creates a provider, so the null check covers the passive one.
		if (provider != null) {
			provider.deinit();
		}
	}

	/** Android's part: the services the receivers start are run. */
	private void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// startCommand gets flags 0 and start id 1 for each intent the receivers started.
			Robolectric.buildService(LocationUpdateService.class, intent).create().startCommand(0, 1);
		}
	}

	@Test
	public void activeFixReachesListenerAndIsStored() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		final List<Location> got = new ArrayList<Location>();
		provider = new LocationProvider(app);
		provider.setLocationChangeListener(new LocationProvider.LocationChangeListener() {
			public void OnLocationChange(Location newLoc) {
				got.add(newLoc);
			}
		});
		provider.requestActiveLocationUpdates();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);

		// Started services are run inside the wait, because their intents appear only after the
		// looper has delivered the fix.
		assertTrue(Host.waitFor(5000, () -> {
			runStartedServices();
			return !got.isEmpty();
		}));
		assertEquals(39.9, got.get(0).getLatitude(), 1e-9);
		SharedPreferences sp = app.getSharedPreferences(LocationConstants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
		// The longitude is stored as a string, and getLocation must return it too.
		assertEquals("116.4", sp.getString(LocationConstants.SP_KEY_LAST_UPDATE_LNG, null));
		assertEquals(116.4, provider.getLocation().getLongitude(), 1e-9);
	}

	private void passiveFix(double lat) {
		Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(116.4);
		// An explicit intent to PassiveLocationChangedReceiver carries the fix under
		// KEY_LOCATION_CHANGED.
		app.sendBroadcast(new Intent(app, PassiveLocationChangedReceiver.class).putExtra(LocationManager.KEY_LOCATION_CHANGED, fix));
		shadowOf(Looper.getMainLooper()).idle();
		final LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		assertTrue(Host.waitFor(5000, () -> shadowOf(service).isStoppedBySelf()));
	}

	@Test
	public void passiveFixIsStoredOnlyWhenFarFromRecentSave() {
		SharedPreferences sp = app.getSharedPreferences(LocationConstants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
		// Seeds a valid save at 39.9, 116.4 made just now, which the passive fixes are measured
		// against.
		sp.edit().putLong(LocationConstants.SP_KEY_LAST_UPDATE_TIME, System.currentTimeMillis())
				.putString(LocationConstants.SP_KEY_LAST_UPDATE_LAT, "39.9").putString(LocationConstants.SP_KEY_LAST_UPDATE_LNG, "116.4")
				.putBoolean(LocationConstants.SP_KEY_HAS_VALID_LOCATION, true).commit();

		// About 300 m from a fresh save: kept out.
		passiveFix(39.9027);
		// The save is unchanged, so the near fix was dropped; 0.0027 degrees of latitude at about
		// 111 km per degree gives the 300 m.
		assertEquals("39.9", sp.getString(LocationConstants.SP_KEY_LAST_UPDATE_LAT, null));
		// About 1200 m away: stored.
		passiveFix(39.9108);
		// 0.0108 degrees is about 1200 m, far enough that the fix replaces the save, stored as the
		// string 39.9108.
		assertEquals("39.9108", sp.getString(LocationConstants.SP_KEY_LAST_UPDATE_LAT, null));
	}
}
