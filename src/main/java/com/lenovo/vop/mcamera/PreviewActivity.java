/*
 * Shows a full-screen, title-less preview of the image file whose path arrives in the "name"
 * extra, with cancel and confirm buttons. onCreate decodes the file once into a bitmap, and
 * onResume sets that bitmap as the preview view's background. Confirm returns RESULT_OK with the
 * incoming intent. Cancel finishes without setting a result, so the caller receives
 * RESULT_CANCELED. Both buttons share one timestamp, kept through SharePerUtils under this class's
 * name, and ignore taps that come within 1000 ms of the last recorded one.
 */
package com.lenovo.vop.mcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.vop.R;
import com.lenovo.vop.utils.SharePerUtils;

import java.io.File;

public class PreviewActivity extends Activity implements View.OnClickListener {

    private ImageView mPreIv;
    private ImageView mCancleIv;
    private ImageView mConfirmIv;
    private String name;
    private int x, y;
    private int screenWidthDip;
    private int screenHeightDip;
    private ImageView preview;
    private LinearLayout mlLayout;
    private ImageView leftIv;
    private ImageView rightIv;
    private FrameLayout ll;
    private Uri imageUri_new;
    private String savePath = Environment.getExternalStorageDirectory()
            .getPath() + "/rectPhoto/";
    private File file = new File(savePath + "tem.png");
    private Bitmap bitmap;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.preview_activity_main);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthDip = dm.widthPixels;
        screenHeightDip = dm.heightPixels;
        mPreIv = (ImageView) findViewById(R.id.preview_iv);
        mCancleIv = (ImageView) findViewById(R.id.pre_iv1);
        mCancleIv.setOnClickListener(this);
        mConfirmIv = (ImageView) findViewById(R.id.pre_iv2);
        mConfirmIv.setOnClickListener(this);

        // "x" and "y" default to 0 when the caller omits them; they go back to the caller only
        // inside the returned intent.
        name = getIntent().getStringExtra("name");
        x = getIntent().getIntExtra("x", 0);
        y = getIntent().getIntExtra("y", 0);
        // The file is decoded here rather than in onResume, so each resume reuses the same bitmap
        // instead of reading the file again.
        bitmap = BitmapFactory.decodeFile(name);

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // A null bitmap, from a missing or undecodable file, skips both the log and the display,
        // leaving the preview empty.
        if (bitmap == null) {
            return;
        }
        Log.e("zyf", "//////" + "bitmap" + ",bitmap.width="
                + bitmap.getWidth() + "; bitmap.height=" + bitmap.getHeight());

        mPreIv.setBackgroundDrawable(new BitmapDrawable(
                getResources(), bitmap));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_iv1:
                // The key is shared with the confirm branch and outlives this instance. A tap
                // within one second of the last recorded tap on either button, even one in an
                // earlier preview, is ignored.
                if (System.currentTimeMillis() - SharePerUtils.getLongSp(this, PreviewActivity.class.getName()) < 1000) {
                    return;
                }
                SharePerUtils.SaveLongSp(this, PreviewActivity.class.getName(), System.currentTimeMillis());
                finish();
                // Disabling the button after finish keeps it from taking further taps while the
                // activity closes.
                mCancleIv.setClickable(false);
                break;
            case R.id.pre_iv2:
                if (System.currentTimeMillis() - SharePerUtils.getLongSp(this, PreviewActivity.class.getName()) < 1000) {
                    return;
                }
                // The incoming intent is returned as is, so the caller gets back its own extras
                // ("name", "x", "y").
                setResult(RESULT_OK, getIntent());
                finish();
                // Unlike the cancel branch, the timestamp is recorded after setResult and finish,
                // but before the activity actually goes away.
                SharePerUtils.SaveLongSp(this, PreviewActivity.class.getName(), System.currentTimeMillis());
                mConfirmIv.setClickable(false);
                break;

            default:
                break;
        }
    }

}
