/*
 * Prints to a cloud printer through the PrintTestBase print screen, checking results on
 * CloudPrintService's job list and on the last-job info the app saves. onCloudPrinter() must come
 * first: it makes a cloud printer current and starts the main screen. For files,
 * previewFileOnCloud() picks a two-page PDF and waits for its preview, and printing then adds one
 * job. A web page preview already records a job, which the print turns to preview false. lastJob()
 * takes the list's final entry as the newest.
 */
package com.lenovo.vop.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.cloud.LastJobInfo;
import com.lenovo.vop.filemaneger.FileManegerActivity;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.testing.Host;
import com.lenovo.vop.utils.SharePerUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.VopTestRunner;
import stubs.server.CloudPrintService;

@RunWith(VopTestRunner.class)
public class PrintCloudTest extends PrintTestBase {

	/** The cloud printer the user added becomes the current one. */
	private void onCloudPrinter() {
		Host.resetPrinterLayer();
		PrintBean cloud = new PrintBean();
		cloud.setPrintIp(CloudPrintService.PRINTER_ID);
		cloud.setIsCloud(true);
		cloud.setPrintName("ABC M7400 Cloud");
		cloud.setMakeModel("ABC M7400");
		cloud.setCloudBaseUrl(CloudPrintService.BASE_URL);
		// setCurrentPrinter returns true when it accepts the printer; the test stops here if the
		// cloud printer is refused.
		assertTrue(ABCPrinter.getInst().setCurrentPrinter(cloud));
		startMain();
	}

	private Map<String, Object> lastJob() {
		List<Map<String, Object>> jobs = CloudPrintService.jobs();
		// Throws on an empty list, so callers use it only after an upload.
		return jobs.get(jobs.size() - 1);
	}

	@Test
	public void webPageIsPreviewedAndPrintedOnCloudPrinter() throws Exception {
		onCloudPrinter();
		int before = CloudPrintService.jobs().size();
		click(R.id.print_web_page);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.web_input_edit)).setText("www.example.com/news");
		d.findViewById(R.id.web_input_ok_btn).performClick();
		waitForPreview(1);
		assertEquals("http://www.example.com/news", lastJob().get("file_name"));
		assertEquals(true, lastJob().get("preview"));

		click(R.id.print_feature_parameter_print_btn);
		assertTrue(Host.waitFor(20000, () -> SharePerUtils.getLastJobInfo() != null));
		LastJobInfo saved = SharePerUtils.getLastJobInfo();
		// Counting from before the preview, there is one job in all. The print adds no second
		// entry, and that same entry now reads preview false.
		assertEquals(before + 1, CloudPrintService.jobs().size());
		assertEquals(lastJob().get("jobid"), saved.jobid);
		assertEquals(false, lastJob().get("preview"));
		assertFalse(ABCPrinter.getInst().isPrinting());
	}

	/** A two-page PDF picked for the cloud printer through "select file", common files; its preview shown. */
	private String previewFileOnCloud() throws Exception {
		onCloudPrinter();
		// PDF is the two-page document from PrintFileTest, hence the wait for two preview pages.
		String pdf = download("report.pdf", PrintFileTest.PDF);
		click(R.id.print_file_select);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_file_common_tv).performClick();
		fileManager(started(FileManegerActivity.class), pdf);
		waitForPreview(2);
		return pdf;
	}

	private void printOnCloud() {
		click(R.id.print_feature_parameter_print_btn);
		// The app saves last-job info when the print finishes. Its id must match the service's
		// newest job, and the app's printing flag must be off.
		assertTrue(Host.waitFor(20000, () -> SharePerUtils.getLastJobInfo() != null));
		assertEquals(lastJob().get("jobid"), SharePerUtils.getLastJobInfo().jobid);
		assertFalse(ABCPrinter.getInst().isPrinting());
	}

	@Test
	public void fileIsUploadedToCloudPrinter() throws Exception {
		previewFileOnCloud();
		int before = CloudPrintService.jobs().size();
		printOnCloud();
		assertEquals(before + 1, CloudPrintService.jobs().size());
		assertEquals("report.pdf", lastJob().get("file_name"));
		assertEquals(false, lastJob().get("preview"));
		// After the print, the print button leaves the screen, so findViewById returns null.
		assertTrue(Host.waitFor(3000, () -> main.findViewById(R.id.print_feature_parameter_print_btn) == null));
	}

	@Test
	public void cloudPageRangeIsCheckedAgainstPageCount() throws Exception {
		previewFileOnCloud();
		click(R.id.print_feature_parameter_set_btn);
		click(R.id.cloud_setting_range_custom_radiobtn);
		EditText range = (EditText) view(R.id.cloud_setting_range_edit);
		// Empty, beyond the page count, reversed, and semicolon-separated ranges each get the same
		// prompt; the message names the input that was refused.
		for (String refused : new String[] { "", "1-3", "2-1", "1;2" }) { // the PDF has 2 pages
			range.setText(refused);
			click(R.id.cloud_paper_set_confirm);
			Dialog error = ShadowDialog.getLatestDialog();
			assertEquals(refused, main.getString(R.string.cloud_page_range_prompt),
					((TextView) error.findViewById(R.id.show_tv)).getText().toString());
			error.dismiss();
		}
		range.setText("2");
		click(R.id.cloud_paper_set_confirm);
		assertTrue(Host.waitFor(3000, () -> main.findViewById(R.id.cloud_paper_set_confirm) == null));
		waitForPreview(2);
		printOnCloud();
		// The range reaches the service as a pagerange field inside the job_info text.
		assertTrue(String.valueOf(lastJob().get("job_info")).contains("\"pagerange\":\"2\""));
	}

	@Test
	public void cloudJobIsCancelledFromWaitDialog() throws Exception {
		previewFileOnCloud();
		synchronized (CloudPrintService.class) { // the cloud server is slow to answer
			view(R.id.print_feature_parameter_print_btn).performClick();
			// The condition is never true, so this is a plain half-second pause that lets the wait
			// dialog appear.
			Host.waitFor(500, () -> false);
			Dialog wait = ShadowDialog.getLatestDialog();
			wait.findViewById(R.id.close).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_btn).performClick();
			// The cancel must clear the printing flag and close the wait dialog while the service
			// is still held.
			assertTrue(Host.waitFor(5000, () -> !ABCPrinter.getInst().isPrinting()));
			assertFalse(wait.isShowing());
			assertTrue(Host.waitFor(3000, () -> main.findViewById(R.id.print_feature_parameter_print_btn) == null));
		}
		// the server's late answer is dropped: no job saved as the last one, no success shown
		Host.waitFor(1500, () -> false);
		assertNull(SharePerUtils.getLastJobInfo());
		assertNotEquals(main.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cloudRequestErrorIsShown() throws Exception {
		// Deleting the previewed file before printing makes the upload fail.
		assertTrue(new java.io.File(previewFileOnCloud()).delete()); // gone before it is uploaded
		click(R.id.print_feature_parameter_print_btn);
		String failed = main.getString(R.string.operation_failed);
		// String.valueOf turns a missing toast into "null", so the wait keeps polling until the
		// failure toast appears.
		assertTrue(Host.waitFor(10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failed)));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("File not found"));
		assertFalse(ABCPrinter.getInst().isPrinting());
		assertNull(SharePerUtils.getLastJobInfo());
	}
}
