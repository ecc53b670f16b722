/*
 * Drives the print tab's settings through Robolectric and checks that each choice reaches the
 * preview, the shared MoreSettingPrint and the key=value text of the job the printer receives.
 * Each test starts from previewPhotos in PrintTestBase and opens the settings with the parameter
 * button. It then changes values by clicking views, or through pick for the spinner popups.
 * Finally it confirms with confirmSettings, or prints with printJob or sentJob. Because the
 * preview is rebuilt in the background, results are polled through Host.waitFor.
 */
package com.lenovo.vop.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.bean.MoreSettingPrint;
import com.lenovo.vop.bean.UserDefinePager;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.testing.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.VopTestRunner;

/**
 * Setup and teardown come from PrintTestBase, which finds the printer and starts MainActivity
 * before each test, and cancels any print and destroys the activity after it.
 */
@RunWith(VopTestRunner.class)
public class PrintSettingsTest extends PrintTestBase {

	@Test
	public void changedSettingsRebuildThePreviewAndReachThePrinter() throws Exception {
		previewPhotos(4);
		click(R.id.print_feature_parameter_set_btn);
		click(R.id.paper_multipage_cb);
		// Four pages per sheet, which the settings report as nUP == 4 and the job as NUP=4.
		click(R.id.paper_set_top_four);
		click(R.id.print_set_parameter_concent_cb); // toner save
		click(R.id.print_concent_plus); // darker, from 0 up to +3
		click(R.id.print_concent_plus);
		click(R.id.print_concent_plus);
		click(R.id.paper_set_confirm);
		// After confirming, the file info label must change to the nin1_title_4 text; the wait
		// allows up to 20 seconds because the preview is rebuilt in the background.
		assertTrue(Host.waitFor(20000, () -> main.findViewById(R.id.print_feature_file_info_rl_tv) != null
				&& main.getString(R.string.nin1_title_4)
						.equals(((TextView) main.findViewById(R.id.print_feature_file_info_rl_tv)).getText().toString())));
		waitForPreview(4);
		MoreSettingPrint s = MoreSettingPrint.getInst();
		// MoreSettingPrint.getInst() holds what the confirm wrote, and all four choices must be
		// set together.
		assertTrue(s.isNUp && s.nUP == 4 && s.tonerSave && s.densityAdjustment == 3);
		String job = printJob();
		// DENSITY and TONERSAVE are expected side by side, with one space between them.
		assertTrue(job, job.contains("NUP=4") && job.contains("DENSITY=3 TONERSAVE=1"));
	}

