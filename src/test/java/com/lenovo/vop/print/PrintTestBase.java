package com.lenovo.vop.print;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.app.Dialog;
import android.app.ListActivity;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lenovo.vop.Constants;
import com.lenovo.vop.MainActivity;
import com.lenovo.vop.R;
import com.lenovo.vop.filemaneger.FileManegerActivity;
import com.lenovo.vop.print.image.ImageGalleryActivity;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.testing.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.printer.StandInPrinter;

/** The print tab of the started app against the stand-in printer; what the print tests share. */
public abstract class PrintTestBase {

	protected MainActivity main;
	protected int jobsBefore;
	private ActivityController<MainActivity> controller;

	@Before
	public void startOnLocalPrinter() throws Exception {
		Host.resetPrinterLayer();
		ABCPrinter.getInst().searchPrinter();
		assertTrue("stand-in printer found", Host.waitFor(20000, () -> ABCPrinter.getInst().getCurrentPrinter() != null));
		jobsBefore = StandInPrinter.shared().getJobs().size();
		startMain();
	}

	@After
	public void stopPrinting() {
		if (ABCPrinter.getInst().isPrinting()) {
			ABCPrinter.getInst().cancelPrint();
		}
		// LocalBroadcastManager outlives the test's Application: a screen left open would keep its receivers
		controller.pause().stop().destroy();
	}

