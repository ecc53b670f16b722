/*
 * Checks that each editable account field goes from the user center's edit dialogs to the CRM
 * service and comes back on a fresh start. The test first creates the user on the server through
 * PrintWorksApis and signs it in locally with setUserInfo. editText then drives one text dialog
 * per field and polls crm until the server holds the typed value. The email dialog is first given
 * a malformed address, and sex and birthday use their own dialogs. Finally a UserInfo that holds
 * only the mobile makes a new user center load the rest from the server; the @After hook signs
 * out.
 */
package com.lenovo.vop.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lenovo.printworks.apis.PrintWorksApis;
import com.lenovo.printworks.bean.UserInfo;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.testing.Host;

import stubs.host.VopTestRunner;
import stubs.server.CrmService;

/** Editing the account from the user center: each field kept by the CRM stand-in and read back. */
@RunWith(VopTestRunner.class)
public class UserAccountTest {

	/**
	 * The mobile is the key for both the local user and CrmService, so every crm lookup goes by
	 * it.
	 */
	private static final String MOBILE = "13900000001";

	@After
	public void signOut() {
		VOPApplication.getInst().setUserInfo(null);
	}

	private static UserCenterActivity openAccount() {
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		center.findViewById(R.id.user_center_editinfo_layout).performClick();
		return center;
	}

	/**
	 * Gives null both when the server has no such user yet and when the field is unset, so a wait
	 * on equals just keeps polling.
	 */
	private static Object crm(String field) {
		Map<String, Object> u = CrmService.user(MOBILE);
		return u == null ? null : u.get(field);
	}

	/**
	 * Opens the row's dialog, types the value and saves. It fails, with the field name as the
	 * message, unless the server holds exactly that value within 5 s.
	 */
	private static void editText(UserCenterActivity center, int row, String value, String field) {
		center.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.account_ed)).setText(value);
		d.findViewById(R.id.save).performClick();
		assertTrue(field, Host.waitFor(5000, () -> value.equals(crm(field))));
	}

	private static String shown(UserCenterActivity center, int id) {
		return ((TextView) center.findViewById(id)).getText().toString();
	}

	@Test
	public void editEveryFieldKeptByTheServerAndReadBack() {
		UserInfo u = new UserInfo();
		u.mobile = MOBILE;
		boolean[] made = new boolean[1];
		// Status 0 counts as success; made is a one-element array so the lambda can set it from
		// the callback.
		PrintWorksApis.getInstance(VOPApplication.getInst()).updateUserInfo(u, (c, m, i) -> made[0] = c == 0);
		assertTrue(Host.waitFor(5000, () -> made[0]));
		VOPApplication.getInst().setUserInfo(u);

		UserCenterActivity center = openAccount();
		assertEquals(MOBILE, shown(center, R.id.account_phone));
		editText(center, R.id.account_name_layout, "Li Lei", "realName");
		editText(center, R.id.account_address_layout, "1 Chang'an Ave, Beijing", "address");

		center.findViewById(R.id.account_email_layout).performClick();
		Dialog mail = ShadowDialog.getLatestDialog();
		((EditText) mail.findViewById(R.id.account_ed)).setText("li.lei-at-example");
		mail.findViewById(R.id.save).performClick();
		// The malformed address is refused before any request: a toast appears and the dialog
		// stays open, so back closes it before the valid address goes through editText.
		assertEquals(center.getString(R.string.please_check_email), ShadowToast.getTextOfLatestToast());
		assertTrue(mail.isShowing());
		mail.findViewById(R.id.back).performClick();
		editText(center, R.id.account_email_layout, "li.lei@example.com", "email");

		center.findViewById(R.id.account_sex_layout).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.sex_female).performClick();
		sex.findViewById(R.id.save).performClick();
		// Choosing female and saving must reach the server as this sex value within 5 s.
		assertTrue(Host.waitFor(5000, () -> "女".equals(crm("sex"))));

		center.findViewById(R.id.account_brithday_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so month 2 is March and the server must hold
		// 1990-03-05.
		date.updateDate(1990, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(5000, () -> "1990-03-05".equals(crm("birthDate"))));

		// a fresh start of the user center reads the user back from the server
		UserInfo bare = new UserInfo();
		bare.mobile = MOBILE;
		// Only the mobile is set, so every field checked below must come from the server's record.
		VOPApplication.getInst().setUserInfo(bare);
		Robolectric.buildActivity(UserCenterActivity.class).setup();
		// A non-empty realName is taken as the sign that the loaded record has replaced the bare
		// user.
		assertTrue(Host.waitFor(5000, () -> VOPApplication.getInst().getUserInfo().realName != null
				&& !VOPApplication.getInst().getUserInfo().realName.isEmpty()));
		UserCenterActivity again = openAccount();
		assertEquals("Li Lei", shown(again, R.id.account_name));
		assertEquals("1990-03-05", shown(again, R.id.account_brithday));
		assertEquals(again.getString(R.string.account_sex_female), shown(again, R.id.account_sex));
		assertEquals("li.lei@example.com", shown(again, R.id.account_email));
		assertEquals("1 Chang'an Ave, Beijing", shown(again, R.id.account_address));
	}
}
