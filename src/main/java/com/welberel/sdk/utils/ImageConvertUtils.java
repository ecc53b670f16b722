/*
 * Wraps native image conversions from the jpegutils library and adds two file helpers. One helper
 * rotates a JPEG in place through a temporary file, and the other copies a file with FileUtils.
 */
package com.welberel.sdk.utils;

import java.io.File;
import java.io.IOException;

public class ImageConvertUtils {

	public native static String saveJpegToPdf(String[] filelist,String dest);
	public native static int saveBMPToTiff(String[] filelist,String dest);
	public native static int saveJpegToBMP(String jpeg,String bmp);
	public native static int saveJpegToTiff(String[] filelist,String dest);
	public native static int jpegRotate(String file,String dest,int angle);
	static{
		// The library loads when the class is first used, before any native method can be called.
		System.loadLibrary("jpegutils");
	}

	public static int rotateJpeg(String file,int angle){
		file=file.replace("file://", "");
		File sfile = new File(file);
		// The temporary file sits beside the source as tmp.jpg, and any existing one is deleted
		// first.
		File tmp = new File(sfile.getParentFile(),"tmp.jpg");
		if(tmp.exists()){
			tmp.delete();
		}
		try {
			tmp.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int result = jpegRotate(file, tmp.getAbsolutePath(), angle);
		// A status of 0 replaces the original with the rotated copy; any other status discards the
		// copy. Either way the native status is returned.
		if(result == 0){
			sfile.delete();
			tmp.renameTo(sfile);
		}else{
			tmp.delete();
		}
		return result;
	}
	public static boolean saveJpegToSdcard(String srcFilePath,String destFilePath){
		File sfile = new File(srcFilePath);
		File dfile = new File(destFilePath);
		return FileUtils.copyFile(sfile, dfile);
	}	
	
}
