/*
 * Keeps a numeric field within min and max. Each edit is replayed into a reused buffer and parsed.
 * The edit is refused with a toast when a deletion drops below min or an insertion exceeds max.
 * filter is fully overridden, so the AllCaps parent changes nothing.
 */
package com.lenovo.vop.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import com.lenovo.vop.R;
import com.lenovo.vop.VOPApplication;

public class InputMaxMinFilter extends InputFilter.AllCaps {

    int min, max;

    public InputMaxMinFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    StringBuffer sb = new StringBuffer();

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
        int input;
        Log.d("VOP", "source =  " + source + ", start =" + start + ", end = " + end);
        Log.d("VOP", "dest =  " + dest + ", dstart =" + dstart + ", dend =" + dend);
        // An empty source is a deletion, and returning the removed text cancels it. With min 10,
        // deleting "5" from "25" gives 2, so the "5" is kept. An empty result counts as 0.
        if (source.length() == 0) {
            sb.setLength(0);
            sb.append(dest.subSequence(0, dstart)).append(
                    dest.subSequence(dend, dest.length()));
            Log.d("VOP", "string ===" + sb.toString());
            input = sb.length() != 0 ? Integer.parseInt(sb.toString()) : 0;
            if (input < min) {
                ToastUtils.showShort(VOPApplication.getInst(), R.string.input_scale_min_value);
                return dest.subSequence(dstart, dend);
            }
        } else {
            sb.setLength(0);
            sb.append(dest);
            sb.insert(dstart, source);
            Log.d("VOP", "string ===" + sb.toString());
            // The field must hold digits only, since Integer.parseInt throws on anything else.
            input = sb.length() != 0 ? Integer.parseInt(sb.toString()) : 0;
            // Returning an empty string drops the typed text: with max 100, typing 0 after "50"
            // gives 500, which is refused.
            if (input > max) {
                ToastUtils.showShort(VOPApplication.getInst(), R.string.input_scale_max_value);
                return "";
            }
        }
        return source;
    }
}
