/*
 * Wraps the private "MyPrefsFile" preferences so callers store and read typed settings by key
 * name.
 */
package com.lenovo.vop.print.wps;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPreference{
	SharedPreferences settings;
	/**
	 * Points to the same preferences file as settings; reads use this field and writes go through
	 * the editor taken from settings.
	 */
	SharedPreferences sharedPreferences;
    public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * One editor is shared by every setter; each change is committed at once.
	 */
	SharedPreferences.Editor editor;
	
	public SettingPreference(Context con){
		settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	sharedPreferences = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
	}
    
    public boolean setSettingParam(String name, boolean value) {
    	// commit writes synchronously and returns false if the write failed.
    	editor.putBoolean(name, value);
        return editor.commit();
    }
    public boolean setSettingParam(String name, String value) {
    	editor.putString(name, value);
        return editor.commit();
    }
    
    public boolean setSettingParam(String name, int value) {
    	editor.putInt(name, value);
        return editor.commit();
    }

    public boolean setSettingParam(String name, float value) {
        editor.putFloat(name, value);
        return editor.commit();
    }
    
    public boolean getSettingParam(String name, boolean defValue) {
    	// Returns defValue when the key is absent; a key stored under another type makes the
    	// platform throw ClassCastException.
    	Boolean value = sharedPreferences.getBoolean(name, defValue);
        return value;
    }
    
    public String getSettingParam(String name, String defValue) {
    	String value = sharedPreferences.getString(name, defValue);
        return value;
    }
    
    public float getSettingParam(String name, float defValue) {
        float value = sharedPreferences.getFloat(name, defValue);
        return value;
    }

    public int getSettingParam(String name, int defValue) {
    	int value = sharedPreferences.getInt(name, defValue);
    	return value;
    }
	
    
    
}
