/*
 * Holds the settings, run mode and progress counters used by the job driver, its timer task and
 * the engine. The static fields (page counts, output paths, sheet name, context) are shared by
 * every instance, while the range, cancel and previous-count fields belong to one instance.
 */
package com.calterex.IPSPreview;

import android.content.Context;
import android.util.Log;

public class IPSProcessState
{
	public IPSSettings settings;
	public IPSRunMode ipsRunMode;
	private static final String TAG="IPSProcessState";

	public static Context context = null;
	public static int pageCount;
	public static int totalPageNumber;
	public static String outputFilePath;
	public static String sheetName;
	public static String doResourceDirectory;

	public static String pdlOutputFilePath;
	public static String pdlOutputFileName;

	public int previousPageCount;
	public boolean jobCancel;

	public int pageStart;
	public int pageEnd;
	public boolean enableExcelAllSheets;

	/**
	 * The null checks always pass for a new object. The static defaults apply only while those
	 * statics are unset, so values left from an earlier job are kept.
	 */
	public IPSProcessState()
	{
		if(settings == null)
		{
			settings = new IPSSettings();
		}

		if(ipsRunMode == null)
		{
			ipsRunMode = new IPSRunMode();
		}

		if(doResourceDirectory == null || doResourceDirectory.isEmpty())
			doResourceDirectory = "/System/disk/do"; // default

		if(pdlOutputFilePath == null)
			pdlOutputFilePath = "/System/disk"; // default

		if(pdlOutputFileName == null)
			pdlOutputFileName = "temp.pdf"; // default
	}

	public int getRunMode()
	{
		return ipsRunMode.get();
	}

	public void setRunMode(int runMode)
	{
		ipsRunMode.set(runMode);
	}

	/**
	 * Also clears statics, which affects every instance; previousPageCount is left unchanged.
	 */
	public void reset()
	{
		sheetName = "";
		outputFilePath = "";
		pageCount = 0;
		totalPageNumber = 0;
		pageStart = 0;
		pageEnd = -1;
		jobCancel = false;
		enableExcelAllSheets = true;
		ipsRunMode.set(IPSRunMode.Ready);
	}

	protected void incrementPageCount()
	{
		pageCount++;
		String outname = (outputFilePath != null) ? outputFilePath : "<unknown>";
		Log.d(TAG, "Done printing page " + pageCount + " to " + outname);
	}
}
