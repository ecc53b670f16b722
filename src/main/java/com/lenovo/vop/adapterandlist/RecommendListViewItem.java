/*
 * Binds one recommended-server row. updateItem caches a holder over the row's number, address and
 * phone views, then fills them from a Server, using the Context saved on each call to read
 * localized prefixes.
 */
package com.lenovo.vop.adapterandlist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lenovo.printworks.bean.Server;
import com.lenovo.vop.R;

public class RecommendListViewItem extends PrintListViewItem {

    private RecommendViewHolder mHolder;
    private Context mContext;

    @Override
    public void updateItem(View view, Object obj, Context c, int position) {
        super.updateItem(view, obj, c, position);
        mContext = c;
        // One holder per item object, matching the adapter's one item per row view.
        if (mHolder == null) {
            mHolder = new RecommendViewHolder(view);
        }
        // A wrong type throws and is swallowed.
        try {
            mHolder.update((Server) obj, position);
        } catch (Exception e) {
        }

    }

    private class RecommendViewHolder {

        TextView mShowNumber;
        TextView mAddressTv;
        TextView mPhoneTv;

        public RecommendViewHolder(View view) {
            mShowNumber = (TextView) view.findViewById(R.id.show_number);
            mAddressTv = (TextView) view.findViewById(R.id.address);
            mPhoneTv = (TextView) view.findViewById(R.id.phone);

        }

        public void update(Server bean, int pos) {
            // Numbers are shown one-based: position 2 displays "3".
            mShowNumber.setText(String.valueOf(pos + 1));
            // A null address or phone gives just the prefix; otherwise the value is trimmed before
            // it is appended.
            mAddressTv.setText(mContext.getResources().getString(
                    R.string.address_text)
                    + (bean.address == null ? "" : bean.address.trim()));
            mPhoneTv.setText(mContext.getResources().getString(
                    R.string.buy_phone_text)
                    + (bean.phone == null ? "" : bean.phone.trim()));

        }

    }
}
