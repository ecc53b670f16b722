package com.welberel.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.host.VopTestRunner;

/** rotateJpeg turns a JPEG file in place, as callers pass it (a file:// path). */
@RunWith(VopTestRunner.class)
public class SdkImageConvertUtilsTest {

	@Test
	public void rotateJpegTurnsFileInPlace() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File photo = new File(app.getCacheDir(), "photo.jpg");
		try (InputStream in = app.getAssets().open("test_image2.jpg")) {
			Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The asset starts 64 pixels wide and 48 high.
		assertEquals(64, ImageIO.read(photo).getWidth());

		// A 0 return means success; a 90 degree turn swaps the sides, so 64×48 becomes 48×64.
		assertEquals(0, ImageConvertUtils.rotateJpeg("file://" + photo.getPath(), 90));
		BufferedImage turned = ImageIO.read(photo);
		assertEquals(48, turned.getWidth());
		assertEquals(64, turned.getHeight());
	}
}
