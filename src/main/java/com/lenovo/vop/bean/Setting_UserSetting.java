/*
 * Settings holder with constructor defaults: leadingEdge and sideToSide 1, every other field 0.
 * backDirtyMode 0 equals DIRTY_MODE_ON, while DIRTY_MODE_OFF is 2; forceCoolMode starts at
 * COOL_MODE_OFF.
 */
package com.lenovo.vop.bean;

public class Setting_UserSetting {

	public int leadingEdge;
	public int sideToSide;
	public int imageDensity;
	public int lowHumidityMode;
	public int backDirtyMode;
	public int forceCoolMode;
	
	public final static int COOL_MODE_OFF=0;
	public final static int COOL_MODE_ON=1;
	
	public final static int DIRTY_MODE_OFF=2;
	public final static int DIRTY_MODE_ON=0;
	
	public Setting_UserSetting(){
	   leadingEdge = 1;
	   sideToSide = 1;

	    imageDensity = 0;

	    lowHumidityMode = 0;

	    backDirtyMode = 0;
	    forceCoolMode = COOL_MODE_OFF;
	    
	}
	
}
