/*
 * Holds copy settings and keeps them in the app's default shared preferences, under the class name
 * as key. getInst reads the stored object; if none is stored, it builds the defaults and saves
 * them. Callers change fields and then call persistence(), so the next getInst reads the new
 * values. toDefault picks the paper sizes from the time-zone check and the resolution from the
 * current nupidMode.
 */
package com.lenovo.vop.bean;

import android.content.Context;

import com.welberel.sdk.utils.PreferenceUtils;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.utils.Utils;

import java.io.Serializable;

public class MoreSettingCopy implements Serializable{
	

	public final int  defaultDensityValue=3;
	private static final long serialVersionUID = -3186515445719724042L;

	// Copy
	public int copies;
	public int density;
	public int scale;
	public int mediaType;
	public int srcPaperSize;
	public int resolution;
	public int dstPaperSize;
	public int nupidMode;
	public int scanMode;
	
	public boolean isNup;



	@Override
	public String toString() {
		return new StringBuffer().append("MoreSettingCopy")
							.append(" mediatype=").append(mediaType)
							.append(", copies=").append(copies )
							.append(", scale=").append(scale)
							.append(", srcPaperSize=").append(srcPaperSize)
							.append(", resolution=").append(resolution)
							.append(", dstPaperSize=").append(dstPaperSize)
							.append(", nupidMode=").append(nupidMode)
							.append(", scanMode=").append(scanMode)
							.append(", density=").append(density)
							.append(", isNup=").append(isNup)
							.toString();
	}

	public void toDefault(Context c) {
		copies = 1;
		density = defaultDensityValue;
		scale = 100;
		scanMode = 0;
		if(Utils.isAmericaTimeZone(c)) {
			srcPaperSize = 3;
			dstPaperSize = 0;
		} else {
			srcPaperSize = 0;
			dstPaperSize = 1;
		}
		// nupidMode is not reset here, so resolution follows whatever value it already held: 4
		// gives 1, while a new instance (nupidMode 0) gives 0.
		if(nupidMode == 4) {
			resolution = 1;
		} else {
			resolution = 0;
		}

		mediaType = 0;
		// Resetting always saves, so the stored copy settings are overwritten too.
		persistence();

	}

	// Persistence
	public void persistence() {
		PreferenceUtils.putObject(VOPApplication.getDefaultSp(),
				MoreSettingCopy.class.getName(), this);
	}

	public static MoreSettingCopy getInst() {
		MoreSettingCopy tmp = (MoreSettingCopy) PreferenceUtils
				.getObject(VOPApplication.getDefaultSp(),MoreSettingCopy.class.getName(), null);
		if (tmp == null) {
			tmp = new MoreSettingCopy();
			tmp.toDefault(VOPApplication.getInst());
		}

		return tmp;
	}

}
