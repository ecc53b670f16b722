/*
 * Checks that MOfficePrintActivity passes the adapter held in its static mAdapter to the platform
 * print manager, and that coming back from the print dialog shows a toast and finishes the
 * activity. A dynamic proxy registered as the IPrintManager binder stands in for the print
 * service. Its print call records the adapter and attributes in the test's fields and answers with
 * a queued job and a dialog IntentSender. The test then starts the recorded adapter itself to
 * confirm that it leads to the PrintDocumentAdapter given to the activity.
 */
package cn.norvavio.moffice.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.IPrintDocumentAdapter;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.host.VopTestRunner;

/** MOfficePrintActivity hands the caller's document to Android's print service and tells that the job started. */
@RunWith(VopTestRunner.class)
public class SdkMOfficePrintActivityTest {

	/**
	 * Set by the proxy when the activity calls print, and null until then, so handed.start() below
	 * works only after the looper has run that call.
	 */
	private IPrintDocumentAdapter handed;
	private PrintAttributes attributes;
	/**
	 * Set in the adapter's onStart, showing that handed.start() reached the adapter the test put
	 * in mAdapter.
	 */
	private boolean started;

	@Test
	public void handsDocumentToPrintManager() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final PrintJobInfo job = new PrintJobInfo();
		job.setId(new PrintJobId());
		job.setState(PrintJobInfo.STATE_QUEUED);
		final PendingIntent dialog = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		// Android's print service: takes the document and answers with a queued job and its dialog.
		IPrintManager printService = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
				new Class<?>[] {IPrintManager.class}, (proxy, method, args) -> {
					// In print's arguments, index 1 is the adapter and index 2 the attributes.
					// Both are kept for the checks after the activity has run.
					if (method.getName().equals("print")) {
						handed = (IPrintDocumentAdapter) args[1];
						attributes = (PrintAttributes) args[2];
						Bundle result = new Bundle();
						result.putParcelable(PrintManager.EXTRA_PRINT_JOB, job);
						result.putParcelable(PrintManager.EXTRA_PRINT_DIALOG_INTENT, dialog.getIntentSender());
						return result;
					}
					// Queries for the job's info get the same queued job. Every other method of
					// the interface returns null.
					return method.getName().equals("getPrintJobInfo") ? job : null;
				});
		// Registers the proxy under the print service name, so a PrintManager obtained in the app
		// talks to it.
		ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager.class, printService);
		// Reports the printing feature as present on the device.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PRINTING, true);

		// Must be set before the activity is built, because the activity takes its document from
		// this static field.
		MOfficePrintActivity.mAdapter = new PrintDocumentAdapter() {
			@Override
			public void onStart() {
				started = true;
			}

			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
					LayoutResultCallback callback, Bundle extras) {
			}

			@Override
			public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel,
					WriteResultCallback callback) {
			}
		};
		ActivityController<MOfficePrintActivity> controller = Robolectric.buildActivity(MOfficePrintActivity.class).setup();
		// What Android's ActivityThread does on launch and Robolectric leaves out: the activity's context is its own outer context.
		ReflectionHelpers.callInstanceMethod(controller.get().getBaseContext(), "setOuterContext",
				ClassParameter.from(Context.class, controller.get()));
		// Advances the main looper by 600 ms so that work the activity posts after setup runs; by
		// the end of it the proxy has recorded handed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		// The adapter's onStart is reached through the main looper, so the looper is idled before
		// started is checked.
		handed.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(started);
		// The activity asked for A4 paper in the attributes it passed to print.
		assertEquals(PrintAttributes.MediaSize.ISO_A4, attributes.getMediaSize());

		// Back from the print dialog: the job is queued.
		controller.pause().resume();
		// Pausing and resuming plays the return from the print dialog. With the job queued, the
		// activity shows this toast and finishes itself.
		assertEquals("Printing has started", ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
	}
}
