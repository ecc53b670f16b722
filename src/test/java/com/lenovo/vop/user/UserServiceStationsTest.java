/*
 * Sets a location through system properties before each test, 23.13 and 113.32, and clears them
 * afterwards. It then checks three features that work from that position. The nearby-stations row
 * must start BrowserActivity with a URL naming the province. The other two tests long-press views
 * of the fragment_copy layout inflated inside a user center, then read the list in the dialog that
 * opens and compare rows 1 and 2.
 */
package com.lenovo.vop.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.lenovo.printworks.bean.Merchant;
import com.lenovo.printworks.bean.Server;
import com.lenovo.vop.R;
import com.lenovo.vop.cloud.BrowserActivity;
import com.lenovo.vop.testing.Host;

import stubs.host.VopTestRunner;

/**
 * Nearby service stations from the user center, and the buy and repair dialogs of the printer
 * view, all from the location stand-in's fix (Guangzhou here).
 */
@RunWith(VopTestRunner.class)
public class UserServiceStationsTest {

	@Before
	public void inGuangzhou() {
		// Latitude and longitude are given as strings and cleared in backHome, so they do not
		// carry into other tests.
		System.setProperty("vop.location.lat", "23.13");
		System.setProperty("vop.location.lng", "113.32");
	}

	@After
	public void backHome() {
		System.clearProperty("vop.location.lat");
		System.clearProperty("vop.location.lng");
	}

	@Test
	public void nearbyStationsPageOpensForTheProvinceOfTheFix() {
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		center.findViewById(R.id.user_center_nearbyserver_layout).performClick();
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it in next[0]
		// while polling until the page is started.
		assertTrue(Host.waitFor(8000, () -> (next[0] = shadowOf(center).getNextStartedActivity()) != null));
		assertEquals(BrowserActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("http://stations.example/service.aspx?province=广东省", next[0].getStringExtra("VOP_BROWSER_URL"));
		// Once the page is started, the latest dialog must also be closed within 2 s.
		assertTrue(Host.waitFor(2000, () -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	/** Long-presses a view of the printer view, then waits for the list of the dialog it opens. */
	private static ListView longPressForList(int id) {
		Activity host = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// The view is inflated with no parent and never attached; only its long-press handlers and
		// the dialogs they open, with the user center as context, are used.
		View printerView = LayoutInflater.from(host).inflate(R.layout.fragment_copy, null);
		printerView.findViewById(id).performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.consumable_listview);
		// More than two items means the header plus at least two entries, which the ordering
		// checks need.
		assertTrue(Host.waitFor(8000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
		return list;
	}

	@Test
	public void buyDialogListsMerchantsNearestFirst() {
		ListView list = longPressForList(R.id.print_carbon_shop_iv);
		// row 0 is the header with the online shop's button
		assertEquals("广州市", ((Merchant) list.getAdapter().getItem(1)).city);
		// The merchant in 广州市, the city of the fix, must come before the one in 深圳市.
		assertEquals("深圳市", ((Merchant) list.getAdapter().getItem(2)).city);
	}

	@Test
	public void repairDialogListsStationsNearestFirst() {
		ListView list = longPressForList(R.id.printer_device_status);
		// The message prints the whole Server when the first station is not the one in 天河区.
		assertTrue(((Server) list.getAdapter().getItem(1)).toString(), ((Server) list.getAdapter().getItem(1)).address.contains("天河区"));
		assertTrue(((Server) list.getAdapter().getItem(2)).address.contains("南山区"));
	}
}
