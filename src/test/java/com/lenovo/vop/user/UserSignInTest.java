/*
 * Covers sign-in by SMS code. openLogin taps the user center's login row and builds LoginActivity
 * from the intent it started. signIn types the mobile, requests a code, waits for SmsService to
 * record one and checks the send button's countdown, then enters either the right code or a wrong
 * one. The tests cover a new mobile being created in CrmService, a known user's name showing in
 * the user center, and the refusal of a short number, a non-mobile number and a wrong code. Each
 * test ends signed out through the @After hook.
 */
package com.lenovo.vop.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.lenovo.printworks.apis.PrintWorksApis;
import com.lenovo.printworks.bean.UserInfo;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.testing.Host;

import stubs.host.VopTestRunner;
import stubs.server.CrmService;
import stubs.server.SmsService;

/** Sign-in by SMS code from the user center. */
@RunWith(VopTestRunner.class)
public class UserSignInTest {

	@After
	public void signOut() {
		VOPApplication.getInst().setUserInfo(null);
	}

	/**
	 * Resolves a string resource through the application, so checks need no activity at hand.
	 */
	private static String text(int id) {
		return VOPApplication.getInst().getString(id);
	}

	/** Taps the user center's login row and builds the sign-in screen it starts. */
	private static LoginActivity openLogin(UserCenterActivity center) {
		center.findViewById(R.id.user_center_login_layout).performClick();
		// The intent must target LoginActivity, and building the activity from it keeps whatever
		// extras the user center put there.
		Intent next = shadowOf(center).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	private static void signIn(LoginActivity login, String mobile, boolean rightCode) {
		((EditText) login.findViewById(R.id.login_username)).setText(mobile);
		Button send = (Button) login.findViewById(R.id.get_authcode_btn);
		send.performClick();
		assertTrue("code sent", Host.waitFor(5000, () -> SmsService.lastCode(mobile) != null));
		// Once a code is sent, the button stays locked while its countdown runs.
		assertFalse(send.isClickable());
		// The first tick may take up to a second, so this wait's result is ignored; the regex
		// right after asserts digits followed by the countdown suffix.
		Host.waitFor(1100, () -> send.getText().toString().endsWith(text(R.string.login_count_send_btn_tv)));
		assertTrue(send.getText().toString().matches("\\d+" + text(R.string.login_count_send_btn_tv)));
		String code = SmsService.lastCode(mobile);
		((EditText) login.findViewById(R.id.login_virify_code)).setText(rightCode ? code : "000000".equals(code) ? "111111" : "000000");
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void newMobileSignsInByCodeAndUserCenterShowsIt() {
		String mobile = "13800000001";
		// a user center opened and closed before: it no longer follows sign-ins
		ActivityController<UserCenterActivity> closed = Robolectric.buildActivity(UserCenterActivity.class).setup();
		// The title icon of a user center that is destroyed before sign-in; its drawable is kept
		// to show that sign-in does not update it.
		ImageButton closedIcon = (ImageButton) closed.get().findViewById(R.id.title_right);
		Drawable signedOut = closedIcon.getDrawable();
		closed.pause().stop().destroy();

		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		LoginActivity login = openLogin(center);
		signIn(login, mobile, true);
		// Success finishes the login screen, shows the success toast and creates the user on the
		// server.
		assertTrue(Host.waitFor(8000, login::isFinishing));
		assertEquals(text(R.string.toast_login_success), ShadowToast.getTextOfLatestToast());
		assertNotNull("user created", CrmService.user(mobile));
		// The live user center shows the mobile, since a new user has no name.
		assertEquals(mobile, ((TextView) center.findViewById(R.id.user_center_login)).getText().toString());
		// assertSame checks that the destroyed screen's icon still holds the same drawable object.
		assertSame(signedOut, closedIcon.getDrawable());
	}

	@Test
	public void knownUserSignsInAndTheCenterShowsTheName() {
		String mobile = "13800000002";
		UserInfo u = new UserInfo();
		u.mobile = mobile;
		u.realName = "Wang Fang";
		boolean[] made = new boolean[1];
		// Creates the user with a name on the server before sign-in, so the login finds a known
		// user.
		PrintWorksApis.getInstance(VOPApplication.getInst()).updateUserInfo(u, (c, m, i) -> made[0] = c == 0);
		assertTrue(Host.waitFor(5000, () -> made[0]));
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		LoginActivity login = openLogin(center);
		signIn(login, mobile, true);
		assertTrue(Host.waitFor(8000, login::isFinishing));
		// The user center shows the stored name instead of the mobile.
		assertEquals("Wang Fang", ((TextView) center.findViewById(R.id.user_center_login)).getText().toString());
	}

	@Test
	public void wrongCodeAndBadPhoneNumberAreRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("1380000");
		login.findViewById(R.id.get_authcode_btn).performClick();
		assertEquals(text(R.string.please_check_phone_number_iscorrect), ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.get_authcode_btn).isClickable());

		// eleven digits, but no mobile number: the SMS service refuses it
		((EditText) login.findViewById(R.id.login_username)).setText("23800000003");
		login.findViewById(R.id.get_authcode_btn).performClick();
		// This refusal comes back from the SMS service, so the toast is waited for, and no code is
		// recorded for the number.
		assertTrue(Host.waitFor(5000, () -> text(R.string.toast_login_phonenumber_error).equals(ShadowToast.getTextOfLatestToast())));
		assertNull(SmsService.lastCode("23800000003"));

		signIn(login, "13800000003", false);
		assertTrue(Host.waitFor(5000, () -> text(R.string.toast_login_authcode_error).equals(ShadowToast.getTextOfLatestToast())));
		// A wrong code leaves the screen open, with no local user and no user created on the
		// server.
		assertFalse(login.isFinishing());
		assertNull(VOPApplication.getInst().getUserInfo());
		assertNull(CrmService.user("13800000003"));
	}
}
