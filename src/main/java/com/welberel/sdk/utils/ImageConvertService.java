/*
 * Runs image conversions as an Android bound service so other components can call them through the
 * ImageConvert binder interface. Each call enters a ServiceStub method, which reaches the service
 * through a weak reference and calls the matching service method. That method calls a native
 * converter in ImageConvertUtils and turns its status into a boolean. The service stops itself
 * when a client unbinds.
 */
package com.welberel.sdk.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

public class ImageConvertService extends Service{
	/**
	 * The stub keeps only a weak reference to this service, so holding the binder does not keep
	 * the service object alive.
	 */
	ServiceStub mBinder = new ServiceStub(this);
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Stopping here ends the service as soon as a client unbinds, so every bind starts from a
		// fresh service lifecycle.
		stopSelf();
		return super.onUnbind(intent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returning 0 is START_STICKY_COMPATIBILITY, so a started service gets no guarantee of
		// being restarted with its intent.
		return 0;
	}

	public boolean saveJpegToPdf(String[] filelist,String dest){
		// The PDF converter reports success as a non-null string; the other converters report
		// success as a status of 0.
		return ImageConvertUtils.saveJpegToPdf(filelist,dest)!=null;
	}
	public boolean saveBMPToTiff(String[] filelist,String dest) throws RemoteException{
		return ImageConvertUtils.saveBMPToTiff(filelist, dest)==0;
	}
	public boolean saveJpegToBMP(String jpeg,String bmp) throws RemoteException{
		return ImageConvertUtils.saveJpegToBMP(jpeg, bmp)==0;
	}
	public boolean saveJpegToTiff(String[] filelist,String dest) throws RemoteException{
		return ImageConvertUtils.saveJpegToTiff(filelist, dest)==0;
	}
	public boolean rotateJpeg(String file,String dest,int angle)throws RemoteException{
		return ImageConvertUtils.jpegRotate(file, dest, angle)==0;
	}
	
    static class ServiceStub extends ImageConvert.Stub {
        WeakReference<ImageConvertService> mService;

        ServiceStub(ImageConvertService service) {
            mService = new WeakReference<ImageConvertService>(service);
        }

		@Override
		public boolean saveJpegToPdf(String[] files, String dest)
				throws RemoteException {
			// Each stub method forwards its arguments unchanged to the service method of the same
			// name.
			return mService.get().saveJpegToPdf(files, dest);
		}

		@Override
		public boolean saveBMPToTiff(String[] files, String dest)
				throws RemoteException {
			return mService.get().saveBMPToTiff(files, dest);
		}

		@Override
		public boolean saveJpegToBMP(String jpeg, String dest)
				throws RemoteException {
			return mService.get().saveJpegToBMP(jpeg, dest);
		}

		@Override
		public boolean saveJpegToTiff(String[] files, String dest)
				throws RemoteException {
			return mService.get().saveJpegToTiff(files, dest);
		}

		@Override
		public boolean rotateJpeg(String file, String dest, int angle)
				throws RemoteException {
			return mService.get().rotateJpeg(file, dest, angle);
		}
    }
}
