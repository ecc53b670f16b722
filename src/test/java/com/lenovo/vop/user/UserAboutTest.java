/*
 * Drives the user center's About dialog from end to end. It checks the shown version, then asks
 * the version service for an upgrade twice: first while the service reports the app's own version,
 * then after it reports a newer one. Answers come back on worker threads, so every check after a
 * click waits through Host.waitFor, which keeps the main looper running. The last step follows the
 * upgrade into the installer intent and the downloaded package file.
 */
package com.lenovo.vop.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.lenovo.vop.R;
import com.lenovo.vop.testing.Host;
import com.lenovo.vop.upgrade.UpgradeConfirmDialog;

import stubs.host.VopTestRunner;
import stubs.server.UpgradeService;

/** About shows the app's version and checks the version service for an upgrade. */
@RunWith(VopTestRunner.class)
public class UserAboutTest {

	/**
	 * Puts the version service back to 1.0.0 at code 1, the version the About dialog shows, so
	 * later tests never see a newer version.
	 */
	@After
	public void onlyOwnVersion() {
		UpgradeService.setVersion("1.0.0", 1, "");
	}

	@Test
	public void aboutShowsVersionAndOffersANewerOne() {
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		center.findViewById(R.id.user_center_about_layout).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(center.getString(R.string.user_center_about_version, "1.0.0"),
				((TextView) about.findViewById(R.id.about_version_text)).getText().toString());

		about.findViewById(R.id.check_version_btn).performClick();
		// Right after the click the About dialog is still the latest dialog, so the wait holds
		// only once a showing dialog with alert_content has replaced it.
		assertTrue(Host.waitFor(8000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_content) != null
				&& ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(center.getString(R.string.upgrade_current_already_newest),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString());

		// A version code of 3, against the app's 1, makes the same check offer an upgrade, which
		// opens UpgradeConfirmDialog instead of the alert.
		UpgradeService.setVersion("1.2.0", 3, "Faster printing");
		about.findViewById(R.id.check_version_btn).performClick();
		assertTrue(Host.waitFor(8000, () -> ShadowDialog.getLatestDialog() instanceof UpgradeConfirmDialog));

		// Update: the package is downloaded into the app's own cache and handed to the installer from there
		ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_ok_btn).performClick();
		assertTrue(Host.waitFor(8000, () -> shadowOf(center).peekNextStartedActivity() != null));
		Intent install = shadowOf(center).getNextStartedActivity();
		// The installer gets a content URI with the package MIME type, and the cached file must be
		// non-empty when the intent is seen.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertTrue(new File(center.getCacheDir(), "vop.apk").length() > 0);
	}
}
