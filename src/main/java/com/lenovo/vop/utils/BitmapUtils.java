/*
 * Helpers for scaling images and fixing their orientation. The sample-size methods turn a shrink
 * factor into a power of two up to 8, and a multiple of 8 above that, via prevPowerOf2 and
 * nextPowerOf2. The resize methods draw the source onto a new bitmap of the source's config
 * through a scaled Canvas. rotateImage adds a turn to the EXIF orientation tag through
 * getRotationExif and getExifOrientation.
 */
package com.lenovo.vop.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class BitmapUtils {

    // This computes a sample size which is the number of
    // pixels in either dimension to combine into one pixel.
    public static int computeSampleSizeLarger(int width, int height,
                                              int minWithAndHeight) {
        // Rounds down, so the sampled image stays at least the minimum in its larger ratio. For
        // 4000x3000 with 600, max(6, 5) = 6 gives 4, and a ratio of 20 gives 16. A minimum of 0
        // throws ArithmeticException.
        int initialSize = Math.max(width / minWithAndHeight, height
                / minWithAndHeight);
        if (initialSize <= 1) {
            return 1;
        }

        return initialSize <= 8
                ? prevPowerOf2(initialSize)
                : initialSize / 8 * 8;
    }

    public static int computeSampleSizeLarger(float scaleSize) {
        // Applies the same rounding down to a scale factor: 0.3 gives floor(3.33) = 3, which
        // becomes 2.
        int initialSize = (int) Math.floor(1.0f / scaleSize);
        if (initialSize <= 1) {
            return 1;
        }

        return initialSize <= 8
                ? prevPowerOf2(initialSize)
                : initialSize / 8 * 8;
    }

    public static int computeSampleSize(float scaleSize) {

        assertTrue(scaleSize > 0);

        // Rounds up instead, so the resulting scale never exceeds the requested one. 0.3 gives 4,
        // and 0.09 gives ceil(11.1) = 12, which becomes 16. A scale of 1 or more yields 1.
        int initialSize = Math.max(1, (int) Math.ceil(1 / scaleSize));

        return initialSize <= 8
                ? nextPowerOf2(initialSize)
                : (initialSize + 7) / 8 * 8;
    }

    public static Bitmap resizeBitmapByScale(Bitmap bitmap,
                                             float scale, boolean recycle) {
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        // When rounding keeps the size, the same bitmap comes back and is not recycled even if
        // asked, so a caller can't assume it got a new object.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap target = Bitmap.createBitmap(width, height, getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * getConfig() can return null; ARGB_4444 is used then so that createBitmap gets a valid
     * config.
     */
    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_4444;
        }
        return config;
    }

    public static Bitmap resizeAndCropCenter(Bitmap bitmap, int w, int h) {
        if (null == bitmap) {
            return null;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw == w && bh == h) {
            return bitmap;
        }

        // The larger ratio makes the scaled image cover both target sides, and the overflow is
        // cropped evenly. For 200x100 into 50x50, scale 0.5 gives 100x50, shifted by -25
        // horizontally.
        float scale = Math.max((float) w / bw, (float) h / bh);
        Bitmap target = Bitmap.createBitmap(w, h, getConfig(bitmap));
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);

        Canvas canvas = new Canvas(target);
        // Translating before scaling keeps the offset in target pixels.
        canvas.translate((w - width) / 2f, (h - height) / 2f);
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // The source is recycled here whenever a new bitmap was drawn, with no flag as in
        // resizeBitmapByScale.
        bitmap.recycle();
        return target;
    }

    private static int prevPowerOf2(int n) {
        if (n <= 0)
            throw new IllegalArgumentException();
        // Gives the largest power of two not above n: 6 gives 4.
        return Integer.highestOneBit(n);
    }

    private static void assertTrue(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    private static int nextPowerOf2(int n) {
        if (n <= 0 || n > (1 << 30))
            throw new IllegalArgumentException();
        // Smearing the top bit down fills every lower bit, and adding one then rounds up. 5
        // becomes 4, then 7, then 8; an exact power such as 4 stays 4. The 2^30 limit keeps the
        // result inside int.
        n -= 1;
        n |= n >> 16;
        n |= n >> 8;
        n |= n >> 4;
        n |= n >> 2;
        n |= n >> 1;
        return n + 1;
    }

    /**
     * Rotate the image.
     *
     * @param path the path of targe file
     */
    public static void rotateImage(String path, int degree) {
        try {
            // Only the prefix is stripped, so ExifInterface receives a plain file path.
            if (path.startsWith("file://")) {
                path = path.replaceFirst("file://", "");
            }
            ExifInterface exif = new ExifInterface(path);
            String exifString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing orientation tag reads as 0 (normal). A value other than 0, 1, 3, 6 or 8
            // makes the lookup throw, and only IOException is caught here.
            int mExifRotation = getRotationExif(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

            Log.d("VOP", "orientation == " + exifString + ", rotation = " + mExifRotation + ", degree = " + degree);

            // Java's % keeps the dividend's sign: an existing 90 with degree -180 gives -90, which
            // the next step turns into 270. The sum must land on a multiple of 90, or
            // getExifOrientation throws an AssertionError that isn't caught here.
            degree = (mExifRotation + degree) % 360;

            if (degree < 0) {
                degree += 360;
            }
            exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, getExifOrientation(degree));
            exif.saveAttributes();
        } catch (IOException e) {
            Log.w("VOP", "cannot set exif data: " + path);
        }
    }

    /**
     * setAttribute takes strings, so the orientation constant is written as its decimal text.
     */
    private static String getExifOrientation(int orientation) {
        switch (orientation) {
            case 0:
                return String.valueOf(ExifInterface.ORIENTATION_NORMAL);
            case 90:
                return String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
            case 180:
                return String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
            case 270:
                return String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
            default:
                throw new AssertionError("invalid: " + orientation);
        }
    }

    /**
     * 0 (tag absent) is treated like 1, meaning no rotation.
     */
    private static int getRotationExif(int exifOrientation) {
        switch (exifOrientation) {
            case 0:
            case 1:
                return 0;
            case 6:
                return 90;
            case 3:
                return 180;
            case 8:
                return 270;
            default:
                throw new AssertionError("invalid: " + exifOrientation);
        }
    }
}