	@Test
	public void copiesStayWithinOneToNinetyNine() throws Exception {
		// Each step checks how the copies field corrects input: the length limit cuts 150 to 15, 0
		// becomes 1, and the plus and minus buttons stop at 99 and 1.
		previewPhotos(1);
		EditText copies = (EditText) view(R.id.print_feature_parameter_copies_tv);
		copies.setText("150"); // the field takes two digits at most
		assertEquals("15", copies.getText().toString());
		copies.setText("99");
		// Pressing plus at 99 keeps the value and opens a dialog instead of going to 100.
		click(R.id.print_feature_parameter_copies_add_iv);
		assertEquals("99", copies.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		copies.setText("2");
		// From 2, two presses of minus would reach 0, but the value stays at 1.
		click(R.id.print_feature_parameter_copies_cut_iv);
		click(R.id.print_feature_parameter_copies_cut_iv);
		assertEquals("1", copies.getText().toString());
		// Typing 0 is corrected to 1 at once, without any button press.
		copies.setText("0");
		assertEquals("1", copies.getText().toString());
		copies.setText(""); // left empty: Print shows the limits, puts 1 back and prints one copy
		view(R.id.print_feature_parameter_print_btn).performClick();
		assertEquals(main.getString(R.string.copies_limited),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.show_tv)).getText().toString());
		assertEquals("1", copies.getText().toString());
		// jobCount counts only jobs since the test began, so exactly one means the empty field
		// printed once.
		assertTrue(Host.waitFor(20000, () -> jobCount() == 1 && !ABCPrinter.getInst().isPrinting()));
		assertTrue(new String(Files.readAllBytes(newJobs().get(0).toPath())).contains("COPIES=1"));
	}

	@Test
	public void pageIsZoomed() throws Exception {
		previewPhotos(2);
		// With two pages, the right arrow moves the pager to item 1, the second page.
		click(R.id.print_feature_file_right_iv);
		assertEquals(1, ((ViewPager) view(R.id.print_viewpager)).getCurrentItem());
		click(R.id.print_scale_ib);
		Intent zoom = shadowOf(main).getNextStartedActivity();
		assertNotNull(zoom);
		// The page travels as a Serializable File under printimage in the printimage_bundle extra;
		// the name preview_2.png ties item 1 to the second preview image.
		File page = (File) zoom.getBundleExtra("printimage_bundle").getSerializable("printimage");
		assertEquals("preview_2.png", page.getName());
		// Started with that intent, PrintScaleActivity must not finish at once and must show only
		// the one page.
		Activity scale = Robolectric.buildActivity(PrintScaleActivity.class, zoom).setup().get();
		assertFalse(scale.isFinishing());
		assertEquals(1, ((ViewPager) scale.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	/** Picks the item of the given text in the drop-down list of a settings spinner. */
	private void pick(int spinner, int item) {
		view(spinner).findViewById(R.id.paper_show).performClick();
		// Tapping paper_show opens a popup; the latest popup window's RadioGroup holds one
		// RadioButton per choice.
		RadioGroup items = (RadioGroup) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rg);
		for (int i = 0; i < items.getChildCount(); i++) {
			// Items are matched by their shown text against the string resource, not by position.
			if (((RadioButton) items.getChildAt(i)).getText().toString().equals(main.getString(item))) {
				items.getChildAt(i).performClick();
				// A wait whose condition is always false just gives the UI 100 ms to settle after
				// the choice.
				Host.waitFor(100, () -> false);
				return;
			}
		}
		// Reached only when no item had that text.
		fail(main.getString(item) + " listed");
	}

	/** Confirms the settings and waits for the rebuilt preview of n pages. */
	private void confirmSettings(int n) {
		click(R.id.paper_set_confirm);
		// The confirm button leaving the view tree shows the settings screen has closed, before
		// the page count is awaited.
		assertTrue(Host.waitFor(3000, () -> main.findViewById(R.id.paper_set_confirm) == null));
		waitForPreview(n);
	}

	@Test
	public void paperSizeTypeDuplexAndScaleReachTheJob() throws Exception {
		previewPhotos(2);
		click(R.id.print_feature_parameter_set_btn);
		pick(R.id.print_set_paper_size, R.string.paper_a5);
		pick(R.id.print_set_paper_type, R.string.paper_type_thick_zh);
		click(R.id.paper_two_mulit_cb);
		click(R.id.print_set_parameter_zoom_cb); // fit off, so the scale can be set
		((EditText) view(R.id.print_scale_text)).setText("150");
		confirmSettings(2);
		String job = sentJob(); // a duplex job then waits for the sheets to be turned over
		// PAPER=2 is matched with its trailing space, so a longer code such as 20 would not pass.
		assertTrue(job, job.contains("PAPER=2 ") && job.contains("DUPLEX=1") && job.contains("MEDIA=2") && job.contains("SCALE=150"));
	}

	@Test
	public void userDefinedPaperSizeIsCheckedAndPrinted() throws Exception {
		previewPhotos(1);
		click(R.id.print_feature_parameter_set_btn);
		// Choosing paper_defined opens a dialog for a name, a width and a height in millimetres.
		pick(R.id.print_set_paper_size, R.string.paper_defined);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.usedefined_size_name_et)).setText("Card");
		((EditText) d.findViewById(R.id.usefined_widht_et)).setText("50"); // below 76.2 mm
		((EditText) d.findViewById(R.id.usefined_height_et)).setText("150");
		// A width of 50 is rejected: the dialog stays open and the usedefined_et_warning toast
		// appears.
		d.findViewById(R.id.usedefined_confrim).performClick();
		assertEquals(main.getString(R.string.usedefined_et_warning), ShadowToast.getTextOfLatestToast());
		// Resetting the toast record makes the next check see a new toast rather than the one from
		// the 50 mm try.
		ShadowToast.reset();
		((EditText) d.findViewById(R.id.usefined_widht_et)).setText("."); // no number yet
		d.findViewById(R.id.usedefined_confrim).performClick();
		assertEquals(main.getString(R.string.usedefined_et_warning), ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.usefined_widht_et)).setText("100");
		d.findViewById(R.id.usedefined_confrim).performClick();
		// At 100 by 150 the dialog closes and the spinner shows the given name.
		assertFalse(d.isShowing());
		assertEquals("Card", ((TextView) view(R.id.print_set_paper_size).findViewById(R.id.paper_show)).getText().toString());
		confirmSettings(1);
		// The custom size in dots is millimetres converted to inches times 600, truncated by the
		// int cast; the test uses the same helper so its numbers match the job's.
		int w = (int) (UserDefinePager.getInchByMillmeter(100f) * 600f);
		int h = (int) (UserDefinePager.getInchByMillmeter(150f) * 600f);
		String job = printJob();
		// PAPER=17 is matched with its trailing space, and CUSTOM gives width x height in those
		// dots.
		assertTrue(job, job.contains("PAPER=17 ") && job.contains("CUSTOM=" + w + "x" + h));
	}
}
