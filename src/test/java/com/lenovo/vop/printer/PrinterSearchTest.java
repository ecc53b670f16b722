/*
 * Checks printer discovery and selection in ABCPrinter against the printer answering at 127.0.0.1.
 * A broadcast search and a search by IP each report through an ISearchCallback whose
 * onPrinterFinish stores the list in an AtomicReference that the test polls. Setting a printer
 * saves it through SharePerUtils and sends the com.lenovo.vop.update.status local broadcast.
 * standIn builds the PrintBean the other printer tests make current, and tearDown restores the
 * model name that one test changes on the shared StandInPrinter.
 */
package com.lenovo.vop.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.testing.Host;
import com.lenovo.vop.utils.SharePerUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.printer.StandInPrinter;

/** Finding printers on the network and choosing the current one, against the stand-in printer. */
@RunWith(stubs.host.VopTestRunner.class)
public class PrinterSearchTest {

	/** The stand-in printer as a search lists it. */
	static PrintBean standIn() {
		// The IP, model and name match what the searches below expect the printer to report.
		PrintBean bean = new PrintBean();
		bean.setPrintIp("127.0.0.1");
		bean.setMakeModel("Lenovo M7208W");
		bean.setPrintName("Lenovo M7208W-1");
		return bean;
	}

	@Before
	public void setUp() {
		Host.resetPrinterLayer();
	}

	@After
	public void tearDown() throws Exception {
		// StandInPrinter.shared() is one object across tests, so a changed model would carry into
		// later tests.
		StandInPrinter.shared().setMakeModel("Lenovo M7208W");
	}

	private static ISearchCallback collect(final AtomicReference<List<PrintBean>> found) {
		return new ISearchCallback() {
			public void onStart() {
			}

			public void onPrinterFinish(List<PrintBean> printers) {
				// Only a finished search fills the reference; onStart and onError leave it null,
				// so a failed search ends only at the test's timeout.
				found.set(printers);
			}

			public void onError(int errorId) {
			}
		};
	}

	@Test
	public void broadcastSearchListsTheStandInAndMakesItCurrent() {
		AtomicReference<List<PrintBean>> found = new AtomicReference<List<PrintBean>>();
		ABCPrinter.getInst().registerSearchListener(collect(found));
		ABCPrinter.getInst().searchPrinter();
		// Waiting for isSearching to turn false as well means getCurrentPrinter is read after the
		// search has finished.
		assertTrue(Host.waitFor(10000, () -> found.get() != null && !ABCPrinter.getInst().isSearching()));
		assertEquals(1, found.get().size());
		assertEquals("127.0.0.1", found.get().get(0).getPrintIp());
		assertEquals("Lenovo M7208W", found.get().get(0).getMakeModel());
		// nothing saved yet: the first printer found becomes the current one
		assertEquals("127.0.0.1", ABCPrinter.getInst().getCurrentPrinter().getPrintIp());
	}

	@Test
	public void searchByIpKeepsOnlyListedModels() throws Exception {
		AtomicReference<List<PrintBean>> found = new AtomicReference<List<PrintBean>>();
		ABCPrinter.getInst().searchPrinterByIp("127.0.0.1", collect(found));
		assertTrue(Host.waitFor(10000, () -> found.get() != null));
		assertEquals("Lenovo M7208W-1", found.get().get(0).getPrintName());

		// With the model changed to Lenovo X9999, the same IP search finishes with an empty list
		// rather than through onError.
		StandInPrinter.shared().setMakeModel("Lenovo X9999");
		// Cleared so the wait below sees only the second search's result.
		found.set(null);
		ABCPrinter.getInst().searchPrinterByIp("127.0.0.1", collect(found));
		assertTrue(Host.waitFor(10000, () -> found.get() != null));
		assertTrue(found.get().isEmpty());
	}

	@Test
	public void choosingAPrinterSavesItAndBroadcastsStatusUpdate() {
		final AtomicBoolean broadcast = new AtomicBoolean();
		Context app = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				broadcast.set(true);
			}
		}, new IntentFilter("com.lenovo.vop.update.status"));

		// setCurrentPrinter returns true here, where it makes this printer current.
		assertTrue(ABCPrinter.getInst().setCurrentPrinter(standIn()));
		assertTrue(Host.waitFor(2000, broadcast::get));
		// SharePerUtils keeps the chosen printer, so reading it back gives the same IP.
		assertEquals("127.0.0.1", SharePerUtils.getSelectedPrinter().getPrintIp());
		// the same printer again is no change
		assertFalse(ABCPrinter.getInst().setCurrentPrinter(standIn()));
	}
}
