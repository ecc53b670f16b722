/*
 * A test screen that, on creation, copies four JPEG assets into the external cache directory on a
 * background thread and records their paths in a synchronized list. Handlers that take a View
 * convert the recorded images to one PDF, one TIFF, or one BMP per image through
 * ImageConvertUtils. Each conversion runs in an AsyncTask behind a progress dialog and reports its
 * result in a toast. A conversion started before copying finishes sees only the paths added so
 * far. The BMP conversion overwrites the list entries with the BMP paths, so later conversions
 * read those files.
 */
package com.welberel.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestImageConvertActivity extends Activity {
	private static final String LOG_TAG = "ImageUtils";
	private static final int BUFFER_SIZE = 8192;
	File cache;
	/**
	 * Synchronized because the copy thread adds entries while AsyncTask threads read them.
	 */
	List<String> cacheImages = Collections.synchronizedList(new ArrayList<String>());
	private static String[] images = new String[] {
			"test_image2.jpg",
			"test_image3.jpg",
			"test_image4.jpg",
			"test_image7.jpg", 
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = this.getExternalCacheDir();
		cache.mkdirs();
		new Thread(){
			@Override
			public void run() {
				for (int i = 0; i < images.length; i++) {
					InputStream input = null;
					FileOutputStream output = null;
					try {
						input = getAssets().open(images[i]);
						File file = new File(cache, images[i]);
						// An existing file is not recopied but its path is still recorded, so
						// relaunching reuses the earlier copies.
						if (!file.exists()) {
							file.createNewFile();
							output = new FileOutputStream(file);
							copyStream(input, output);
						}
						Log.d(LOG_TAG, "file ==" + file.getAbsolutePath());
						// Skipped when opening or copying throws, so a failed asset leaves no
						// entry.
						cacheImages.add(file.getAbsolutePath());
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Both streams are closed here whether copying succeeded or not; the
						// output stays null when the file already existed.
						try {
							if (input != null) {
								input.close();
							}
							if (output != null) {
								output.close();
							}
			            } catch (IOException e) {
			            	e.printStackTrace();
			            }
					}
				}
				Log.d(LOG_TAG, "cache ==" + cache.getAbsolutePath());
			}
		}.start();
	}
	
	public void jpegToPdf(View v){
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在生成PDF文件");
		dialog.show();
		new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(Void... params) {
				File file = new File(cache, "test.pdf");
				// Deleting and recreating starts the target empty. A failed creation is only
				// logged, and the conversion is still attempted.
				file.delete();
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// toArray takes a snapshot of the current paths; the toast shows the path that
				// saveJpegToPdf returns.
				String path = ImageConvertUtils
						.saveJpegToPdf(cacheImages.toArray(new String[cacheImages.size()]), file.getAbsolutePath());
				return path;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Toast.makeText(TestImageConvertActivity.this, result, Toast.LENGTH_LONG).show();
				Log.d(LOG_TAG, "save pdf file ==" + result);
				dialog.dismiss();
			}
		}.execute();
	}
	
	public void jpegToTiff(View view) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在生成 TIFF 文件");
		dialog.show();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				File file = new File(cache, "test.tiff");
				file.delete();
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A return code of 0 counts as success, but the outcome is only logged; the target
				// path is returned either way.
				boolean result = ImageConvertUtils.saveJpegToTiff(
						cacheImages.toArray(new String[cacheImages.size()]), file.getAbsolutePath()) == 0;

				Log.d(LOG_TAG, "Save tiff file result : " + result);
				return file.getAbsolutePath();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Toast.makeText(TestImageConvertActivity.this, result,
						Toast.LENGTH_LONG).show();
				Log.d(LOG_TAG, "Save tiff file path : " + result);
				dialog.dismiss();
			}

		}.execute();
	}
	
	public void jpegToBmp(View view){
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在生成 BMP 文件");
		dialog.show();
		new AsyncTask<Void,Void,Integer>(){
			@Override
			protected Integer doInBackground(Void... params) {
				int i = 0;
				// Iterating a synchronized list requires holding its lock by hand. The set call
				// below takes the same lock again, and since set replaces an element without
				// changing the list's structure, the loop does not fail.
				synchronized (cacheImages) {
				for (String image : cacheImages) {
					// The index follows list order: the first entry becomes test_0.bmp.
					File file = new File(cache, "test_" + i + ".bmp");
					file.delete();
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.d(LOG_TAG, "bmp file path ==" + file.getAbsolutePath());
					boolean result = ImageConvertUtils.saveJpegToBMP(image, file.getAbsolutePath()) == 0;
					Log.d(LOG_TAG, "Save jpegToBmp result = " + result);
					cacheImages.set(i, file.getAbsolutePath());
					i++;	
				}
				}
				return 0;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// The success message is shown whatever each conversion returned, since
				// doInBackground always returns 0.
				Toast.makeText(TestImageConvertActivity.this, "转换成功！", Toast.LENGTH_LONG).show();
				Log.d(LOG_TAG, "Save bmp file ==" + result);
				dialog.dismiss();
			}
		}.execute();
	}
	
	/**
	 * Reads up to 8192 bytes per pass until read returns -1, writing only the bytes actually read.
	 * It leaves both streams open for the caller to close and passes any IOException on.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
}
