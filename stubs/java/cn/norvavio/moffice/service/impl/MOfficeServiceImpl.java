/*
 * Stand-in for cn.norvavio.moffice.service.impl.MOfficeServiceImpl, the office engine's service
 * implementation (a host program) that MOfficeService loads by name, which can't be had here.
 * Plain stand-in: every bind gets the same empty binder.
 */
package cn.norvavio.moffice.service.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class MOfficeServiceImpl implements MOfficeService.ServiceInterface {

    private final IBinder mBinder = new Binder();

    public MOfficeServiceImpl(Service service) {
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
