package com.welberel.sdk.utils;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects in SharedPreferences, as Base64 text of their serialized form.
 * The writes are committed at once, so the objects survive a restart.
 */
public class PreferenceUtils {

	/**
	 * Stores obj under key. A null obj removes the key, so getObject then returns its default.
	 */
	public static void putObject(SharedPreferences sp, String key, Object obj) {
		if (obj == null) {
			clearObject(sp, key);
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			sp.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads back the object stored under key, or def when nothing is stored or it can't be read.
	 */
	public static Object getObject(SharedPreferences sp, String key, Object def) {
		String str = sp.getString(key, null);
		if (str == null) {
			return def;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;
	}

	public static void clearObject(SharedPreferences sp, String key) {
		sp.edit().remove(key).commit();
	}
}
