/*
 * Holds scan settings in the default shared preferences under the class name. getInst loads them;
 * if none are stored, it builds the defaults, which toDefault saves at once.
 */
package com.lenovo.vop.bean;

import com.welberel.sdk.utils.PreferenceUtils;
import com.lenovo.vop.VOPApplication;

import java.io.Serializable;

public class MoreSettingScan implements Serializable{

	private static final long serialVersionUID = 1562702650628162646L;
	
	public int contrastValue;
	public int brightnessValue;
	public int resolutionValue;
	public int documentTypeValue;
	public int paperSizeValue;
	public int colorModeValue;
	public int scanQuality;
	
	
	
	@Override
	public String toString() {
		return new StringBuffer().append("MoreSettingScan")
				.append(" contrastValue=").append(contrastValue)
				.append(", brightnessValue=").append(brightnessValue)
				.append(", resolutionValue=").append(resolutionValue)
				.append(", documentTypeValue=").append(documentTypeValue)
				.append(", paperSizeValue=").append(paperSizeValue)
				.append(", colorModeValue=").append(colorModeValue)
				.append(", scanQuality=").append(scanQuality)
				.toString();
	}

	/**
	 * Every field is reset, so no earlier value survives, and the result is saved at once.
	 */
	public void toDefault(){
		documentTypeValue = 0;
		resolutionValue=4;
		colorModeValue=0;
		brightnessValue=50;
		contrastValue=50;
		paperSizeValue = 0;
		scanQuality=0;
		persistence();
	}
	
	/**
	 * Later getInst calls read the object stored here, so edits to fields last only after this
	 * call.
	 */
	public void persistence() {
		PreferenceUtils.putObject(VOPApplication.getDefaultSp(), MoreSettingScan.class.getName(), this);
	}

	public static MoreSettingScan getInst(){
		MoreSettingScan tmp = (MoreSettingScan) PreferenceUtils.getObject(VOPApplication.getDefaultSp(),
				  MoreSettingScan.class.getName(), null);
		if (tmp == null) {
			tmp = new MoreSettingScan();
			tmp.toDefault();
		}

		return tmp;
	}
	
}
