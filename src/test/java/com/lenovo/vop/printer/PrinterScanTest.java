package com.lenovo.vop.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.lenovo.vop.bean.MoreSettingScan;
import com.lenovo.vop.testing.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Scanning on the stand-in printer through ABCPrinter: progress, the JPEG written, and cancelling. */
@RunWith(stubs.host.VopTestRunner.class)
public class PrinterScanTest {

	private final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * Null until the scan ends; onError stores -id, so a non-zero error id cannot be mistaken for
	 * the finish code 0.
	 */
	private volatile Integer finish;
	private File jpg;

	private final IScanCallback callback = new IScanCallback() {
		public void onFlatbedScanManageFinish(int ret) {
			finish = ret;
		}

		public void onLoadingDlgDismiss() {
		}

		public void onLoadingDlgShow(int type, int page, int percent) {
			progress.add(percent);
		}

		public void replacePaperDlgShow(Handler h, boolean front) {
		}

		public void onError(int id) {
			finish = -id;
		}
	};

	@Before
	public void setUp() {
		Host.resetPrinterLayer();
		ABCPrinter.getInst().setCurrentPrinter(PrinterSearchTest.standIn());
		jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.jpg");
	}

	private void scan() {
		MoreSettingScan setting = new MoreSettingScan();
		setting.resolutionValue = 2;
		// The JPEG path and a PNG path beside it in the cache folder are passed to startScan.
		ABCPrinter.getInst().startScan(setting, callback, jpg.getAbsolutePath(),
				new File(jpg.getParent(), "scan.png").getAbsolutePath());
	}

	@Test
	public void scanReportsProgressAndWritesJpeg() throws Exception {
		scan();
		assertTrue(Host.waitFor(15000, () -> finish != null));
		assertEquals(0, (int) finish);
		// More than one progress report is required, and the last must be above zero.
		assertTrue(progress.size() > 1);
		assertTrue(progress.get(progress.size() - 1) > 0);
		byte[] data = Files.readAllBytes(jpg.toPath());
		// The file must begin with the JPEG start-of-image marker FF D8.
		assertEquals((byte) 0xFF, data[0]);
		assertEquals((byte) 0xD8, data[1]);
		// After the finish callback, isScanning must already be false.
		assertFalse(ABCPrinter.getInst().isScanning());
	}
}
