/*
 * Binds one printer row: updateItem builds a holder from the row's views on first use, then writes
 * the bean's name and a cloud or local label into it. The holder's delete button is handed to
 * PrintAdapter, which sets it up after binding; before the first bind there is no holder, so
 * getDeleteButton returns null.
 */
package com.lenovo.vop.adapterandlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.bean.PrintBean;

public class ABCPrinterListViewItem extends PrintListViewItem {

	private ABCPrinterViewHoler mHolder;
	private Context mContext;
	private int mPosition;

	@Override
	public void updateItem(View view, Object obj, Context c, int position) {
        super.updateItem(view, obj, c, position);
		mPosition = position;
		mContext = c;
		// The holder is built once per item object. This is correct because the adapter keeps one
		// item per row view, as that view's tag.
		if (mHolder == null) {
			mHolder = new ABCPrinterViewHoler(view);
		}
		try {
			mHolder.update((PrintBean) obj);
		} catch (Exception e) {
		}

	}
	
	public ImageButton getDeleteButton() {
		if (mHolder == null) {
			return null;
		}
		return mHolder.btnDelete; 
	}

	public class ABCPrinterViewHoler {

		TextView tv;
		TextView tvCloud;
		ImageButton btnDelete;

		public ABCPrinterViewHoler(View view) {
			tv = (TextView) view.findViewById(R.id.abc_printer_item);
			tvCloud = (TextView) view.findViewById(R.id.abc_printer_item_cloud);
			btnDelete = (ImageButton)view.findViewById(R.id.abc_printer_item_delete);

		}

		public void update(PrintBean bean) {
			tv.setText(bean.getPrintName());
			if (bean.getIsCloud()) {
				tvCloud.setText(R.string.printer_item_cloud);
			} else {
				tvCloud.setText(R.string.printer_item_local);
			}

		}

	}
}
