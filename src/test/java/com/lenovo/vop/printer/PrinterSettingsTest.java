/*
 * Calls ABCPrinter's settings and maintenance operations against StandInPrinter, reading back both
 * the callback results and the printer's own state. call wraps each asynchronous operation in an
 * ISettingCallback. That callback puts the success result ("ok" for null), or the error code in a
 * one-element int array, into an AtomicReference polled for up to 10 seconds. The maintenance test
 * changes status, counters and toner level on the shared printer, and restores status and toner in
 * a finally block.
 */
package com.lenovo.vop.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.vop.bean.PrinterBasicInfo;
import com.lenovo.vop.testing.Host;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.printer.StandInPrinter;

/** Printer maintenance through ABCPrinter.Settings, and settings calls without a printer. */
@RunWith(stubs.host.VopTestRunner.class)
public class PrinterSettingsTest {

	private StandInPrinter printer;
	private ABCPrinter.Settings settings;

	@Before
	public void setUp() throws Exception {
		Host.resetPrinterLayer();
		printer = StandInPrinter.shared();
		ABCPrinter.getInst().setCurrentPrinter(PrinterSearchTest.standIn());
		settings = ABCPrinter.getInst().getSettings();
	}

	/** Runs one settings call and returns what its callback got: the result, or the error code as Integer in an int[]. */
	private static Object call(Consumer<ISettingCallback> action) {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		action.accept(new ISettingCallback() {
			public void onSuccess(Object info) {
				// A null success is stored as "ok", because the wait would read null as no answer
				// yet.
				result.set(info == null ? "ok" : info);
			}

			public void onError(int statusId) {
				// Wrapping the code in an int[] keeps it from being confused with a success result
				// that is itself an Integer.
				result.set(new int[] { statusId });
			}
		});
		assertTrue(Host.waitFor(10000, () -> result.get() != null));
		return result.get();
	}

	@Test
	public void maintenanceActionsReachThePrinter() {
		printer.setStatus(0xD6); // fuser temperature error
		// The counters are read first, so the checks below expect exactly one more reset each.
		int toner = Integer.parseInt(printer.getSetting("tonerResets"));
		int drum = Integer.parseInt(printer.getSetting("drumResets"));
		try {
			// -1, -2 and -3 come through onSuccess; an onError answer would be an int[] and could
			// never equal these Integers.
			assertEquals(-1, call(settings::userSettingErrorRemov));
			assertEquals(StandInPrinter.STATUS_READY, printer.getStatus());
			assertEquals(-2, call(settings::userSettingResetToner));
			assertEquals(-3, call(settings::userSettingResetDrum));
			// Each reset adds one to its counter on the printer.
			assertEquals(String.valueOf(toner + 1), printer.getSetting("tonerResets"));
			assertEquals(String.valueOf(drum + 1), printer.getSetting("drumResets"));
			PrinterBasicInfo info = (PrinterBasicInfo) call(ABCPrinter.getInst()::getPrinterBasicInfomation);
			assertEquals("PR-STANDIN-0001", info.printerId);
			assertEquals("SN-STANDIN-0001", info.tonerId);
			assertEquals(100, info.tonerLevel); // a new cartridge after the toner reset
		} finally {
			// Restores status and toner level on the shared printer even when an assertion fails;
			// the reset counters stay raised.
			printer.setStatus(StandInPrinter.STATUS_READY);
			printer.setTonerLevel(80);
		}
	}

	@Test
	public void settingsWithoutPrinterReportNoPrinter() {
		ABCPrinter.getInst().clearCurrentPrinter();
		// With no current printer, getUserSetting must answer through onError with
		// ERROR_NO_PRINTER.
		assertEquals(ICallBack.ERROR_NO_PRINTER, ((int[]) call(settings::getUserSetting))[0]);
	}
}
