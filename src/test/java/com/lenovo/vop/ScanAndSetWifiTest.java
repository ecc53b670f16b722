/*
 * Each test opens ScanAndSetWifiActivity and finds the CaptureActivity intent it started for a
 * result. The test types a QR text into the scanner and feeds the scanner's result back to the
 * activity. setUp records the printer's three Wi-Fi settings, which restorePrinter writes back
 * after each test; it also turns Wi-Fi on with two scan results and puts the phone on Office-2G.
 * The Wi-Fi tests pass systemJoinsEnabledNetwork to finishedWith, so each poll first moves the
 * phone onto the network the app enabled last.
 */
package com.lenovo.vop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.google.zxing.client.android.CaptureActivity;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.bean.SavingPrinterBean;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.testing.Host;
import com.lenovo.vop.utils.SharePerUtils;

import stubs.host.VopTestRunner;
import stubs.printer.StandInPrinter;
import stubs.server.CloudPrintService;

/**
 * Scan-to-connect and "add a cloud printer" from the user center: the QR scanner stand-in gives the
 * code's text, Robolectric's WifiManager is the phone's Wi-Fi; the test plays the phone's system,
 * which joins a network once the app has enabled it.
 */
@RunWith(VopTestRunner.class)
public class ScanAndSetWifiTest {

	/**
	 * JSON text whose %d picks the function. The tests use 1 to join the printer's hotspot and 2
	 * to move the printer onto the phone's Wi-Fi.
	 */
	private static final String PRINTER_AP = "{\"function\":\"%d\",\"ssid\":\"DIRECT-M7208W\",\"password\":\"12345678\"}";

	private StandInPrinter printer;
	/**
	 * ssid, password and encryption as they were before the test, in that order, because the tests
	 * change them.
	 */
	private String[] savedWifi;
	private WifiManager wifi;
	/**
	 * The last enabled network already acted on, so repeated polls do not rejoin it.
	 */
	private Pair<Integer, Boolean> joined;
	private ScanAndSetWifiActivity activity;

