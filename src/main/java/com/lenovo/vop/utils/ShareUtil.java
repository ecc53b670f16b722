/*
 * Hands files and text to other apps through share intents, turning local files into Uris the
 * receiver can open, with FileProvider content Uris from Android N on. It also copies a bundled
 * asset to external storage on a background thread, resolves a content Uri back to a file path,
 * asks the media scanner to index image paths, and shrinks an image file to a small JPEG byte
 * array. decodeBitmap chains computeSampleSize, which cuts memory while decoding, with getScaling,
 * which sets the final pixel count.
 */
package com.lenovo.vop.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@TargetApi(19) 
public class ShareUtil
{
	public ShareUtil() {
		
	}
	
	public static void beginShare(Activity ctx) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
		intent.putExtra(Intent.EXTRA_TEXT, "http://203.0.113.10:8080/MYDICTIONARY.apk (分享自简单成语速查)");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(Intent.createChooser(intent, ctx.getTitle()));

	}
	
	/**
	 * 分享文本和图片
	 * 
	 * @param ctx
	 * @param title
	 * @param msgTitle
	 * @param msgText
	 * @param filePath
	 */
	public static void shareMsg(Activity ctx, String title, String msgTitle, String msgText, String filePath ) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		if(filePath != null && !filePath.equals("")){
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				if(filePath.endsWith(".pdf")){
					intent.setType("application/pdf");
				}else{
					intent.setType("image/*");
				}
				
				intent.putExtra(Intent.EXTRA_STREAM, shareUri(ctx, file));
			} else {
				intent.setType("text/plain");
			}
		}else{
			intent.setType("text/plain");
		}
		
	    intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// setFlags replaces all flags; FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the
		// content Uri passed in EXTRA_STREAM.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_GRANT_READ_URI_PERMISSION); 
		ctx.startActivity(Intent.createChooser(intent, title));

	}

	public static void shareMsg(Activity ctx, String imgPath) {
		shareMsg(ctx, "分享到", "", "", imgPath );
	}
	
	/**
	 * Builds Uris for three fixed file names in the external storage root and sends them together
	 * with ACTION_SEND_MULTIPLE; the files are not checked for existence first.
	 */
	public void shareMultipleImage(Activity ctx , View view) {
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		String SDCardRoot = Environment.getExternalStorageDirectory() + File.separator;  
		
		 imageUris.add(shareUri(ctx, new File(SDCardRoot +  "australia_1.jpg")));  
         imageUris.add(shareUri(ctx, new File(SDCardRoot + "australia_2.jpg")));  
         imageUris.add(shareUri(ctx, new File(SDCardRoot + "australia_3.jpg")));  
         Intent intent = new Intent();  
         intent.setAction(Intent.ACTION_SEND_MULTIPLE);  
         intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);  
         intent.setType("image/*");  
         ctx.startActivity(Intent.createChooser(intent, "分享到"));  
	}

	/**
	 * From API 24 a file Uri handed to another app throws FileUriExposedException: the app's
	 * FileProvider hands it on as a content Uri.
	 */
	public static Uri shareUri(Context ctx, File file) {
		// FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
		// the paths configured for this authority.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
		return Uri.fromFile(file);
	}

	public static void insertTestFile(Context ctx) {
		final AssetManager assets = ctx.getAssets();
		// The copy runs on a new thread, so the method returns before it finishes; an existing
		// wa.jpg is never overwritten.
		Thread t = new Thread() {
			public void run() {
				InputStream in = null;
				FileOutputStream fout = null;
				try {
					in = assets.open("wa.jpg");
					File f = new File(Environment.getExternalStorageDirectory() + File.separator +  "wa.jpg");
					if (!f.exists()) {
						fout = new FileOutputStream(f);
						byte temp[] = new byte[1024];
						int i = 0;
						while ((i = in.read(temp)) != -1) {
							fout.write(temp, 0, i);
						}
						fout.close();
					}

					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fout != null) fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (in != null) in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		t.start();

		

	}
	
	public static String getFilePathByContentResolver(Context context, Uri uri) {
	    if (null == uri) return null;
	    String filePath  = null;
	    String filePathColumn = "_data";
	    Cursor c = context.getContentResolver().query(uri, null,null, null, null );
	    // A null cursor, for example when no provider answers the Uri, becomes an
	    // IllegalArgumentException instead of a null return.
	    if (c == null) {
	        throw new IllegalArgumentException(
	                "Query on " + uri + " returns null result.");
	    }
	    try {
	        // Any row count other than exactly one leaves filePath null; getColumnIndexOrThrow
	        // throws when there is no "_data" column, and finally still closes the cursor.
	        if ((c.getCount() != 1) || !c.moveToFirst()) {
	        } else {
	            filePath = c.getString(c.getColumnIndexOrThrow(filePathColumn));
	        }
	    } finally {
	        c.close();
	    }
	    
	    Log.e("DEBUG", String.valueOf(filePath));
	    return filePath;
	}
	
	public static String insertIntoPictureLib(String imagePaths[], Context ctx) {
		String testPath= "";
		
		
		try {
			testPath = imagePaths[0];
			if(!TextUtils.isEmpty(testPath))
			{
				if(testPath.startsWith("file://")){
					testPath = testPath.replaceFirst("file://", "");
				}
				updatePictrueLib( ctx, new String[]{testPath});
				return testPath;
			}
			
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static void updatePictrueLib(Context ctx, String paths[])
	{
		
		Log.i("info", "pahts=" + paths[0]);
		// From KitKat on only the given paths are scanned; older versions get a media-mounted
		// broadcast for the whole external storage.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {  
            MediaScannerConnection.scanFile(ctx, paths, null, null);  
        } else {  
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath())));  
        }  
		
	}
	
    public void test(Context ctx) {
    	  ImageView ivToShare = new ImageView(ctx);
    	  int widthhms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    	  int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    	  ivToShare.measure(widthhms, heightSpec);  
    	  ivToShare.layout(0, 0,
    			   ivToShare.getMeasuredWidth(),
    			   ivToShare.getMeasuredHeight());
    	  
    	  ivToShare.setDrawingCacheEnabled(true);
    	  ivToShare.buildDrawingCache(true);
    	  /* 得到bitmap */
    	  Bitmap bitmap = ivToShare.getDrawingCache();
    	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	  bitmap.compress(Bitmap.CompressFormat.PNG ,100,baos);
    	  baos.toByteArray();
    	  ivToShare.setDrawingCacheEnabled(false);
    	  
    }
			

	public static byte[] decodeBitmap(String filePath)
	{
	    // Decode image size
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    // The first pass fills only outWidth and outHeight without allocating pixels, so the
	    // sample size can be chosen before the full decode.
	    o.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(filePath, o);
	    
	    // Find the correct scale value.
	    
	    
	    o.inSampleSize = ShareUtil.computeSampleSize(o, -1, 5 * 1024 * 1024);
	    o.inJustDecodeBounds = false;
		o.inPurgeable = true;
		o.inInputShareable = true;
		o.inDither = false;
		o.inPurgeable = true;
		o.inTempStorage = new byte[16*1024];
		FileInputStream fs=null;
		byte[] ret = null;
		ByteArrayOutputStream baos = null;
	    try {
	    	 fs = new FileInputStream(filePath);
	    	 Bitmap tarBitmap = null;
	 	    tarBitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, o);
	 	    // A failed decode returns null, and a missing or unreadable file also ends with null
	 	    // through the catch blocks.
	 	    if (tarBitmap == null) return null;
	 	    

	 	   // outWidth and outHeight now hold the sampled size, which is scaled to about 6144
	 	   // pixels with the aspect ratio kept. Example: a 4000x3000 file decodes at sample size 2
	 	   // to 2000x1500; ratio = sqrt(6144/3000000) ≈ 0.04526, giving 90x67 = 6030 pixels. A
	 	   // smaller image is enlarged, so 40x40 becomes 78x78.
	 	   double ratio = getScaling(o.outWidth*o.outHeight, 6*1024);;
		    int targetWidth = (int)(ratio*o.outWidth);
		    int targetHeight = (int)(ratio*o.outHeight);
	 	   
	 	    Bitmap destBitmap= Bitmap.createScaledBitmap(tarBitmap, targetWidth, targetHeight, true);
	 	    
	 	    tarBitmap.recycle();
	 	   baos = new ByteArrayOutputStream();
	 	    destBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		    destBitmap.recycle();
		    ret = baos.toByteArray(); 
	   
	    } catch(FileNotFoundException e) {
	    	e.printStackTrace();
	    }catch(IOException e) {
	    	e.printStackTrace();
	    }finally {
	    		
	    	try {
	    		if (fs != null) {
	    			fs.close();
	    		}
	    		if (baos != null) {
	    			baos.close();
	    		}
	    	}catch(IOException ef) {
	    		ef.printStackTrace();
	    	}
	    	
	    	System.gc();
	    }
		
		return ret;
		 
	}
	

