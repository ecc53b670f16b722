/*
 * Base row helper. PrintAdapter creates subclasses through getViewByFactory and calls updateItem
 * on each bind. The base class only records the last bound view, while setAdapterAndList gives
 * subclasses the adapter and its list.
 */
package com.lenovo.vop.adapterandlist;

import android.content.Context;
import android.view.View;

import com.lenovo.vop.bean.PrintBean;

import java.util.List;

public class PrintListViewItem {
	private View mView;

	protected PrintAdapter<PrintBean> mAdapter;
	protected List<PrintBean> mList;
	public static PrintListViewItem getViewByFactory(Class<? extends PrintListViewItem> clzz) {
		PrintListViewItem tmp = null;
		try {
			// Needs an accessible no-argument constructor. On failure the stack trace is printed
			// and null is returned.
			tmp = clzz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return tmp;
	}

	public void updateItem(View view, Object obj, Context c, int position) {
		if (mView != view) {
			mView = view;
		}
	}
	
	public void setAdapterAndList(PrintAdapter<PrintBean> adapter, List<PrintBean> list) {
		 mAdapter = adapter;
		 mList = list;
	}

}
