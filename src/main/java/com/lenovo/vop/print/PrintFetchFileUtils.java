/*
 * Starts picking an image or file from a gallery, camera or file manager screen through a
 * host-supplied IPrintFetchComponent, and routes each result back through onActivityResultListener
 * to an OnPickFinishedCallback. The pick methods store the crop settings and the callback in
 * fields that the result handling reads later. The host must forward its activity results to
 * onActivityResultListener, and its saved-state bundle to onSaveInstanceState and
 * onRestoreInstanceState, so the crop settings and the crop output URI survive recreation. Gallery
 * and camera results can first go through a crop activity, whose output can be redrawn onto a
 * fixed 952x1362 white page. saveIdCardImage separately stacks two images onto one such page.
 */
package com.lenovo.vop.print;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.vop.Constants;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.filemaneger.FileManegerActivity;
import com.lenovo.vop.mcamera.CameraActivity;
import com.lenovo.vop.print.image.ImageGalleryActivity;
import com.lenovo.vop.printer.ABCPrinter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrintFetchFileUtils {
    /**
     * Request codes passed to IPrintFetchComponent.startActivityForResult;
     * onActivityResultListener dispatches on these same values, so each must stay distinct.
     */
    public static final int REQUEST_CODE_MULTIPLE_PICK = 0x1000;
    public static final int REQUEST_CODE_CAMERA = 0x1001;
    public static final int REQUEST_CODE_CROP = 0x1002;
    public static final int REQUEST_CODE_FILEMANAGER = 0x1003;

    /**
     * Size in pixels of the page bitmap that savePrintImage and saveIdCardImage draw onto; half
     * the height, 681, is the slot each ID card image gets.
     */
    private static final int IMAGE_HEIGHT = 1362;
    private static final int IMAGE_WIDTH = 952;

    /**
     * Crop aspect ratio and crop output size, copied from the last pick call and passed to the
     * crop intent as aspectX/aspectY and outputX/outputY.
     */
    private int scaleWidth = 0;
    private int scaleHeight = 0;
    private int outWidth = 0;
    private int outHeight = 0;
    /**
     * cropImage sends gallery and camera results through the crop activity; isPrintImage also
     * makes the crop result get redrawn as a page by savePrintImage.
     */
    private boolean cropImage;
    private boolean isPrintImage;

    private Activity mContext;
    private IPrintFetchComponent mListeners;
    private String mFilePath;
    /**
     * File URI the crop activity writes to; set in cropOrCallback and read back when the crop
     * result arrives, which is why it is kept in instance state.
     */
    private Uri mCropImageUri = null;
    private OnPickFinishedCallback pickCallback;

    public PrintFetchFileUtils(Activity act) {
        mContext = act;
    }

    public void setCallBackListeners(IPrintFetchComponent listeners) {
        mListeners = listeners;
    }

    @SuppressLint("NewApi")
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            scaleWidth = savedInstanceState.getInt("scaleWidth", scaleWidth);
            scaleHeight = savedInstanceState.getInt("scaleHeight", scaleHeight);
            outWidth = savedInstanceState.getInt("outWidth", outWidth);
            outHeight = savedInstanceState.getInt("outHeight", outHeight);
            cropImage = savedInstanceState.getBoolean("cropImage", cropImage);
            isPrintImage = savedInstanceState.getBoolean("isPrintImage", isPrintImage);
            mCropImageUri = Uri.parse(savedInstanceState.getString("mCropImageUri", ""));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt("scaleWidth", scaleWidth);
            outState.putInt("scaleHeight", scaleHeight);
            outState.putInt("outWidth", outWidth);
            outState.putInt("outHeight", outHeight);
            outState.putBoolean("cropImage", cropImage);
            outState.putBoolean("isPrintImage", isPrintImage);
            // The URI only exists once a crop has been started, so it is written only then.
            if (mCropImageUri != null)
            	outState.putString("mCropImageUri", mCropImageUri.toString());
        }
    }

    /**
     * Returns true only for gallery and camera results; file manager and crop results, and a
     * successful camera result without a data intent, return false even when the callback ran.
     */
    public boolean onActivityResultListener(int requestCode, int resultCode, Intent data) {
    	// The file manager returns a single path under the extra "data"; it is wrapped in a
    	// one-element array and never cropped.
    	if(requestCode == REQUEST_CODE_FILEMANAGER){ //从文件管理器获取文件
    		if (resultCode == Activity.RESULT_OK) {
    			String[] filePaths = new String[] {
    		    		data.getStringExtra("data")
    		    };
    			
    			if(pickCallback != null)
    				pickCallback.onPickSuccessed(filePaths);
    		}else{
    			if(pickCallback != null)
    				pickCallback.onPickFailed();
    		}
    		
    		return false;
    	}
    	
		if (requestCode == REQUEST_CODE_MULTIPLE_PICK) {//从相册获取
			if (resultCode == Activity.RESULT_OK) {
				String[] filePaths;
				// The gallery may return several paths; a null or empty array is reported as a
				// failure by cropOrCallback.
				filePaths = data.getStringArrayExtra("com.lenovo.vop.extra.SELECTED_IMAGE");
				cropOrCallback(filePaths);
			}else{
				if(pickCallback != null)
					pickCallback.onPickFailed();
			}
			return true;
		} else if (requestCode == REQUEST_CODE_CAMERA) {//从相机获取
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// The camera screen returns the saved photo path under "path"; only that one
					// path is passed on.
					String filePaths = data.getStringExtra("path");
					Log.d("info","path =="+filePaths);
					cropOrCallback(new String[]{filePaths});
				} else {
					return false;
				}
			}else{
				if(pickCallback != null)
					pickCallback.onPickFailed();
			}
			return true;
		} else if (requestCode == REQUEST_CODE_CROP){//裁切结果
			if (resultCode == Activity.RESULT_OK) {
                String filePath = mCropImageUri.toString().replace("file://", "");
                
                String fullScalePath = null;
                // savePrintImage overwrites the same file, so on success the path is unchanged;
                // when it returns null the plain crop file is delivered instead.
                if (isPrintImage) {
                	fullScalePath = savePrintImage(filePath, null);
				}
                
				if (fullScalePath != null) {
					filePath = fullScalePath;
				}

			
				if(pickCallback != null)
					pickCallback.onPickSuccessed(new String[]{filePath});
			}else{
				if(pickCallback != null)
					pickCallback.onPickFailed();
			}
		}
		return false;
	}

    /**
     * Either starts the crop activity for the first path only, or hands all paths straight to the
     * callback.
     */
    private void cropOrCallback(String[] filePaths) {
        if (filePaths == null || filePaths.length == 0) {
        	if(pickCallback != null)
        		pickCallback.onPickFailed();
        } else {
        	
            if(cropImage) { // 需要裁剪
            	
                // A timestamp-named JPEG in the cache photo directory receives the crop output.
                mCropImageUri = Uri.fromFile(new File(Constants.CACHE_PHOTO 
						+ File.separator + System.currentTimeMillis() + ".jpg"));
                // On Android N and later the source is passed as a content URI from the
                // FileProvider registered under the package name plus ".fileprovider", and
                // cropImageUriCamera grants read access to it; the output stays a file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    				Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName()
    						+ ".fileprovider", new File(filePaths[0]));
    				cropImageUriCamera(uri, mCropImageUri, scaleWidth, scaleHeight,
    						outWidth, outHeight, REQUEST_CODE_CROP);
    			} else {
    				cropImageUriCamera(Uri.fromFile(new File(filePaths[0])), mCropImageUri,
    						scaleWidth, scaleHeight, outWidth, outHeight, REQUEST_CODE_CROP);
    			}
            } else {
            	if(pickCallback != null)
            		pickCallback.onPickSuccessed(filePaths);
            }
        }
    }
    
    /**
     * Opens the URI through the content resolver and decodes it; returns null if the URI cannot be
     * opened, otherwise whatever decodeStream yields, and the stream is closed in every case.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = mContext.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			Log.i("info", "decoderUri is failure");
			e.printStackTrace();
			return null;
		} finally {
			if(is != null){
				try{
					is.close();
				}catch(Exception e){}
			}	
		}
		return bitmap;
	}
    
    /**
     * 保存打印图片
     * @param fileName 图片路径，结果覆盖写回此文件
     * @param watermark 水印文字，为空时转为灰度图
     * @return 保存成功返回文件路径，否则返回null
     */
	private String savePrintImage(String fileName, String watermark) {

		// 将图片裁剪为比例等于 打印纸张大小的比例

		boolean isSaveSuccess = false;
		Bitmap originBit = null;

		// Decodes at full size; a null path or an undecodable file returns null before any file is
		// written.
		originBit = (fileName != null ? BitmapFactory.decodeFile(fileName) : null);

		if (originBit == null) {
			return null;
		}

		// 创建一个新的图片对象(打印图片)
		Bitmap newBit = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.RGB_565);
		// RGB_565 has no alpha, so the white fill below becomes the page background.
		Canvas cas = new Canvas(newBit);
		cas.drawColor(Color.WHITE);// 背景色为白色
		// 画笔
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// A null or empty watermark adds a saturation-0 color filter, turning the drawn image
		// gray; the only call here passes null, so crop results always come out gray.
		if (TextUtils.isEmpty(watermark)) {
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0); // set saturation to 0 make grayscale.
			ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(cf);
		}
		// 原图的宽、高
		int width = originBit.getWidth();
		int height = originBit.getHeight();
		// 平移到中心位置
		int transX = (IMAGE_WIDTH - width) / 2;
		int transY = (IMAGE_HEIGHT - height) / 2;

		cas.drawBitmap(originBit, transX, transY, paint);
		// 打印水印
		if (!TextUtils.isEmpty(watermark)) {
			TextPaint tp = new TextPaint();// 画笔

			watermark = watermark.replace(" ", "");
			tp.setTextSize(50);
			tp.setColor(Color.WHITE);
			tp.setAntiAlias(true);

			int lineHeight = 60;

			// The text width, measured after spaces are removed, decides the placement below.
			float len = tp.measureText(watermark, 0, watermark.length());

			// The layout wraps at the source image width, so long text breaks into several lines.
			StaticLayout sl = new StaticLayout(watermark.trim(), tp, width,
					Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);

			// A single line is shifted so its end meets the image's right edge, one 60-pixel line
			// above the image bottom; longer text starts at the image's left edge.
			cas.save();
			// 一行
			if (len < width) {
				// 设置从(0,0)作为文字开始区域
				cas.translate(transX + width - len, transY + height - lineHeight);
			} else {
				// The line count is the width ratio rounded up, e.g. len 1300 on a 500-wide image
				// gives 3 lines, so the text block starts 180 pixels above the image bottom.
				int line = (len % width == 0) ? (int) (len / width)
						: (int) (len / width + 1);
				// 设置从(0,0)作为文字开始区域
				cas.translate(transX, transY + height - line * lineHeight);
			}
			// 把文字渲染到Canvas上面
			sl.draw(cas);
			cas.restore();
		}

		// 保存文件
		FileOutputStream fos = null;
		// The page overwrites the source path as a quality-100 JPEG.
		try {
			// 文件目录
			fos = new FileOutputStream(fileName);
			// 压缩
			newBit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			isSaveSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}

				// Both bitmaps are recycled here, so neither can be used after this method
				// returns.
				if (originBit != null) {
					originBit.recycle();
				}
				if (newBit != null) {
					newBit.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return isSaveSuccess ? fileName : null;
	}
	
	/**
	 * 融合身份证图片
	 * @param filePath1 正面图片路径
	 * @param filePath2 背面图片路径
	 * @param isFullScreen 图片是否已经横屏
	 * @return 保存成功返回文件路径，否则返回null
	 */
	public String saveIdCardImage(String filePath1, String filePath2, boolean isFullScreen) {

		//每张图片所占区域的高度（打印页面高度的一半）。
		final int CroppedHeight = 681;

		boolean isSaveSuccess = false;
		Bitmap originBit1 = null;
		Bitmap originBit2 = null;
		// A file scheme prefix is stripped so decodeFile gets a plain path.
		if (filePath1 != null) {
			filePath1 = filePath1.replace("file://", "");
		}
		if (filePath2 != null) {
			filePath2 = filePath2.replace("file://", "");
		}
		originBit1 = (filePath1 != null ? BitmapFactory.decodeFile(filePath1) : null);
		originBit2 = (filePath2!= null ? BitmapFactory.decodeFile(filePath2) : null);

		// Unless already landscape, each image is turned 90 degrees counter-clockwise;
		// rotateBitmap recycles its input when it creates a new bitmap.
		if (!isFullScreen) {//需要旋转到横屏
			originBit1 = rotateBitmap(originBit1);
			originBit2 = rotateBitmap(originBit2);
		}
		// Rounding recycles its input as well, so only the rounded copies remain; a missing path
		// or undecodable file gives null here and the method returns null.
		Bitmap originBitR1 = getRoundedCornerBitmap(originBit1, 10);
		Bitmap originBitR2 = getRoundedCornerBitmap(originBit2, 10);
		
		if (originBitR1 == null) {
			return null;
		}
		if (originBitR2 == null) {
			return null;
		}

		// 创建一个新的图片对象(打印图片)
		Bitmap newBit = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.RGB_565);
		Canvas cas = new Canvas(newBit);
		cas.drawColor(Color.WHITE);// 背景色为白色

		// Each image is centered horizontally in its 681-pixel half; the vertical offset is half
		// the front image's spare height, times 1.25 for the front and divided by 1.25 for the
		// back, e.g. a 400-high front gives 140.5, drawing it at y 175.6 and the back at 112.4 +
		// 681 = 793.4.
		float modifyH = (CroppedHeight - originBitR1.getHeight()) / 2.0f;
		int modifyW = (IMAGE_WIDTH - originBitR1.getWidth() ) / 2;
		cas.drawBitmap(originBitR1, (float)modifyW, modifyH * 1.25f, null);
		
		modifyW = (IMAGE_WIDTH - originBitR2.getWidth() ) / 2;
		cas.drawBitmap(originBitR2, (float)modifyW, modifyH / 1.25f + CroppedHeight, null);

		// A new timestamp-named file in the cache photo directory receives the combined page, so
		// the source files are left unchanged.
		String fileName = Constants.CACHE_PHOTO + File.separator + System.currentTimeMillis() + ".png";

		// 保存文件
		FileOutputStream fos = null;
		try {
			// 文件目录
			fos = new FileOutputStream(fileName);
			// 压缩
			newBit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			isSaveSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}

				if (originBitR1 != null) {
					originBitR1.recycle();
				}
				if (originBitR2 != null) {
					originBitR2.recycle();
				}
				if (newBit != null) {
					newBit.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return isSaveSuccess ? fileName : null;
	}

	/**
	 * 把图片变成圆角吧
	 * 
	 * @param bitmap 需要修改的图片
	 * @param pixels 圆角的弧度
	 * @return 圆角图片
	 */
	private Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Rect rect = new Rect(0, 0, w, h);

		// A black rounded rectangle is drawn on a transparent ARGB_8888 canvas, then the source is
		// drawn with SRC_IN so only pixels inside the rectangle survive; the input is recycled, so
		// callers must use only the returned copy.
		Bitmap roundedCornerBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundedCornerBitmap);
		Paint paint = new Paint();
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rectF, paint);

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return roundedCornerBitmap;

	}

	
	/**
	 * 将身份证原始图片旋转为横向的型态
	 * @param bitmap 原始图片
	 * @return 旋转后的图片，原图为null时返回null
	 */
	private Bitmap rotateBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // A -90 degree rotation swaps width and height, e.g. 500x800 becomes 800x500.
        matrix.postRotate(-90);
        //对图片进行旋转
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        // createBitmap can hand back the same object when nothing changes, so the source is
        // recycled only when a new bitmap came back.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
	}
	
    /**
     * 开启裁切
     *
     * @param source 源URI
     * @param output 输出的URI
     */
	private void cropImageUriCamera(Uri source, Uri output, int aspectX, int aspectY,
			int outputX, int outputY, int requestCode) {
		// The crop result comes back through the host's activity result under requestCode, and the
		// cropped JPEG is written to output rather than returned as data.
		Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//授予裁切程序读取content URI的权限
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true); // 设置是否进行拉伸或压缩
		intent.putExtra("scaleUpIfNeeded", true); // 设置是否进行拉伸或压缩
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("return-data", false); // 是否将数据保留在Bitmap中返回，设为false时应设定output
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回格式
		intent.putExtra("noFaceDetection", true); // 去除脸部识别
        // Without a registered IPrintFetchComponent no screen is started and no callback ever
        // fires; the same holds for every pick method below.
        if(mListeners != null)
                mListeners.startActivityForResult(intent, requestCode);
	}

	public void setPickFinishCallback(OnPickFinishedCallback callback){
		pickCallback = callback;
	}
    /**
     * The crop and page settings stored here are read later by cropOrCallback and the crop-result
     * branch, so they must be set before the result arrives.
     */
    public void pickPhotoFromGallery(boolean needCrop, boolean isPrintImage, int scaleWidth, int scaleHeight, int outWidth, int outHeight, OnPickFinishedCallback callback) { // 需要裁剪, 打印专用
    	Log.d("info", "pickPhotoFromGallery scaleWidth = " + scaleWidth 
    			+ ", scaleHeight = " + scaleHeight
    			+ ", outWidth = " + outWidth
    			+ ", outHeight = " + outHeight);
    	
    	this.cropImage = needCrop;
        this.isPrintImage = isPrintImage;
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        
        pickCallback = callback;
        Intent intent = new Intent(mContext, ImageGalleryActivity.class);
        
        // Cropping handles one image, so single pick is used; without cropping, single pick is
        // also used when the current printer's getIsCloud is true, and multiple pick otherwise.
        if(needCrop){ // 需要裁剪
        	intent.setAction("com.lenovo.vop.action.PICK");
        }else{
	        
	        PrintBean cp = ABCPrinter.getInst().getCurrentPrinter();
			if (cp != null && cp.getIsCloud()) {//support cloud service, use pick style
				intent.setAction("com.lenovo.vop.action.PICK");
			} else {//support multi pick
				intent.setAction("com.lenovo.vop.action.MULTIPLE_PICK");
			}
        }
        
        if(mListeners != null)
            mListeners.startActivityForResult(intent, REQUEST_CODE_MULTIPLE_PICK);
    }

    public void pickPhotoFromCamera(boolean needCrop, boolean isPrintImage, int scaleWidth, int scaleHeight, int outWidth, int outHeight, OnPickFinishedCallback callback) { // 需要裁剪, 打印专用
    	Log.d("picker", "pickPhotoFromCamera scaleWidth = " + scaleWidth 
    			+ ", scaleHeight = " + scaleHeight
    			+ ", outWidth = " + outWidth
    			+ ", outHeight = " + outHeight);
    	
    	this.cropImage = needCrop;
        this.isPrintImage = isPrintImage;
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        
        pickCallback = callback;
        
        Intent intent = new Intent(mContext, CameraActivity.class);
        // Tells the camera screen the directory for its photo; the saved path comes back under the
        // same "path" extra.
        intent.putExtra("path", Constants.CACHE_PHOTO + File.separator);        
        if(mListeners != null)
            mListeners.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
    
    /**
     * Only the callback is stored; mode, choose and out pass through to the file manager
     * unchanged, and the result is never cropped.
     */
    public void pickFileFromFileManager(int mode, boolean choose, boolean out, OnPickFinishedCallback callback){
    	pickCallback = callback;
    	
		Intent intent = new Intent(mContext, FileManegerActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("choose", choose);
		intent.putExtra("out", out);
		if (mListeners != null)
			mListeners.startActivityForResult(intent, REQUEST_CODE_FILEMANAGER);
    }

    /**
     * onPickSuccessed receives one or more paths; onPickFailed is called for cancelled results and
     * for a null or empty path list.
     */
    public interface OnPickFinishedCallback{
    	public void onPickSuccessed(String[] filePaths);
    	public void onPickFailed();
    }
    
    /**
     * Lets the host launch the intents; the results must then be forwarded to
     * onActivityResultListener.
     */
    public interface IPrintFetchComponent{
    	public void startActivityForResult(Intent intent, int requestCode);
    }
}
