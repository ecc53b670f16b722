package com.lenovo.vop.copy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import com.lenovo.vop.MainActivity;
import com.lenovo.vop.R;
import com.lenovo.vop.bean.MoreSettingCopy;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.PrinterService;
import com.lenovo.vop.printer.PrinterState;
import com.lenovo.vop.testing.Host;
import com.lenovo.vop.widget.switchbutton.SwitchButton;

import stubs.printer.StandInPrinter;

/** The copy tab of the started app, against the stand-in printer. */
@RunWith(stubs.host.VopTestRunner.class)
public class CopyJobsTest {

	private ServiceController<PrinterService> service;
	private MainActivity activity;
	private StandInPrinter printer;

	@Before
	public void startCopyTab() throws Exception {
		printer = StandInPrinter.shared();
		Host.resetPrinterLayer();
		PrintBean bean = new PrintBean();
		bean.setMakeModel("Lenovo M7208W");
		bean.setPrintNameNoIp("Lenovo M7208W");
		bean.setPrintName("Lenovo M7208W-1");
		bean.setPrintIp("127.0.0.1");
		// Set before the service and the activity are built, so both start with this printer
		// current.
		ABCPrinter.getInst().setCurrentPrinter(bean);
		service = Robolectric.buildService(PrinterService.class).create();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each test waits up to ten seconds for the printer layer to report READY.
		assertTrue(Host.waitFor(10000, () -> ABCPrinter.getInst().getPrintState().state == PrinterState.State.READY));
		activity.findViewById(R.id.tab_copy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopService() {
		// Pressing start lets a copy that waits on the printer's button, as in the ID card flow,
		// run on toward ready.
		printer.pressStart();
		Host.waitFor(30000, () -> printer.getStatus() == StandInPrinter.STATUS_READY);
		service.destroy();
	}

	private List<String> copiesSent() {
		return printer.getLog().stream().filter(l -> l.startsWith("NetCopyCmd")).collect(java.util.stream.Collectors.toList());
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns "" when there is no dialog, it is not showing, or it lacks show_tv, so callers
		// compare without null checks.
		View tv = d != null && d.isShowing() ? d.findViewById(R.id.show_tv) : null;
		return tv == null ? "" : ((TextView) tv).getText().toString();
	}

	/** Picks an item of a VOPSpinner's drop-down list, as the user taps it. */
	private void pick(int spinnerId, String item) {
		// Opens the spinner's drop-down through its paper_show view, then searches the latest
		// popup's radio group for a button whose text equals item.
		activity.findViewById(spinnerId).findViewById(R.id.paper_show).performClick();
		PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
		RadioGroup group = (RadioGroup) pop.getContentView().findViewById(R.id.rg);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton b = (RadioButton) group.getChildAt(i);
			if (b.getText().toString().equals(item)) {
				b.performClick();
				return;
			}
		}
		// Reached when no button has that text, so a size the screen does not offer fails here.
		throw new AssertionError(item + " not offered");
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void copyWithCountSendsTheChosenSettingsAndKeepsTheCountIn1To99() {
		int before = copiesSent().size();
		EditText count = (EditText) activity.findViewById(R.id.copy_count_text);
		// 99 is the top: plus leaves it at 99 and shows copies_limited. The same happens with
		// minus at 1.
		count.setText("99");
		activity.findViewById(R.id.copy_count_plus).performClick();
		assertEquals("99", count.getText().toString());
		assertEquals(activity.getString(R.string.copies_limited), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		count.setText("1");
		activity.findViewById(R.id.copy_count_minus).performClick();
		assertEquals("1", count.getText().toString());
		assertEquals(activity.getString(R.string.copies_limited), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		// Plus from 1 gives 2. Nothing is sent until the copy button is pressed, as the unchanged
		// count shows.
		activity.findViewById(R.id.copy_count_plus).performClick();
		assertEquals(before, copiesSent().size());
		activity.findViewById(R.id.copy_btn_copy).performClick();
		assertTrue(Host.waitFor(5000, () -> copiesSent().size() == before + 1));
		// ip, copies, source A4, output A4, plain, photo, 300 dpi, 1-up, 100%, density 3
		assertEquals("NetCopyCmd 127.0.0.1 2 0 1 0 0 0 0 100 3", copiesSent().get(before));
		// The button turns off once the copy is sent. It comes back only when the copy ends and
		// its dialog has closed, hence the 30-second wait.
		assertFalse(activity.findViewById(R.id.copy_btn_copy).isEnabled());
		assertTrue(Host.waitFor(30000, () -> activity.findViewById(R.id.copy_btn_copy).isEnabled()
				&& !ShadowDialog.getLatestDialog().isShowing()));
		// The count chosen on screen stays in MoreSettingCopy after the copy.
		assertEquals(2, MoreSettingCopy.getInst().copies);
	}

	@Test
	public void copyIsOffWhileThePrinterIsBusy() {
		// Copy-printing makes the app turn the button off. The finally block restores ready even
		// if the wait fails, so the last wait and later tests see a ready printer.
		printer.setStatus(StandInPrinter.STATUS_COPY_PRINTING);
		try {
			assertTrue(Host.waitFor(5000, () -> !activity.findViewById(R.id.copy_btn_copy).isEnabled()));
		} finally {
			printer.setStatus(StandInPrinter.STATUS_READY);
		}
		assertTrue(Host.waitFor(5000, () -> activity.findViewById(R.id.copy_btn_copy).isEnabled()));
	}

	@Test
	public void idCardCopyPromptsToTurnTheCardAndGoesOnAfterStart() {
		int before = copiesSent().size();
		// Checking the ID-card box relabels the copy button, and the confirm dialog then starts
		// the front-side copy.
		activity.findViewById(R.id.copy_vcard_checkbox).performClick();
		assertEquals(activity.getString(R.string.copy_setting_vcard), text(R.id.copy_btn_copy));
		activity.findViewById(R.id.copy_btn_copy).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		assertEquals(activity.getString(R.string.copy_id_front), dialogText());
		assertTrue(Host.waitFor(5000, () -> copiesSent().size() == before + 1));
		// The pattern fixes one copy, the sizes 0 and 1, and the fields 1, 4 and 100. The two
		// media fields and density may take any number.
		assertTrue(copiesSent().get(before).matches("NetCopyCmd 127.0.0.1 1 0 1 \\d+ \\d+ 1 4 100 \\d+"));
		String turn = activity.getString(R.string.copy_task_alert);
		// After the front, the app shows an animated dialog whose gif_message must read
		// copy_task_alert.
		assertTrue(Host.waitFor(15000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d.isShowing() && d.findViewById(R.id.gif_message) != null
					&& turn.equals(((TextView) d.findViewById(R.id.gif_message)).getText().toString());
		}));
		// Start on the printer continues with the back side. The dialog text moves to
		// copy_id_back, then closes, and the button reads copy again.
		printer.pressStart();
		assertTrue(Host.waitFor(10000, () -> activity.getString(R.string.copy_id_back).equals(dialogText())));
		assertTrue(Host.waitFor(15000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(activity.getString(R.string.copy), text(R.id.copy_btn_copy));
		assertTrue(Host.waitFor(10000, () -> printer.getStatus() == StandInPrinter.STATUS_READY));
	}

	@Test
	public void copySettingsFollowSizesAndDefaultRestores() {
		activity.findViewById(R.id.copy_btn_advance_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView scale = (TextView) activity.findViewById(R.id.copy_setting_scale_text);
		SwitchButton nIn1 = (SwitchButton) activity.findViewById(R.id.copy_setting_nIN1_checkbox);
		// Scale follows the two sizes: A4 to A4 is 100, an A5 source gives 141, then A6 output
		// gives 70 and B5 output gives 122.
		assertEquals("100", scale.getText().toString());
		pick(R.id.copy_setting_original_page, activity.getString(R.string.paper_original_size_a5));
		assertEquals("141", scale.getText().toString());
		pick(R.id.copy_setting_output_page, activity.getString(R.string.paper_output_size_a6));
		assertEquals("70", scale.getText().toString());
		// N-in-1 is off for A6 output and on again for B5, but its four-up choice stays off for
		// B5.
		assertFalse(nIn1.isEnabled());
		pick(R.id.copy_setting_output_page, activity.getString(R.string.paper_output_size_b5));
		assertEquals("122", scale.getText().toString());
		assertTrue(nIn1.isEnabled());
		assertFalse(activity.findViewById(R.id.copy_setting_nIN1_four).isEnabled());
		// One press of plus moves density from 3 to 4.
		activity.findViewById(R.id.copy_concent_plus).performClick();
		pick(R.id.copy_setting_pixels, activity.getString(R.string.paper_resolution_600));
		pick(R.id.copy_setting_media_type, activity.getString(R.string.paper_type_thick_zh));
		activity.findViewById(R.id.copy_setting_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MoreSettingCopy s = MoreSettingCopy.getInst();
		// The saved values show the index each choice maps to: A5 source is 1, B5 output is 4, 600
		// dpi is 1 and the thick paper is 2.
		assertEquals(122, s.scale);
		assertEquals(4, s.density);
		assertEquals(1, s.resolution);
		assertEquals(2, s.mediaType);
		assertEquals(1, s.srcPaperSize);
		assertEquals(4, s.dstPaperSize);

		activity.findViewById(R.id.copy_btn_advance_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reopening shows the saved 122. Default then restores scale 100, density 3, index 0 for
		// resolution, media and source, and output index 1.
		assertEquals("122", text(R.id.copy_setting_scale_text));
		activity.findViewById(R.id.copy_setting_default).performClick();
		activity.findViewById(R.id.copy_setting_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		s = MoreSettingCopy.getInst();
		assertEquals(100, s.scale);
		assertEquals(3, s.density);
		assertEquals(0, s.resolution);
		assertEquals(0, s.mediaType);
		assertEquals(0, s.srcPaperSize);
		assertEquals(1, s.dstPaperSize);
	}
}
