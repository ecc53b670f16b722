/*
 * Lists items of type T using one row layout and a PrintListViewItem subclass passed in as a
 * class. A new row gets a helper built by reflection and stored as the view's tag; a recycled row
 * reuses its tag, and every getView rebinds it. For the printer layout, the adapter also shows a
 * delete button on cloud printers. Pressing it removes the printer from saved preferences and from
 * the list, then reports through PrintAdapterInterface so the owner can refresh and react if the
 * current printer was removed.
 */
package com.lenovo.vop.adapterandlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.lenovo.vop.R;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.utils.SharePerUtils;

import java.util.List;

public class PrintAdapter<T> extends BaseAdapter {
	public void setPrintAdapterInterface(PrintAdapterInterface mListener) {
		this.mListener = mListener;
	}

	public interface PrintAdapterInterface {
		public void onCurrentPrinterDeleted();

		public void setListDataAndRefreshListView(List<PrintBean> list);
	}

	private PrintAdapterInterface mListener;

	private Context mContext;
	private int mResoureId;
	private List<T> mList;
	private Class<? extends PrintListViewItem> mItemHelper;

	public PrintAdapter(Context context, List<T> list, int resoureId,
			Class<? extends PrintListViewItem> itemHelper) {

		mContext = context;
		mList = list;
		mResoureId = resoureId;
		mItemHelper = itemHelper;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		// A position at or past the end yields null instead of throwing.
		return position < getCount() ? mList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		View tmp;

		PrintListViewItem vh;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tmp = inflater.inflate(mResoureId, null);
			// If the helper class cannot be instantiated, getView returns null for this row.
			vh = PrintListViewItem.getViewByFactory(mItemHelper);
			if (vh == null) {
				return null;
			}
			tmp.setTag(vh);

		} else {
			tmp = view;
		}
		// The tag holds the helper bound to this row view, whether it was just created or
		// recycled.
		vh = (PrintListViewItem) tmp.getTag();
		vh.updateItem(tmp, mList.get(position), mContext, position);

		// This cast assumes that an adapter using this layout was built with
		// ABCPrinterListViewItem as its item class; any other class throws ClassCastException
		// here.
		if(mResoureId == R.layout.abc_printer_layout) {
			ABCPrinterListViewItem abcVH = (ABCPrinterListViewItem)vh;
			ImageButton imgBtn = abcVH.getDeleteButton();
			setItemDeleteButton(imgBtn, position);
		}
		
		return tmp;
	}

	public void setData(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	private void setItemDeleteButton(ImageButton btn, final int position) {
		/* open delete button function in printer item */
		if(isOnlyDisplay) {
			btn.setVisibility(View.INVISIBLE);
			return;
		}
		
		PrintBean printerBean = (PrintBean)mList.get(position);
		if(!printerBean.getIsCloud()) {
			btn.setVisibility(View.INVISIBLE);
		} else {
			if( btn == null) {
				return;
			}
			btn.setVisibility(View.VISIBLE);
			String tag = "";
			if(btn.getTag() != null) {
				tag = btn.getTag().toString();
			}
			// Only a button whose tag matches the delete-button tag string gets a click listener.
			if(tag.equals(mContext.getString(R.string.tag_printer_item_delete_btn))) {
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						deleteItem(position);
					}
				});
			}
		}
	}

	private void deleteItem(int position) {
		// The current printer is read before the list changes, then compared with the removed bean
		// by IP.
		PrintBean currentPrintBean = ABCPrinter.getInst().getCurrentPrinter();
		
		PrintBean bean = (PrintBean)mList.get(position);
		SharePerUtils.deleteOnePrinterAndSaveList(bean);
		// The list is changed in place and the refresh is left to the listener. Each rebind sets a
		// new click listener with the row's current position.
		mList.remove(position);
		if(mListener != null) {
			mListener.setListDataAndRefreshListView((List)mList);
		}
		
		if(bean.getPrintIp().equals(currentPrintBean.getPrintIp())) {
			/* current printer deleted */
			if(mListener != null) {
				mListener.onCurrentPrinterDeleted();
			}
		}
	}
	
	private boolean isOnlyDisplay;
	public void setIsOnlyDispaly(boolean onlyDisplay) {
		isOnlyDisplay = onlyDisplay;
	}
}
