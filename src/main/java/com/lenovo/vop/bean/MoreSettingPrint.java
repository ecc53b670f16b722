/*
 * Holds print settings in the default shared preferences under the class name; getInst loads them
 * and persistence() writes them. toDefault resets the common options, optionally without saving.
 * It leaves printModel, duplexOrder, inputSrcMode and the custom size and name fields as they
 * were. If nothing is stored, getInst builds the defaults with preview on and saves them.
 */
package com.lenovo.vop.bean;

import android.content.Context;

import com.welberel.sdk.utils.PreferenceUtils;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.utils.Utils;

import java.io.Serializable;

public class MoreSettingPrint implements Serializable {

	private static final long serialVersionUID = -5678180311095813315L;

	public int copies = 1;
	public byte mediaType;
	public byte PageSize;
	public byte nUP;
	public boolean isNUp;

	public boolean isDuplex;
	public byte duplexOrder;

	public byte inputSrcMode;
	public int outputScaling;

	public boolean picAutoFit;
	public boolean tonerSave;
	public int densityAdjustment;

	public int printModel;
	public String customPagerName;
	public String pageRange;
	public int printQuality;

	public int customWidth;
	public int customHeight;

	public boolean isPreView;

	/**
	 * The text omits copies, isPreView and the custom size and name fields.
	 */
	@Override
	public String toString() {
		return new StringBuffer()
				.append("MoreSettingPrint")
				.append(" mediaType=" ).append(mediaType)
				.append(", PageSize=").append(PageSize )
				.append(", nUP=").append(nUP)
				.append(", isDuplex=").append(isDuplex)
				.append(", duplexOrder=").append(duplexOrder)
				.append(", inputSrcMode=").append(inputSrcMode)
				.append(", outputScaling=").append(outputScaling)
				.append(", picAutoFit=").append(picAutoFit)
				.append(", tonerSave=").append(tonerSave)
				.append(", densityAdjustment=").append(densityAdjustment)
				.append(", isNUp=").append(isNUp)
				.append(", printModel=").append(printModel)
				.append(", pageRange=").append(pageRange)
				.append(", printQuality=").append(printQuality)
				.toString();
	}

	public void toDefault(Context c, boolean isPreview) {
		// Delegates with persist set to true, so the reset is saved at once.
		toDefault(c, isPreview, true);
	}
	
	public void toDefault(Context c, boolean isPreview, boolean persist) {
		copies = 1;
		if(Utils.isAmericaTimeZone(c)) {
			PageSize = 3;
		} else {
			PageSize = 0;
		}
		
		mediaType = 0;
	 
		isNUp = false;
		nUP=1;
		isDuplex = false;
		outputScaling = 100;
		densityAdjustment = 0;
		tonerSave = false;
		this.isPreView = isPreview;
		// picAutoFit comes from the printModel value that was kept: 1 turns it on, any other value
		// turns it off.
		if(printModel == 1) {
			picAutoFit = true;
		} else {
			picAutoFit = false;
		}
		
		pageRange = "all";
		printQuality = 0;
		
		// Passing false lets a caller reset a temporary object without overwriting the stored
		// settings.
		if(persist) {
			persistence();
		}
	}

	// Persistence
	public void persistence() {
		PreferenceUtils.putObject(VOPApplication.getDefaultSp(),
				MoreSettingPrint.class.getName(), this);
	}

	public static MoreSettingPrint getInst() {
		MoreSettingPrint tmp = (MoreSettingPrint) PreferenceUtils
				.getObject(VOPApplication.getDefaultSp(), MoreSettingPrint.class.getName(), null);
		// A new object has printModel 0, so picAutoFit ends up false and isPreView true.
		if (tmp == null) {
			tmp = new MoreSettingPrint();
			tmp.toDefault(VOPApplication.getInst(), true);
		}

		return tmp;
	}
}
