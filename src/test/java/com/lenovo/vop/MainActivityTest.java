/*
 * Drives MainActivity under Robolectric through these cases: switching tabs with the tab bar and
 * with horizontal flings, opening and closing the copy settings sub-page, receiving shared or
 * viewed files, losing the network, and the empty-printer page. Most tests first run a printer
 * search through ABCPrinter and wait until a current printer is set. Tab fragments are found by
 * class among the support fragment manager's fragments. The printer layer is reset before each
 * test, and StandInPrinter's answering flag is switched back on after each, because two tests turn
 * it off.
 */
package com.lenovo.vop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.lenovo.vop.bean.SavingPrinterBean;
import com.lenovo.vop.copy.CopyFragment;
import com.lenovo.vop.copy.CopySettingFragment;
import com.lenovo.vop.print.PrintFeatureFragment;
import com.lenovo.vop.print.PrintFragment;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.scan.ScanFragment;
import com.lenovo.vop.testing.Host;
import com.lenovo.vop.user.UserCenterActivity;
import com.lenovo.vop.utils.SharePerUtils;

import stubs.host.VopTestRunner;
import stubs.printer.StandInPrinter;
import stubs.server.CloudPrintService;

/** The main screen: its tabs, a tab's sub-page, shared files and the empty-printer page. */
@RunWith(VopTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		// Clears printer state left by an earlier test, so any current printer seen here comes
		// from this test's own search.
		Host.resetPrinterLayer();
	}

	@After
	public void tearDown() throws Exception {
		// Turned back on even when a test fails partway, because StandInPrinter.shared() outlives
		// each test.
		StandInPrinter.shared().setAnswering(true);
	}

	/** The stand-in printer found and current, then MainActivity shown with its first tab. */
	private void openMain(Intent intent) {
		// The wait below polls for up to 8 s until the search has set a current printer.
		ABCPrinter.getInst().searchPrinter();
		assertTrue("stand-in printer not found", Host.waitFor(8000, () -> ABCPrinter.getInst().getCurrentPrinter() != null));
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
		// PrintFragment is the first tab, and the tests act on the screen only once it reports
		// showing.
		assertTrue(Host.waitFor(3000, () -> tab(PrintFragment.class).isShowing()));
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T tab(Class<T> cls) {
		// Returns the first attached fragment of cls or a subclass of it. It returns null when
		// there is none, which the empty-page test uses to see that page removed.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return (T) f;
			}
		}
		return null;
	}

	/**
	 * Sends a down event, four moves and an up event along one row, 10 ms apart. For example, 600
	 * to 100 passes through 500, 400, 300 and 200 and reaches 100 at 50 ms.
	 */
	private void fling(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = 400;
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++) {
			main.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
		}
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
		// A condition that never holds makes this a plain 500 ms wait for the tab switch to
		// settle.
		Host.waitFor(500, () -> false);
	}

	/**
	 * Copies the asset test_image2.jpg into the external cache under the given name. Between cases
	 * only the file's name and extension change, for example notes.xyz.
	 */
	private static File file(String name) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File f = new File(app.getExternalCacheDir(), name);
		try (InputStream in = app.getAssets().open("test_image2.jpg"); FileOutputStream out = new FileOutputStream(f)) {
			in.transferTo(out);
		}
		return f;
	}

	@Test
	public void lostWifiOnAPhoneWithoutMobileDataToastsNoNetwork() {
		openMain(null);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is set disconnected and the mobile network removed before the connectivity
		// broadcast. The screen then shows the check-network toast.
		shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabBarAndFlingSwitchTabsAndTellThem() {
		openMain(null);
		PrintFragment print = tab(PrintFragment.class);
		CopyFragment copy = tab(CopyFragment.class);

		main.findViewById(R.id.tab_copy).performClick();
		// A plain 300 ms wait for the tab switch.
		Host.waitFor(300, () -> false);
		assertTrue(copy.isShowing());
		assertFalse(print.isShowing());
		assertEquals(main.getString(R.string.tab_copy), ((TextView) main.findViewById(R.id.title)).getText().toString());

		// A leftward fling from the copy tab leads to scan, the tab after it.
		fling(600, 100);
		ScanFragment scan = tab(ScanFragment.class);
		assertTrue("a leftward fling goes to the next tab", scan.isShowing());
		assertFalse(copy.isShowing());
		fling(100, 600);
		assertTrue("a rightward fling goes back", copy.isShowing());
		assertFalse(scan.isShowing());

		// Only the started intent is checked; the user center itself is not run.
		main.findViewById(R.id.title_right).performClick();
		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void copySettingsButtonOpensSubPageAndBackClosesIt() {
		openMain(null);
		main.findViewById(R.id.tab_copy).performClick();
		Host.waitFor(300, () -> false);
		CopyFragment copy = tab(CopyFragment.class);

		// The settings page goes into the copy fragment's child container, and the bottom tab bar
		// is hidden while it shows.
		copy.getView().findViewById(R.id.copy_btn_advance_setting).performClick();
		Host.waitFor(300, () -> false);
		Fragment sub = copy.getChildFragmentManager().findFragmentById(R.id.sub_frame);
		assertTrue(sub instanceof CopySettingFragment);
		assertTrue(sub.isVisible());
		assertEquals(View.GONE, main.findViewById(R.id.tab_icon_layout).getVisibility());

		// Back first removes the sub-page and brings the tab bar back, leaving the activity open.
		main.onBackPressed();
		Host.waitFor(300, () -> false);
		assertNull(copy.getChildFragmentManager().findFragmentById(R.id.sub_frame));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_icon_layout).getVisibility());
		assertFalse("back closed the page, not the screen", main.isFinishing());
	}

	@Test
	public void sharedOrOpenedFileGoesToPrintPreviewAndUnknownTypeToasts() throws Exception {
		// The ACTION_SEND intent is given at launch, so the print tab shows a PrintFeatureFragment
		// preview of the shared photo.
		openMain(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("shared.jpg"))));
		PrintFragment print = tab(PrintFragment.class);
		assertTrue("no preview of the shared photo", Host.waitFor(3000, () -> preview(print) != null));

		// Opened while the app runs on another tab: the print tab comes up with a new preview.
		Fragment first = preview(print);
		// Moving to the scan tab first shows that a later ACTION_VIEW brings the print tab back
		// and checks its radio button.
		main.findViewById(R.id.tab_scan).performClick();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file("opened.jpg"))));
		// Comparing with first keeps the old, unchanged preview from passing the check.
		assertTrue("no preview of the opened photo", Host.waitFor(3000, () -> preview(print) != null && preview(print) != first));
		assertTrue(print.isShowing());
		assertTrue(((RadioButton) main.findViewById(R.id.tab_print)).isChecked());

		// A file with an unrecognized extension gets the format-error toast instead of a preview.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file("notes.xyz"))));
		Host.waitFor(300, () -> false);
		assertEquals("VOP File Format Error", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the print tab's child fragment only when it is a preview, and null otherwise.
	 */
	private static Fragment preview(PrintFragment print) {
		Fragment f = print.getChildFragmentManager().findFragmentById(R.id.print_feature_framelayout);
		return f instanceof PrintFeatureFragment ? f : null;
	}

	@Test
	public void noPrinterShowsEmptyPageWhoseSearchFindsTheStandInPrinter() throws Exception {
		// With no printer answering, setup shows EmptyPrinterFragment in place of the tabs.
		StandInPrinter.shared().setAnswering(false);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		Host.waitFor(1500, () -> false);
		EmptyPrinterFragment empty = tab(EmptyPrinterFragment.class);
		assertNotNull("no empty-printer page", empty);
		assertTrue(empty.isVisible());

		StandInPrinter.shared().setAnswering(true);
		empty.getView().findViewById(R.id.search_printer_one_search).performClick();
		assertTrue("search found nothing", Host.waitFor(8000, () -> ABCPrinter.getInst().getCurrentPrinter() != null));
		// Once a printer is current, the empty page is replaced.
		assertTrue("the empty page stayed", Host.waitFor(1000, () -> tab(EmptyPrinterFragment.class) == null));
		assertEquals("127.0.0.1", ABCPrinter.getInst().getCurrentPrinter().getPrintIp());
		assertNotNull("the choice was not kept", SharePerUtils.getSelectedPrinter());
	}

	@Test
	public void cloudPrinterChosenOnTheEmptyPageAndLeftBeforeTheServerAnswers() throws Exception {
		StandInPrinter.shared().setAnswering(false);
		// One saved cloud printer whose id the test server does not know; it fills the empty
		// page's cloud list.
		SharePerUtils.savePrinterListToSP(Collections.singletonList(
				new SavingPrinterBean("t11-gone-0001", "Gone Cloud", CloudPrintService.BASE_URL, true, "ABC M7400")));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		Host.waitFor(1500, () -> false);
		tab(EmptyPrinterFragment.class).getView().findViewById(R.id.cloud_printer_spinner_layout).performClick();
		ListView list = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		// the server knows no such printer; its answer comes after the screen has closed
		synchronized (CloudPrintService.class) {
			list.performItemClick(null, 0, 0);
			controller.pause().stop().destroy();
		}
		Host.waitFor(1500, () -> false);
		// The late answer about an unknown printer, arriving after destroy, leaves no printer
		// current.
		assertNull(ABCPrinter.getInst().getCurrentPrinter());
	}
}
