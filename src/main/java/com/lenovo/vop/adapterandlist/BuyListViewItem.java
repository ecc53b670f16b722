/*
 * Binds one merchant row. updateItem caches a holder over the row's four text views. It then fills
 * in the company, a position number, and the address and phone after localized prefixes, read
 * through the Context saved on each call.
 */
package com.lenovo.vop.adapterandlist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lenovo.printworks.bean.Merchant;
import com.lenovo.vop.R;

public class BuyListViewItem extends PrintListViewItem {

	private BuyViewHolder mHolder;
	private Context mContext;

	@Override
	public void updateItem(View view, Object obj, Context c, int position) {
		super.updateItem(view, obj, c, position);
		mContext = c;
		if (mHolder == null) {
			mHolder = new BuyViewHolder(view);
		}
		// A wrong type throws here and is swallowed. Fields set before
		// the failure keep their new text.
		try {
			mHolder.update((Merchant) obj, position);
		} catch (Exception e) {
		}

	}

	private class BuyViewHolder {

		TextView mCompanyTv;
		TextView mShowNumber;
		TextView mAddressTv;
		TextView mPhoneTv;

		public BuyViewHolder(View view) {
			mCompanyTv = (TextView) view.findViewById(R.id.company);
			mShowNumber = (TextView) view.findViewById(R.id.show_number);
			mAddressTv = (TextView) view.findViewById(R.id.address);
			mPhoneTv = (TextView) view.findViewById(R.id.phone);

			// The company view is looked up without being required; when it is found, it is made
			// visible.
			if (mCompanyTv != null) {
				mCompanyTv.setVisibility(View.VISIBLE);
			}
		}

		public void update(Merchant bean, int pos) {
			mCompanyTv.setText(bean.name);
			// A null address or phone becomes an empty suffix, so the row shows only the prefix.
			// Otherwise the value is trimmed before it is appended.
			mAddressTv.setText(mContext.getResources().getString(
					R.string.address_text)
					+ (bean.address == null ? "" : bean.address.trim()));
			mPhoneTv.setText(mContext.getResources().getString(
					R.string.buy_phone_text)
					+ (bean.phone == null ? "" : bean.phone.trim()));
			// Numbers are shown one-based: position 0 displays "1".
			mShowNumber.setText(String.valueOf(pos + 1));

		}

	}
}
