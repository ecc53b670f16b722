/*
 * Runs WifiConfigTask against Robolectric's WifiManager and checks what it leaves configured. join
 * runs the task with a WifiParameter and waits up to 15 s for its boolean result; longer fails
 * with a timeout. The tests cover a WPA network with Wi-Fi first switched off, an unknown
 * encryption name that is refused, and WEP keys given as hex and as text.
 */
package com.welberel.sdk.hw.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.host.VopTestRunner;

/** WifiConfigTask turns Wi-Fi on and joins the network it is given. */
@RunWith(VopTestRunner.class)
public class SdkWifiConfigTaskTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	private boolean join(String ssid, String password, String encryption) throws Exception {
		return new WifiConfigTask(wifi).execute(new WifiParameter(ssid, password, encryption)).get(15, TimeUnit.SECONDS);
	}

	@Test
	public void joinsWpaNetworkWithWifiOff() throws Exception {
		wifi.setWifiEnabled(false);

		assertTrue(join("Office", "secret123", "WPA"));
		assertTrue(wifi.isWifiEnabled());
		List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
		assertEquals(1, networks.size());
		WifiConfiguration office = networks.get(0);
		// SSID and pre-shared key are wrapped in double quotes, the form WifiConfiguration takes
		// for text values.
		assertEquals("\"Office\"", office.SSID);
		assertEquals("\"secret123\"", office.preSharedKey);
		assertTrue(office.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		// The network just added must also be the last one enabled.
		assertEquals(office.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}

	@Test
	public void refusesUnknownEncryption() throws Exception {
		assertFalse(join("Lab", "secret123", "WPA3-SAE"));
		// A refused encryption leaves no network configured.
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void wepHexKeyGoesAsIsAndTextKeyQuoted() throws Exception {
		assertTrue(join("Hall", "0123456789", "WEP"));
		assertTrue(join("Shop", "abcde", "WEP"));
		List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
		// The ten hex digits are stored unquoted, while the text key is quoted; index 0 relies on
		// the list keeping the order of adding.
		assertEquals("0123456789", networks.get(0).wepKeys[0]);
		assertEquals("\"abcde\"", networks.get(1).wepKeys[0]);
	}
}
