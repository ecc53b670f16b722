/*
 * Binds each row map of image_status, file_name and job_time to an inflated history row. Recycled
 * row views are reused through a ListItemView holder kept in the view tag. Each bind gives the
 * row's cancel icon its position as a tag, plus the one listener stored by
 * setOnCancelJobImgviewClicked. Rows bound before that listener is set get a null listener until
 * they are bound again.
 */
package com.lenovo.vop.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.vop.R;

import java.util.List;
import java.util.Map;

/**
 * 定义ListView适配器
 */
public class HistoryListAdapter extends BaseAdapter {
    private Context context;					//运行上下文
    /**
     * Held by reference, so the owner changes this list in place and calls notifyDataSetChanged
     * instead of handing over a new list.
     */
    private List<Map<String, Object>> listItems;	//信息集合
    private LayoutInflater listContainer;		//视图容器
    private View.OnClickListener onCancelJobImgviewClicked;

    public HistoryListAdapter(Context context,List<Map<String, Object>> listItems) {
        this.context = context;
        listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
        this.listItems = listItems;
    }

    public int getCount() {
        return listItems.size();	//返回集合的长度
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * ListView Item设置
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView  listItemView = null;
        // Only a fresh inflation looks up the child views; recycled rows take the holder from
        // their tag, which skips the findViewById calls.
        if (convertView == null) {
            listItemView = new ListItemView();
            //获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.cloud_job_history_item_layout,null);
            //获取控件对象
            listItemView.imgv_status = (ImageView)convertView.findViewById(R.id.job_history_item_status_imgv);
            listItemView.tv_file = (TextView)convertView.findViewById(R.id.job_history_item_file_tv);
            listItemView.tv_time = (TextView)convertView.findViewById(R.id.job_history_item_time_tv);
            listItemView.imgv_cancel = (ImageView)convertView.findViewById(R.id.job_history_item_cancel_imgv);

            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView)convertView.getTag();
        }
        //设置文字和图片
        int resId = (Integer)listItems.get(position).get("image_status");
        listItemView.imgv_status.setBackgroundResource(resId);
        listItemView.tv_file.setText((String)listItems.get(position).get("file_name"));
        // Selecting the file name view lets a marquee scroll a long name, if the layout turns
        // marquee on.
        listItemView.tv_file.setSelected(true);
        listItemView.tv_time.setText((String)listItems.get(position).get("job_time"));
        // The cancel icon shows only for rows whose status icon is the printing drawable.
        // Visibility is set both ways because a recycled row may still carry the other state.
        if(resId != R.drawable.icon_printer_printing){
            listItemView.imgv_cancel.setVisibility(View.INVISIBLE);
        } else {
            listItemView.imgv_cancel.setVisibility(View.VISIBLE);
        }
        // The position tag lets the shared listener tell which row was tapped. It is rewritten on
        // every bind because recycled views move between positions.
        listItemView.imgv_cancel.setTag(position);
        listItemView.imgv_cancel.setOnClickListener(onCancelJobImgviewClicked);
        return convertView;
    }

    public void setOnCancelJobImgviewClicked(View.OnClickListener onCancelJobImgviewClicked) {
        this.onCancelJobImgviewClicked = onCancelJobImgviewClicked;
    }

    //自定义控件集合
    public final class ListItemView{
        public ImageView imgv_status;
        public TextView tv_file;
        public TextView tv_time;
        public ImageView imgv_cancel;
    }

}
