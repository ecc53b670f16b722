/*
 * Binds a file-browser list from two parallel lists: per row, a display label and a filesystem
 * path. getView fills the file_row layout with a name and one of five icons decoded once in the
 * constructor. Rows labelled with the marker " b1" or " b2" show localized "back to root" and "up
 * one level" entries. Every other row shows the path's last name segment, with a folder, image or
 * document icon.
 */
package com.lenovo.vop.filemaneger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.vop.R;

import java.io.File;
import java.util.List;

public class FlieManagerAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Bitmap mIcon1;
    private Bitmap mIcon2;
    private Bitmap mIcon3;
    private Bitmap mIcon4;
    private Bitmap mIcon5;
    /**
     * Parallel to paths: position i in both lists describes the same row, and the row count comes
     * from this list alone, so paths must be at least as long.
     */
    private List<String> items;
    private List<String> paths;
    private Context mContext;
    public FlieManagerAdapter(Context mContext, List<String> it, List<String> pa, int showImg) {
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        items = it;
        paths = pa;
        // The icons are decoded once here and the same bitmaps are shared by every row, not
        // decoded again in each getView call.
        mIcon1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back01);
        mIcon2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back02);
        mIcon3 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.folder);
        mIcon4 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.doc);
        mIcon5 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's two child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView text;
        ImageView icon;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.file_row, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The path is read for every row, marker rows included, so paths needs an entry even at
        // the positions of " b1" and " b2".
        File f = new File(paths.get(position).toString());
        if (items.get(position).toString().equals(" b1")) {
            holder.text.setText(mContext.getResources().getString(R.string.return_root_directory));
            holder.icon.setImageBitmap(mIcon1);
        } else if (items.get(position).toString().equals(" b2")) {
            holder.text.setText(mContext.getResources().getString(R.string.return_a_layer));
            holder.icon.setImageBitmap(mIcon2);
        } else {
            holder.text.setText(f.getName());
            // Lower-cased before the suffix test, so "IMG.JPG" and "img.jpg" both get the image
            // icon.
            String curFile = f.getName().toLowerCase();
            // Directories are tested before the extension, so a folder named "photos.png" still
            // gets the folder icon.
            if (f.isDirectory()) {
                holder.icon.setImageBitmap(mIcon3);
            } else if (curFile.endsWith(".jpg") || curFile.endsWith(".jpeg") || curFile.endsWith(".png")) {
                holder.icon.setImageBitmap(mIcon5);
            } else {
                holder.icon.setImageBitmap(mIcon4);
            }

        }
        return convertView;
    }
}
