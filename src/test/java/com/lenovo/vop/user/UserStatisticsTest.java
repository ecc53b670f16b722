/*
 * Checks that a print report made while offline is kept, then sent once the connection returns,
 * and sent only once. network sets every NetworkInfo of the ConnectivityManager to connected or
 * disconnected, then broadcasts CONNECTIVITY_ACTION so the app reacts. printsOf counts the reports
 * the CRM server holds for a mobile.
 */
package com.lenovo.vop.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lenovo.printworks.apis.PrintWorksApis;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.testing.Host;
import com.lenovo.vop.utils.Utils;

import stubs.host.VopTestRunner;
import stubs.server.CrmService;

/** Print statistics made while offline are kept and sent once the network comes back. */
@RunWith(VopTestRunner.class)
public class UserStatisticsTest {

	/**
	 * Clears the PrintWorksApis singleton so the next getInstance builds one for this test's
	 * application.
	 */
	@Before
	public void apisOfThisApplication() throws ReflectiveOperationException {
		Field f = PrintWorksApis.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) VOPApplication.getInst().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			shadowOf(ni).setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
		VOPApplication.getInst().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static long printsOf(String mobile) {
		return CrmService.appPrints().stream().filter(m -> mobile.equals(m.get("mobile"))).count();
	}

	@Test
	public void printReportKeptOfflineAndSentWhenOnline() throws InterruptedException {
		String mobile = "13700000001";
		network(false);
		// what the print screen reports when a job has gone to the printer
		Utils.sendCrm(VOPApplication.getInst(), mobile, PrintWorksApis.TYPE_PDF, "ABC M7400", "Lenovo M7208W", 3, 2, true, "ok");
		// A condition that never holds just runs the looper for a second, giving a send the chance
		// to happen before checking that none did.
		Host.waitFor(1000, () -> false);
		assertEquals(0, printsOf(mobile));

		network(true);
		// Going online must deliver exactly one report within 8 s, carrying the printer name it
		// was made with.
		assertTrue(Host.waitFor(8000, () -> printsOf(mobile) == 1));
		Map<String, Object> sent = CrmService.appPrints().stream().filter(m -> mobile.equals(m.get("mobile"))).findFirst().get();
		assertTrue(sent.toString(), sent.toString().contains("ABC M7400"));

		// sent once: the kept report is dropped after the server took it
		Host.waitFor(1000, () -> false);
		// A second connect broadcast would send again anything still kept, so a count of 1 shows
		// the report was dropped after it was sent.
		network(true);
		Host.waitFor(2000, () -> false);
		assertEquals(1, printsOf(mobile));
	}
}
