/*
 * Drives the cloud job history screen end to end against CloudPrintService. Before each test, a
 * cloud printer pointing at the service is saved as the selected printer. send() uploads a file
 * through CloudPrintRequest and looks up the job id the service recorded. The test then sets job
 * states on the service and opens the history from UserCenterActivity. Rows are built straight
 * from the list adapter, and status() reads a job's state back from the service.
 */
package com.lenovo.vop.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.netbase.RequestManager;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.testing.Host;
import com.lenovo.vop.user.UserCenterActivity;
import com.lenovo.vop.utils.SharePerUtils;

import stubs.host.VopTestRunner;
import stubs.server.CloudPrintService;

/** Cloud job history from the user center: the jobs sent to the cloud stand-in, a failure's reason, cancel. */
@RunWith(VopTestRunner.class)
public class CloudJobHistoryTest {

	@Before
	public void cloudPrinterSelected() {
		Host.resetPrinterLayer();
		PrintBean p = new PrintBean();
		p.setIsCloud(true);
		// A cloud printer carries its service printer id in the print-ip field rather than a
		// network address.
		p.setPrintIp(CloudPrintService.PRINTER_ID);
		p.setPrintName("ABC M7400 Cloud");
		p.setCloudBaseUrl(CloudPrintService.BASE_URL);
		SharePerUtils.saveSelectedPrinter(p);
	}

	/** Sends a file job the way the print screen does and returns the job id the server gave. */
	private static String send(String name) throws IOException {
		File f = new File(VOPApplication.getInst().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write("%PDF-1.4 placeholder".getBytes());
		}
		// The one-slot array lets the anonymous listener store the reply, since captured locals
		// must be effectively final; null means no answer yet.
		String[] reply = new String[1];
		RequestManager.getInstance().sendRequest(new CloudPrintRequest(VOPApplication.getInst(), CloudPrintService.BASE_URL,
				CloudPrintService.PRINTER_ID, false, false, null, null, 0, 0, 1, 1, true, "", 0,
				Collections.singletonList(f.getPath()), new CloudPrintRequest.OnCloudPrintRequestListener() {
					public void onSuccess(String json) {
						reply[0] = json;
					}

					// An error becomes a non-null marker so the wait ends at once. The lookup then
					// finds no job and fails with "error" as its message.
					public void onRequestError(BaseRequest r) {
						reply[0] = "error";
					}
				}));
		assertTrue(Host.waitFor(5000, () -> reply[0] != null));
		// Jobs are matched by file_name, so each call needs a unique name; with a repeated name,
		// the first recorded job wins.
		for (Map<String, Object> j : CloudPrintService.jobs()) {
			if (name.equals(j.get("file_name"))) {
				return (String) j.get("jobid");
			}
		}
		throw new AssertionError(reply[0]);
	}

	/**
	 * Asks the adapter for row i with no view to recycle, so this works whether or not the
	 * ListView has laid that row out.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void historyListsJobsShowsFailureAndCancelsOnlyANewJob() throws IOException {
		// Jobs are sent in this order, so the newest-first list puts fresh at row 0, printing at
		// row 1 and failed at row 2.
		String failed = send("t10-failed.pdf");
		String printing = send("t10-printing.pdf");
		String fresh = send("t10-new.pdf");
		CloudPrintService.setJobStatus(failed, "Failed", "Convert error");
		CloudPrintService.setJobStatus(printing, "Printing", "None");

		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		center.findViewById(R.id.user_center_cloud_print_record_layout).performClick();
		Intent next = shadowOf(center).getNextStartedActivity();
		JobHistoryActivity history = Robolectric.buildActivity(JobHistoryActivity.class, next).setup().get();
		ListView list = (ListView) history.findViewById(R.id.job_history_lv);
		// The wait needs only the three jobs to be present; more entries in the list do not fail
		// it.
		assertTrue(Host.waitFor(8000, () -> list.getAdapter().getCount() >= 3));
		// newest first
		assertEquals("t10-new.pdf", ((TextView) row(list, 0).findViewById(R.id.job_history_item_file_tv)).getText().toString());
		assertEquals("t10-printing.pdf", ((TextView) row(list, 1).findViewById(R.id.job_history_item_file_tv)).getText().toString());
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.job_history_item_cancel_imgv).getVisibility());

		list.performItemClick(row(list, 2), 2, 0);
		// The dialog shows a fixed app text, not the server's reason "Convert error".
		assertEquals("任务生成失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString());

		// A printing job is refused with a dialog; the last assertion confirms its status on the
		// service is unchanged.
		row(list, 1).findViewById(R.id.job_history_item_cancel_imgv).performClick();
		assertEquals(history.getString(R.string.cloud_printing_can_not_cancel),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString());

		row(list, 0).findViewById(R.id.job_history_item_cancel_imgv).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.alert_positive_btn).performClick();
		// Both must hold: the service recorded Aborted, and the rebuilt row 0 hides its cancel
		// icon.
		assertTrue(Host.waitFor(8000, () -> status(fresh).equals("Aborted")
				&& row(list, 0).findViewById(R.id.job_history_item_cancel_imgv).getVisibility() == View.INVISIBLE));
		assertEquals("Printing", status(printing));
	}

	private static String status(String jobId) {
		for (Map<String, Object> j : CloudPrintService.jobs()) {
			if (jobId.equals(j.get("jobid"))) {
				return (String) j.get("status");
			}
		}
		// An unknown id gives an empty string rather than null, so the equals call in the wait
		// cannot throw.
		return "";
	}
}