	protected void startMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		Host.waitFor(1000, () -> false);
	}

	protected View view(int id) {
		View v = main.findViewById(id);
		assertNotNull(v);
		return v;
	}

	protected void click(int id) {
		view(id).performClick();
		Host.waitFor(200, () -> false);
	}

	/** The activity the print tab started for a result, checked to be of cls. */
	protected Intent started(Class<? extends Activity> cls) {
		ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("an activity was started", r);
		assertTrue(r.intent.getComponent().getClassName(), r.intent.getComponent().getClassName().equals(cls.getName()));
		return r.intent;
	}

	/** Hands a result back to the print tab, as the started activity's finish would. */
	protected void answer(Intent request, int resultCode, Intent data) {
		shadowOf(main).receiveResult(request, resultCode, data);
		Host.waitFor(200, () -> false);
	}

	/** The next activity the print tab started for a result (any kind). */
	protected Intent nextStarted() {
		ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("an activity was started", r);
		return r.intent;
	}

	/** Opens the gallery the print tab asked for and taps the given cells (0 is the camera). */
	protected Activity gallery(Intent pick, int... cells) {
		Activity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, pick).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		assertTrue(Host.waitFor(5000, () -> grid.getAdapter().getCount() == MediaStoreProvider.photos.size() + 1));
		shadowOf(grid).populateItems();
		for (int cell : cells) {
			grid.performItemClick(grid.getChildAt(cell), cell, cell);
		}
		return gallery;
	}

	/** Picks the first n of four photos in the gallery and waits for their preview. */
	protected void previewPhotos(int n) throws Exception {
		mediaStore(photo("test_image2.jpg", "a.jpg"), photo("test_image3.jpg", "b.jpg"), photo("test_image4.jpg", "c.jpg"),
				photo("test_image7.jpg", "d.jpg"));
		click(R.id.print_image);
		Intent pick = started(ImageGalleryActivity.class);
		int[] cells = new int[n];
		for (int i = 0; i < n; i++) {
			cells[i] = i + 1;
		}
		Activity gallery = gallery(pick, cells);
		gallery.findViewById(R.id.iv_right_nav).performClick();
		answer(pick, gallery);
		waitForPreview(n);
	}

	/** Hands what a finished activity returned back to the print tab. */
	protected void answer(Intent request, Activity finished) {
		assertTrue(finished.isFinishing());
		answer(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Picks the file of the given path in the file manager the print tab started. */
	protected void fileManager(Intent request, String path) {
		ListActivity fm = Robolectric.buildActivity(FileManegerActivity.class, request).setup().get();
		while (!fm.isFinishing()) {
			// the file, or else the folder on its way below the one shown, as the user taps through
			ListAdapter a = fm.getListAdapter();
			String here = ((TextView) fm.findViewById(R.id.mPath)).getText().toString().replace(" > ", "/") + "/";
			int pos = -1;
			for (int i = 0; i < a.getCount() && pos < 0; i++) {
				String item = String.valueOf(a.getItem(i));
				if (path.equals(item) || path.equals(here + item) || path.startsWith(here + item + "/")) {
					pos = i;
				}
			}
			assertTrue(path + " listed", pos >= 0);
			fm.getListView().performItemClick(null, pos, pos);
		}
		answer(request, fm);
	}

	/** A file in the phone's Download folder. */
	protected static String download(String name, byte[] data) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f.getAbsolutePath();
	}

	/** Picks an item of the select dialog shown last. */
	protected void choose(int item) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		((ViewGroup) d.findViewById(R.id.dialog_content)).getChildAt(item).performClick();
		Host.waitFor(200, () -> false);
	}

	/** Taps Print and waits for the stand-in printer's job and the success toast; the job's text. */
	protected String printJob() throws Exception {
		String job = sentJob();
		assertTrue(Host.waitFor(3000, () -> main.getString(R.string.operation_success).equals(ShadowToast.getTextOfLatestToast())));
		return job;
	}

	/** Taps Print and waits for the stand-in printer's job; the job's text. */
	protected String sentJob() throws Exception {
		click(R.id.print_feature_parameter_print_btn);
		assertTrue("job sent", Host.waitFor(20000, () -> jobCount() == 1 && !ABCPrinter.getInst().isPrinting()));
		return new String(Files.readAllBytes(newJobs().get(0).toPath()), StandardCharsets.ISO_8859_1);
	}

	protected int jobCount() {
		try {
			return newJobs().size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected PrintFeatureFragment preview() {
		PrintFragment tab = (PrintFragment) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof PrintFragment).findFirst().get();
		return (PrintFeatureFragment) tab.getChildFragmentManager().findFragmentByTag(PrintFeatureFragment.class.getName());
	}

	protected ViewPager pages() {
		return (ViewPager) view(R.id.print_viewpager);
	}

	/** Waits until the preview shows n pages and no preview job runs. */
	protected void waitForPreview(int n) {
		assertTrue("preview of " + n + " pages", Host.waitFor(20000, () -> {
			ViewPager p = (ViewPager) main.findViewById(R.id.print_viewpager);
			return p != null && p.getAdapter() != null && p.getAdapter().getCount() == n && !ABCPrinter.getInst().isPrinting();
		}));
		Host.waitFor(300, () -> false);
	}

	/** New jobs the stand-in printer received since the test began. */
	protected List<File> newJobs() throws Exception {
		List<File> all = StandInPrinter.shared().getJobs();
		return new ArrayList<File>(all.subList(jobsBefore, all.size()));
	}

	/** Copies an asset of the app's test images to a file on the phone's storage. */
	protected static String photo(String asset, String name) throws Exception {
		File dir = new File(Constants.IMAGE_PATH);
		dir.mkdirs();
		File f = new File(dir, name);
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset);
				OutputStream out = new FileOutputStream(f)) {
			in.transferTo(out);
		}
		return f.getAbsolutePath();
	}

	/** The phone's media store (a host content provider): the photos of the given paths. */
	public static class MediaStoreProvider extends ContentProvider {
		static final List<String> photos = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.getPath().contains("thumbnails")) {
				return c;
			}
			for (int i = 0; i < photos.size(); i++) {
				c.addRow(new Object[] { i + 1, photos.get(i), new File(photos.get(i)).length() });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected static void mediaStore(String... paths) {
		MediaStoreProvider.photos.clear();
		for (String p : paths) {
			MediaStoreProvider.photos.add(p);
		}
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}
}
