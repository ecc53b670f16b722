/*
 * Shows one image file full screen in a zoomable pager page and closes when the image is tapped.
 * onCreate sets the layout, finds the pager, then initData reads the File from the intent's bundle
 * and builds a one-page adapter; with no bundle the activity finishes. The adapter clears the
 * shared image loader's disk and memory caches before loading, so the image is decoded from the
 * file rather than from an earlier cached copy.
 */
package com.lenovo.vop.print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.vop.R;
import com.lenovo.vop.widget.MainViewPager;
import com.lenovo.vop.widget.photoview.PhotoView;
import com.lenovo.vop.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;

public class PrintScaleActivity extends Activity {

    private File[] mFiles;
    private ImagePagerAdapter mAdapter;
    private MainViewPager mViewPager;
    private File mPath;
    private DisplayImageOptions mDisplayImageOptions;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_pre_scale_layout);
        initView();
        initData();
    }

    private void initData() {
        // Memory-only caching with RGB_565 uses half the pixel memory of ARGB_8888, and EXIF
        // orientation is applied when decoding.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .displayer(new SimpleBitmapDisplayer())
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(false)
                .considerExifParams(true).build();
        // Always a single-element array, so the pager shows one page.
        mFiles = new File[1];
        Bundle bundle = getIntent().getBundleExtra("printimage_bundle");
        if (bundle != null) {
            // The file is read from the "printimage" key inside the "printimage_bundle" extra.
            mPath = (File) bundle.getSerializable("printimage");
            mFiles[0] = mPath;
            mAdapter = new ImagePagerAdapter(mFiles);
            mViewPager.setAdapter(mAdapter);
        } else {
            finish();
        }
    }

    private void initView() {
        mViewPager = (MainViewPager) findViewById(R.id.viewpager);
    }

    private String getFileName(String path) {
        // Returns the text after the last slash; a path without a slash is returned whole because
        // lastIndexOf gives -1.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    class ImagePagerAdapter extends PagerAdapter {

        private File[] files;
        private LayoutInflater inflater;
        private PhotoView imageView;

        ImagePagerAdapter(File[] files) {
            this.files = files;
            inflater = getLayoutInflater();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return files == null ? 0 : files.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getFileName(files[position].getAbsolutePath());

        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.print_item_pager_image, view, false);
            imageView = (PhotoView) imageLayout.findViewById(R.id.image_pager);
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
            // set the url of image in imageView
            String path = files[position].getAbsolutePath();
            if (!path.startsWith("file://")) {
                path = "file://" + path;
            }
            // Passing true to ImageViewAware makes the loader check the view's actual size when
            // sizing the decoded image.
            ImageLoader.getInstance().displayImage(path, new ImageViewAware(imageView, true), mDisplayImageOptions);
            ((ViewPager) view).addView(imageLayout);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the inflated layout itself, as returned by instantiateItem.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores whatever it receives.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate its pages on every data set change.
            return POSITION_NONE;
        }

    }
}
