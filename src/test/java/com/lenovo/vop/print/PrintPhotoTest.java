/*
 * Prints photos that reach the print screen through ImageGalleryActivity, the camera, or an ID
 * card flow using the system crop action. Each test stocks the media store with copies of test
 * images and answers the activities the app starts with result intents, using the PrintTestBase
 * helpers. It then waits for the preview and checks the pages named in the print job.
 */
package com.lenovo.vop.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.lenovo.vop.Constants;
import com.lenovo.vop.R;
import com.lenovo.vop.mcamera.CameraActivity;
import com.lenovo.vop.print.image.ImageGalleryActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.host.VopTestRunner;

@RunWith(VopTestRunner.class)
public class PrintPhotoTest extends PrintTestBase {

	@Test
	public void photosPickedInGalleryArePreviewedAndPrinted() throws Exception {
		// Three photos are offered, but the gallery picks items 1 and 3, so the job has page 2 and
		// no page 3.
		mediaStore(photo("test_image2.jpg", "a.jpg"), photo("test_image3.jpg", "b.jpg"), photo("test_image4.jpg", "c.jpg"));
		click(R.id.print_image);
		Intent pick = started(ImageGalleryActivity.class);
		assertEquals(ImageGalleryActivity.ACTION_MULTIPLE_PICK, pick.getAction());
		Activity gallery = gallery(pick, 1, 3);
		gallery.findViewById(R.id.iv_right_nav).performClick();
		answer(pick, gallery);

		waitForPreview(2);
		String job = printJob();
		assertTrue(job, job.contains("PAGE 2") && !job.contains("PAGE 3"));
	}

	@Test
	public void photoTakenWithCameraIsPrinted() throws Exception {
		mediaStore(photo("test_image2.jpg", "a.jpg"));
		click(R.id.print_image);
		Intent pick = started(ImageGalleryActivity.class);
		Activity gallery = gallery(pick, 0);
		Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		// the camera saves its shot in the folder it was given and returns the file's path
		String shot = photo("test_image7.jpg", "../shot.jpg");
		Files.move(Paths.get(shot), Paths.get(camera.getStringExtra("path") + "IMG_1.jpg"));
		// The result intent copies the camera intent and sets path to the moved file, the same
		// string used as the move target.
		shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK,
				new Intent(camera).putExtra("path", camera.getStringExtra("path") + "IMG_1.jpg"));
		answer(pick, gallery);

		waitForPreview(1);
		assertTrue(printJob().contains("PAGE 1"));
	}

	@Test
	public void idCardSidesAreMergedOnOnePage() throws Exception {
		// The default zone is changed for this test only and restored in finally.
		TimeZone tz = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			mediaStore(photo("test_image2.jpg", "front.jpg"), photo("test_image3.jpg", "back.jpg"));
			startMain();
			click(R.id.print_certification);
			choose(0); // ID card, both sides
			// Each side takes a one-item gallery pick and then a crop. The cropped image is copied
			// to the crop intent's EXTRA_OUTPUT path before RESULT_OK is answered.
			for (int side = 1; side <= 2; side++) {
				Intent pick = started(ImageGalleryActivity.class);
				assertEquals(ImageGalleryActivity.ACTION_PICK, pick.getAction());
				answer(pick, gallery(pick, side));
				// the system crop app writes the cropped side where it is told
				Intent crop = nextStarted();
				assertEquals("com.android.camera.action.CROP", crop.getAction());
				Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				Files.copy(Paths.get(photo(side == 1 ? "test_image4.jpg" : "test_image7.jpg", "crop.jpg")), Paths.get(out.getPath()));
				answer(crop, Activity.RESULT_OK, null);
			}
			waitForPreview(1);
			// Merging leaves exactly one PNG in the photo cache. Its height, read through
			// inJustDecodeBounds without decoding pixels, must be 1362.
			File[] merged = new File(Constants.CACHE_PHOTO).listFiles((d, n) -> n.endsWith(".png"));
			assertEquals(1, merged.length);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(merged[0].getPath(), o);
			assertEquals(1362, o.outHeight);
			assertTrue(printJob().contains("PAGE 1"));
		} finally {
			TimeZone.setDefault(tz);
		}
	}
}
