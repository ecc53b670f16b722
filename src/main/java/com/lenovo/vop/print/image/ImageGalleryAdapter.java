/*
 * Supplies ImageGalleryActivity's grid with two kinds of cell: a camera cell at position 0 and
 * photo cells elsewhere, each photo cell caching its views in a ViewHolder tag. addAll replaces
 * the data and redraws. Selection is kept in each ImageItem's isSeleted flag, flipped by
 * changeSelection and gathered by getSelected. getView shows a photo's check mark only in
 * multiple-pick mode.
 */
package com.lenovo.vop.print.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lenovo.vop.R;
import com.lenovo.vop.VOPApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid adapter of ImageGalleryActivity. Position 0 is the camera cell, every other position a
 * photo whose thumbnail (or the photo itself when it has none) is loaded through the ImageLoader.
 */
public class ImageGalleryAdapter extends BaseAdapter {
    /**
     * View types must run from 0 to getViewTypeCount() - 1 for the grid's view recycling.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;

    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private ArrayList<ImageItem> data = new ArrayList<ImageItem>();
    /**
     * Read only by getView, to decide whether a selected photo shows its check mark.
     */
    private boolean isActionMultiplePick;

    public ImageGalleryAdapter(Context context, ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
    }

    public void setMultiplePick(boolean isMultiplePick) {
        this.isActionMultiplePick = isMultiplePick;
    }

    /**
     * The items are copied, so the caller may go on changing the list it passed.
     */
    public void addAll(ArrayList<ImageItem> files) {
        // Replaces rather than appends; notifyDataSetChanged makes the grid rebind its cells.
        data.clear();
        data.addAll(files);
        notifyDataSetChanged();
    }

    public ArrayList<ImageItem> getSelected() {
        // A new list on each call, but its items are the adapter's own objects.
        ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
        for (ImageItem item : data) {
            if (item.isSeleted) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * Toggles the photo at position and updates the mark of its grid cell v.
     */
    public void changeSelection(View v, int position) {
        // v must be a photo cell built by getView, whose tag holds its ViewHolder; camera cells
        // carry no tag.
        ImageItem item = data.get(position);
        item.isSeleted = !item.isSeleted;
        ((ViewHolder) v.getTag()).check.setVisibility(item.isSeleted ? View.VISIBLE : View.GONE);
    }

    private class ViewHolder {
        ImageView image;
        ImageView check;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled camera cell needs no binding and is returned as is.
        if (getItemViewType(position) == TYPE_CAMERA) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.image_gallery_camera_item, parent, false);
            }
            return convertView;
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_gallery_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.gallery_item_image);
            holder.check = (ImageView) convertView.findViewById(R.id.gallery_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageItem item = data.get(position);
        // Falls back to the full photo when no thumbnail path exists.
        String path = item.thumbPath != null ? item.thumbPath : item.sdcardPath;
        imageLoader.displayImage("file://" + path, holder.image,
                VOPApplication.getInst().getDefaultDisplayOpts());
        // Set in both directions because a recycled cell keeps the previous photo's visibility.
        holder.check.setVisibility(isActionMultiplePick && item.isSeleted ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
