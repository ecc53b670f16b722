/*
 * Runs a full-screen camera preview, takes a photo, saves it as a JPEG and hands its path back to
 * the caller. The SurfaceView callbacks drive the camera: surfaceCreated opens it, surfaceChanged
 * picks preview and picture sizes, and message 1 on the handler resizes the surface and then
 * starts the preview. A shot goes from the click or camera key through takePicture to
 * jpegCallback. That callback scales, rotates and optionally crops the image, then saves it on a
 * worker thread. Message 0 then opens PreviewActivity, and an OK result from it finishes this
 * activity with the path. Accelerometer movement triggers autofocus while the preview runs.
 */
package com.lenovo.vop.mcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.vop.R;
import com.lenovo.vop.utils.SharePerUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own surface, sensor and autofocus callback, so all camera state lives in
 * these fields and is shared by the UI thread, the camera callbacks and two short worker threads.
 */
public class CameraActivity extends Activity implements Callback,
		SensorEventListener, AutoFocusCallback {

	/**
	 * Set true only after startPreview; takePicture and the sensor autofocus refuse to act while
	 * it is false.
	 */
	private boolean isPreview;// 是否已经预览
	private List<Size> mPreviewSizeList;// 支持的预览尺寸集合
	private List<Size> mPictureSizeList;// 支持的拍照尺寸集合

	/**
	 * Surface size from the latest surfaceChanged; the size search and the layout adjustment both
	 * read it.
	 */
	int needW, needH;//预览的大小

	private boolean portrait;//屏幕的方向  初始化所有的预览大小、对应的比例时使用

	/**
	 * Filled only by getSameRatio, and myDeterminePreviewSize reads it, so getSameRatio must run
	 * first.
	 */
	private List<Float> mSameRatio;//预览尺寸和拍照尺寸正好对应的比例

	/**
	 * Overwritten by each myDeterminePreviewSize call; it holds the best ratio difference found in
	 * that call.
	 */
	private float deltaRatioMin;//比例的最小差值
	private Size mPreviewSize;//动态计算得到预览尺寸
	private Size myPictureSize;//计算得到预览尺寸对应的拍照大小

	/**
	 * Once true, later message-1 passes skip resizing and go straight to applying parameters and
	 * starting the preview.
	 */
	private boolean layoutSizeChanged;//是否调整了布局大小

	/**
	 * Keeps the sensor from starting a second autoFocus; onAutoFocus and the JPEG callback clear
	 * it.
	 */
	private boolean isFocusing;// 正在对焦

	private String savePath;// 文件存储路径

	private boolean isHasDrawFrame;// 是否绘制人脸框

	private MyHandler handler;

	private int code;

	// 屏幕宽度的等分数，用于计算人脸框的起点坐标
	private int x_part = 5, y_part = 5;

	/**
	 * Face-frame rectangle in screen pixels, also passed to PreviewActivity and used to crop the
	 * saved photo.
	 */
	private int width, height, x, y;// 绘制边框的宽高、坐标
	private int strokeWidth;// 绘制边框的线宽
	private int idWidth, idHeight;// 要绘制框的人脸区域的宽高
	private int w, h;

	private SurfaceHolder holder;
	private SurfaceView mSurfaceView;
	private ImageView mImageView;// 拍照
	private DrawImageView mDrawIV;
	private Camera mCamera;
	private Camera.Parameters parameters;// 相机的参数
	private String jpegName;
	private int x_margin, y_margin;
	private int screenWidthDip;//设备屏幕的宽
	private int screenHeightDip;//设备屏幕的高度
	/**
	 * Written by the JPEG callback, read by the save thread, then recycled by message 0 after
	 * saving.
	 */
	private Bitmap finalBitmap;

	private Sensor mAccelerometer;// 加速度传感器
	private SensorManager mSensorManager;
	/**
	 * Last accelerometer reading; each new event is compared against these values.
	 */
	float motionX = 0.0f, motionY = 0.0f, motionZ = 0.0f;
	private boolean stopAutoFocus;

	/**
	 * Blocks overlapping shots from the moment takePicture starts until the saved photo is handed
	 * off or the callback finds nothing to save.
	 */
	private boolean isTakingPhoto;
	private long time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.camera_activity_main);
		// Directory prefix for saved photos; saveJpeg appends the file name straight onto it, so
		// it should end with a separator.
		savePath = getIntent().getStringExtra("path");
		Log.i("info", "path=" + savePath);

		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		holder = mSurfaceView.getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 初始化加速传感器
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);

		mImageView = (ImageView) findViewById(R.id.mtakephone);
		// The last click time is stored in shared preferences under the class name, so the
		// one-second guard also holds across new instances; e.g. a click 600 ms after the last
		// recorded one is dropped. The time is recorded even when takePicture returns early.
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 一秒内的重复点击忽略
				if (System.currentTimeMillis() - SharePerUtils.getLongSp(CameraActivity.this, CameraActivity.class.getName()) < 1000) {

					return;
				}
				takePicture();
				SharePerUtils.SaveLongSp(CameraActivity.this, CameraActivity.class.getName(), System.currentTimeMillis());
			}
		});

		// Full display size in pixels; adjustSurfaceLayoutSize centres the surface against it and
		// the face frame is placed from its width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidthDip = dm.widthPixels;// 屏幕宽（像素，如：480px）
		screenHeightDip = dm.heightPixels;// 屏幕高（像素，如：800p）
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.vop.close_camera");
		// Lets another component close the camera with a broadcast; the receiver is unregistered
		// in onDestroy.
		registerReceiver(receiver, filter);
		// Built on the UI thread, so messages sent from the save thread are handled on the UI
		// thread.
		handler = new MyHandler(this);
	}

	/**
	 * Finishes the activity when the close-camera action arrives.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lenovo.vop.close_camera"))
				finish();
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w1, int h1) {

		// Places a frame one fifth of the screen width in from the left and the same distance from
		// the top; e.g. with a 1080-pixel width and x_part 5, x = y = 216. isHasDrawFrame must be
		// set before the surface changes.
		if (isHasDrawFrame) {

			x = screenWidthDip / x_part;
			y = x;
			width = idWidth;
			height = idHeight;
			Log.e("zyfz", "截取点的 x=" + x + "; y=" + y + ";width + x =" + (width + x)
					+ ";heigth=" + (height + y));
			mDrawIV = (DrawImageView) findViewById(R.id.mDrawIV);
			strokeWidth = 3;
			mDrawIV.setSize(x, y, width, height, strokeWidth);

			Canvas canvas = new Canvas();
			mDrawIV.draw(canvas);// mDrawIV空间重新绘制

		}

		// 相机在surfaceCreated()中打开，这里进行参数配置
		initCamera(holder, format, w1, h1);

	}

	/**
	 * Reads the camera's options and chooses sizes, then defers layout changes and preview start
	 * to message 1 on the handler. It does nothing when no camera is open.
	 */
	private void initCamera(SurfaceHolder holder, int format, int w1, int h1) {

		if (mCamera == null)
			return;

		// Stops a running preview first, because the sizes are about to be chosen again.
		if (isPreview) {// 打开预览模式前先关闭，如果已经打开;
			mCamera.stopPreview();
			isPreview = false;
		}

		try {


			// A repeat call after the surface resize stores the new surface size here.
			needW = w1;
			needH = h1;

			// 1. 获取Camera的parameter;
			parameters = mCamera.getParameters();

			// 2. 设置一些camera的参数;
			// 2.1 带格式;
			parameters.setJpegQuality(100);// 设置照片压缩的质量；
			List<Integer> formats = parameters.getSupportedPictureFormats();
			if (formats != null && formats.contains(ImageFormat.JPEG)) {
				parameters.setPictureFormat(ImageFormat.JPEG);
			}

			// 2.2 设置聚焦模式;
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null
					&& focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}

			// 3. 获取相机的支持的最优分辨尺寸(先确定是竖屏还是横屏，获取屏幕的宽、高、后续判断使用)
			portrait = isPortrait();
			// Both lists come from the camera, and the two sizes are chosen from them
			// independently.
			mPreviewSizeList = parameters.getSupportedPreviewSizes();
			mPictureSizeList = parameters.getSupportedPictureSizes();

			//获取预览、拍照图片尺寸
			Log.e("zyfz","需要的 width="+needW+";heigth="+needH+"比例："+(float)needH/needW);
			// Height and width are passed in swapped order, so the target ratio is needH/needW and
			// the target height is needW. If either search returns null, the size logging throws,
			// the catch below ends the call, and message 1 is not sent.
			mPreviewSize = getOptimalPreviewSize(mPreviewSizeList, needH, needW);
			myPictureSize = getOptimalPreviewSize(mPictureSizeList, needH,
					needW);
			Log.e("zyfz", "匹配到的 mPreviewSize,mPreviewSize.width="
					+ mPreviewSize.width + "; mPreviewSize.height="
					+ mPreviewSize.height);
			Log.e("zyfz", "匹配到的 myPictureSize,myPictureSize.width="
					+ myPictureSize.width + "; myPictureSize.height="
					+ myPictureSize.height);

			// 4. 调整布局大小、设置参数并开启预览在handler中完成
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("zyf", "异常了呗。。。qqqq:" + e.getMessage());
		}

	}



	 /**
	  * Keeps sizes whose width/height ratio is within 0.1 of w/h and picks the one whose height is
	  * closest to h. For example, w=1920 and h=1080 choose 1920x1080 (difference 0) over 1280x720
	  * (difference 360) and skip 640x480 (ratio 1.33). If no ratio fits, the closest height alone
	  * decides. A null list returns null, and an empty list also gives null.
	  */
	 private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
		    final double ASPECT_TOLERANCE = 0.1;
		    double targetRatio=(double)w/h;
		    if (sizes==null) return null;

		    Size optimalSize=null;
		    double minDiff=Double.MAX_VALUE;

		    int targetHeight=h;

		    for (Size size : sizes) {
		      double ratio=(double)size.width/size.height;
		      if (Math.abs(ratio-targetRatio)>ASPECT_TOLERANCE) continue;
		      if (Math.abs(size.height-targetHeight)<minDiff) {
		        optimalSize = size;
		        minDiff=Math.abs(size.height-targetHeight);
		      }
		    }

		    // 没有比例相符的尺寸时，只按高度最接近来选
		    if (optimalSize == null) {
		      // Fallback pass that ignores ratio, so any non-empty list yields a size.
		      minDiff=Double.MAX_VALUE;
		      for (Size size : sizes) {
		        if (Math.abs(size.height - targetHeight) < minDiff) {
		          optimalSize = size;
		          minDiff = Math.abs(size.height - targetHeight);
		        }
		      }
		    }
		    return optimalSize;
		  }
	 
	/**
	 * 6. 在预览尺寸和拍照尺寸共有的比例中，得到与宽高比最接近的预览尺寸
	 * 
	 * @param portrait
	 *            是否是竖屏
	 * @param w
	 *            需要被进行对比的原宽
	 * @param h
	 *            需要被进行对比的原高
	 * @return 得到与原宽高比例最接近的尺寸
	 */
	protected Size myDeterminePreviewSize(boolean portrait, int w, int h) {
		// 竖屏时，把各自赋值进去即可，横屏时，宽高互换
		int reqPreviewWidth; // requested width in landscape
		int reqPreviewHeight; // requested height in landscape

		// In portrait w and h are kept, and in landscape they are swapped; the ratio below is then
		// height over width.
		if (portrait) {
			reqPreviewWidth = w;
			reqPreviewHeight = h;
		} else {
			reqPreviewWidth = h;
			reqPreviewHeight = w;
		}

		float reqRatio = ((float) reqPreviewHeight) / reqPreviewWidth;
		// Resets the shared field so this call's search does not depend on an earlier one.
		deltaRatioMin = Float.MAX_VALUE;
		Size retSize = null;

		for (Size size : mPreviewSizeList) {// 预览图片大小集合
			// 既要满足宽高比例与原图的比例尽可能接近，也要满足宽高尺寸都尽可能的接近原图尺寸；

			float tmp = (float) size.width / size.height;

			// Float equality is exact here, so only ratios that appear in both the preview and
			// picture lists qualify.
			if (mSameRatio.contains(tmp)) {
				Log.e("zyfz", ".......mPreviewSizeList,size.width="
						+ size.width + "; size.height=" + size.height
						+ " === 比例：" + tmp);

				float deltaRatio = Math.abs(reqRatio - tmp);

				// On a ratio that is no worse, a taller size wins, as does a strictly better ratio
				// or a height equal to w. E.g. 1280x720 and then 1920x1080 at the same ratio end
				// with 1920x1080.
				if (deltaRatio <= deltaRatioMin) {
					if (retSize == null) {
						deltaRatioMin = deltaRatio;
						retSize = size;
					} else if (
							(retSize.height < size.height)
													  || (deltaRatio < deltaRatioMin)||
															size.height == w
							) {

						deltaRatioMin = deltaRatio;
						retSize = size;

					}
				}
			}
		}

		return retSize;
	}

	/**
	 * 对比出交集。取得预览图片大小、拍照图片大小集合中共有的比例
	 */
	private List<Float> getSameRatio(List<Size> mPreviewSizeList,
									 List<Size> mPictureSizeList) {

		// 用一个中间值固定预览图片的比例，在去找和它相同的照片比例
		mSameRatio = new ArrayList<Float>();//预览图大小集合和拍照集合中的相同比例
		// Distinct preview ratios first; the second loop keeps each picture ratio found among them
		// once, and the result replaces mSameRatio.
		List<Float> temPreList = new ArrayList<Float>();// 预览图片集合的比例

		for (Size size : mPreviewSizeList) {// 预览图片大小集合
			// 判断是否有重复元素。

			float ratio_p = (float) size.width / size.height;

			if (!temPreList.contains(ratio_p)) {
				temPreList.add(ratio_p);
				Log.i("zyftong", "temPreList=" + ratio_p);
			}
		}

		for (Size size : mPictureSizeList) {
			float ratio = (float) size.width / size.height;// 拍照图片比例

			// 如果预览图有相同的比例，把该比例也放入集合mSameRatio
			if (temPreList.contains(ratio) && !mSameRatio.contains(ratio)) {
				mSameRatio.add(ratio);
				Log.i("zyftong", "ratio=" + ratio);
			}

		}

		return mSameRatio;
	}

	/**
	 * Returns the picture size equal to the preview size when one exists (Camera.Size equality
	 * compares width and height). Otherwise it returns the size with the closest width/height
	 * ratio. Among equally close ratios, it takes the one whose height is nearest the preview
	 * height. An empty list returns null.
	 */
	protected Size myDeterminePictureSize(Size previewSize) {

		for (Size size : mPictureSizeList) {
			if (size.equals(previewSize)) {

				return size;
			}
		}

		Size retSize;
		float reqRatio = ((float) previewSize.width) / previewSize.height;//预览图片大小比例
		float curRatio, deltaRatio;
		float deltaRatioMin = Float.MAX_VALUE;

		retSize = null;

		for (Size size : mPictureSizeList) {
			// 比例差值越小，预览界面看起来拉伸就越少，所以尽量选取该比例
			curRatio = ((float) size.width) / size.height;
			deltaRatio = Math.abs(reqRatio - curRatio);
			Log.e("zyfz", ".......mPictureSizeList,retSize.width="
					+ size.width + "; msize.height=" + size.height
					+ " === 比例：" + curRatio);

			if (deltaRatio <= deltaRatioMin) {
				if (retSize == null) {
					deltaRatioMin = deltaRatio;
					retSize = size;
				} else if ((Math.abs(size.height - previewSize.height) < Math.abs(retSize.height - previewSize.height))
						|| (deltaRatio < deltaRatioMin)) {

					deltaRatioMin = deltaRatio;
					retSize = size;

				}
			}
		}
		return retSize;
	}

	/**
	 * Chooses between scaling the surface to fit inside the parent or to cover it.
	 */
	public enum LayoutMode {
		FitToParent, // 调整大小以适应父
		NoBlank // 调整大小以避免空格
	}

	/**
	 * 7. 动态调整surfaceView大小使预览不被拉伸--确保宽高比例与预览图片大小比例相同；
	 * 
	 * @param size
	 *            要进行宽高对比的基准尺寸
	 * @param isPortrait
	 *            是否是纵向放置
	 * 
	 * @param w
	 *            SurfaceView所在的父容器的宽度
	 * @param h
	 *            SurfaceView所在的父容器的高度
	 * @return 是否进行了大小调整
	 */
	private boolean adjustSurfaceLayoutSize(Size size, boolean isPortrait, int w,
											int h) {
		// 如果是纵向放置，切换宽高
		float tmpLayoutHeight, tmpLayoutWidth;
		// In portrait the preview width becomes the layout height, matching the 90-degree display
		// orientation set in message 1.
		if (isPortrait) {
			tmpLayoutHeight = size.width;
			tmpLayoutWidth = size.height;
		} else {
			tmpLayoutHeight = size.height;
			tmpLayoutWidth = size.width;
		}

		LayoutMode mMode = LayoutMode.FitToParent;

		float factH, factW, fact;
		// Example: a 640x480 preview in portrait on a 1080x1920 surface gives factH = 1920/640 =
		// 3.0 and factW = 1080/480 = 2.25.
		factH = h / (float) tmpLayoutHeight;//屏幕尺寸和预览尺寸的比例
		factW = w / (float) tmpLayoutWidth;

		Log.e("zyf", "---------factH " + factH + " ; " + h + "/"
				+ tmpLayoutHeight);
		Log.e("zyf", "---------factW " + factW + " ; " + w + "/"
				+ tmpLayoutWidth);
		// FitToParent takes the smaller factor, 2.25 in the example, so the surface becomes
		// 1080x1440 and fits inside without stretching the image.
		if (mMode == LayoutMode.FitToParent) {
			// 适应父容器时选用宽和高较小的缩放比例，否则选用较大的缩放比例（surface宽高可能超出屏幕）
			if (factH < factW) {
				fact = factH;
			} else {
				fact = factW;
			}
		} else {
			if (factH < factW) {
				fact = factW;
			} else {
				fact = factH;
			}
		}

		Log.e("zyf", "---------fact" + fact);

		FrameLayout.LayoutParams lp;
		lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();//获取surfaceview的layoutParams

		float layoutHeight = fact * tmpLayoutHeight;//比例*预览图片尺寸=手机屏幕尺寸
		float layoutWidth = fact * tmpLayoutWidth;

		// Returns false when the scaled size already equals the surface size, and message 1 then
		// starts the preview without another resize pass.
		if ((int)layoutHeight != mSurfaceView.getHeight() || (int)layoutWidth != mSurfaceView.getWidth()) {//缩放后的大小与当前surface大小不同

			lp.height = (int)layoutHeight;//调整surfaceview大小

			lp.width = (int)layoutWidth;
			
			// Centres the surface; in the example a 1920-pixel-high screen gives a top margin of
			// (1920-1440)/2 = 240. The cast above requires the surface's parent to be a
			// FrameLayout.
			x_margin=(screenWidthDip - lp.width)/2;
			lp.leftMargin=x_margin;
			y_margin=(screenHeightDip-lp.height)/2;
			lp.topMargin=y_margin;

			Log.e("zyf", "---------screenWidthDip ="+screenWidthDip+" ; screenHeightDip = "+lp.height);
			Log.e("zyf", "---------layoutWidth ="+lp.width+" ; layoutHeight = "+lp.height);
			Log.e("zyf", "---------x_margin ="+x_margin+" ; y_margin = "+y_margin);
			Log.e("zyf", "---------w ="+this.w+" ; h = "+this.h);

			// The new layout resizes the surface, which is expected to bring surfaceChanged again,
			// and so a second pass of initCamera and message 1.
			mSurfaceView.setLayoutParams(lp);
			return true;//代表布局已经调整
		}

		return false;
	}

	/**
	 * Ignored while a shot is in progress, before the preview starts or without a camera.
	 */
	private void takePicture() {
		// jpegCallback作为jpeg回调传入，处理返回的jpeg图片数据
		if (isTakingPhoto || !isPreview || mCamera == null)
			return;

		isTakingPhoto = true;
		mCamera.cancelAutoFocus();// 如果继续自动聚焦，有时候拍照会失败;
		// The capture runs off the UI thread; its results arrive in the callback fields below.
		new Thread() {
			@Override
			public void run() {

				mCamera.takePicture(shutterCallback, rawCallback, null, jpegCallback);
				Log.i("info", "takePicture=====");
			}
		}.start();


	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Any axis moving more than 0.3 from the previous reading counts as a shake. The first
		// event is compared with the initial zeros.
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// 手机晃动超过阈值时重新对焦
		if (Math.abs(x - motionX) > 0.3 || Math.abs(y - motionY) > 0.3
				|| Math.abs(z - motionZ) > 0.3) {
			if (!stopAutoFocus && mCamera != null && isPreview) {
				try {
					if (!isFocusing) {
						mCamera.autoFocus(CameraActivity.this);
						isFocusing = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The reading is always stored, so the next event compares against it whether or not
		// focusing started.
		motionX = x;
		motionY = y;
		motionZ = z;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Releases the camera when the surface goes away and nulls it, which makes initCamera,
	 * takePicture and message 1 return early.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		Log.d("zyfsurface", "surfaceDestroyed:");
		if (mCamera != null) {
			mCamera.stopPreview();// 关闭预览并释放资源;
			isPreview = false;

			mCamera.release();
			mCamera = null;
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("zyfsurface", "surfaceCreated:");
		try {
			
			// Camera 0 is opened explicitly where camera indices exist; older platforms use the
			// default open.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				int cameraCount = Camera.getNumberOfCameras() - 1;// 最大的摄像头索引
				Log.d("zyf", "Build.VERSION_CODES.GINGERBREAD:"+ cameraCount);
				mCamera = Camera.open(0);
			} else {
				Log.d("zyf", " < Build.VERSION_CODES.GINGERBREAD:");
				mCamera = Camera.open();
			}
			
			if (mCamera != null) {
				// Binds the activity's own holder field, which is the same holder passed in here.
				mCamera.setPreviewDisplay(this.holder);
			}
		} catch (Exception e) {
			// Any failure to open or bind shows a toast, finishes the activity and releases a
			// half-opened camera.
			Log.d("zyf", "surfaceCreated exception:" + e.getMessage());
			Toast.makeText(this, "请检查相机", Toast.LENGTH_SHORT).show();
			finish();
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}

	}

	/**
	 * Registers again after onPause unregistered the listener, so sensor autofocus runs only while
	 * the activity is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mSensorManager != null) {
			mSensorManager.registerListener(this, mAccelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		super.onPause();
	}

	/**
	 * Also releases the camera here when surfaceDestroyed has not already done so.
	 */
	@Override
	protected void onDestroy() {

		Log.d("zyf", "onDestroy:");
		if (mCamera != null) {
			mCamera.stopPreview();// 关闭预览并释放资源;
			isPreview = false;

			mCamera.release();
			mCamera = null;
		}
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
		if (mAccelerometer != null) {
			mAccelerometer = null;

		}

		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Clears the busy flag whether focusing succeeded or not, so the next shake can refocus.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		Log.d("zyf", "focused:" + success);

		isFocusing = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware camera key shoots directly, without the click's one-second guard, and
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			takePicture();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 在实际中预览图片要与拍照图片比例一致,-竖屏比例：3:4或者9:16；横屏：4:3或者16:9（WxH）
	 * 
	 * 该算法只考虑4:3和16:9的情况
	 * 注：
	 * 1.如果判断surface中没有对应的尺寸，需要动态调整surface时，建议都以宽的比较为基准
	 * 2.surface是全屏，缩放比例为屏幕比例/预览画面比例
	 * 
	 */
	protected Size determinePreviewSize(boolean portrait, int w, int h) {
		// 竖屏时宽高互换，横屏时把各自赋值进去即可
		int reqPreviewWidth; // 预览图片宽
		int reqPreviewHeight; // 预览图片高

		// Unlike myDeterminePreviewSize, portrait swaps w and h here, so the ratio is the longer
		// over the shorter side for a portrait surface.
		if (portrait) {
			reqPreviewWidth = h;
			reqPreviewHeight = w;
		} else {
			reqPreviewWidth = w;
			reqPreviewHeight = h;
		}

		float reqRatio = ((float) reqPreviewWidth) / reqPreviewHeight;//预览图片大小比例
		float curRatio;
		float deltaRatioMin = Float.MAX_VALUE;
		Size retSize = null;

		for (Size size : mPreviewSizeList) {// 预览图片大小集合

			float tmp = (float) size.width / size.height;
			
			 // Only sizes whose ratio as a float equals exactly one of these two constants are
			 // considered; the rest are skipped, and with none left the result is null.
			 if ((tmp!=1.3333334f && tmp!=1.7777778f)) {//16:9和4：3
				 continue;
			 
			 }

			Log.e("zyfz", ".......mPreviewSizeList,size.width=" + size.width
					+ "; size.height=" + size.height + " === 比例：" + tmp);

			curRatio = ((float) size.width) / size.height;// surfaceview的尺寸比例

			// A strictly smaller difference is needed, so among equal ratios the first listed size
			// is kept.
			if (Math.abs(reqRatio - curRatio) < deltaRatioMin) {// 寻找宽和高比例差最小的

				deltaRatioMin = Math.abs(reqRatio - curRatio);
				retSize = size;

			}
		}

		return retSize;
	}

	/**
	 * 对于预览图片和拍摄出来的照片，其尺寸比例会存在不一致的情况；从list集合中找到与预览图片比例最接近的照片大小；
	 * 
	 * @param previewSize
	 *            预览图片的大小
	 * @return
	 */
	protected Size determinePictureSize(Size previewSize) {

		// Same exact-match check as myDeterminePictureSize, but ties in ratio keep the first size
		// rather than weighing height.
		for (Size size : mPictureSizeList) {
			if (size.equals(previewSize)) {// 如果预览图片的大小与照片的一致直接返回；
				return size;
			}
		}

		Size retSize;
		float reqRatio = ((float) previewSize.width) / previewSize.height;//预览图片大小比例
		float curRatio, deltaRatio;
		float deltaRatioMin = Float.MAX_VALUE;

		retSize = null;

		for (Size size : mPictureSizeList) {
			// 找到拍照的比例尽可能与预览图片的宽高比例相同的尺寸;
			curRatio = ((float) size.width) / size.height;
			deltaRatio = Math.abs(reqRatio - curRatio);
			Log.e("zyfz", ".......mPictureSizeList,retSize.width="
					+ size.width + "; msize.height=" + size.height
					+ " === 比例：" + curRatio);

			if (deltaRatio < deltaRatioMin) {// 比例差值越小，预览界面看起来拉伸就越少，所以尽量选取该比例
				deltaRatioMin = deltaRatio;
				retSize = size;
			}
		}

		return retSize;
	}

	/**
	 * Writes the bitmap as a JPEG named by the current millisecond time and records the path in
	 * shared preferences. mkdir creates only the last directory level.
	 */
	private void saveJpeg(Bitmap bm) {// 存储拍照得到的bitmap

		File pathFile = new File(savePath);
		if (!pathFile.exists()) {
			pathFile.mkdir();// 创建目录
		}

		Long tsLong = System.currentTimeMillis();
		jpegName = savePath + tsLong + ".jpg";
		Log.i("info", "saveJpeg:jpegName--" + jpegName);
		BufferedOutputStream bos = null;
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(jpegName);
			bos = new BufferedOutputStream(os);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 将bitmap放入bos中

			// The path is saved before the stream is flushed, so a later write failure can leave a
			// recorded path to an incomplete file.
			SharePerUtils.SaveStringSp(this, "photo_path",
					jpegName);

			bos.flush();// 刷新此缓冲区输出流
			bos.close();
			Log.i("zyf", "saveJpeg：存储完毕！");
		} catch (IOException e) {
			Log.i("zyf", "saveJpeg:存储失败！");
			e.printStackTrace();
		} finally {
			// Both streams are closed again here, which also covers the exception path; closing
			// the already-closed buffer after success is harmless.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 拍照瞬间调用
	private ShutterCallback shutterCallback = new ShutterCallback() {
		// 打印log
		@Override
		public void onShutter() {
			Log.d("zyf", "ShutterCallback.onShutter:");
		}
	};
	// 获得没有压缩过的图片数据，这里未做处理
	private PictureCallback rawCallback = new PictureCallback() {
		// 打印log
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.d("zyf", "PictureCallback.rawCallback.onPictureTaken:");
		}
	};
	// 创建jpeg图片回调数据对象
	private PictureCallback jpegCallback = new PictureCallback() {
		// The flow is decode, scale to the surface, rotate 90 degrees, optionally crop the frame,
		// and then save on a worker thread. The camera's preview restarts in every case.
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// 取得jpeg格式的相片，bm就是我们需要的照片
			Log.e("zyfjpegCallback", "PictureCallback.jpegCallback.onPictureTaken:");

			// Becomes true only once the save thread is started; it decides the final
			// isTakingPhoto value.
			boolean saving = false;
			if (data != null) {
				try {

					Bitmap bm = BitmapFactory.decodeByteArray(data, 0,
							data.length);

					Log.e("zyfz", "拍照得到的  bm=" + bm + "  bm.getWidth():"
							+ bm.getWidth() + "--bm.getHeight():"
							+ bm.getHeight());
					
					// Width and height come from the surface's height and width, so after rotation
					// the photo matches the surface. E.g. a 1080x1440 surface gives a 1440x1080
					// bitmap that rotates to 1080x1440.
					Bitmap rotaBitmap;
				    
					// 图像缩放到surface大小（宽高互换）
					rotaBitmap = Bitmap.createScaledBitmap(bm,
							mSurfaceView.getHeight(), mSurfaceView.getWidth(), false);

			        // createScaledBitmap may return the same bitmap, so the source is recycled
			        // only when a new one was made.
			        if (bm != rotaBitmap) {
			        	bm.recycle();
			        	}
			       
					Log.e("info", "mSurfaceView.Height=" + mSurfaceView.getHeight()
							+ "mSurfaceView.Width=" + mSurfaceView.getWidth());

			        // 拍照的图片顺时针旋转90度
			        Matrix matrix = new Matrix();
			        // Rotates about the centre; createBitmap with this matrix produces the rotated
			        // image with width and height exchanged.
			        matrix.setRotate(90, rotaBitmap.getWidth() / 2.0f, rotaBitmap.getHeight() / 2.0f);
			        
			        // 使用Matrix对图片进行处理 
			        finalBitmap = Bitmap.createBitmap(rotaBitmap, 0, 0, rotaBitmap.getWidth(), rotaBitmap.getHeight(), matrix, true); 
			        
			        // 做完旋转处理后，缩放后的图像就没有用了。
			        if (finalBitmap != rotaBitmap) {
			        	rotaBitmap.recycle();
			        	}

			        Log.e("zyfz", "压缩旋转后的  rotaBitmap=" + finalBitmap+"  rotaBitmap.getWidth():"
							+ finalBitmap.getWidth() + "--rotaBitmap.getHeight():"
							+ finalBitmap.getHeight());

					Log.e("zyfz","偏差：  w=" + w + "  h:" + h);
					
					// Crops the framed area, shifting x by the surface's left margin and insetting
					// by the stroke width, so the drawn border is cut off.
					if (isHasDrawFrame) {
						// 剪切出人脸框
						finalBitmap = Bitmap.createBitmap(finalBitmap,x - x_margin+strokeWidth,y + strokeWidth, width - strokeWidth,
								height - strokeWidth);
					}
					

					// Saving runs off the callback thread, and message 0 follows only after
					// saveJpeg returns.
					new Thread() {

						@Override
						public void run() {
							// 保存照片
							saveJpeg(finalBitmap);

							handler.sendEmptyMessage(0);
						}

					}.start();
					saving = true;

				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			// Preview is restarted even when decoding failed or there was no data; in that case
			// isTakingPhoto becomes false so the user can shoot again.
			Log.d("zyf", "startPreview----");
			mCamera.startPreview(); // 拍完照后，重新开始预览;
			isPreview = true;

			stopAutoFocus = false;
			isFocusing = false;
			isTakingPhoto = saving;
		}
	};

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; a
	 * message that arrives after the activity is collected is dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<CameraActivity> wReference;

		public MyHandler(CameraActivity wActivity) {
			wReference = new WeakReference<CameraActivity>(wActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			CameraActivity act = wReference.get();
			if (act == null)
				return;
			// Message 0 comes from the save thread once the JPEG is written; message 1 comes from
			// initCamera.
			if (msg.what == 0) {
				act.isTakingPhoto = false;
				// 跳向预览界面
				if (!act.finalBitmap.isRecycled()) {
					// The bitmap has already been written to disk, so its memory is freed before
					// moving on.
					act.finalBitmap.recycle();
				}
				// Passes the saved file name and frame origin to the preview screen; its result
				// returns in onActivityResult.
				Intent intent = new Intent(act, PreviewActivity.class);

				intent.putExtra("name", act.jpegName);
				intent.putExtra("x", act.x);
				intent.putExtra("y", act.y);
				act.startActivityForResult(intent, 30);
			} else if (msg.what == 1) {
				if (act.mCamera == null)
					return;
				// The first pass resizes the surface and returns; the pass after the resize
				// applies the sizes and starts the preview.
				if (!act.layoutSizeChanged) {

					//默认的预览尺寸可能不适合所有的场景，这里动态改变SurfaceView大小
					act.layoutSizeChanged = act.adjustSurfaceLayoutSize(act.mPreviewSize,
							act.portrait, act.needW, act.needH);

					Log.e("zyfz", "layoutSizeChanged = " + act.layoutSizeChanged);
					if (act.layoutSizeChanged) {
						return;
					}
				}
				// Both sizes come from the latest initCamera, and the preview starts only after
				// they are applied.
				act.parameters.setPreviewSize(act.mPreviewSize.width, act.mPreviewSize.height);
				act.parameters.setPictureSize(act.myPictureSize.width, act.myPictureSize.height);
				act.mCamera.setParameters(act.parameters);
				// The display turns 90 degrees, which matches the width/height swap in
				// adjustSurfaceLayoutSize and the rotation of the captured photo.
				act.mCamera.setDisplayOrientation(90);
				act.mCamera.startPreview();
				act.isPreview = true;
				act.time = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Takes effect only if it is called before the next surfaceChanged.
	 */
	public void setIsHasDrawFrame(boolean isTrue) {
		isHasDrawFrame = isTrue;
	}
	public boolean isPortrait() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent pIntent) {
		super.onActivityResult(requestCode, resultCode, pIntent);
		// Any OK result finishes this activity and returns the saved file path in the "path" extra
		// of the original intent. Other results leave the camera open for another shot.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, getIntent().putExtra("path", jpegName));
			finish();
		}
}
}
