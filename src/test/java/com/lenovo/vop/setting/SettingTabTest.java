package com.lenovo.vop.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.lenovo.vop.MainActivity;
import com.lenovo.vop.R;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.testing.Host;

import stubs.host.VopTestRunner;
import stubs.printer.StandInPrinter;

/** The settings tab of MainActivity against the stand-in printer (admin password 888888). */
@RunWith(VopTestRunner.class)
public class SettingTabTest {

	private static final String[] KEYS = { "wifi.enable", "wifi.ssid", "wifi.encryption", "wifi.password",
			"wifi.wepKey", "p2p.status", "p2p.ssid", "p2p.password", "net.addressMode", "net.ip", "net.mask",
			"net.gateway", "net.manualDns", "net.dns", "powerSave", "user.coolingMode", "user.imageDensity",
			"user.leadingEdge", "user.lowHumidityMode", "user.plateControlMode", "user.sideToSide" };

	private StandInPrinter printer;
	/**
	 * Holds each key's value from before the test, including null for an unset key, for
	 * restorePrinter to write back.
	 */
	private final Map<String, String> saved = new HashMap<String, String>();
	private MainActivity activity;
	private SettingFragment setting;

	@Before
	public void openSettingTab() throws Exception {
		printer = StandInPrinter.shared();
		for (String k : KEYS)
			saved.put(k, printer.getSetting(k));
		Host.resetPrinterLayer();
		// a model that is not one of the old ones, so DNS and the toner/drum resets show
		ABCPrinter.getInst().setCurrentPrinter(new PrintBean(false, "127.0.0.1", 0, "Lenovo M7208W Pro(127.0.0.1)",
				"Lenovo M7208W Pro", "Lenovo M7208W Pro", null, 80, null));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.tab_setting).performClick();
		// The fragment is found among the activity's fragments after the tab click, and the last
		// SettingFragment found is kept.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof SettingFragment)
				setting = (SettingFragment) f;
		assertTrue(Host.waitFor(5000, () -> setting.getView() != null && setting.getView().isShown()));
	}

	@After
	public void restorePrinter() throws Exception {
		for (String k : KEYS)
			printer.setSetting(k, saved.get(k));
		// The password is put back on its own, because the password test changes it and it is not
		// among KEYS.
		printer.setPassword("888888");
	}

	// ---- the user's hands ----

	private void tap(int id) {
		// Only the fragment's own views are searched, so a missing id fails with its resource name
		// instead of a null pointer.
		View v = setting.getView().findViewById(id);
		assertTrue("no view " + activity.getResources().getResourceEntryName(id), v != null);
		v.performClick();
		// A wait that never succeeds is a plain 300 ms pause that lets the click's work finish.
		Host.waitFor(300, () -> false);
	}

	private EditText field(int id) {
		return (EditText) setting.getView().findViewById(id);
	}

	private Dialog passwordDialog() {
		// Read straight from the fragment's field, so it is null until the first prompt has been
		// made.
		return setting.mPasswordDialog;
	}

	/** Waits for the admin password prompt and answers it. */
	private void answerPassword(String password) {
		// The prompt can appear after a read from the printer, so it is waited for before it is
		// filled in.
		assertTrue("no password prompt", Host.waitFor(5000, () -> passwordDialog() != null && passwordDialog().isShowing()));
		((EditText) passwordDialog().findViewById(R.id.edit)).setText(password);
		passwordDialog().findViewById(R.id.ok_btn).performClick();
	}

	private String errorLabel() {
		return ((TextView) passwordDialog().findViewById(R.id.error_label)).getText().toString();
	}

	/** True when a shown dialog of the app says the message of msgId. */
	private boolean dialogSays(int msgId) {
		// getShownDialogs also returns dialogs already dismissed, hence the isShowing check.
		// Dialogs without a show_tv view are skipped.
		String text = activity.getString(msgId);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView tv = (TextView) d.findViewById(R.id.show_tv);
			if (d.isShowing() && tv != null && text.equals(tv.getText().toString()))
				return true;
		}
		return false;
	}

	private boolean waitSetting(String key, String value) {
		// The expected value is the receiver of equals, so an unset (null) setting counts as
		// different instead of throwing.
		return Host.waitFor(8000, () -> value.equals(printer.getSetting(key)));
	}

	// ---- jobs ----

	@Test
	public void adminPasswordPromptRightAppliesWrongReopensCloseCancels() {
		tap(R.id.setting_btn_savepower);
		// The panel first reads power save from the printer, and the field shows 5 once that read
		// has arrived.
		assertTrue(Host.waitFor(5000, () -> "5".equals(field(R.id.setting_savepower_edit).getText().toString())));
		field(R.id.setting_savepower_edit).setText("12");
		tap(R.id.setting_savepower_use_btn);
		// A wrong password must reopen the prompt with the error text and must not apply the 12.
		answerPassword("000000");
		assertTrue("wrong password reopens with the error",
				Host.waitFor(5000, () -> passwordDialog().isShowing() && errorLabel().equals(activity.getString(R.string.check_password_error))));
		passwordDialog().findViewById(R.id.close).performClick();
		Host.waitFor(500, () -> false);
		// Closing the prompt cancels the change, so the printer still holds 5.
		assertEquals("closing cancels", "5", printer.getSetting("powerSave"));
		assertTrue(!passwordDialog().isShowing());

		tap(R.id.setting_savepower_use_btn);
		// A fresh prompt starts with an empty error label, not the one left from the wrong
		// attempt.
		assertEquals("", errorLabel());
		answerPassword("888888");
		// The right password sends the 12 to the printer.
		assertTrue(waitSetting("powerSave", "12"));
	}

	private ListView wifiList() {
		return (ListView) setting.getView().findViewById(R.id.setting_wifi_list);
	}

	/** The shown row of the printer's network list with that name. */
	private View wifiRow(String name) {
		ListView list = wifiList();
		// Only rows currently laid out as children are searched, so a name scrolled out of view or
		// not yet listed gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.wifi_name)).getText().toString()))
				return row;
		}
		return null;
	}

	@Test
	public void printerWifiListsNetworksAndJoinsOneWithItsPassword() {
		tap(R.id.setting_btn_wifi);
		// Waits until the network list has arrived and HomeNet carries the connected mark.
		assertTrue(Host.waitFor(8000, () -> wifiRow("Guest") != null && wifiRow("HomeNet") != null
				&& wifiRow("HomeNet").findViewById(R.id.wifi_connected).getVisibility() == View.VISIBLE));
		assertEquals(3, wifiList().getChildCount());
		View office = wifiRow("Office-2G");
		assertEquals(View.GONE, office.findViewById(R.id.wifi_connected).getVisibility());
		// Tapping a row's name opens its connect area with the password field.
		office.findViewById(R.id.wifi_name).performClick();
		assertEquals(View.VISIBLE, office.findViewById(R.id.wifi_connect_layout).getVisibility());
		((EditText) office.findViewById(R.id.wifi_password)).setText("officepass");
		office.findViewById(R.id.wifi_connect_btn).performClick();
		answerPassword("888888");
		assertTrue(waitSetting("wifi.ssid", "Office-2G"));
		assertEquals("officepass", printer.getSetting("wifi.password"));
		assertEquals("4", printer.getSetting("wifi.encryption"));
		assertTrue(Host.waitFor(3000, () -> activity.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void printerWifiJoinsOtherNetworkByNameAndEncryption() {
		tap(R.id.setting_btn_wifi);
		tap(R.id.setting_wifi_other_btn);
		assertEquals(View.VISIBLE, setting.getView().findViewById(R.id.setting_wifi_jion_other_layout).getVisibility());
		field(R.id.setting_wifi_other_name).setText("Cafe");
		// an encrypted mode with no password is refused before the admin prompt
		tap(R.id.setting_wifi_other_jion_btn);
		assertTrue(dialogSays(R.string.wificontroller_other_pw_empty));
		// The refusal must also come without an admin prompt being shown.
		assertTrue(passwordDialog() == null || !passwordDialog().isShowing());

		field(R.id.setting_wifi_other_pwd).setText("cafepass1");
		tap(R.id.encry_spinner);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup modes = (ViewGroup) pop.getContentView().findViewById(R.id.rg);
		modes.getChildAt(2).performClick(); // WPA2_PSK_AES
		tap(R.id.setting_wifi_other_jion_btn);
		answerPassword("888888");
		assertTrue(waitSetting("wifi.ssid", "Cafe"));
		assertEquals("cafepass1", printer.getSetting("wifi.password"));
		// For the encryption item picked in the popup, the app sends "3".
		assertEquals("3", printer.getSetting("wifi.encryption"));
	}

	private int searches() {
		int n = 0;
		for (String line : printer.getLog())
			if (line.startsWith("PreGetPrinterAPList"))
				n++;
		return n;
	}

	@Test
	public void printerWifiSwitchesOff() {
		tap(R.id.setting_btn_wifi);
		assertTrue(Host.waitFor(8000, () -> wifiRow("HomeNet") != null
				&& wifiRow("HomeNet").findViewById(R.id.wifi_connected).getVisibility() == View.VISIBLE));
		((CheckBox) setting.getView().findViewById(R.id.setting_wifi_open)).performClick();
		assertTrue(waitSetting("wifi.enable", "0"));
		assertEquals("HomeNet", printer.getSetting("wifi.ssid"));
		assertTrue(Host.waitFor(3000, () -> setting.getView().findViewById(R.id.wifi_connect_tv).getVisibility() != View.VISIBLE));

		// with Wi-Fi off, refresh searches nothing and leaves no endless spinner
		dismissDialogs();
		tap(R.id.setting_btn_wifi);
		int before = searches();
		tap(R.id.print_type_refresh_iv);
		assertEquals(before, searches());
		assertNull(setting.getView().findViewById(R.id.print_type_refresh_iv).getAnimation());
	}


	@Test
	public void hotspotReadsAndAppliesNameAndPasswordWithinLimits() {
		// the printer's hotspot is closed: Apply must keep it closed (1), not send 0
		printer.setSetting("p2p.status", "1");
		tap(R.id.setting_btn_wifihot);
		// The panel fills both fields and the switch from the printer's hotspot settings; the
		// switch is unchecked because status is 1.
		assertTrue(Host.waitFor(5000, () -> "DIRECT-M7208W".equals(field(R.id.setting_wifihot_name).getText().toString())));
		assertEquals("12345678", field(R.id.setting_wifihot_password).getText().toString());
		assertTrue(!((CheckBox) setting.getView().findViewById(R.id.setting_wifihot_open)).isChecked());

		field(R.id.setting_wifihot_name).setText("DIRECT-Office");
		field(R.id.setting_wifihot_password).setText("short");
		// The password "short" is refused with the password message after the admin prompt is
		// answered.
		tap(R.id.setting_wifihot_use_btn);
		answerPassword("888888");
		assertTrue(Host.waitFor(3000, () -> dialogSays(R.string.setting_wifi_hot_pas_toast)));
		// The name here is 33 characters, 7 for "DIRECT-" plus 26 digits, and it must be refused
		// with either message, leaving the printer's name unchanged.
		field(R.id.setting_wifihot_name).setText("DIRECT-12345678901234567890123456");
		field(R.id.setting_wifihot_password).setText("office-pass");
		tap(R.id.setting_wifihot_use_btn);
		assertTrue(Host.waitFor(3000, () -> dialogSays(R.string.setting_wifi_hot_ssid_toast)
				|| dialogSays(R.string.setting_wifi_hot_name_error_msg)));
		assertEquals("DIRECT-M7208W", printer.getSetting("p2p.ssid"));

		field(R.id.setting_wifihot_name).setText("DIRECT-Office");
		// No prompt is answered for this apply, yet the name and password must still reach the
		// printer.
		tap(R.id.setting_wifihot_use_btn);
		assertTrue(waitSetting("p2p.ssid", "DIRECT-Office"));
		assertEquals("office-pass", printer.getSetting("p2p.password"));
		// Status stays 1, as the rule in the comment above requires.
		assertEquals("1", printer.getSetting("p2p.status"));
	}

	@Test
	public void networkTakesStaticAddressesOrDhcpAndRefusesBadOnes() {
		tap(R.id.setting_btn_network);
		// Waits for the printer's mask to fill in, which shows that the panel has read the current
		// addresses.
		assertTrue(Host.waitFor(5000, () -> "255.0.0.0".equals(field(R.id.setting_net_subnet_mask).getText().toString())));
		tap(R.id.setting_net_get_fasten);
		tap(R.id.setting_net_dns_manual_radiobtn);
		// An octet of 300 is invalid. After the prompt, the address message appears and the IP
		// field is cleared.
		field(R.id.setting_net_ip).setText("192.168.1.300");
		field(R.id.setting_net_subnet_mask).setText("255.255.255.0");
		field(R.id.setting_net_gateway).setText("192.168.1.1");
		field(R.id.setting_net_dns_edit).setText("192.168.1.2");
		tap(R.id.setting_net_use_btn);
		answerPassword("888888");
		assertTrue(Host.waitFor(3000, () -> dialogSays(R.string.netsetting_ip_toast)));
		assertEquals("", field(R.id.setting_net_ip).getText().toString());
		dismissDialogs();
		field(R.id.setting_net_ip).setText("192.168.1.50");
		// An all-ones mask is refused with the mask message, and the printer stays in address mode
		// 0.
		field(R.id.setting_net_subnet_mask).setText("255.255.255.255");
		tap(R.id.setting_net_use_btn);
		assertTrue(Host.waitFor(3000, () -> dialogSays(R.string.netsetting_sub_toast)));
		assertEquals("0", printer.getSetting("net.addressMode"));
		dismissDialogs();

		field(R.id.setting_net_subnet_mask).setText("255.255.255.0");
		tap(R.id.setting_net_use_btn);
		// A valid set makes the printer's address mode 4, with the manual-DNS flag at 1.
		assertTrue(waitSetting("net.addressMode", "4"));
		// The five values are joined in the order IP, mask, gateway, manual-DNS flag and DNS, so
		// one assertion checks them all.
		assertEquals("192.168.1.50 255.255.255.0 192.168.1.1 1 192.168.1.2",
				printer.getSetting("net.ip") + " " + printer.getSetting("net.mask") + " " + printer.getSetting("net.gateway")
						+ " " + printer.getSetting("net.manualDns") + " " + printer.getSetting("net.dns"));

		dismissDialogs();
		tap(R.id.setting_btn_network);
		// Reopening the panel shows the static address the printer now holds.
		assertTrue(Host.waitFor(5000, () -> "192.168.1.50".equals(field(R.id.setting_net_ip).getText().toString())));
		tap(R.id.setting_net_get_auto);
		tap(R.id.setting_net_use_btn);
		// Choosing automatic and applying sets the address mode back to 0.
		assertTrue(waitSetting("net.addressMode", "0"));
	}

	@Test
	public void powerSaveStepsWithinOneToThirtyMinutes() {
		tap(R.id.setting_btn_savepower);
		assertTrue(Host.waitFor(5000, () -> "5".equals(field(R.id.setting_savepower_edit).getText().toString())));
		tap(R.id.setting_sevepower_plus);
		// Plus steps one minute at a time, from 5 to 6.
		assertEquals("6", field(R.id.setting_savepower_edit).getText().toString());
		field(R.id.setting_savepower_edit).setText("30");
		tap(R.id.setting_sevepower_plus);
		// Plus at 30 stays at 30 and shows the range message; minus at 1 behaves the same way
		// below.
		assertEquals("30", field(R.id.setting_savepower_edit).getText().toString());
		assertTrue(dialogSays(R.string.setting_sleep_round));
		dismissDialogs();
		field(R.id.setting_savepower_edit).setText("1");
		tap(R.id.setting_sevepower_minus);
		assertEquals("1", field(R.id.setting_savepower_edit).getText().toString());
		assertTrue(dialogSays(R.string.setting_sleep_round));
		dismissDialogs();
		tap(R.id.setting_savepower_use_btn);
		answerPassword("888888");
		// The value 1 at the lower edge is still accepted and applied.
		assertTrue(waitSetting("powerSave", "1"));
		assertTrue(Host.waitFor(3000, () -> activity.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void adminPasswordChangesOnlyWhenNewAndConfirmMatch() {
		tap(R.id.setting_btn_password);
		// The password panel asks for the admin password before it opens.
		answerPassword("888888");
		assertTrue(Host.waitFor(3000, () -> !passwordDialog().isShowing()));
		field(R.id.setting_password_new).setText("246810");
		field(R.id.setting_password_confirm).setText("246811");
		tap(R.id.setting_password_use_btn);
		assertTrue(dialogSays(R.string.setting_password_toast));
		// Mismatched entries show the message and leave the printer's password unchanged.
		assertEquals("888888", printer.getPassword());
		dismissDialogs();
		field(R.id.setting_password_confirm).setText("246810");
		tap(R.id.setting_password_use_btn);
		// Matching entries change the printer's password without a further prompt.
		assertTrue(Host.waitFor(5000, () -> "246810".equals(printer.getPassword())));
		assertTrue(Host.waitFor(3000, () -> activity.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void userSettingsOffsetsDensityHumidityFuserTonerAndDrum() {
		printer.setSetting("user.coolingMode", "1"); // not on the panel: must be sent back as read
		tap(R.id.setting_btn_user);
		// Waits until the panel has read the printer's values, with the top offset at 1.
		assertTrue(Host.waitFor(5000, () -> "1".equals(field(R.id.setting_user_top_offset).getText().toString())));
		// After the plus and minus presses and the humidity check, the expected results are
		// leading edge 2, side-to-side 0, density 1, humidity 1, and cooling sent back as 1.
		tap(R.id.setting_user_top_offset_plus);
		tap(R.id.setting_user_left_offset_minus);
		tap(R.id.setting_user_pic_concen_plus);
		setting.getView().findViewById(R.id.setting_user_low_humidity).performClick();
		tap(R.id.setting_user_use_btn);
		answerPassword("888888");
		assertTrue(waitSetting("user.leadingEdge", "2"));
		assertEquals("0 1 1 1", printer.getSetting("user.sideToSide") + " " + printer.getSetting("user.imageDensity")
				+ " " + printer.getSetting("user.lowHumidityMode") + " " + printer.getSetting("user.coolingMode"));

		// The counter is only compared for a change, so its format does not matter.
		String fuser = printer.getSetting("fuserErrorRemoved");
		// The user panel closes after each action and must be gone before it is opened again.
		waitClosed(setting.mUserController);
		tap(R.id.setting_btn_user);
		tap(R.id.setting_user_release_btn);
		assertTrue(Host.waitFor(5000, () -> !fuser.equals(printer.getSetting("fuserErrorRemoved"))));
		waitClosed(setting.mUserController);
		assertTrue(dialogSays(R.string.setting_user_release_toast));

		String toner = printer.getSetting("tonerResets");
		String drum = printer.getSetting("drumResets");
		dismissDialogs();
		tap(R.id.setting_btn_user);
		tap(R.id.setting_reset_toner_btn);
		// "No" on the toner question must leave the toner counter alone, while "yes" on the drum
		// question resets the drum.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_negative_btn).performClick();
		tap(R.id.setting_reset_drum_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_btn).performClick();
		assertTrue(Host.waitFor(5000, () -> !drum.equals(printer.getSetting("drumResets"))));
		assertEquals("'no' resets nothing", toner, printer.getSetting("tonerResets"));
		waitClosed(setting.mUserController);
		dismissDialogs();
		tap(R.id.setting_btn_user);
		tap(R.id.setting_reset_toner_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_btn).performClick();
		// Confirming the toner question the second time changes the toner counter.
		assertTrue(Host.waitFor(5000, () -> !toner.equals(printer.getSetting("tonerResets"))));
	}

	@Test
	public void emptyUserSettingIsSentAsZero() {
		tap(R.id.setting_btn_user);
		assertTrue(Host.waitFor(5000, () -> "1".equals(field(R.id.setting_user_top_offset).getText().toString())));
		// An empty offset field must be sent as 0.
		field(R.id.setting_user_top_offset).setText("");
		tap(R.id.setting_user_use_btn);
		answerPassword("888888");
		assertTrue(waitSetting("user.leadingEdge", "0"));
	}

	private boolean connectedLabelShown(boolean shown) {
		// Switching to the print tab and back makes the label be shown afresh for the current
		// Wi-Fi state.
		activity.findViewById(R.id.tab_print).performClick();
		activity.findViewById(R.id.tab_setting).performClick();
		return Host.waitFor(5000, () -> shown == (setting.getView().findViewById(R.id.wifi_connect_tv).getVisibility() == View.VISIBLE));
	}

	@Test
	public void printerOnLenovoDeviceCountsConnectedOnlyWhenThePhoneIsOnItToo() {
		// The label is shown at first, for the printer's stored network.
		assertTrue(connectedLabelShown(true));
		printer.setSetting("wifi.ssid", "Lenovo_device");
		// With the printer on that network, the label hides until the phone's Wi-Fi reports the
		// same SSID.
		assertTrue(connectedLabelShown(false));
		android.net.wifi.WifiInfo phone = ShadowWifiInfo.newInstance();
		shadowOf(phone).setSSID("Lenovo_device"); // getSSID() answers it quoted
		shadowOf((WifiManager) activity.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(phone);
		assertTrue(connectedLabelShown(true));
	}

	@Test
	public void powerSaveRefusedByThePrinterToastsTheFailure() {
		printer.setRefused("PowerSaveSet");
		try {
			tap(R.id.setting_btn_savepower);
			assertTrue(Host.waitFor(5000, () -> "5".equals(field(R.id.setting_savepower_edit).getText().toString())));
			tap(R.id.setting_savepower_use_btn);
			answerPassword("888888");
			assertTrue(Host.waitFor(5000, () -> activity.getString(R.string.setting_failed).equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			printer.setRefused(null);
		}
	}

	@Test
	public void aboutRowShowsTheAppVersion() {
		tap(R.id.setting_btn_about);
		// The about row formats the version "1.0.0" into its string resource.
		assertEquals(activity.getString(R.string.setting_about_version_text, "1.0.0"),
				((TextView) setting.getView().findViewById(R.id.setting_about_version_text)).getText().toString());
	}

	private void waitClosed(SettingController panel) {
		// Uses the controller's isVisible, which becomes false when the panel has closed.
		assertTrue(Host.waitFor(5000, () -> !panel.isVisible()));
	}

	private void dismissDialogs() {
		// getShownDialogs lists dialogs already closed as well, so only those still showing are
		// dismissed before a short pause.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				d.dismiss();
		Host.waitFor(300, () -> false);
	}
}
