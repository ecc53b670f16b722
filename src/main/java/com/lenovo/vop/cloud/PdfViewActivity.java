package com.lenovo.vop.cloud;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.vop.R;
import com.lenovo.vop.VOPActivity;

import java.io.File;
import java.io.IOException;

/**
 * Shows a downloaded PDF (extra PDF_FILE_PATH, from BrowserActivity) page under page, each page
 * rendered by PdfRenderer at the screen's width. A file that can't be opened toasts and closes.
 */
public class PdfViewActivity extends VOPActivity {

    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String path = getIntent().getStringExtra("PDF_FILE_PATH");
        File file = new File(path);
        ((TextView) findViewById(R.id.pdf_title)).setText(file.getName());
        LinearLayout pages = (LinearLayout) findViewById(R.id.pdf_pages);
        try {
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFileDescriptor);
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < mRenderer.getPageCount(); i++) {
                PdfRenderer.Page page = mRenderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
                        Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView iv = new ImageView(this);
                iv.setAdjustViewBounds(true);
                iv.setImageBitmap(bitmap);
                pages.addView(iv);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.pdf_open_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRenderer != null) {
            mRenderer.close();
        }
        try {
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
