package com.lenovo.vop.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.vop.bean.PrinterBasicInfo;
import com.lenovo.vop.bean.Setting_APSetting;
import com.lenovo.vop.bean.Setting_NetConfig;
import com.lenovo.vop.bean.Setting_UserSetting;
import com.lenovo.vop.bean.Setting_WIFI;
import com.lenovo.vop.testing.Host;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.printer.StandInPrinter;

/** Each family of printer settings read and written through ABCPrinter.Settings; the stand-in holds the new values. */
@RunWith(stubs.host.VopTestRunner.class)
public class PrinterSettingsTest {

	private StandInPrinter printer;
	private Map<String, String> saved;
	private ABCPrinter.Settings settings;

	@Before
	public void setUp() throws Exception {
		Host.resetPrinterLayer();
		printer = StandInPrinter.shared();
		synchronized (printer) {
			saved = new LinkedHashMap<String, String>(state());
		}
		ABCPrinter.getInst().setCurrentPrinter(PrinterSearchTest.standIn());
		settings = ABCPrinter.getInst().getSettings();
	}

	@After
	public void tearDown() throws Exception {
		synchronized (printer) {
			state().putAll(saved);
			Field password = StandInPrinter.class.getDeclaredField("password");
			password.setAccessible(true);
			password.set(printer, "888888");
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> state() throws Exception {
		Field f = StandInPrinter.class.getDeclaredField("settings");
		f.setAccessible(true);
		return (Map<String, String>) f.get(printer);
	}

	/** Runs one settings call and returns what its callback got: the result, or the error code as Integer in an int[]. */
	private static Object call(Consumer<ISettingCallback> action) {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		action.accept(new ISettingCallback() {
			public void onSuccess(Object info) {
				result.set(info == null ? "ok" : info);
			}

			public void onError(int statusId) {
				result.set(new int[] { statusId });
			}
		});
		assertTrue(Host.waitFor(10000, () -> result.get() != null));
		return result.get();
	}

	@Test
	public void wifiIsListedReadAndJoined() {
		@SuppressWarnings("unchecked")
		List<Setting_WIFI> list = (List<Setting_WIFI>) call(settings::searchSSID);
		assertEquals(3, list.size());
		assertEquals("Office-2G", list.get(1).name);
		assertEquals(4, list.get(1).encrption);

		Setting_WIFI wifi = (Setting_WIFI) call(settings::getPrinterWiFiSetting);
		assertEquals("HomeNet", wifi.name);
		assertEquals("homepass1", wifi.password);

		wifi.name = "Office-2G";
		wifi.password = "officepass";
		wifi.encrption = 4;
		wifi.wepKey = 3;
		assertEquals(1, call(cb -> settings.joinWifi(wifi, cb)));
		assertEquals("Office-2G", printer.getSetting("wifi.ssid"));
		assertEquals("officepass", printer.getSetting("wifi.password"));
		assertEquals("4", printer.getSetting("wifi.encryption"));
		assertEquals("1", printer.getSetting("wifi.wepKey")); // only WEP keeps its key index
	}

	@Test
	public void hotspotIsReadAndSet() {
		Setting_APSetting ap = (Setting_APSetting) call(settings::getABCPrinterAP);
		assertTrue(ap.isOpen);
		assertEquals("DIRECT-M7208W", ap.ssid);

		call(cb -> settings.setWifiHotPoint(0, "DIRECT-Mine", "abcdefgh", cb));
		assertEquals("0", printer.getSetting("p2p.status"));
		assertEquals("DIRECT-Mine", printer.getSetting("p2p.ssid"));
		assertEquals("abcdefgh", printer.getSetting("p2p.password"));
		assertFalse(((Setting_APSetting) call(settings::getABCPrinterAP)).isOpen);
		// the printer refuses a short password: the caller gets an error
		assertTrue(call(cb -> settings.setWifiHotPoint(1, "DIRECT-Mine", "short", cb)) instanceof int[]);
	}

	@Test
	public void networkConfigIsReadAndSet() {
		Setting_NetConfig net = (Setting_NetConfig) call(settings::getNetConfig);
		assertEquals("255.0.0.0", net.subnetMask);

		net.ipMode = Setting_NetConfig.STATIC;
		net.ipAddressMode = 1;
		net.ipAddress = "127.0.0.9";
		net.gatewayAddress = "127.0.0.254";
		net.useManualDns = 1;
		net.dnsAddress = "127.0.0.53";
		Setting_NetConfig back = (Setting_NetConfig) call(cb -> settings.setNetConfig(net, cb));
		assertEquals("127.0.0.9", back.ipAddress);
		assertEquals("4", printer.getSetting("net.ipMode"));
		assertEquals("1", printer.getSetting("net.addressMode"));
		assertEquals("127.0.0.254", printer.getSetting("net.gateway"));
		assertEquals("1", printer.getSetting("net.manualDns"));
		assertEquals("127.0.0.53", printer.getSetting("net.dns"));
	}

	@Test
	public void userSettingsAndPowerSaveAreReadAndSet() {
		Setting_UserSetting user = (Setting_UserSetting) call(settings::getUserSetting);
		assertEquals(1, user.leadingEdge);
		user.forceCoolMode = 1;
		user.imageDensity = 2;
		user.leadingEdge = 3;
		user.lowHumidityMode = 4;
		user.backDirtyMode = 5;
		user.sideToSide = 6;
		call(cb -> settings.setUserSetting(user, cb));
		assertEquals("1", printer.getSetting("user.coolingMode"));
		assertEquals("2", printer.getSetting("user.imageDensity"));
		assertEquals("3", printer.getSetting("user.leadingEdge"));
		assertEquals("4", printer.getSetting("user.lowHumidityMode"));
		assertEquals("5", printer.getSetting("user.plateControlMode"));
		assertEquals("6", printer.getSetting("user.sideToSide"));
		assertEquals(6, ((Setting_UserSetting) call(settings::getUserSetting)).sideToSide);

		assertEquals(5, call(settings::getSleepPowerVlaue));
		call(cb -> settings.setSleepPowerVlaue(30, cb));
		assertEquals("30", printer.getSetting("powerSave"));
	}

	@Test
	public void maintenanceActionsReachThePrinter() {
		printer.setStatus(0xD6); // fuser temperature error
		int toner = Integer.parseInt(printer.getSetting("tonerResets"));
		int drum = Integer.parseInt(printer.getSetting("drumResets"));
		try {
			assertEquals(-1, call(settings::userSettingErrorRemov));
			assertEquals(StandInPrinter.STATUS_READY, printer.getStatus());
			assertEquals(-2, call(settings::userSettingResetToner));
			assertEquals(-3, call(settings::userSettingResetDrum));
			assertEquals(String.valueOf(toner + 1), printer.getSetting("tonerResets"));
			assertEquals(String.valueOf(drum + 1), printer.getSetting("drumResets"));
			PrinterBasicInfo info = (PrinterBasicInfo) call(ABCPrinter.getInst()::getPrinterBasicInfomation);
			assertEquals("PR-STANDIN-0001", info.printerId);
			assertEquals("SN-STANDIN-0001", info.tonerId);
			assertEquals(100, info.tonerLevel); // a new cartridge after the toner reset
		} finally {
			printer.setStatus(StandInPrinter.STATUS_READY);
			printer.setTonerLevel(80);
		}
	}

	@Test
	public void adminPasswordIsCheckedAndChanged() {
		int[] refused = (int[]) call(cb -> settings.CheckPassWord("123456", cb));
		assertEquals(StandInPrinter.ERR_PRINTSET_PASSWORD_WRONG, refused[0]);
		assertEquals("ok", call(cb -> settings.CheckPassWord("888888", cb)));

		assertEquals("ok", call(cb -> settings.modifiPassWord("246810", cb)));
		assertEquals("246810", printer.getPassword());
		assertTrue(call(cb -> settings.CheckPassWord("888888", cb)) instanceof int[]);
	}

	@Test
	public void actionThreadOutlivesAFailingAction() {
		ABCPrinter inst = ABCPrinter.getInst();
		inst.addAction(inst.new Action() {
			public void run() {
				throw new IllegalStateException("action fails");
			}
		});
		assertEquals(5, call(settings::getSleepPowerVlaue));
	}

	@Test
	public void settingsWithoutPrinterReportNoPrinter() {
		ABCPrinter.getInst().clearCurrentPrinter();
		assertEquals(ICallBack.ERROR_NO_PRINTER, ((int[]) call(settings::getUserSetting))[0]);
	}
}
