package com.lenovo.vop.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;

import com.eg.anprint.PrtManage.DocRequireInterface;
import com.lenovo.vop.Constants;
import com.lenovo.vop.bean.MoreSettingPrint;
import com.lenovo.vop.testing.Host;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.printer.StandInPrinter;

/** Print preview, printing and cancelling a print through ABCPrinter to the stand-in printer. */
@RunWith(stubs.host.VopTestRunner.class)
public class PrinterPrintTest {

	/**
	 * Synchronized because the test thread polls the list while callbacks add to it.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private File page;

	@Before
	public void setUp() throws Exception {
		Host.resetPrinterLayer();
		ABCPrinter.getInst().setCurrentPrinter(PrinterSearchTest.standIn());
		Context app = RuntimeEnvironment.getApplication();
		page = new File(app.getCacheDir(), "page.jpg");
		try (InputStream in = app.getAssets().open("test_image2.jpg")) {
			// REPLACE_EXISTING lets the copy overwrite a page file left by an earlier test.
			Files.copy(in, page.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** A document of the given number of pages, each the same photo. */
	private DocRequireInterface doc(final int pages) {
		return new DocRequireInterface() {
			// Every page number gets the same path, so a document of any length needs only the one
			// file.
			public String RequirePrintDataCallback(int[] g, int docID, int pagenumber, int[] t, int docType) {
				return page.getAbsolutePath();
			}

			public int RequireDocTotalPageNumberCallback(int[] g, int docID) {
				return pages;
			}
		};
	}

	private final IPrinterCallback callback = new IPrinterCallback() {
		public void onLoadingDlgDismiss() {
		}

		public void onLoadingDlgShow(int msg, int pageNo, int percent) {
			// Only a marker is kept; message, page and percent are dropped.
			events.add("progress");
		}

		public void onManageExit(int exitCode, int pages) {
			// Logged as "exit code pages", the form the tests compare and parse.
			events.add("exit " + exitCode + " " + pages);
		}

		public void onManageWarning(int id) {
			events.add("warning " + id);
		}

		public void replacePaperDlgShow(Handler h, boolean front) {
		}

		public void onError(int id) {
			events.add("error " + id);
		}
	};

	private static MoreSettingPrint settings(boolean preview) {
		MoreSettingPrint s = new MoreSettingPrint();
		s.toDefault(RuntimeEnvironment.getApplication(), preview, false);
		return s;
	}

	private boolean ended() {
		synchronized (events) {
			// Counts as done once something has been logged and the newest entry is an exit; an
			// exit followed by more events would not count.
			return !events.isEmpty() && events.get(events.size() - 1).startsWith("exit");
		}
	}

	@Test
	public void previewWritesOnePageImagePerPage() {
		ABCPrinter.getInst().startPrint(settings(true), doc(2), callback);
		assertTrue(Host.waitFor(15000, this::ended));
		// The exact sequence is expected: warning 102, one warning 20 per page, then exit 2 2; no
		// progress event may appear for a preview.
		assertEquals(Arrays.asList("warning 102", "warning 20", "warning 20", "exit 2 2"), events);
		// The preview folder must hold exactly one PNG per page, numbered from 1; sorting makes
		// the check independent of listing order.
		String[] files = new File(Constants.CACHE_PREVIEW_PATH).list();
		Arrays.sort(files);
		assertArrayEquals(new String[] { "preview_1.png", "preview_2.png" }, files);
	}

	@Test
	public void printSendsTheJobToThePrinter() throws Exception {
		StandInPrinter printer = StandInPrinter.shared();
		int before = printer.getJobs().size();
		ABCPrinter.getInst().startPrint(settings(false), doc(1), callback);
		assertTrue(Host.waitFor(15000, this::ended));
		assertEquals("exit 1 1", events.get(events.size() - 1));
		assertTrue(events.contains("progress"));
		// The job file may be recorded after the exit callback, so the test waits for it to be
		// listed and to exist.
		assertTrue(Host.waitFor(5000, () -> printer.getJobs().size() == before + 1
				&& printer.getJobs().get(before).exists()));
		byte[] job = Files.readAllBytes(printer.getJobs().get(before).toPath());
		byte[] photo = Files.readAllBytes(page.toPath());
		// the page's image data is in the job
		assertTrue(new String(job, "ISO-8859-1").contains(new String(photo, "ISO-8859-1")));
		assertTrue(!ABCPrinter.getInst().isPrinting());
	}

	@Test
	public void pageTheDriverCannotReadEndsTheJobOnceAsFailed() {
		page.delete();
		ABCPrinter.getInst().startPrint(settings(false), doc(1), callback);
		assertTrue(Host.waitFor(15000, this::ended));
		// The extra two seconds give a second exit the chance to arrive before the exits are
		// counted.
		Host.waitFor(2000, () -> false);
		List<String> exits = new ArrayList<String>();
		for (String e : events) {
			if (e.startsWith("exit")) {
				exits.add(e);
			}
		}
		assertEquals(Arrays.asList("exit 0 0"), exits);
	}

	@Test
	public void cancelledPrintEndsEarly() {
		// 500 pages keep the job running long enough to cancel it after the first progress event.
		ABCPrinter.getInst().startPrint(settings(false), doc(500), callback);
		assertTrue(Host.waitFor(15000, () -> events.contains("progress")));
		ABCPrinter.getInst().cancelPrint();
		assertTrue(Host.waitFor(15000, this::ended));
		String exit = events.get(events.size() - 1);
		assertTrue(exit, exit.startsWith("exit 0 "));
		// "exit 0 " is seven characters, so substring(7) is the page count; for example, "exit 0
		// 3" gives 3, below the 500 asked for.
		assertTrue(exit, Integer.parseInt(exit.substring(7)) < 500);
	}
}
