package com.welberel.sdk.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of ImageConvertService, in the form aidl would give it, cut to what a
 * service in the app's own process needs: the bound IBinder is the Stub itself, so asInterface
 * hands it back as its local interface and no calls are marshalled.
 */
public interface ImageConvert extends IInterface {

	public static abstract class Stub extends Binder implements ImageConvert {
		private static final String DESCRIPTOR = "com.welberel.sdk.utils.ImageConvert";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The ImageConvert behind obj, or null for a null binder.
		 */
		public static ImageConvert asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (ImageConvert) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public boolean saveJpegToPdf(String[] files, String dest) throws RemoteException;

	public boolean saveBMPToTiff(String[] files, String dest) throws RemoteException;

	public boolean saveJpegToBMP(String jpeg, String dest) throws RemoteException;

	public boolean saveJpegToTiff(String[] files, String dest) throws RemoteException;

	public boolean rotateJpeg(String file, String dest, int angle) throws RemoteException;
}
