package com.lenovo.vop.print.wps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lenovo.vop.R;

/**
 * Bridge to the office app: binds to its conversion service, hands it a document for conversion
 * to a PDF and reports the result. The conversion runs in the office app, the callbacks run on the
 * main thread.
 */
public class WPSServiceImpl {

    /** The office app's conversion service. */
    public static final String OFFICE_PACKAGE = "cn.wps.moffice_eng";
    public static final String OFFICE_SERVICE = "cn.wps.moffice.service.ConvertService";

    private Context mContext;
    private ServiceConnection mConnection;

    public WPSServiceImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The office app saves src as a PDF in pdfDir (imgDir would take page images, which it does
     * not produce) and answers with the PDF's path, or with none when it fails. The callback is
     * dropped when release() has run before the answer comes.
     */
    public void convertDocToPDFOrImg(final String src, final String pdfDir, final String imgDir,
            final IWPSConvertCallback callback) {
        final Message request = Message.obtain();
        request.getData().putString("src", src);
        request.getData().putString("pdfDir", pdfDir);
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    new Messenger(service).send(request);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message reply) {
                if (mConnection != connection) {
                    return;
                }
                release();
                String pdfPath = reply.getData().getString("pdf");
                if (pdfPath != null) {
                    callback.onFinish(1, new String[] { pdfPath });
                } else {
                    callback.onFailed(mContext.getString(R.string.wps_convert_failed));
                }
            }
        });
        release();
        mConnection = connection;
        Intent intent = new Intent().setClassName(OFFICE_PACKAGE, OFFICE_SERVICE);
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            release();
            callback.onFailed(mContext.getString(R.string.wps_convert_failed));
        }
    }

    public void release() {
        if (mConnection != null) {
            mContext.unbindService(mConnection);
            mConnection = null;
        }
    }

    public interface IWPSConvertCallback {
        void onFinish(int type, String[] paths);

        void onFailed(String reason);
    }
}
