package com.lenovo.vop;

import android.os.Bundle;

public interface TabPageController {
	/**
	 * Tab keys, used as map keys by TabIconLayout, plus two page-navigation methods whose boolean
	 * results are up to implementers.
	 */
	public static final String TAB_KEY_PRINT="print";
	public static final String TAB_KEY_COPY="copy";
	public static final String TAB_KEY_SCAN="scan";
	public static final String TAB_KEY_SETTING="setting";

	public boolean turnPage(String tabKey,Bundle state);
	public boolean gobackPreviousTab();
}
