package com.lenovo.vop.print.wps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.vop.R;

import stubs.wps.WpsOffice;

/**
 * Bridge to the office app: hands a document to it for conversion to a PDF and reports the
 * result. The conversion runs off the main thread, the callbacks run on the main thread.
 */
public class WPSServiceImpl {

    /** onFinish type of a converted PDF; any other type means page images. */
    public static final int TYPE_PDF = 1;

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private WpsOffice mOffice;

    public WPSServiceImpl(Context context) {
        mContext = context.getApplicationContext();
        mOffice = new WpsOffice();
    }

    /**
     * The office app saves src as a PDF in pdfDir (imgDir would take page images, which it does
     * not produce). The callback is dropped when release() has run before the answer comes.
     */
    public void convertDocToPDFOrImg(final String src, final String pdfDir, final String imgDir,
            final IWPSConvertCallback callback) {
        final WpsOffice office = mOffice;
        new Thread() {
            @Override
            public void run() {
                final String pdfPath = office.saveAsPdf(src, pdfDir);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOffice == null) {
                            return;
                        }
                        if (pdfPath != null) {
                            callback.onFinish(TYPE_PDF, new String[] { pdfPath });
                        } else {
                            callback.onFailed(mContext.getString(R.string.wps_convert_failed));
                        }
                    }
                });
            }
        }.start();
    }

    public void release() {
        if (mOffice != null) {
            mOffice.close();
            mOffice = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    public interface IWPSConvertCallback {
        void onFinish(int type, String[] paths);

        void onFailed(String reason);
    }
}
