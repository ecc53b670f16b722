/*
 * Declares what a document printing component offers: one initialization call taking an Android
 * Context, a Handler and the print settings, and calls to open the document, request a page as a
 * PNG file and exit. It also defines int codes for errors, messages and document formats.
 */
package com.eg.anprint.PrtManage;

import android.content.Context;
import android.os.Handler;

public interface PrtDocInterface {
	
	/**
	 * Error codes are the only negative values here, so a sign check separates them from the
	 * message codes below.
	 */
	public static final int ERROR_INIT=-21;
	public static final int ERROR_RENDERPAGE=-22;
	public static final int ERROR_ILLEGAL_PAGE=-23;
	public static final int PRINT_DATA_WRITE_FAILURE=23;
	public static final int CANCEL_PREVIEW=24;
	public static final int USB_MAY_DISCONNECT=22;
	public static final int USB_PRINTER_CONN_STATE=21;
	public static final int SOCKET_DISCONNECT=20;
	public static final int CANCEL_THREAD=10;// 打印线程被取消
	public static final int LIMIT_VERSION=11;// 免费版
	public static final int MANUAL_DUPLEX_OK=13; // 手动双面装纸扫描完成
	public static final int REQUEST_MANUAL_DUPLEX_BACKPAGES=15;
	/**
	 * Message codes from 1 to 24 are all distinct, but PRT_DOC_MSG_INIT shares the value 1 with
	 * PRT_FORMAT_PDF, so formats and messages must be told apart by where they are used.
	 */
	public static final int PRT_DOC_MSG_INIT=1;
	public static final int PRT_DOC_MSG_PAGE_RENDED=2;
	public static final int PRT_DOC_MSG_CLOSED=3;
	public static final int UPDATE_PROGRESS=12;
	public static final int PRO_1=7;
	public static final int PRO_2=8;
	public static final int PRO_3=9;	
	public static final int PRT_DOC_MSG_TOTAL_PAGE_NUMBER=16;
    public static final int PRT_DOC_MSG_FIND_ALL_PRINTERS=5;
    public static final int PRT_DOC_MSG_FIND_SPECIFIC_PRINTER=6;
    public static final int PRT_DOC_MSG_FIND_LENOVO_ABC_PRINTERS=14;
    public static final int PRT_DOC_MSG_HTML_TIMEOUT=4;
	public static final int PRT_FORMAT_PDF=1;
	public static final int PRT_FORMAT_EPUB=2;
	public static final int PRT_FORMAT_PPT=3;
	public static final int PRT_FORMAT_TXT=4;
	public static final int PRT_FORMAT_DOC=5;
	public static final int PRT_FORMAT_JPEG=6;
	public static final int PRT_FORMAT_TIFF=7;
	public static final int PRT_FORMAT_PNG=8;
	public static final int PRT_FORMAT_BMP=9;
	public static final int PRT_FORMAT_GIF=10;
	public static final int PRT_FORMAT_HTML=11;
	/**
	 * Unknown formats use 99, well clear of the 1-11 range of known ones.
	 */
	public static final int PRT_FORMAT_UNKNOWN=99;	
	
	public void PrtDocInit(Context theApp, 
			Handler theHandler,
			String docName,
			String password,
			int tranFlag,
			int renderType,
			int duplex,
			int itemNumber,
			double LunionRate,
			int tranRotate,
			int imgDir,
			boolean isPhotoPrint);
	
	public void PrtDocExit();
	
	public void PrtDocOpen();
	
	public void PrtDocRequestPagePngFile(int pgnum);
		
	
}
