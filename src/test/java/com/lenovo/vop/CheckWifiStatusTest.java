/*
 * Checks that the CheckWifiStatus singleton repeatedly calls a registered listener with the
 * WifiInfo from Robolectric's WifiManager. It also checks that unregistering stops the calls and
 * drops the instance, so the next getInstance builds a new one.
 */
package com.lenovo.vop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import com.lenovo.vop.testing.Host;

import stubs.host.VopTestRunner;

/** CheckWifiStatus reports the connected network every second until the listener is unregistered. */
@RunWith(VopTestRunner.class)
public class CheckWifiStatusTest {

	@Test
	public void reportsConnectedSsidEverySecondUntilUnregistered() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Office");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Synchronized because callbacks may arrive on another thread while the test reads the
		// list's size.
		final List<String> ssids = Collections.synchronizedList(new ArrayList<String>());

		CheckWifiStatus status = CheckWifiStatus.getInstance(app);
		status.registWifiConnection(i -> ssids.add(i.getSSID()));
		// Two reports within 5 s show the check repeats instead of running once.
		assertTrue(Host.waitFor(5000, () -> ssids.size() >= 2));
		// WifiInfo.getSSID returns the name wrapped in quotes, so Office comes back as
		// "\"Office\"".
		assertEquals("\"Office\"", ssids.get(0));

		status.unregistWifiConnection();
		int reported = ssids.size();
		// Six rounds of 500 ms of looper time, each followed by 50 ms of real sleep, cover 3 s of
		// looper time in which no new report may appear.
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
		assertEquals(reported, ssids.size());
		// Unregistering also clears the singleton, so getInstance now returns a different object.
		assertNotSame(status, CheckWifiStatus.getInstance(app));
	}
}
