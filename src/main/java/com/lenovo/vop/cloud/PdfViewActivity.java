/*
 * Opens the file named by the intent extra read-only, wraps it in a PdfRenderer and gives a
 * ListView one row per page, each rendered in getView into a new screen-wide bitmap. The
 * descriptor and renderer stay open while getView may still read pages, and onDestroy closes both.
 */
package com.lenovo.vop.cloud;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.vop.R;
import com.lenovo.vop.VOPActivity;

import java.io.File;
import java.io.IOException;

/**
 * Shows a downloaded PDF (extra PDF_FILE_PATH, from BrowserActivity) page under page, each page
 * rendered by PdfRenderer at the screen's width when its row is shown, so only the pages on screen
 * hold a bitmap. A file that can't be opened toasts and closes.
 */
public class PdfViewActivity extends VOPActivity {

    /**
     * Must outlive the renderer, which reads from it, so onDestroy closes it last.
     */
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
        ListView pages = (ListView) findViewById(R.id.pdf_pages);
        try {
            // An IOException from this call or from the PdfRenderer constructor goes to the catch
            // below.
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFileDescriptor);
            // Final so the adapter can capture it; every page bitmap is this many pixels wide.
            final int width = getResources().getDisplayMetrics().widthPixels;
            pages.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return mRenderer.getPageCount();
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // PdfRenderer allows one open page at a time, so the page is closed as soon as
                    // it is rendered.
                    PdfRenderer.Page page = mRenderer.openPage(position);
                    // Height keeps the page's aspect ratio: a 612x792 page on a 1080-pixel screen
                    // gives 1080*792/612 = 1397 after integer division.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
                            Bitmap.Config.ARGB_8888);
                    // Rendering draws over the bitmap's existing pixels, so pages without their
                    // own background show on white instead of transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    // Recycled rows reuse their ImageView; adjustViewBounds lets it take the
                    // bitmap's height.
                    ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(PdfViewActivity.this);
                    iv.setAdjustViewBounds(true);
                    iv.setImageBitmap(bitmap);
                    return iv;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.pdf_open_failed, Toast.LENGTH_SHORT).show();
            // onDestroy still runs after finish, closing the descriptor when only the renderer
            // failed.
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
