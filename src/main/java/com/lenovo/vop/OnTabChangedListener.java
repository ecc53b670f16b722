/*
 * Receives the tag of each checked tab, which MainActivity turns into a tab switch.
 */
package com.lenovo.vop;

public interface OnTabChangedListener {
	void onTabChanged(String tabId);
}
