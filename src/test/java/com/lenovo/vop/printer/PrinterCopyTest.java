package com.lenovo.vop.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.vop.bean.MoreSettingCopy;
import com.lenovo.vop.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.printer.StandInPrinter;

/** Copying on the stand-in printer through ABCPrinter, with PrinterService polling its status. */
@RunWith(stubs.host.VopTestRunner.class)
public class PrinterCopyTest {

	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private StandInPrinter printer;
	private ServiceController<PrinterService> service;

	private final ICopyCallback callback = new ICopyCallback() {
		public void onReplaceNextPage(MoreSettingCopy copyInfo, boolean idCard) {
			events.add("turn " + idCard);
		}

		public void onCompleteReplacePage(boolean idCard) {
			events.add("turned");
		}

		public void onCmdSuccess() {
			events.add("accepted");
		}

		public void onSuccess() {
			events.add("done");
		}

		public void onError(int statusid) {
			events.add("error " + statusid);
		}
	};

	@Before
	public void setUp() throws Exception {
		Host.resetPrinterLayer();
		printer = StandInPrinter.shared();
		ABCPrinter.getInst().setCurrentPrinter(PrinterSearchTest.standIn());
		service = Robolectric.buildService(PrinterService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
		Host.waitFor(15000, () -> printer.getStatus() == StandInPrinter.STATUS_READY);
	}

	@Test
	public void idCardCopyAsksToTurnTheCard() {
		MoreSettingCopy setting = new MoreSettingCopy();
		setting.toDefault(RuntimeEnvironment.getApplication());
		setting.nupidMode = 4;
		setting.copies = 2;
		ABCPrinter.getInst().startCopy(setting, callback);
		assertTrue(Host.waitFor(15000, () -> events.contains("turn true")));
		assertTrue(printer.getLog().contains("NetCopyCmd 127.0.0.1 2 " + setting.srcPaperSize + " "
				+ setting.dstPaperSize + " 0 0 " + setting.resolution + " 4 100 3"));
		// a second job while the copy runs is refused as busy
		ABCPrinter.getInst().startCopy(setting, callback);
		assertEquals("error " + ICallBack.ERROR_PRINTER_BUSY, events.get(events.size() - 1));

		printer.pressStart();
		assertTrue(Host.waitFor(15000, () -> events.contains("done")));
		assertEquals(Arrays.asList("accepted", "turn true", "error 4097", "turned", "done"), events);
		assertFalse(ABCPrinter.getInst().isCopying());
	}
}
