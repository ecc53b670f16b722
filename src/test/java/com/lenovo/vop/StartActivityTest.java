/*
 * Each test launches StartActivity and polls for up to 20 s until it starts MainActivity. Each
 * round advances the main looper by 15 ms and sleeps 25 ms of real time. Every test but the first
 * sets the new_feature_ad flag first, so the feature picture is skipped. The printer layer is
 * reset before each test, and UpgradeService's version and failure mode are reset after it.
 */
package com.lenovo.vop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.testing.Host;
import com.lenovo.vop.upgrade.UpgradeConfirmDialog;
import com.lenovo.vop.utils.SharePerUtils;

import stubs.host.VopTestRunner;
import stubs.server.CrmService;
import stubs.server.UpgradeService;

/** The splash: first-launch picture, printer search, no network, and the upgrade prompt it hands on. */
@RunWith(VopTestRunner.class)
public class StartActivityTest {

	private Application app;

	@Before
	public void setUp() {
		Host.resetPrinterLayer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		UpgradeService.setVersion("1.0.0", 1, "");
		UpgradeService.setFailing(false);
	}

	/** Runs the splash as a user waits for it (the clock a bit slower than real time, so the
	 *  upgrade check's answer comes back as on a device); the intent it opens. */
	private Intent splash() {
		Robolectric.buildActivity(StartActivity.class).setup();
		return waitForMain();
	}

	private Intent waitForMain() {
		// A 20 s real-time deadline. Polling stops at the first recorded activity start, which
		// must be MainActivity.
		long end = System.currentTimeMillis() + 20000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			// Looper time moves 15 ms per round while 25 ms of real time passes. This gives
			// background work, such as the upgrade request, real time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
			sleep(25);
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("the splash opened nothing", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt becomes a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void firstLaunchShowsFeaturePictureUntilTappedAndOnlyOnce() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		View picture = start.findViewById(R.id.iv_new_feature_ad);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// Two seconds pass without a tap, and the splash must not move on.
		Host.waitFor(2000, () -> false);
		assertNull("the splash went on before the tap", shadowOf(app).getNextStartedActivity());

		start.findViewById(R.id.v_ad_action_view).performClick();
		// The tap hides the picture and lets the splash go on. A second launch skips the picture,
		// which shows that the choice is stored.
		assertEquals(View.GONE, picture.getVisibility());
		waitForMain();

		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.iv_new_feature_ad).getVisibility());
		waitForMain();
	}

	@Test
	public void splashFindsStandInPrinterAndOpensMainWithIt() {
		SharePerUtils.SaveBooleanSp(app, "new_feature_ad", true);
		// Counts the earlier app-open reports, so the one made by this launch is found at index
		// opens.
		int opens = CrmService.appOpens().size();
		splash();
		java.util.Map<String, Object> open = CrmService.appOpens().get(opens);
		assertEquals("1.0.0", open.get("appVersion"));
		// No phone number is known here, so mobile is sent as an empty string.
		assertEquals("", open.get("mobile"));
		PrintBean current = ABCPrinter.getInst().getCurrentPrinter();
		assertNotNull("no printer current", current);
		assertEquals("127.0.0.1", current.getPrintIp());
	}

	@Test
	public void savedPrinterThatDoesNotAnswerFallsBackToBroadcastSearch() {
		SharePerUtils.SaveBooleanSp(app, "new_feature_ad", true);
		SharePerUtils.saveSelectedPrinter(new PrintBean(false, "127.0.0.2", 0, "gone", "gone", "Lenovo M7208W", null, 0, null));
		splash();
		assertEquals("127.0.0.1", ABCPrinter.getInst().getCurrentPrinter().getPrintIp());
	}

	@Test
	public void splashWithoutNetworkToastsAndStillOpensMain() {
		SharePerUtils.SaveBooleanSp(app, "new_feature_ad", true);
		// Marks every network disconnected. The splash toasts but still opens the main screen.
		for (NetworkInfo ni : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(ni).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		splash();
		assertEquals(app.getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionOnServerShowsUpgradeDialogInMain() {
		SharePerUtils.SaveBooleanSp(app, "new_feature_ad", true);
		UpgradeService.setVersion("1.2.0", 3, "faster printing");
		// The intent the splash started is given to MainActivity, which shows the upgrade dialog
		// for 1.2.0 with its notes.
		Robolectric.buildActivity(MainActivity.class, splash()).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no upgrade prompt", dialog instanceof UpgradeConfirmDialog);
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.upgrade_content_tv)).getText().toString();
		assertTrue(text, text.contains("1.2.0") && text.contains("faster printing"));

		// Declined once, the same version is not offered again.
		dialog.findViewById(R.id.upgrade_cancel_btn).performClick();
		assertFalse(dialog.isShowing());
		// Cancelling records the declined version, so the second launch opens no new dialog and
		// the latest one is still the first.
		Robolectric.buildActivity(MainActivity.class, splash()).setup();
		assertSame("declined version offered again", dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void versionWithTwoPartsOnServerOpensMainWithoutPrompt() {
		SharePerUtils.SaveBooleanSp(app, "new_feature_ad", true);
		// A version string with two parts brings no prompt.
		UpgradeService.setVersion("1.2", 3, "faster printing");
		Robolectric.buildActivity(MainActivity.class, splash()).setup();
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeConfirmDialog);
	}

	@Test
	public void failedUpgradeCheckStillOpensMainWithoutPrompt() {
		SharePerUtils.SaveBooleanSp(app, "new_feature_ad", true);
		UpgradeService.setVersion("1.2.0", 3, "faster printing");
		// With the upgrade check failing, the main screen still opens, without a prompt.
		UpgradeService.setFailing(true);
		Robolectric.buildActivity(MainActivity.class, splash()).setup();
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeConfirmDialog);
	}
}
