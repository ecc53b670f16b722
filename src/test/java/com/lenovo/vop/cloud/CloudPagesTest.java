/*
 * Covers pages opened in BrowserActivity, the PDF viewer reached through a web download, and the
 * cloud QR-code refresh. browse() checks that an intent targets BrowserActivity before building
 * it, so a wrong screen fails at the intent. The shop test changes the JVM default time zone. For
 * that reason the field captures the zone when the test object is built, and the @After step puts
 * it back after every test.
 */
package com.lenovo.vop.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lenovo.printworks.utils.CrmUtils;
import com.lenovo.vop.R;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.bean.SavingPrinterBean;
import com.lenovo.vop.testing.Host;
import com.lenovo.vop.user.UserCenterActivity;
import com.lenovo.vop.utils.SharePerUtils;

import stubs.host.VopTestRunner;
import stubs.server.CloudPrintService;

/** Web pages in the browser (support, shop), a download viewed as PDF, and a cloud printer's QR code refresh. */
@RunWith(VopTestRunner.class)
public class CloudPagesTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static BrowserActivity browse(Intent next) {
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
	}

	@Test
	public void supportPageDownloadsAManualThatOpensAsPdf() throws IOException {
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		center.findViewById(R.id.user_center_product_support_layout).performClick();
		BrowserActivity browser = browse(shadowOf(center).getNextStartedActivity());
		WebView web = (WebView) browser.findViewById(R.id.webview);
		// The expected URL ends with the device code from CrmUtils, built the same way the page
		// address is.
		assertEquals("http://support.example/home_abc.aspx?id=" + CrmUtils.getMobileCode(center), shadowOf(web).getLastLoadedUrl());

		// the user taps the page's manual link; the web view hands the download to the app
		shadowOf(web).getDownloadListener().onDownloadStart("http://support.example/files/manual.pdf", "", "", "application/pdf", 0);
		// The download finishes off the test thread, so the test waits for a showing dialog that
		// has a positive button before confirming.
		assertTrue(Host.waitFor(8000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_btn) != null
				&& ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_btn).performClick();
		Intent pdf = shadowOf(browser).getNextStartedActivity();
		assertEquals(PdfViewActivity.class.getName(), pdf.getComponent().getClassName());
		// the viewer opens on the downloaded one-page manual: one page
		PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, pdf).setup().get();
		assertFalse(viewer.isFinishing());
		// The adapter holds one entry per page, and the downloaded manual has one.
		assertEquals(1, ((ListView) viewer.findViewById(R.id.pdf_pages)).getAdapter().getCount());

		// a 300-page manual: only the pages on screen are rendered, not all of them at once
		StringBuilder pages = new StringBuilder("%PDF-1.4\n");
		// Each line is a page object numbered i + 3, so 300 iterations give objects 3 to 302 and
		// 300 pages.
		for (int i = 0; i < 300; i++) {
			pages.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R >> endobj\n");
		}
		// Written beside the downloaded file, in the folder taken from the viewer's PDF_FILE_PATH
		// extra.
		File book = new File(new File(pdf.getStringExtra("PDF_FILE_PATH")).getParentFile(), "book.pdf");
		Files.write(book.toPath(), pages.toString().getBytes());
		ListView shown = (ListView) Robolectric.buildActivity(PdfViewActivity.class,
				new Intent(center, PdfViewActivity.class).putExtra("PDF_FILE_PATH", book.getPath())).setup().get()
				.findViewById(R.id.pdf_pages);
		// Idling lets the ListView lay out. Then 300 adapter entries must coexist with between 1
		// and 9 child views.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(300, shown.getAdapter().getCount());
		assertTrue(shown.getChildCount() > 0 && shown.getChildCount() < 10);

		// a file that is not a PDF: the viewer says so and closes
		File text = new File(new File(pdf.getStringExtra("PDF_FILE_PATH")).getParentFile(), "notes.pdf");
		Files.write(text.toPath(), "plain text".getBytes());
		PdfViewActivity failed = Robolectric.buildActivity(PdfViewActivity.class,
				new Intent(center, PdfViewActivity.class).putExtra("PDF_FILE_PATH", text.getPath())).setup().get();
		assertEquals(center.getString(R.string.pdf_open_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(failed.isFinishing());
	}

	@Test
	public void shopPageOpensFromThePrinterCart() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		UserCenterActivity host = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// Inflated with the user center as context, so the activity that the shop icon starts is
		// recorded on host.
		View printerView = LayoutInflater.from(host).inflate(R.layout.fragment_copy, null);
		printerView.findViewById(R.id.print_carbon_shop_iv).performClick();
		String url = browse(shadowOf(host).getNextStartedActivity()).getIntent().getStringExtra("VOP_BROWSER_URL");
		// Only the prefix is checked; the message shows the full URL on failure.
		assertTrue(url, url.startsWith("http://shop.example/buy_abc"));
	}

	@Test
	public void qrCodeOfTheCloudPrinterIsRefreshed() {
		// The printer is registered on the service and saved both in the printer list and as the
		// selected printer, because the refresh must update both.
		Host.resetPrinterLayer();
		CloudPrintService.addPrinter("t10-qr-0001", "QR Cloud", "ABC M7400");
		PrintBean p = new PrintBean();
		p.setIsCloud(true);
		p.setPrintIp("t10-qr-0001");
		p.setPrintName("QR Cloud");
		p.setCloudBaseUrl(CloudPrintService.BASE_URL);
		SharePerUtils.savePrinterListToSP(Collections.singletonList(
				new SavingPrinterBean("t10-qr-0001", "QR Cloud", CloudPrintService.BASE_URL, true, "ABC M7400")));
		SharePerUtils.saveSelectedPrinter(p);

		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		center.findViewById(R.id.user_center_cloud_qrcode_update_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_btn).performClick();
		assertTrue(Host.waitFor(8000, () -> center.getString(R.string.cloud_update_qrcode_succeed).equals(ShadowToast.getTextOfLatestToast())));
		String code = SharePerUtils.getSelectedPrinter().getPrintIp();
		// The new code must be one the service knows and must differ from the old id; the saved
		// list must carry it too.
		assertTrue(code, CloudPrintService.printerIds().contains(code) && !code.equals("t10-qr-0001"));
		assertEquals(code, SharePerUtils.getPrinterListFromSP().get(0).ip_id);

		// confirmed, then the screen is closed before the server answers: the new code is still kept
		ActivityController<UserCenterActivity> closed = Robolectric.buildActivity(UserCenterActivity.class).setup();
		closed.get().findViewById(R.id.user_center_cloud_qrcode_update_layout).performClick();
		synchronized (CloudPrintService.class) {
			ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_btn).performClick();
			closed.pause().stop().destroy();
		}
		// The comparison is against the first refreshed code: the selected printer must change
		// again with no live screen left.
		assertTrue(Host.waitFor(8000, () -> !code.equals(SharePerUtils.getSelectedPrinter().getPrintIp())));
	}
}