private static double getScaling(int targetSize, int maxPixels) {
	return Math.sqrt((double)maxPixels/(double)targetSize);
}

public static int computeSampleSize(BitmapFactory.Options options,
        int minSideLength, int maxNumOfPixels) {
    int initialSize = computeInitialSampleSize(options, minSideLength,
            maxNumOfPixels);

    int roundedSize;
    // Sizes up to 8 round up to the next power of two (3 becomes 4, 5 becomes 8); larger ones
    // round up to a multiple of 8 (9 becomes 16, 17 becomes 24).
    if (initialSize <= 8) {
        roundedSize = 1;
        while (roundedSize < initialSize) {
            roundedSize <<= 1;
        }
    } else {
        roundedSize = (initialSize + 7) / 8 * 8;
    }
    Log.e("JULY", "ROUNDEDSIZE=" + roundedSize);
    return roundedSize;
}

private static int computeInitialSampleSize(BitmapFactory.Options options,
        int minSideLength, int maxNumOfPixels) {
    double w = options.outWidth;
    double h = options.outHeight;

    // -1 means no limit. lowerBound is the smallest factor that brings the pixel count under
    // maxNumOfPixels, e.g. 4000x3000 with 5*1024*1024 gives ceil(sqrt(2.29)) = 2. upperBound keeps
    // the shorter side at least minSideLength, or is 128 when that is unset.
    int lowerBound = (maxNumOfPixels == -1) ? 1 :
            (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));

    int upperBound = (minSideLength == -1) ? 128 :
            (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength));

    if (upperBound < lowerBound) {
        // return the larger one when there is no overlapping zone.
        return lowerBound;
    }

    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
        return 1;
    } else if (minSideLength == -1) {
        return lowerBound;
    } else {
        return upperBound;
    }
}

/**
 * Picks the size API per version: allocation size from KitKat on, which can exceed the pixel data
 * of a reused bitmap, getByteCount from HC-MR1, and rowBytes times height before that.
 */
public static int getBitmapSize(Bitmap bitmap) {
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
        return bitmap.getAllocationByteCount();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
        return bitmap.getByteCount();
    }
    // Pre HC-MR1
    return bitmap.getRowBytes() * bitmap.getHeight();
}

}