	@Before
	public void setUp() throws Exception {
		printer = StandInPrinter.shared();
		savedWifi = new String[] { printer.getSetting("wifi.ssid"), printer.getSetting("wifi.password"),
				printer.getSetting("wifi.encryption") };
		Host.resetPrinterLayer();
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Office-2G", "00:11:22:33:44:55", "[WPA-PSK-TKIP][ESS]", -40, 2412),
				ShadowScanResult.newInstance("DIRECT-M7208W", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -30, 2437)));
		phoneOn("Office-2G");
	}

	@After
	public void restorePrinter() {
		printer.setSetting("wifi.ssid", savedWifi[0]);
		printer.setSetting("wifi.password", savedWifi[1]);
		printer.setSetting("wifi.encryption", savedWifi[2]);
	}

	private void phoneOn(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	private String phoneSsid() {
		// Strips the quotes WifiInfo puts around the name, turning "\"Office-2G\"" into Office-2G.
		return wifi.getConnectionInfo().getSSID().replace("\"", "");
	}

	/** The phone's system: joins the network the app enabled last. */
	private void systemJoinsEnabledNetwork() {
		Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
		// Nothing is done when no network has been enabled yet or the last one has already been
		// joined.
		if (last == null || last.equals(joined))
			return;
		joined = last;
		// Finds the enabled network's configuration by id. Its SSID is stored with quotes, so they
		// are removed before it becomes the phone's connection.
		for (WifiConfiguration c : wifi.getConfiguredNetworks())
			if (c.networkId == last.first)
				phoneOn(c.SSID.replace("\"", ""));
	}

	/** Opens the scan screen as the user center does, and scans a code whose text is qr. */
	private void scan(Intent start, String qr) {
		ActivityController<ScanAndSetWifiActivity> c = Robolectric.buildActivity(ScanAndSetWifiActivity.class, start).setup();
		activity = c.get();
		// A plain wait while the activity starts the scanner.
		Host.waitFor(500, () -> false);
		Intent toScanner = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), toScanner.getComponent().getClassName());
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
		((EditText) scanner.findViewById(R.id.capture_stub_text)).setText(qr);
		scanner.findViewById(R.id.capture_stub_ok).performClick();
		// Hands the scanner's result code and intent to the activity as the reply to the request
		// it started.
		shadowOf(activity).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	private Intent wifiSetup() {
		return new Intent(RuntimeEnvironment.getApplication(), ScanAndSetWifiActivity.class);
	}

	/**
	 * Polls for up to ms, running host before each check. It returns true once the activity is
	 * finishing.
	 */
	private boolean finishedWith(long ms, Runnable host) {
		return Host.waitFor(ms, () -> {
			host.run();
			return activity.isFinishing();
		});
	}

	@Test
	public void functionOneJoinsPrinterHotspotAndMakesPrinterCurrent() {
		scan(wifiSetup(), String.format(PRINTER_AP, 1));
		assertTrue(finishedWith(30000, this::systemJoinsEnabledNetwork));
		assertEquals("DIRECT-M7208W", phoneSsid());
		PrintBean current = ABCPrinter.getInst().getCurrentPrinter();
		assertEquals("127.0.0.1", current.getPrintIp());
	}

	@Test
	public void functionTwoMovesPrinterOntoPhoneWifiAndComesBack() {
		scan(wifiSetup(), String.format(PRINTER_AP, 2));
		// no root: the phone's Wi-Fi password is asked
		assertTrue(Host.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.set_password_et) != null));
		// The password typed into this dialog becomes the printer's wifi.password.
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.set_password_et)).setText("officepass");
		ask.findViewById(R.id.set_password_confrim).performClick();
		assertTrue(finishedWith(60000, this::systemJoinsEnabledNetwork));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The printer now holds the phone's network name, the typed password and encryption value
		// 4.
		assertEquals("Office-2G officepass 4", printer.getSetting("wifi.ssid") + " "
				+ printer.getSetting("wifi.password") + " " + printer.getSetting("wifi.encryption"));
		// After setting up the printer, the app enables the phone's own network again, and the
		// polling joined it.
		assertEquals("phone back on its Wi-Fi", "Office-2G", phoneSsid());
		assertEquals("127.0.0.1", ABCPrinter.getInst().getCurrentPrinter().getPrintIp());
	}

	@Test
	public void codeThatIsNotTheAppsShowsDecodeFailed() {
		// Text that is not in the app's JSON form gets the decode-failed toast, and the phone's
		// network is left alone.
		scan(wifiSetup(), "WIFI:S:SomeCafe;T:WPA;P:secret;;");
		assertTrue(finishedWith(3000, () -> {
		}));
		assertEquals(activity.getString(R.string.set_wifi_decode_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("Office-2G", phoneSsid());
	}

	@Test
	public void cloudPrinterAddedFromQrLinkWithUniqueAlias() {
		// One saved printer already uses the alias Office cloud, which the first save attempt
		// repeats.
		List<SavingPrinterBean> saved = new ArrayList<SavingPrinterBean>();
		saved.add(new SavingPrinterBean("other-cloud-9", "Office cloud", CloudPrintService.BASE_URL, true, "ABC M7400"));
		SharePerUtils.savePrinterListToSP(saved);

		// KEY_ITEM set to Cloud Printer turns the screen to adding a cloud printer. The QR text is
		// the server URL carrying the printer id.
		scan(wifiSetup().putExtra("KEY_ITEM", "Cloud Printer"), CloudPrintService.BASE_URL + "?id=" + CloudPrintService.PRINTER_ID);
		assertTrue(Host.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.edit_alias) != null));
		Dialog alias = ShadowDialog.getLatestDialog();
		assertEquals(CloudPrintService.PRINTER_ID, ((android.widget.TextView) alias.findViewById(R.id.tv_printer_id)).getText().toString());
		((EditText) alias.findViewById(R.id.edit_alias)).setText("Office cloud");
		alias.findViewById(R.id.save).performClick();
		// An alias already in the saved list gives a toast and leaves the dialog open for another
		// try.
		assertEquals(activity.getString(R.string.duplicate_alias), ShadowToast.getTextOfLatestToast());
		assertTrue(alias.isShowing());

		((EditText) alias.findViewById(R.id.edit_alias)).setText("Lab cloud");
		alias.findViewById(R.id.save).performClick();
		assertTrue(finishedWith(3000, () -> {
		}));
		// A new alias is saved, and the activity finishes with CLOUD_TO_MAIN_WHEN_SUCCEED. The new
		// printer becomes current, and the saved list grows to two.
		assertEquals(ScanAndSetWifiActivity.CLOUD_TO_MAIN_WHEN_SUCCEED, shadowOf(activity).getResultCode());
		PrintBean current = ABCPrinter.getInst().getCurrentPrinter();
		assertTrue(current.getIsCloud());
		assertEquals(CloudPrintService.PRINTER_ID + " Lab cloud ABC M7400",
				current.getPrintIp() + " " + current.getPrintName() + " " + current.getMakeModel());
		assertEquals(2, SharePerUtils.getPrinterListFromSP().size());
	}
}
