package com.lenovo.vop.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lenovo.vop.Constants;
import com.lenovo.vop.MainActivity;
import com.lenovo.vop.R;
import com.lenovo.vop.bean.MoreSettingScan;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.print.PrintFeatureFragment;
import com.lenovo.vop.print.PrintFragment;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.PrinterService;
import com.lenovo.vop.printer.PrinterState;
import com.lenovo.vop.testing.Host;
import com.lenovo.vop.utils.SharePerUtils;
import com.welberel.sdk.utils.ImageConvert;
import com.welberel.sdk.utils.ImageConvertService;

import stubs.printer.StandInPrinter;

/** The scan tab of the started app and its preview, against the stand-in printer. */
@RunWith(stubs.host.VopTestRunner.class)
public class ScanJobsTest {

	private ServiceController<PrinterService> service;
	private ImageConvertService convert; // held: its binder keeps only a weak reference
	private MainActivity activity;
	private StandInPrinter printer;

	@Before
	public void startScanTab() throws Exception {
		printer = StandInPrinter.shared();
		// a newer model: its scan settings offer the quality
		printer.setMakeModel("Lenovo M7268W");
		Host.resetPrinterLayer();
		PrintBean bean = new PrintBean();
		bean.setMakeModel("Lenovo M7268W");
		bean.setPrintNameNoIp("Lenovo M7268W");
		bean.setPrintName("Lenovo M7268W-1");
		bean.setPrintIp("127.0.0.1");
		ABCPrinter.getInst().setCurrentPrinter(bean);
		// The service is created before the activity so that the printer state is already being
		// polled when the UI starts.
		service = Robolectric.buildService(PrinterService.class).create();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the host's part: the preview's binding reaches the real ImageConvertService
		Intent bind = new Intent(ImageConvert.class.getName()).setPackage(activity.getPackageName());
		convert = Robolectric.buildService(ImageConvertService.class).create().get();
		// Registers the binding so that a bindService call with this intent receives convert's
		// binder instead of finding no service.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(activity, ImageConvertService.class), convert.onBind(bind));
		// The scan tab is opened only after the printer layer reports READY.
		assertTrue(Host.waitFor(10000, () -> ABCPrinter.getInst().getPrintState().state == PrinterState.State.READY));
		activity.findViewById(R.id.tab_scan).performClick();
		// Runs the main-looper work that the tab click posted, so the scan page's views exist
		// before any test looks them up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopService() {
		// A test can end while a scan is still running, as the cancel test may. This waits up to
		// 10 s for it to stop and ignores the result.
		Host.waitFor(10000, () -> !ABCPrinter.getInst().isScanning());
		service.destroy();
		printer.setMakeModel("Lenovo M7208W");
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private boolean previewShown() {
		// The title view is null while the preview layout is not inflated, and isShown also
		// requires every ancestor to be visible, so a hidden preview counts as not shown.
		View title = view(R.id.scan_preview_image_name);
		return title != null && title.isShown();
	}

	/** Presses Scan and waits for the preview; the file name the preview shows. */
	private String scanToPreview() {
		view(R.id.scan_btn).performClick();
		// A full scan gets 15 s to reach the preview.
		assertTrue(Host.waitFor(15000, this::previewShown));
		return text(R.id.scan_preview_image_name);
	}

	private void backToScan() {
		activity.onBackPressed();
		// The back press takes effect only after the main looper has run, so the preview must be
		// gone once idle returns.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(previewShown());
	}

	private static int pdfPages(File pdf) throws Exception {
		// ISO-8859-1 maps each byte to exactly one char, so binary PDF streams do not break the
		// text search.
		String s = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(s.startsWith("%PDF"));
		// The pattern matches "/Type /Page" followed by any character except "s", so "/Pages" tree
		// nodes are not counted. The split limit of -1 keeps trailing empty parts, so the count is
		// parts minus one: two page objects give three parts, which returns 2.
		return s.split("/Type\\s*/Page[^s]", -1).length - 1;
	}

	@Test
	public void scanShowsProgressThenPreviewWithTheFileSavedInTheChosenFormat() throws Exception {
		// An AtomicBoolean is used because the lambda cannot assign a local variable. It records
		// whether any value other than "0%" was seen while waiting.
		AtomicBoolean progressed = new AtomicBoolean();
		view(R.id.scan_btn).performClick();
		assertTrue(Host.waitFor(15000, () -> {
			if (!text(R.id.fragment_scan_progress).equals("0%"))
				progressed.set(true);
			return previewShown();
		}));
		assertTrue(progressed.get());
		String jpg = text(R.id.scan_preview_image_name);
		assertTrue(jpg.endsWith(".jpg"));
		// ImageIO.read returns null when no reader recognises the file, so a non-null result shows
		// the saved JPEG decodes.
		assertNotNull(ImageIO.read(new File(Constants.IMAGE_PATH, jpg)));
		backToScan();

		((RadioButton) view(R.id.save_pdf)).performClick();
		String pdf = scanToPreview();
		assertTrue(pdf.endsWith(".pdf"));
		// One scan must give a PDF with exactly one page.
		assertEquals(1, pdfPages(new File(Constants.PDF_PATH, pdf)));
	}

	@Test
	public void scanCancelledReturnsToTheScanPage() {
		int cancels = (int) printer.getLog().stream().filter(l -> l.equals("CancelScan")).count();
		view(R.id.scan_btn).performClick();
		// Cancel is pressed only once progress has moved off "0%", so it interrupts a scan that is
		// running.
		assertTrue(Host.waitFor(10000, () -> !text(R.id.fragment_scan_progress).equals("0%")));
		view(R.id.scan_cancel).performClick();
		assertTrue(Host.waitFor(10000, () -> !ABCPrinter.getInst().isScanning()));
		// Advances the main looper's clock by 2 s so that delayed UI work after the cancel runs
		// before the page is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(cancels + 1, printer.getLog().stream().filter(l -> l.equals("CancelScan")).count());
		assertEquals("0%", text(R.id.fragment_scan_progress));
		assertEquals(activity.getString(R.string.scan_cancle_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(view(R.id.scan_btn).isEnabled());
		assertFalse(previewShown());
	}

	@Test
	public void scanSettingsAreKept() {
		view(R.id.btn_more_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((RadioButton) view(R.id.scan_setting_file_type_text)).performClick();
		((RadioButton) view(R.id.scan_setting_gray_scale)).performClick();
		view(R.id.scan_setting_area).findViewById(R.id.paper_show).performClick();
		// The paper-size tap opened a popup, and the latest one holds the list of paper sizes.
		PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
		RadioGroup items = (RadioGroup) pop.getContentView().findViewById(R.id.rg);
		items.getChildAt(2).performClick(); // B5
		((SeekBar) view(R.id.bright_seek_bar)).setProgress(30);
		// Moving the brightness slider updates the number in the text field.
		assertEquals("30", text(R.id.scan_setting_brightness_text));
		((EditText) view(R.id.scan_setting_contrast_text)).setText("100");
		// Typing into the contrast field moves its slider as well, so 100 sets progress to 100.
		assertEquals(100, ((SeekBar) view(R.id.contrast_seek_bar)).getProgress());
		view(R.id.scan_setting_contrast_plus).performClick();
		// Plus at 100 leaves the value at 100.
		assertEquals("100", text(R.id.scan_setting_contrast_text));
		ShadowDialog.getLatestDialog().dismiss();
		// After the latest dialog is closed, minus takes the contrast from 100 to 99, the value
		// stored below.
		view(R.id.scan_setting_contrast_minus).performClick();
		((RadioButton) view(R.id.scan_setting_qality_high_radiobtn)).performClick();
		view(R.id.scan_setting_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Pressing OK stored every choice in the MoreSettingScan singleton: file type 2, gray 1,
		// paper item index 2, brightness 30, contrast 99 and quality 1.
		MoreSettingScan s = MoreSettingScan.getInst();
		assertEquals(2, s.documentTypeValue);
		assertEquals(1, s.colorModeValue);
		assertEquals(2, s.paperSizeValue);
		assertEquals(30, s.brightnessValue);
		assertEquals(99, s.contrastValue);
		assertEquals(1, s.scanQuality);
		// Reopening the panel must show the stored values rather than the defaults.
		view(R.id.btn_more_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("99", text(R.id.scan_setting_contrast_text));
		assertEquals(30, ((SeekBar) view(R.id.bright_seek_bar)).getProgress());
		assertTrue(((RadioButton) view(R.id.scan_setting_gray_scale)).isChecked());
	}

	/** Picks an entry of the save dialog; the path the app then tells. */
	private File saveAs(int item) {
		// The save dialog's content lists its choices as children. The test uses item 0 for PDF, 1
		// for TIFF and 2 for JPEG.
		view(R.id.scan_save_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((ViewGroup) d.findViewById(R.id.dialog_content)).getChildAt(item).performClick();
		// String.valueOf turns a missing toast into "null", so the wait does not throw before a
		// toast appears.
		assertTrue(Host.waitFor(10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存文件路径:")
				&& previewShown()));
		backToScan();
		// The rest of the toast after the path prefix is read as the saved file's path.
		return new File(ShadowToast.getTextOfLatestToast().substring("保存文件路径:".length()));
	}

	@Test
	public void saveButtonWritesPdfTiffAndJpg() throws Exception {
		String name = scanToPreview();
		backToScan();
		// Clears earlier toasts so that the first saveAs cannot match a path toast left from
		// before.
		ShadowToast.reset();
		// Saving works from the scan page after the preview is closed and uses the last scan.
		assertEquals(1, pdfPages(saveAs(0)));

		File tiff = saveAs(1);
		try (ImageInputStream in = ImageIO.createImageInputStream(tiff)) {
			// The reader is looked up by the format name "tiff" and counts the images in the file,
			// with an exhaustive search.
			ImageReader r = ImageIO.getImageReadersByFormatName("tiff").next();
			r.setInput(in);
			assertEquals(1, r.getNumImages(true));
			assertNotNull(r.read(0));
		}
		File jpg = saveAs(2);
		// The JPEG save keeps the name that the preview showed.
		assertEquals(name, jpg.getName());
		assertNotNull(ImageIO.read(jpg));
	}

	@Test
	public void rotatedPageIsSavedAsARotatedCopy() throws Exception {
		String name = scanToPreview();
		BufferedImage page = ImageIO.read(new File(Constants.IMAGE_PATH, name));
		File shared = new File(Constants.CACHE_SCAN, "ScanShared.jpg");
		// The shared file is deleted first because File.length returns 0 for a missing file, so a
		// nonzero length proves the rotation wrote it again.
		shared.delete();
		view(R.id.scan_preview_rotate_btn).performClick();
		// The wait also needs the latest dialog to be closed before OK is pressed.
		assertTrue(Host.waitFor(10000, () -> shared.length() > 0 && !ShadowDialog.getLatestDialog().isShowing()));
		view(R.id.scan_preview_ok_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_btn).performClick();
		assertTrue(Host.waitFor(10000, () -> !previewShown()));
		// The rotated copy is saved with a "_90" suffix. Swapped sides prove a quarter turn: a
		// 600×800 page becomes 800×600.
		BufferedImage rotated = ImageIO.read(new File(Constants.IMAGE_PATH, name.replace(".jpg", "_90.jpg")));
		assertEquals(page.getWidth(), rotated.getHeight());
		assertEquals(page.getHeight(), rotated.getWidth());
	}

	@Test
	public void shareHandsTheScanToTheChooserAsContentUri() {
		scanToPreview();
		view(R.id.vop_share).performClick();
		// The share button starts a chooser that wraps the send intent, and the test reads that
		// inner intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// The stream is a content URI from the app's FileProvider authority, not a file path.
		assertEquals("com.lenovo.vop.fileprovider", uri.getAuthority());
		assertTrue(uri.getPath().endsWith(".jpg"));
	}

	@Test
	public void printOpensThePrintPreviewWithTheScan() throws Exception {
		// The print mode is set to 2 first, so the 1 checked below shows that printing from a scan
		// changed it.
		SharePerUtils.setPrintMode(activity, 2);
		String name = scanToPreview();
		view(R.id.scan_preview_print_btn).performClick();
		Fragment print = null;
		// Scans every attached fragment, and the last PrintFragment found is kept.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof PrintFragment)
				print = f;
		// The lambda below needs a copy that is effectively final.
		Fragment tab = print;
		assertTrue(Host.waitFor(5000, () -> tab.getChildFragmentManager().findFragmentByTag(PrintFeatureFragment.class.getName()) != null));
		Fragment preview = tab.getChildFragmentManager().findFragmentByTag(PrintFeatureFragment.class.getName());
		// The preview fragment receives the file paths in its arguments, and exactly one path must
		// name the scan.
		String[] paths = preview.getArguments().getStringArray("extra_print_filepath");
		assertEquals(1, paths.length);
		assertEquals(name, new File(paths[0]).getName());
		assertTrue(((RadioButton) view(R.id.tab_print)).isChecked());
		assertEquals(1, SharePerUtils.getPrintMode(activity));

		// The job count is taken before printing, so the new job is the entry at that index.
		int jobs = printer.getJobs().size();
		// Print is pressed only when the pager holds exactly one page and no print is in progress.
		assertTrue(Host.waitFor(20000, () -> {
			ViewPager pages = (ViewPager) view(R.id.print_viewpager);
			return pages != null && pages.getAdapter() != null && pages.getAdapter().getCount() == 1 && !ABCPrinter.getInst().isPrinting();
		}));
		view(R.id.print_feature_parameter_print_btn).performClick();
		assertTrue(Host.waitFor(20000, () -> printer.getJobs().size() == jobs + 1 && !ABCPrinter.getInst().isPrinting()));
		// The job is read as ISO-8859-1 so its bytes stay intact. It must hold PAGE 1 and no PAGE
		// 2, meaning one page was sent.
		String job = new String(Files.readAllBytes(printer.getJobs().get(jobs).toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(job, job.contains("PAGE 1") && !job.contains("PAGE 2"));
	}
}
