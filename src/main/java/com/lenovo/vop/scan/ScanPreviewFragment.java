/*
 * Shows scanned pages in a swipeable pager and lets the user rotate the current page, share or
 * print it, open a scale-print screen, and keep rotations as new files. onCreate reads the page
 * list, start index, save status and optional PDF path from the arguments, and initView builds the
 * pager and labels. A rotation changes ScanImage.rotate and binds the image conversion service on
 * first use. RotateScanImageTask then writes a rotated JPEG, plus a one-page PDF in PDF mode, and
 * updates sharePath, shareImage and cachePreviewPath. On leaving, any page whose rotation is not a
 * multiple of 360 opens a dialog that either saves through SaveRotatedImage or resets the
 * rotations and deletes the cached PDF.
 */
package com.lenovo.vop.scan;

import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welberel.sdk.utils.FileUtils;
import com.welberel.sdk.utils.ImageConvert;
import com.lenovo.vop.Constants;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.bean.ScanImage;
import com.lenovo.vop.print.PrintScaleActivity;
import com.lenovo.vop.ui.AlertVopDialog;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.ShareUtil;
import com.lenovo.vop.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class ScanPreviewFragment extends VOPFragment implements View.OnClickListener{

	public static final String TAG="ScanPreviewFragment";
	
	public static final int ROTATE = 1;

	/**
	 * The page in focus. It starts as the page at the argument index, and onPageSelected changes
	 * it only when no PDF path is set.
	 */
	private ScanImage scanImage;
	ImageConvert mImageConvert;
	ServiceConnection mConnection;

	private ViewPager mPager;
	private ImagePagerAdapter mAdapter;
	private List<ScanImage> mList;

	private TextView title;
	private TextView mScanSizeTextView;
	/**
	 * The file handed to sharing. It starts as the PDF path or the page image, takes the output of
	 * a successful rotation, and becomes null after a failed one, which makes SaveRotatedImage
	 * skip saving.
	 */
	private String sharePath;
	/**
	 * The page whose rotation produced sharePath. SaveRotatedImage saves only this page.
	 */
	private ScanImage shareImage;
	/**
	 * Temporary ScanShared.pdf written by a rotation in PDF mode and deleted by cleanCacheFile.
	 */
	private String cachePdfPath;
	/**
	 * Path given to the scale-print screen: first the original image, then the latest rotated
	 * preview.
	 */
	private String cachePreviewPath;
	private String pdfsavepath;
	private boolean saveFileFailed = false;
	private TextView saveStatus;
	private WaitAndErrorDialogHelper mDialogHelper;
	private RelativeLayout relativeLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			int mIndex = arg.getInt("scanimage");
			mList = arg.getParcelableArrayList("scanimage_list");
			saveFileFailed = arg.getBoolean("savestatus");
			pdfsavepath = arg.getString("pdfsavepath");
			// The list must be present and the index in range, since get is called without checks.
			scanImage = mList.get(mIndex);
			cachePreviewPath = scanImage.imagePath;
		}
		// Without arguments, setup stops here and sharePath and mDialogHelper stay null.
		if (scanImage == null) {
			Log.i(TAG, "ScanImage can not be null!");
			return;
		}
		
		sharePath = TextUtils.isEmpty(pdfsavepath) ? scanImage.imagePath : pdfsavepath;
		mDialogHelper = new WaitAndErrorDialogHelper(getActivity());
	}
	
	@Override
	protected void initView(View parentView) {
		parentView.findViewById(R.id.scan_preview_fullscreen_btn).setOnClickListener(this);
		parentView.findViewById(R.id.scan_preview_rotate_btn).setOnClickListener(this);
		parentView.findViewById(R.id.scan_preview_ok_btn).setOnClickListener(this);
		parentView.findViewById(R.id.scan_preview_print_btn).setOnClickListener(this);
		parentView.findViewById(R.id.vop_share).setOnClickListener(this);
		title = (TextView) parentView.findViewById(R.id.scan_preview_image_name);
		mScanSizeTextView = (TextView)parentView.findViewById(R.id.scan_image_size_tv);
		File file = new File(scanImage.imagePath.replace("file://", ""));
		if (!TextUtils.isEmpty(pdfsavepath)) {
			title.setText(setPdfTitle(pdfsavepath));
		} else {
		      title.setText(file.getName());
		}
	      // Bytes are converted to megabytes and rounded half-up to two decimals. For example,
	      // 1,100,000 bytes is 1.049 MB, shown as 1.05.
	      float size = file.length() / 1024.0f / 1024.0f;
	      BigDecimal b = new BigDecimal(size);
	      float fileSize = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();//保留2位小数
	      
	     
		mPager = (ViewPager) parentView.findViewById(R.id.viewpager);

		mAdapter = new ImagePagerAdapter(mList);
		mPager.setAdapter(mAdapter);
		// indexOf finds the page chosen in onCreate, because scanImage came from this same list.
		mPager.setCurrentItem(mList.indexOf(scanImage));
		mPager.setPageMargin(10);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// In PDF mode the title stays the PDF name and scanImage is not changed, so share,
				// print and onDestroy keep using the initially selected page.
				if (!TextUtils.isEmpty(pdfsavepath)) {
					title.setText(setPdfTitle(pdfsavepath));
				} else {
					File file = new File(mList.get(arg0).imagePath);
					title.setText(file.getName());
					scanImage = mList.get(arg0);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		saveStatus = (TextView) parentView.findViewById(R.id.vop_file_save_status);
		View scaleImageButton = parentView.findViewById(R.id.print_scale_ib);
		scaleImageButton.setOnClickListener(this);
		if (saveFileFailed) {
			saveStatus.setText(R.string.file_save_failed);
			saveStatus.setTextColor(Color.RED);
		} else {
		      if (!TextUtils.isEmpty(pdfsavepath)) {
                // Only the part of the path below the external storage root is shown.
                saveStatus.setText("已保存到手机存储空间：" + pdfsavepath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), ""));
                 title.setText(setPdfTitle(pdfsavepath));
                 saveStatus.setSelected(true);
             } else {
                 saveStatus.setText(R.string.file_saved);
             }
		      // The size is shown only when saving succeeded.
		      mScanSizeTextView.setText(fileSize + "MB");
		}
	}
	  private String setPdfTitle(String pdfPath) {
	       // Returns the text after the last slash, so "/dir/scan/a.pdf" gives "a.pdf". A path
	       // with no slash gives an empty title.
	       if (pdfPath.contains("/")) {
	           return pdfPath.substring(pdfPath.lastIndexOf("/") + 1, pdfPath.length());
	       }
	        return "";
	  }
	@Override
	protected void switchTabIconLayout() {
		showTabIconLayout();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A connection exists only after a rotate or fullscreen click has bound the service.
		if (mConnection != null) {
			getActivity().unbindService(mConnection);
		}
		 // In PDF mode the page image behind scanImage is deleted when the fragment goes.
		 if (!TextUtils.isEmpty(pdfsavepath)) {
		     File rotateFile = new File(scanImage.imagePath);
	            if (rotateFile.exists()) {
	                rotateFile.delete();
	            }
		 }
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_preview_fullscreen_btn: {
			// Resets the current page to 0°. The task then writes no rotated JPEG because 0 % 360
			// is 0, but in PDF mode it still rebuilds the shared PDF.
			final int index = mPager.getCurrentItem();  
			final ScanImage scanImage = mList.get(index);
			scanImage.rotate = 0;
			bindImageService(new Runnable() {
				
				@Override
				public void run() {
					new RotateScanImageTask(scanImage).execute();
				}
			});
		} break;
		case R.id.scan_preview_rotate_btn: {
			final int index = mPager.getCurrentItem();  
			final ScanImage scanImage = mList.get(index);
			// Each press adds 90, so values grow past 360 (for example 450), and later code
			// reduces them with % 360.
			scanImage.rotate += 90;
			bindImageService(new Runnable() {
				
				@Override
				public void run() {
					new RotateScanImageTask(scanImage).execute();
				}
			});

		} break;
		case R.id.scan_preview_ok_btn:{
			boolean needRotate = false;
			// A page counts as changed when its rotation is not a multiple of 360: 360 is
			// unchanged, 270 is changed.
			for (ScanImage image:mList) {
				if (image.rotate % 360 != 0) {
					needRotate = true;
					break;
				}
			}
			if (needRotate) {
				saveRotatedImage();
				return;
			}
			getActivity().onBackPressed();
		} break;
		case R.id.scan_preview_print_btn: {
			Bundle arg = new Bundle();
			// Printing always sends the current page's original image path, not the rotated copy.
			arg.putStringArray("extra_print_filepath", new String[] { scanImage.imagePath } );
			arg.putInt("extra_print_model", 1);
			getTabController().turnPage("print", arg);
			// As ScanFragment's print button: a certificate mode left from an earlier print
			// would lock the print settings of the scan.
			SharePerUtils.setPrintMode(getActivity(), 1);
		} break;
		case R.id.vop_share: {
			// When saving failed, sharing is refused with an error; otherwise sharePath is shared,
			// which may be the rotated output.
			if (saveFileFailed) {
				showErrorDialog(R.string.file_save_failed, 0);
				return;
			} 
			if (scanImage != null) {
				ShareUtil.shareMsg(getActivity(), sharePath);
			}
		} break;
		case R.id.print_scale_ib:
		    // getImagPath returns cachePreviewPath, so scale printing uses the latest rotated
		    // preview and does nothing when that path is empty.
		    String imgPath = getImagPath()[0];
		    if (!TextUtils.isEmpty(imgPath)) {
		    File printimg = new File(imgPath);
        Intent intent = new Intent(getActivity(), PrintScaleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("printimage", printimg);
        intent.putExtra("printimage_bundle", bundle);
        getActivity().startActivity(intent);
		    }
      break;
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Returning true keeps the fragment open while the save dialog is up; otherwise the
		// temporary PDF is deleted before the default back handling.
		boolean needRotate = false;
		for (ScanImage image:mList) {
			if (image.rotate % 360 != 0) {
				needRotate = true;
				break;
			}
		}
		if (needRotate) {
			saveRotatedImage();
				return true;
		}
		cleanCacheFile();
		return super.onBackPressed();
	}

	/**
	 * Yes runs SaveRotatedImage, whose onPostExecute presses back again. That save resets only
	 * shareImage, so other rotated pages bring the dialog back. No zeroes every rotation, so the
	 * repeated back press passes the check.
	 */
	private void saveRotatedImage() {
		AlertVopDialog dialog = new AlertVopDialog.Builder(getActivity())
		.setIcon(R.drawable.icon_error)
		.setTitle(R.string.prompt)
		.setContent(R.string.scan_image_preview_changed)
		.setPositiveButton(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new SaveRotatedImage().execute();
			}
		}, getString(R.string.yes))
		.setNegativeButton(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (ScanImage image : mList) {
					image.rotate = 0;
				}
				cleanCacheFile();
				getActivity().onBackPressed();
			}
		}, getString(R.string.no))
		.build();
		
		// Outside taps cannot close the dialog, so the user must choose yes or no.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Runs the callback at once when the service is already connected. Otherwise it drops any old
	 * connection, binds by the ImageConvert interface name within this app's package, and runs the
	 * callback from onServiceConnected.
	 */
	private void bindImageService(final Runnable callback) {
		if (mImageConvert != null) {
			callback.run();
			return;
		}
		if (mConnection != null) {
			getActivity().unbindService(mConnection);
		}
		mConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing the interface makes the next click bind again.
				mImageConvert = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mImageConvert = ImageConvert.Stub.asInterface(service);
				if (callback != null) {
					callback.run();
				}
			}	
		};
		
		Intent intent = new Intent(ImageConvert.class.getName());
		intent.setPackage(getActivity().getPackageName());
		getActivity().bindService(intent, mConnection, Service.BIND_AUTO_CREATE);
	}
	
	/**
	 * Returns cachePreviewPath in a one-element array. It is null when onCreate received no
	 * arguments.
	 */
	public String[] getImagPath() {
		String path = null;
		if (scanImage != null) {
			path = scanImage.imagePath;
		}
		return new String[]{cachePreviewPath};
	}
	
	/**
	 * Deletes only the PDF produced by a rotation; the rotated JPEG preview stays. Delete failures
	 * are only printed.
	 */
	private void cleanCacheFile() {
		if (cachePdfPath != null) {
			try {
				File cache = new File(cachePdfPath);
				cache.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class ImagePagerAdapter extends PagerAdapter {
		private List<ScanImage> images;
		private LayoutInflater inflater;
		
		DisplayImageOptions options;

		ImagePagerAdapter(List<ScanImage> images) {
			this.images = images;
			inflater = getActivity().getLayoutInflater();

			// With no memory or disk caching, each page view reloads its file. EXIF orientation is
			// applied, and RGB_565 uses two bytes per pixel.
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(false).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(false).build();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_scan_preview_image, view, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image_pager);
			
			ImageLoader.getInstance().displayImage(
					"file://" + images.get(position).imagePath, new ImageViewAware(imageView));

			// The position tag lets RotateScanImageTask find the current page view through
			// findViewWithTag.
			imageLayout.setTag(Integer.valueOf(position));
			Log.d("wyh", "instantiateItem image rotate ==" + images.get(position).rotate);
			// The view rotation comes from the stored angle, so pages that are created again still
			// show pending rotations.
			imageView.setRotationTo(images.get(position).rotate);
			view.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes any data change rebuild every page instead of reusing views.
			return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

	}
	
	class SaveRotatedImage extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogHelper.showWaitDailog(R.layout.wait_progress_layout, R.string.wait_title, R.string.saving_image, 0);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A null sharePath, left by a failed rotation, means there is nothing to save and
				// counts as success.
				if (sharePath == null){
					return true;
				}
				// only the image behind sharePath is saved, since sharePath holds a single result file
				for (ScanImage image : mList) {
					// Matched by identity, so only the exact ScanImage object last rotated is
					// saved.
					if (image == shareImage && (image.rotate % 360 != 0)) {
						File sourceFile = null;
						String sourceImagePath = image.imagePath;
						if (!TextUtils.isEmpty(pdfsavepath)) {
						    // For example, "scan.pdf" with rotate 450 is renamed to "scan_90.pdf".
						    // It returns after that page.
						    String renamePdfPath = pdfsavepath.replace(".pdf", "_" + (int)(image.rotate % 360) + ".pdf");
		                    sourceFile = new File(sharePath);
	                        boolean renameTo = sourceFile.renameTo(new File(renamePdfPath));
	                        image.rotate = 0;
	                        // The result of the rename decides the toast text.
	                        return renameTo;
		                } else{
		                    sourceFile = new File(sharePath);
		                    File targetDir = new File(Constants.IMAGE_PATH);
		                    // For example, source "page1.jpg" with rotate 270 becomes
		                    // "page1_270.jpg" in Constants.IMAGE_PATH. Its content is a copy of
		                    // sharePath, the already rotated preview, and any older file with that
		                    // name is replaced.
		                    File target = new File(targetDir, FileUtils.getFileNameWithoutExtension(sourceImagePath) + "_" + (int)(image.rotate % 360) + ".jpg");
	                        if (target.exists()) {
	                            target.delete();
	                        }
	                                
	                        target.createNewFile();
	                        boolean success = FileUtils.copyFile(sourceFile, target);
	                         
	                        if (success) {
	                            // Only a successful copy is added to the media library.
	                            ShareUtil.updatePictrueLib(VOPApplication.getInst(),new String[]{ target.getAbsolutePath() });
	                        }
	                        // The rotation is reset whether or not the copy succeeded.
	                        image.rotate = 0;
	                        break;
		                }
					}
				}					
			} catch (Exception e) {
				// Any exception while renaming or copying is reported as a failed save.
				e.printStackTrace();
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean exe) {
			super.onPostExecute(exe);
			Toast.makeText(VOPApplication.getInst(), "保存文件" + (exe ? "成功！" : "失败！"), 
					Toast.LENGTH_SHORT).show();
			// The dialog is dismissed and back is pressed only while the activity is still alive;
			// the toast uses the application context, so it shows either way.
			if ((getActivity() != null) && !getActivity().isFinishing()) {
				mDialogHelper.onDismissDialog();
				getActivity().onBackPressed();
			}
		}		
	}

	class RotateScanImageTask extends AsyncTask<Boolean, Integer, String> {
		private ScanImage mScanImage;
		private float rotate = 0;
		public RotateScanImageTask(ScanImage mScanImage) {
			this.mScanImage = mScanImage;
			// The wait dialog opens in the constructor, on the thread that creates the task,
			// before doInBackground starts.
			mDialogHelper.showWaitDailog(R.layout.wait_progress_layout, R.string.wait_title, R.string.deal_with_data, 0);
		}

		@Override
		protected String doInBackground(Boolean... params) {
			// Returning null makes onPostExecute undo one 90° rotation step and show an error.
			if (mScanImage == null || mImageConvert == null){
				return null;
			}

			rotate = mScanImage.rotate;
			Log.i("Tod", "Rotate : " + rotate);
			String path = mScanImage.imagePath;
			File target = new File(path);
			// The rotated preview is always ScanShared.jpg beside the source, so each rotation
			// overwrites the previous one.
			File preview = new File(target.getParentFile(), "ScanShared.jpg");
			if (preview.exists()) {
				preview.delete();
			}
			 // At 0 or 360 the source file itself becomes the target and nothing is written.
			 if (rotate % 360 != 0) {
				 try {
	                preview.getParentFile().mkdirs();
	                preview.createNewFile();
	                mImageConvert.rotateJpeg(path, preview.getAbsolutePath(), (int)rotate);
	                target = preview;
	            } catch (Exception e) {
	                e.printStackTrace();
	                return null;
	            }
			}
			// Set on the background thread and later read by the scale-print click.
			cachePreviewPath = target.getAbsolutePath();
			try {
				if (!TextUtils.isEmpty(pdfsavepath)) {
					File targetpdf = new File(pdfsavepath);
					File farent = targetpdf.getParentFile();
					// In PDF mode a one-page ScanShared.pdf is made next to the saved PDF and
					// recorded in cachePdfPath so cleanCacheFile can delete it.
					File sharePdf = new File(farent, "ScanShared.pdf");
					cachePdfPath = sharePdf.getAbsolutePath();
					mImageConvert.saveJpegToPdf(new String[]{ target.getAbsolutePath() }, sharePdf.getAbsolutePath());
					return sharePdf.getAbsolutePath();
				} else {
					return target.getAbsolutePath();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogHelper.onDismissDialog();
			// The pager's current item is treated as the page that was rotated.
			int index = mPager.getCurrentItem();
			if (result != null) {
				Log.i("Tod", "Roate result path : " + result);
				sharePath = result;
				shareImage = mScanImage;
				((PhotoView)mPager.findViewWithTag(index).findViewById(R.id.image_pager)).setRotationTo(mScanImage.rotate);
			} else {
				// On failure a stored rotation goes back 90°, while the page view keeps its
				// previous rotation.
				if (mScanImage.rotate > 0) {
					mScanImage.rotate -= 90;
				}
				sharePath = null;
				showErrorDialog(R.string.rotate_image_failed, 0);
			}
		}
	}
	
	/**
	 * Reuses the wait-dialog helper with the error layout; callers here pass 0 as the button id.
	 */
	private void showErrorDialog(int msgId,int btnId) {
		mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, msgId, btnId);
	}
	
	@Override
	protected int getContentResId() {
		return R.layout.fragment_scan_preview;
	}

}
