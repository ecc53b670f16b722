/*
 * Runs one document conversion job through the native IPS engine and reports its progress to the
 * app through local broadcasts. Callers run initIPS, then setSettings, which loads shared
 * preferences, checks the input/output pairing and prepares the output directory. startJob then
 * turns the settings into command-line style arguments and calls exec. A java.util.Timer task
 * polls the engine's state every 20 ms, broadcasts page, scan and document completion, and stops
 * itself on a terminal run mode. Progress passes through IPSProcessState static fields and a run
 * mode that all IPSRunMode instances share; mJobCancel is static too, so every instance sees it.
 */
package com.calterex.IPSPreview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class IPSProcess
{
	private final static String TAG="IPSProcess";

	public static final String JOB_CANCEL = "JobCancel";

	private IPS mips = null;
	public IPSProcessState ipsProcessState = null;
	private Context mContext = null;

	private String mWorkingDir = null;
	private String mFileName = null;
	private String mResourcesDir = null;
	/**
	 * Static, so one cancel request is seen by every IPSProcess instance; initIPS clears it and
	 * cancelJob sets it.
	 */
	private static boolean mJobCancel = false;
	/**
	 * Created in initIPS and cancelled by the timer task once the job reaches Complete, ErrorOut
	 * or JobCancelComplete; a cancelled Timer accepts no further tasks, so each job needs a fresh
	 * initIPS.
	 */
	private Timer mTimer;
	private IPSProcessTimerTask mTimerTask;

	/**
	 * Actions of the local broadcasts for a finished page, the whole document and a finished scan
	 * pass; receivers read the extras keyed by the constants below.
	 */
	public static final String ACTION_PAGE_COMPLETE = "com.calterex.DirectOffice.PAGE_COMPLETE";
	public static final String ACTION_DOCUMENT_COMPLETE = "com.calterex.DirectOffice.DOCUMENT_COMPLETE";
	public static final String ACTION_SCAN_COMPLETE = "com.calterex.DirectOffice.SCAN_COMPLETE";

	public static final String IPS_STATUS = "ipsStatus";
	public static final String PAGE_NUMBER = "pageNumber";
	public static final String OUTPUT_DIRECTORY = "outputDirectory";
	public static final String TOTAL_PAGE_NUMBER = "totalPageNumber";

	public static final String RUN_MODE = "RUN_MODE";
	public static final String PREFS_PRIVATE = "PREFS_PRIVATE";

	/**
	 * Only stores the arguments, and the export varargs are ignored; nothing touches the engine
	 * until initIPS.
	 */
	public IPSProcess(Context context, String filePath, String inputFileName, String resourcesDirectory, String... export)
	{
		mContext = context;
		mWorkingDir = filePath;
		mResourcesDir = resourcesDirectory;
		mFileName = inputFileName;
	}

	public void initIPS()
	{
		// Construction failures are only logged, leaving mips null for the later calls.
		try {
			mips = new IPS("IPS");
		} catch (ClassNotFoundException cnfe) {
			Log.e(TAG, "JNI class was not found.");
			cnfe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The static resource directory is overwritten with mResourcesDir right after, replacing
		// any default the constructor set.
		ipsProcessState = new IPSProcessState();
		mJobCancel = false;
		IPSProcessState.doResourceDirectory = mResourcesDir;
		IPSProcessState.context = mContext;
		// A TimerTask can be scheduled only once, so the task and the Timer are recreated for each
		// job.
		mTimerTask = new IPSProcessTimerTask();
		mTimer = new Timer();
	}

	/**
	 * Needs initIPS first, since ipsProcessState is created there; for image outputs the value
	 * reaches the engine as the -R argument.
	 */
	public void setResolution(int resolution)
	{
		ipsProcessState.settings.resolution = resolution;
	}

	/**
	 * When the pairing is rejected, returns that mode without touching the output directory or
	 * counters; on Ready it prepares the directory and resets the per-job counters.
	 */
	public int setSettings()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		this.ipsProcessState.settings.loadPreferenceSettings(prefs);
		IPSSettings settings = this.ipsProcessState.settings;

		int mode = checkInputOutputCompability(settings);
		if( mode != IPSRunMode.Ready)
			return mode;

		String outputDir = settings.outputFileDirectory;

		File imageDirectory = new File(outputDir);
		// An existing directory loses only files ending in png or tif, so stale page images don't
		// mix with the new job's output.
		if (!imageDirectory.exists())
		{
			imageDirectory.mkdirs();
		}
		else
		{
			cleanOutputs(imageDirectory);
		}

		// Stores Ready in the run mode that all IPSRunMode instances share; a pageEnd of -1 turns
		// off the timer's page-limit cancel.
		this.ipsProcessState.ipsRunMode.set(mode);
		IPSProcessState.pageCount = 0;
		this.ipsProcessState.previousPageCount = 0;
		IPSProcessState.totalPageNumber = 0;
		this.ipsProcessState.jobCancel = false;
		IPSProcessState.sheetName = null;
		this.ipsProcessState.pageStart = 0;
		this.ipsProcessState.pageEnd = -1;

		// Format codes: 1 is PDF and 3 is PostScript, each written as one file named after the
		// input; 2 is TIFF; 0 and any other value give PNG pages. Example: report.docx with format
		// 1 gives report.docx.pdf.
		if (settings.outputFileFormat == 1)
			IPSProcessState.pdlOutputFileName = mFileName +".pdf";
		else if(settings.outputFileFormat == 3)
			IPSProcessState.pdlOutputFileName = mFileName + ".ps";
		else
			IPSProcessState.pdlOutputFileName = null;

		if (settings.outputFileFormat == 1 || settings.outputFileFormat == 3)
			IPSProcessState.pdlOutputFilePath = settings.outputFileDirectory;
		else
			IPSProcessState.pdlOutputFilePath = null;

		// Removes a leftover file of the same name before the engine writes the new one.
		if (settings.outputFileFormat == 1 || settings.outputFileFormat == 3)
		{
			java.io.File file = new File(IPSProcessState.pdlOutputFilePath, IPSProcessState.pdlOutputFileName);
			if (file.exists())
			{
				Log.e(TAG, "setSettings, there is " + IPSProcessState.pdlOutputFileName + " exists");
				file.delete();
			}
		}
		return mode;
	}

	/**
	 * Example: a TIFF input with format 2 returns IncompatibleInputOutputConfiguration, while
	 * format 0 accepts any input. Extensions decides from the file name what counts as office or
	 * TIFF.
	 */
	private int checkInputOutputCompability(IPSSettings settings)
	{
		Extensions ext = new Extensions(mFileName);

		switch(settings.outputFileFormat)
		{
			case 1:
			case 3:
				if(!ext.isOfficeFormat())
					return IPSRunMode.IncompatibleInputOutputConfiguration;
				break;
			case 2:
				if(ext.isTiffFormat())
					return IPSRunMode.IncompatibleInputOutputConfiguration;
				break;
			default:
				break;
		}
		return IPSRunMode.Ready;
	}

	/**
	 * Passes the state, working directory and input file to the engine, then runs it. Returns
	 * exec's result, or ErrorOut if the run mode still reads Running after the wait.
	 */
	public int startJob()
	{
		setIPSArgs();
		mips.setIPSProcessState(ipsProcessState);
		mips.setWorkingDir(mWorkingDir);
		mips.setInputFile(mFileName);
		int ipsResult = 0;

		// Polls once a second while the shared run mode is Running; the body always runs at least
		// once, so each start waits one second even when nothing else is running.
		do
		{
			Log.d(TAG, "ipsRunMode waits lock");
			SystemClock.sleep(1000);
		} while (ipsProcessState.ipsRunMode.get() == IPSRunMode.Running);

		// Polling starts 200 ms from now and repeats every 20 ms on the Timer's own thread,
		// alongside exec.
		mTimer.schedule(mTimerTask, 200, 20);
		// Another thread may have set Running between the loop's last check and here; in that case
		// the job is not started.
		if (ipsProcessState.ipsRunMode.get() != IPSRunMode.Running)
		{
			ipsProcessState.ipsRunMode.set(IPSRunMode.Running);
			ipsResult = mips.exec();
		} else
		{
			ipsResult = IPSRunMode.ErrorOut;
		}
		return ipsResult;
	}

	/**
	 * Runs on the Timer thread every 20 ms and turns engine state changes into broadcasts. It
	 * shares ipsProcessState and the IPSProcessState statics with the engine and with this class.
	 */
	class IPSProcessTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			ipsProcessState = mips.getProcessState();
			int currentStatus = ipsProcessState.ipsRunMode.get();
			// One page broadcast goes out per tick that sees growth, so if several pages finish
			// within one tick, only the latest outputFilePath is reported.
			if(IPSProcessState.pageCount > ipsProcessState.previousPageCount)
			{
				Log.d(TAG, "PageCount changed from " + ipsProcessState.previousPageCount + " to " + IPSProcessState.pageCount);
				ipsProcessState.previousPageCount = IPSProcessState.pageCount;
				if(mJobCancel == false)
				{
					if(IPSProcessState.outputFilePath != null)
					{
						ipsPageComplete(currentStatus, IPSProcessState.outputFilePath, IPSProcessState.sheetName);
					}
				}
			}

			// Cancel the job once the last requested page has been passed
			if(IPSProcessState.pageCount > ipsProcessState.pageEnd
					&& ipsProcessState.pageEnd >= 0)
					cancelJob();

			// Ignored when doScanMode is 1, the never-scan setting; otherwise the mode returns to
			// Ready before the broadcast, so the next tick doesn't report it again.
			if( (currentStatus == IPSRunMode.DoScanComplete) && ipsProcessState.settings.doScanMode != 1)
			{
				ipsProcessState.ipsRunMode.set(IPSRunMode.Ready);
				if(IPSProcessState.outputFilePath != null)
					ipsDoScanComplete(currentStatus, IPSProcessState.outputFilePath, IPSProcessState.sheetName);
			}

			if(currentStatus == IPSRunMode.Complete)
			{
				// When the engine never set a total, the pages counted so far become the total.
				if(IPSProcessState.totalPageNumber == 0)
					IPSProcessState.totalPageNumber = IPSProcessState.pageCount;

				ipsAllPageComplete(currentStatus);
			}

			// After cancel the Timer runs no further ticks; the current tick still finishes.
			if( (currentStatus == IPSRunMode.Complete)
					|| (currentStatus == IPSRunMode.ErrorOut)
					|| (currentStatus == IPSRunMode.JobCancelComplete))
			{
				mTimer.cancel();
			}
		}
	}

	/**
	 * Sets the flag on the state, the static class flag and the engine. The timer task also calls
	 * it on every tick after pageCount passes pageEnd.
	 */
	public void cancelJob()
	{
		ipsProcessState.jobCancel = true;
		mJobCancel = true;
		mips.setJobCancel(mJobCancel);
	}

	/**
	 * configureOutputMode must run first because it may set enableExcelAllSheets, which the
	 * EXCELALLSHEETS argument reads. Example: format 0, resolution 300, memory 64, doScanMode 3
	 * gives -Og, -R300, -m64m, the EXCELALLSHEETS option and -osOMDO:DOSCAN=ALWAYS.
	 */
	private void setIPSArgs()
	{
		IPSSettings settings = ipsProcessState.settings;

		configureOutputMode(settings);
		String option = "";

		// PDF and PS output get only the emit and scan arguments, plus any page-range option, so
		// resolution, memory, n-up and orientation have no effect there.
		if(settings.outputFileFormat == 1 || settings.outputFileFormat == 3)
		{
			option = "-osOMDO:DOEMIT=";
			if (settings.outputFileFormat == 1)
				option += "DOPDF";
			else
				option += "DOPS";
			mips.addArg(option);
			option = "-osOMDO:DOSCAN=ASNEED";
			mips.addArg(option);
		}
		else
		{
			int formatNum = settings.outputFileFormat;
			switch(formatNum)
			{
				case 0:
					//png
					option = "-Og";
					break;
				case 2:
					//tiff
					option = "-Ot";
					break;
				default:
					option = "-Og";
					break;
			}
			mips.addArg(option);
			option = "-R" + settings.resolution;
			mips.addArg(option);

			// Colour mode is read but not passed on as an argument
			formatNum = settings.colorMode;

			formatNum = settings.memoryAllocation;
			// Only 64, 128 and 512 pass through; any other value, such as 1024, falls back to
			// -m256m.
			switch(formatNum)
			{
				case 64:
					option = "-m64m";
					break;
				case 128:
					option = "-m128m";
					break;
				case 512:
					option = "-m512m";
					break;
				default:
					option = "-m256m";
					break;
			}
			mips.addArg(option);

			option = "-osOMDO:EXCELALLSHEETS=";

			if (ipsProcessState.enableExcelAllSheets)
				option += "TRUE";
			else
				option += "FALSE";

			mips.addArg(option);

			// 1 maps to NEVER and 3 to ALWAYS; every other value, 2 included, maps to ASNEED.
			formatNum = settings.doScanMode;
			switch(formatNum)
			{
				case 1:
					//never
					option = "-osOMDO:DOSCAN=NEVER";
					break;

				case 3:
					//always
					option = "-osOMDO:DOSCAN=ALWAYS";
					break;

				default:
					//as needed
					option = "-osOMDO:DOSCAN=ASNEED";
					break;
			}
			mips.addArg(option);

			// PDF input, found by a case-insensitive suffix check, takes the PDF-specific option;
			// example: nup 2 on scan.PDF gives -osOMPDF:NUP=2. Zero or negative values add
			// nothing.
			if (settings.nup > 0)
			{
				if (mFileName.toLowerCase(Locale.US).endsWith(".pdf"))
					option = "-osOMPDF:NUP=" + settings.nup;
				else
					option = "-osOMDO:DONUPPAGES=" + settings.nup;

				mips.addArg(option);
			}

			// Only 1 adds -L; other values add no argument.
			if(settings.pageOrientation == 1)	//landscape
			{
				option = "-L";
				mips.addArg(option);
			}
		}
	}

	/**
	 * Adds at most one argument: a non-empty Excel sheet name replaces any page-range option. When
	 * neither is set, it sets enableExcelAllSheets instead.
	 */
	private void configureOutputMode(IPSSettings settings)
	{
		String temp = "";
		String option = "";

		// Page range
		if (settings.pageRange.isEmpty() == false)
		{
			// PDF input passes the range text unchanged, XPS and PS take a start:end span, and
			// other inputs use DOPAGES.
			if(mFileName.toLowerCase(Locale.US).endsWith(".pdf"))
			{
				 option = "-osOMPDF:PRINTPAGES=" + settings.pageRange;
			}
			else if (mFileName.toLowerCase(Locale.US).endsWith(".xps") || mFileName.toLowerCase(Locale.US).endsWith(".ps"))
			{
				// Only the first and last page of the range are used
				temp = settings.pageRange;
				// Splits on runs of commas and dashes. Example: 2-4,7 gives 2, 4 and 7, so the
				// span is -N2:7 and pages 5 and 6 are included too. A range that starts with a
				// separator yields an empty first token, and parseInt then throws
				// NumberFormatException.
				String[] splitTemp = temp.split("[,-]+");
				ipsProcessState.pageStart = Integer.parseInt(splitTemp[0]);

				if(ipsProcessState.pageStart < 1)
					ipsProcessState.pageStart = 1;

				// pageEnd also drives the timer task, which cancels the job once pageCount exceeds
				// it.
				ipsProcessState.pageEnd = Integer.parseInt(splitTemp[splitTemp.length-1]);

				if(ipsProcessState.pageEnd < 1)
					ipsProcessState.pageEnd = 1;

				option = "-N" + ipsProcessState.pageStart + ":" + ipsProcessState.pageEnd;
			}
			else
			{
				option = "-osOMDO:DOPAGES=" + settings.pageRange;
			}
		}

		if (settings.excelSheetName.isEmpty() == false)
		{
			option = "-osOMDO:EXCELSHEETS=" + settings.excelSheetName;
		}

		if (option.isEmpty() == false)
		{
			mips.addArg(option);
		}
		else
		{
			// Export all Excel sheets
			ipsProcessState.enableExcelAllSheets = true;
		}
	}

	/**
	 * The suffix match has no dot, so .tiff files are kept.
	 */
	private void cleanOutputs(File inputDir)
	{
		deleteFile(inputDir, "png");
		deleteFile(inputDir, "tif");
	}

	/**
	 * listFiles returns null for a path that is not a readable directory, and the loop would then
	 * throw NullPointerException.
	 */
	public void deleteFile(File input, String ext)
	{
	    for (File file : input.listFiles())
	    {
	        if (file.getName().endsWith(ext))
	        	file.delete();
	    }
	}

	/**
	 * Copies every file whose name ends with ext. For pdf, each match goes to the same name built
	 * from the input file name, so with several matches the last copy wins. An IOException from
	 * copyFile ends the loop and propagates.
	 */
	public void copyFiles(String inputDir, String ext, String outputDir) throws IOException
	{
		File file_inputDir=new File(inputDir);
		String inFileName;
		String outFileName;
		File check;
		for (File file : file_inputDir.listFiles()) {
			if (file.getName().endsWith(ext))
			{
				inFileName = inputDir+"/"+ file.getName();
				if("pdf".equals(ext))
					outFileName = outputDir+"/"+mFileName+".pdf";
				else
					outFileName = outputDir+"/"+ file.getName();
				check = new File(outputDir, outFileName);
				if (check.exists())
				{
					check.delete();
				}
				copyFile(inFileName, outFileName);
			}
		}
	}

	private void copyFile(String inputFileName, String outFileName) throws IOException
	{
		System.out.println("outFileName ::"+outFileName);
		InputStream inStream = new FileInputStream(inputFileName);
        OutputStream outStream = new FileOutputStream(outFileName);

        // Copies in 2048-byte chunks until read returns -1 at end of file.
        byte[] buffer = new byte[2048];

        int length;
        while ((length = inStream.read(buffer)) > 0)
        {
        	outStream.write(buffer, 0, length);
        }

        outStream.flush();
        outStream.close();
        inStream.close();
	}

	/**
	 * The page number is the file name without directory or extension, and Integer.valueOf throws
	 * NumberFormatException when that name is not a number. Paths with no slash or no dot send no
	 * broadcast.
	 */
	public void ipsDoScanComplete(int status, String filename, String sheetName)
	{
    	String pageNumberString = getPageNumberFromPath(filename);
    	if(pageNumberString == null)
    		return;

		Intent intent = new Intent(ACTION_SCAN_COMPLETE);
		intent.putExtra(IPS_STATUS, status);
		intent.putExtra(PAGE_NUMBER, Integer.valueOf(pageNumberString).intValue());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

		Log.i(TAG, "IPSDelegate doScan completed");
	}

	/**
	 * Same page-number rule as ipsDoScanComplete; sheetName is only logged.
	 */
	public void ipsPageComplete(int status, String filename, String sheetName)
	{
		String pageNumberString = getPageNumberFromPath(filename);
		if(pageNumberString == null)
			return;

		Intent intent = new Intent(ACTION_PAGE_COMPLETE);
		intent.putExtra(IPS_STATUS, status);
		intent.putExtra(PAGE_NUMBER, Integer.parseInt(pageNumberString));
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

		Log.d(TAG, String.format("Page completed : %s, sheetName: %s", filename, sheetName));
	}

	/**
	 * Example: /out/page/12.png gives 12. A last dot that comes before the last slash, as in
	 * /out.d/12, makes substring throw StringIndexOutOfBoundsException.
	 */
	private String getPageNumberFromPath(String path)
	{
		if (path == null)
		{
			Log.w(TAG, "getPageNumberFromPath called with null string!");
			return null;
		}

		int slash = path.lastIndexOf( "/" );
		int dot = path.lastIndexOf( "." );

		if (slash < 0 || dot < 0)
			return null;

		String pageString = path.substring(slash+1, dot);
		return pageString;
	}

	/**
	 * A cancelled job is reported as JobCancelComplete, and the shared run mode is set to that
	 * too; otherwise the given status is sent unchanged.
	 */
	public int ipsAllPageComplete(int complete)
	{
		ipsProcessState = mips.getProcessState();

		int result = complete;
		if(mJobCancel == true)
		{
			ipsProcessState.ipsRunMode.set(IPSRunMode.JobCancelComplete);
			result = ipsProcessState.ipsRunMode.get();
		}

		Intent intent = new Intent(ACTION_DOCUMENT_COMPLETE);
		intent.putExtra(IPS_STATUS, result);
		intent.putExtra(TOTAL_PAGE_NUMBER, IPSProcessState.totalPageNumber);
		intent.putExtra(OUTPUT_DIRECTORY, ipsProcessState.settings.outputFileDirectory);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

		Log.i(TAG, "IPSProcess all page complete");
		return result;
	}
}
