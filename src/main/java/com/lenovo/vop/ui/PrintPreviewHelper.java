/*
 * Drives a preview dialog that shows either a text message or a swipeable pager of images read
 * from the preview cache directory. showChooseDialog switches to message mode, sets whether
 * confirm is enabled, shows the dialog and wires the close, confirm and back-key handling to a
 * PrintPreviewListener. loadPreviewImage then lists the cached files on a background thread and,
 * back on the UI thread, swaps the message for a PagerImageAdapter over those files and enables
 * confirm. showChooseDialog must run first, because showTv is only looked up there. The listener
 * must be set before any close, confirm or back press, since those call it without a null check.
 */
package com.lenovo.vop.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.vop.Constants;
import com.lenovo.vop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;

public class PrintPreviewHelper {
    private Activity mContext;
    private VOPDialog mDialog;
    private PrintPreviewListener mPrintPreviewListener;

    /**
     * Pager, confirm button and message view are shared between showChooseDialog and the
     * completion step of the background task in loadPreviewImage.
     */
    ViewPager viewPager;
    Button confrimBtn;
    TextView showTv;

    public PrintPreviewHelper(Activity context) {
        mContext = context;

        mDialog = new VOPDialog(mContext);
        mDialog.setContentView(R.layout.print_preview_layout);
        viewPager = (ViewPager) mDialog.findViewById(R.id.show_viewpager);
        confrimBtn = (Button) mDialog.findViewById(R.id.confrim_btn);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void setChooseDialogListener(
            PrintPreviewListener printPreviewListener) {
        mPrintPreviewListener = printPreviewListener;
    }

    public void showChooseDialog(String title, String msg, boolean enableConfirm) {
        mDialog.setTitle(title);
        Button closeBtn = (Button) mDialog.findViewById(R.id.close);
        showTv = (TextView) mDialog.findViewById(R.id.show_tv);

        viewPager.setVisibility(View.GONE);
        showTv.setVisibility(View.VISIBLE);
        showTv.setText(msg);

        if (enableConfirm) {
            confrimBtn.setEnabled(true);
        } else {
            confrimBtn.setEnabled(false);
        }

        // Showing only when not already visible lets the method be called again to update the text
        // of an open dialog.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }

        // Listeners are reattached on every call; each one notifies the listener before dismissing
        // the dialog.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrintPreviewListener.onDialogClose();
                mDialog.dismiss();
            }
        });

        confrimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrintPreviewListener.onDialogConfirm();
                mDialog.dismiss();
            }
        });

        mDialog.setOnKeyListener(onBackListener);
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    public void loadPreviewImage() {
        if (mContext != null && !mDialog.isShowing()) {
            mDialog.show();
        }

        new AsyncTask<Void, Void, File[]>() {
            @Override
            protected File[] doInBackground(Void... params) {
                // listFiles returns null when the path is missing or not a directory, and its
                // order is unspecified, so page order follows the file system.
                File[] listFiles = new File(Constants.CACHE_PREVIEW_PATH)
                        .listFiles();
                return listFiles;
            }

            @Override
            protected void onPostExecute(File[] listFiles) {
                // A null listing leaves the dialog in message mode; an empty array still switches
                // to the pager, which then has zero pages while confirm is enabled.
                if (null == listFiles) {
                    return;
                }
                Log.d("wyh", "loadPreviewImage() preview image list = "
                        + listFiles.length);
                for (File file : listFiles) {
                    Log.d("wyh", "file === " + file.getAbsolutePath());
                }

                confrimBtn.setEnabled(true);
                viewPager.setVisibility(View.VISIBLE);
                showTv.setVisibility(View.GONE);

                PagerImageAdapter mPagerImageAdapter = new PagerImageAdapter(
                        listFiles);
                viewPager.setAdapter(mPagerImageAdapter);
            }

        }.execute();
    }

    public interface PrintPreviewListener {
        public void onDialogClose();

        public void onDialogConfirm();
    }

    private DialogInterface.OnKeyListener onBackListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
            // Reacts only to the key release, so the close callback fires once per press;
            // returning false leaves the dialog's own back handling to close it.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                mPrintPreviewListener.onDialogClose();
            }
            return false;
        }
    };

    /**
     * Builds one ImageView per page on demand and uses that view as the page key, which is why
     * isViewFromObject compares by identity and destroyItem removes it directly.
     */
    class PagerImageAdapter extends PagerAdapter {
        File[] previewList;
        DisplayImageOptions mDisplayOptions;

        PagerImageAdapter(File[] previewList) {
            this.previewList = previewList;
            // Caches decoded bitmaps in memory only, using RGB_565 at two bytes per pixel instead
            // of four.
            mDisplayOptions = new DisplayImageOptions.Builder()
                    .displayer(new SimpleBitmapDisplayer()).cacheInMemory(true)
                    .cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // Clearing both caches makes files rewritten at the same path decode anew instead of
            // showing an earlier image.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        }

        @Override
        public int getCount() {
            return previewList == null ? 0 : previewList.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            File previewImage = previewList[position];
            // The loader takes a file URI, so the absolute path gets the file scheme prefix; the
            // image arrives asynchronously after the view is added.
            ImageLoader.getInstance().displayImage(
                    "file://" + previewImage.getAbsolutePath(), imageView,
                    mDisplayOptions);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
