package com.lenovo.vop.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.testing.Host;
import com.lenovo.vop.utils.Utils;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.printer.StandInPrinter;

/** Live printer status and toner in PrinterView, polled by PrinterService from the stand-in printer. */
@RunWith(stubs.host.VopTestRunner.class)
public class PrinterStatusTest {

	private StandInPrinter printer;
	/**
	 * Held so that tearDown can destroy a service that a test built; it stays null in the test
	 * that builds none.
	 */
	private ServiceController<PrinterService> service;

	@Before
	public void setUp() throws Exception {
		Host.resetPrinterLayer();
		printer = StandInPrinter.shared();
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		printer.setAnswering(true);
		printer.setStatus(StandInPrinter.STATUS_READY);
		printer.setTonerLevel(80);
	}

	@Test
	public void printerViewFollowsStatusAndToner() {
		printer.setTonerLevel(35);
		// The current printer is chosen before the service is created, so the first poll already
		// has a printer to read.
		ABCPrinter.getInst().setCurrentPrinter(PrinterSearchTest.standIn());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The copy layout is inflated straight into a plain Activity, which supplies the three
		// views without their fragment.
		activity.setContentView(R.layout.fragment_copy);
		service = Robolectric.buildService(PrinterService.class).create();
		TextView state = activity.findViewById(R.id.print_status_text);
		TextView device = activity.findViewById(R.id.printer_device_status);
		TextView toner = activity.findViewById(R.id.print_carbon_progress_tv);

		// Each wait gives the service's polling up to 10 s to reach the view before the assertion
		// fails.
		assertTrue(Host.waitFor(10000, () -> "Ready".equals(state.getText().toString())));
		assertEquals(activity.getString(R.string.printer_status_ready), device.getText().toString());
		assertTrue(Host.waitFor(10000, () -> "35%".equals(toner.getText().toString())));
		// Kept so the test can show later that the error state changes the colour and does not
		// merely use a different text.
		int readyColour = state.getCurrentTextColor();

		printer.setStatus(0xBD); // out of paper
		assertTrue(Host.waitFor(10000, () -> "No paper: load paper".equals(state.getText().toString())));
		assertEquals(activity.getString(R.string.printer_status_error), device.getText().toString());
		assertEquals(PrinterState.StateColor.RED.value(), state.getCurrentTextColor());
		assertNotEquals(readyColour, state.getCurrentTextColor());

		// The printer stops answering; this wait is 15 s, longer than the others, before the
		// device status must read offline.
		printer.setAnswering(false);
		assertTrue(Host.waitFor(15000, () -> activity.getString(R.string.printer_status_offline)
				.equals(device.getText().toString())));
		// Once the printer is offline, the status line shows the offline string rather than the
		// last error it read.
		assertEquals(activity.getString(R.string.printer_offline), state.getText().toString());
	}

	@Test
	public void serviceIsStartedOnlyWhenNotRunning() {
		Application app = RuntimeEnvironment.getApplication();
		Utils.startService(app);
		// The start request is waited for rather than read at once, then consumed by
		// getNextStartedService.
		assertTrue(Host.waitFor(5000, () -> shadowOf(app).peekNextStartedService() != null));
		assertEquals(PrinterService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The fake running-service entry names PrinterService, so the second call must find the
		// service already running.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PrinterService.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
		Utils.startService(app);
		// A wait whose condition never holds is a plain one-second pause that gives a wrong start
		// time to show up.
		Host.waitFor(1000, () -> false);
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void stateListNamesEveryStatusCode() throws Exception {
		service = Robolectric.buildService(PrinterService.class).create();
		// Waits until the service has filled the state list with more than one entry before
		// checking it.
		assertTrue(Host.waitFor(5000, () -> PrinterService.sPrinterStateList.size() > 1));
		// Each public field of PrinterState.Code is read as a static int, and its name becomes the
		// failure message, so a missing entry is reported by name.
		for (Field f : PrinterState.Code.class.getFields()) {
			int code = f.getInt(null);
			assertTrue(f.getName(), PrinterService.sPrinterStateList.containsKey(code));
		}
		// newer models report toner and drum states at code + 0x100
		for (int code : new int[] { 0x17F, 0x180, 0x1CC })
			assertTrue(Integer.toHexString(code), PrinterService.sPrinterStateList.containsKey(code));
	}
}
