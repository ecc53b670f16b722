/*
 * Shows the device's images in a grid, with a camera cell first, and hands the chosen file paths
 * back to the caller as an activity result. The intent action picks the mode: a tap either returns
 * one image at once or toggles a selection that the right nav button confirms. Opening starts a
 * background thread that reads the media store, joining each image to its thumbnail by image ID,
 * and then hands the list to the adapter on the UI thread. Taking a photo with the camera cell
 * also ends the picker and returns that one new file.
 */
package com.lenovo.vop.print.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lenovo.vop.Constants;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPActivity;
import com.lenovo.vop.mcamera.CameraActivity;
import com.lenovo.vop.utils.ShareUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageGalleryActivity extends VOPActivity implements View.OnClickListener{
    /**
     * Read once in onCreate, and init depends on it being non-null; only the two ACTION_ constants
     * install a click listener.
     */
    private String          action;
    private GridView        gridGallery;
    private ImageGalleryAdapter   adapter;
    /**
     * Position 0 always holds the camera placeholder, so gallery images start at index 1 in both
     * the list and the adapter.
     */
    private ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
    private final static int REQUEST_CODE_CAMERA = 0;
    public static final String ACTION_PICK          = "com.lenovo.vop.action.PICK";
    public static final String ACTION_MULTIPLE_PICK = "com.lenovo.vop.action.MULTIPLE_PICK";
    public static final String EXTRA_SELECTED_IMAGE = "com.lenovo.vop.extra.SELECTED_IMAGE";
    
    /**
     * Returns every selected path under the "all_path" key rather than EXTRA_SELECTED_IMAGE, so a
     * caller must read that key for this result.
     */
    View.OnClickListener mOkClickListener = new  View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<ImageItem> selected = adapter.getSelected();

            // The array keeps the adapter's selection order; for example, two selected items give
            // a two-element array.
            String[] allPath = new String[selected.size()];
            for (int i = 0; i < allPath.length; i++) {
                allPath[i] = selected.get(i).sdcardPath;
            }

            Intent data = new Intent().putExtra("all_path", allPath);
            ImageGalleryActivity.this.setResult(RESULT_OK, data);
            ImageGalleryActivity.this.finish();

        }
    };
    
    /**
     * Multiple-pick mode: cell 0 opens the camera and any other cell only toggles its selection
     * without closing the screen.
     */
    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            if ( position == 0 ){
                startCamera();
            } else {
                adapter.changeSelection(v, position);   
            }
        }
    };
    /**
     * Single-pick mode: the first tap on an image returns its path as a one-element array and
     * closes the screen.
     */
    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            if ( position == 0 ){
                startCamera();
            } else {
                ImageItem ii = (ImageItem) adapter.getItem(position);
                Intent data = new Intent().putExtra(EXTRA_SELECTED_IMAGE, new String[] { ii.sdcardPath});
                ImageGalleryActivity.this.setResult(RESULT_OK, data);
                ImageGalleryActivity.this.finish();
            }
        }
    };
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        action = getIntent().getAction();
        // Without an action, neither pick mode can be chosen, so the activity closes before it
        // inflates a layout.
        if (action == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_image_sort);
        init();
    }
    
    private void init() {
        findViewById(R.id.iv_left_nav).setOnClickListener(this);
        findViewById(R.id.iv_right_nav).setOnClickListener(this);
        
        gridGallery = (GridView) findViewById(R.id.gridGallery);
        gridGallery.setFastScrollEnabled(true);
        adapter = new ImageGalleryAdapter(getApplicationContext(), ImageLoader.getInstance());
        // Matching ignores case; any other action leaves the grid with no item click listener, so
        // taps do nothing.
        if (action.equalsIgnoreCase(ACTION_MULTIPLE_PICK)) {
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (action.equalsIgnoreCase(ACTION_PICK)) {
            gridGallery.setOnItemClickListener(mItemSingleClickListener);
            adapter.setMultiplePick(false);
        }
            
        gridGallery.setAdapter(adapter);
        
        // First grid cell is a placeholder that opens the camera
        ImageItem ii = new ImageItem();
        // The placeholder carries no paths; the item listeners catch position 0 before any code
        // would read its sdcardPath.
        imageList.add(ii);
        adapter.addAll(imageList);
        
        // The media queries and the file-size checks run off the UI thread; only the list and
        // adapter updates go back to it.
        new Thread(){

            @Override
            public void run() {
                super.run();
                final ArrayList<ImageItem> list = getGalleryPhotos();
                runOnUiThread(new Runnable(){
                    public void run() {
                        // The placeholder stays at the head of imageList, so the list given to the
                        // adapter keeps the camera cell at position 0.
                        imageList.addAll(list);
                        adapter.addAll(imageList);
                    };
                });
            }
            
        }.start();
    }
    
    private void startCamera() {
        Intent it = new Intent(this, CameraActivity.class);
        // The camera receives the target folder with a trailing separator and returns the saved
        // file path under the same "path" key.
        it.putExtra("path", Constants.IMAGE_PATH + File.separator);
        this.startActivityForResult(it, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode,
            Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if (REQUEST_CODE_CAMERA == requestCode) {
            // A cancelled or empty camera result leaves the gallery open so the user can still
            // pick.
            if (resultCode != RESULT_OK)
                return;
            if( data == null )
                return;
            String path = data.getStringExtra("path");
            
            ShareUtil.updatePictrueLib(this, new String[]{path});
            
            // A new photo is returned like a single pick: one path under EXTRA_SELECTED_IMAGE,
            // whatever the pick mode.
            Intent i = new Intent().putExtra(EXTRA_SELECTED_IMAGE, new String[] { path});
            setResult(RESULT_OK, i);
            finish();
        }
    }
    
    /**
     * Builds the image list in two queries; if one throws, the items gathered so far are still
     * returned and both cursors are closed.
     */
    private ArrayList<ImageItem> getGalleryPhotos() {
        ArrayList<ImageItem> galleryList = new ArrayList<ImageItem>();
        Cursor cursorInternal = null;
        Cursor cursorThumb = null;
        try {
            String[] thumbColumns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
            Map<String, String> thumbMap = new HashMap<String, String>();
            // First pass: map each image ID as a string to its thumbnail file, for example ID 42
            // gives key "42".
            cursorThumb = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                    MediaStore.Images.Thumbnails.DATA + " is not null", null, null);

            if (cursorThumb != null && cursorThumb.getCount() > 0) {
                while (cursorThumb.moveToNext()) {
                    int thumbId = cursorThumb.getInt(0);
                    String thumbPath = cursorThumb.getString(1);
                    if (TextUtils.isEmpty(thumbPath)) {
                        continue;
                    }
                    long size = getFileSize(thumbPath);
                    // getFileSize also returns 0 for a missing path, so thumbnails with no file on
                    // disk stay out of the map.
                    if (size == 0) continue;
                    thumbMap.put("" + thumbId, thumbPath);
                }
            }

            String[] projectionPhotos = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE };
            // The provider filters on its stored size column here; original files are not checked
            // on disk.
            String whereClause = MediaStore.Images.Media.SIZE + " > 0";
            cursorInternal = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projectionPhotos, whereClause, null, null);

            if (cursorInternal != null && cursorInternal.getCount() > 0) {
                while (cursorInternal.moveToNext()) {
                    ImageItem ii = new ImageItem();

                    int origId = cursorInternal.getInt(0);
                    String origPath = cursorInternal.getString(1);
                    if (TextUtils.isEmpty(origPath)) {
                        continue;
                    }
                    
                    ii.sdcardPath = origPath;

                    // Images with no usable thumbnail get a null thumbPath.
                    String origThumbPath = thumbMap.get("" + origId);
                    ii.thumbPath = origThumbPath;
                    galleryList.add(ii);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorInternal != null) {
                cursorInternal.close();
            }

            if (cursorThumb != null) {
                cursorThumb.close();
            }
        }
        // No sort order is passed to either query, so this reversal only turns the provider's
        // default order around.
        Collections.reverse(galleryList);
        return galleryList;
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            // Finishing without setResult gives the caller the default cancelled result.
            case R.id.iv_left_nav:
                finish();
                break;
            case R.id.iv_right_nav:
                ArrayList<ImageItem> selected = adapter.getSelected();

                // If nothing is selected, an empty array is still returned with RESULT_OK.
                String[] allPath = new String[selected.size()];
                for (int i = 0; i < allPath.length; i++) {
                    allPath[i] = selected.get(i).sdcardPath;
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED_IMAGE, allPath));
                finish();
                break;

            default:
                break;
        }
    }
    
    /**
     * Gives the byte length of a regular file; 0 means missing, not a regular file, empty or
     * unreadable, and callers treat all of these alike.
     */
    private long getFileSize(String filePath) {
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                fis = new FileInputStream(file);
                return fis.getChannel().size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
