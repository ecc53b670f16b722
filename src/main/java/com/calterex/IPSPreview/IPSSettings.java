/*
 * Holds twelve print settings as typed fields and moves them to and from SharedPreferences, where
 * every value, numeric or not, is kept as a String under the keys declared below.
 * loadPreferenceSettings parses each stored string into its field, and falls back to the matching
 * default when a key is absent. writeSettingsIntoPreferences stores each field back with
 * String.valueOf, so a write followed by a load gives the same values. The static helpers read two
 * keys or reset two keys directly on a SharedPreferences without needing an instance, and they do
 * nothing or return null when given null.
 */
package com.calterex.IPSPreview;

import android.content.SharedPreferences;

import com.eg.android.prtdrv.PrtDrv;

public class IPSSettings {
    public static final String  OUTPUT_FORMAT = "prefOutputFormat";
    public static final String INPUT_FILE_PATH = "prefInputFilePath";
    public static final String OUTPUT_DIR = "prefOutPutFileDirectory";
    public static final String COLOR_MODE = "prefColorModel";
    public static final String PAPER_SIZE = "prefPaperSize";
    public static final String PAGE_ORIENTATION = "prefPageOrientation";
    public static final String NUP = "prefPagesPerSheet";
    public static final String RESOLUTION = "prefResolution";
    public static final String SCAN_MODE = "prefDoScanMode";
    public static final String PAGE_RANGE = "prefPageRange";
    public static final String EXCEL_SHEET_NAME = "prefExcelSheetName";
    public static final String MEMORY_ALLOCATION = "prefMemory";

    /**
     * Defaults are Strings because they also serve as getString fallbacks; Integer.valueOf parses
     * the numeric ones again, so each must stay a decimal integer literal.
     */
    private static final String DEFAULT_OUTPUT_FORMAT = String.valueOf(0);
    private static final String DEFAULT_INPUT_FILE_PATH = "";
    private static final String DEFAULT_OUTPUT_FILE_DIRECTORY = "/sdcard/ips";
    private static final String DEFAULT_RESOLUTION = "300";
    /**
     * Stored as "1", the value of PrtDrv.COLOR_MODE (MONO_MODE 0 plus one).
     */
    private static final String DEFAULT_COLOR_MODE = String.valueOf(PrtDrv.COLOR_MODE);
    private static final String DEFAULT_PAPER_SIZE = String.valueOf(6);
    private static final String DEFAULT_PAGE_ORIENTATION = String.valueOf(2);
    private static final String DEFAULT_NUP = "0";
    private static final String DEFAULT_SCAN_MODE = String.valueOf(2);
    private static final String DEFAULT_PAGE_RANGE = "";
    private static final String DEFAULT_EXCEL_SHEET_NAME = "";
    private static final String DEFAULT_MEMORY_ALLOCATION = "256";

    /**
     * Parsing the same defaults here makes a new instance hold exactly what loadPreferenceSettings
     * yields for preferences that contain none of these keys.
     */
    public int outputFileFormat = Integer.valueOf(DEFAULT_OUTPUT_FORMAT);
    public String inputFilePath = DEFAULT_INPUT_FILE_PATH;
    public String outputFileDirectory = DEFAULT_OUTPUT_FILE_DIRECTORY;
    public int colorMode = Integer.valueOf(DEFAULT_COLOR_MODE);
    public int paperSize = Integer.valueOf(DEFAULT_PAPER_SIZE);
    public int pageOrientation = Integer.valueOf(DEFAULT_PAGE_ORIENTATION);
    public int nup = Integer.valueOf(DEFAULT_NUP);
    public int resolution = Integer.valueOf(DEFAULT_RESOLUTION);
    public int doScanMode = Integer.valueOf(DEFAULT_SCAN_MODE);
    public String pageRange = DEFAULT_PAGE_RANGE;
    public String excelSheetName = DEFAULT_EXCEL_SHEET_NAME;
    public int memoryAllocation = Integer.valueOf(DEFAULT_MEMORY_ALLOCATION);

    public void loadPreferenceSettings(SharedPreferences sharedPreferences)
    {
        // Integer.valueOf throws NumberFormatException if a stored string is not a decimal
        // integer, and getString throws ClassCastException if a key holds a non-String; either one
        // stops the load partway, leaving earlier fields updated and later ones unchanged.
        outputFileFormat = Integer.valueOf(sharedPreferences.getString(OUTPUT_FORMAT, DEFAULT_OUTPUT_FORMAT));
        resolution = Integer.valueOf(sharedPreferences.getString(RESOLUTION, DEFAULT_RESOLUTION));
        colorMode = Integer.valueOf(sharedPreferences.getString(COLOR_MODE, DEFAULT_COLOR_MODE));
        paperSize = Integer.valueOf(sharedPreferences.getString(PAPER_SIZE, DEFAULT_PAPER_SIZE));
        pageOrientation = Integer.valueOf(sharedPreferences.getString(PAGE_ORIENTATION, DEFAULT_PAGE_ORIENTATION));
        nup = Integer.valueOf(sharedPreferences.getString(NUP, DEFAULT_NUP));
        doScanMode = Integer.valueOf(sharedPreferences.getString(SCAN_MODE, DEFAULT_SCAN_MODE));
        memoryAllocation = Integer.valueOf(sharedPreferences.getString(MEMORY_ALLOCATION, DEFAULT_MEMORY_ALLOCATION));
        pageRange = sharedPreferences.getString(PAGE_RANGE, DEFAULT_PAGE_RANGE);
        excelSheetName = sharedPreferences.getString(EXCEL_SHEET_NAME, DEFAULT_EXCEL_SHEET_NAME);
        inputFilePath = sharedPreferences.getString(INPUT_FILE_PATH, DEFAULT_INPUT_FILE_PATH);
        outputFileDirectory = sharedPreferences.getString(OUTPUT_DIR, DEFAULT_OUTPUT_FILE_DIRECTORY);
    }

    public void writeSettingsIntoPreferences(SharedPreferences sharedPreferences)
    {
        // All twelve puts go into one editor, so they land together on apply. apply updates the
        // in-memory preferences at once and writes to disk in the background without reporting
        // success.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(OUTPUT_FORMAT, String.valueOf(outputFileFormat));
        editor.putString(RESOLUTION, String.valueOf(resolution));
        editor.putString(COLOR_MODE, String.valueOf(colorMode));
        editor.putString(PAPER_SIZE, String.valueOf(paperSize));
        editor.putString(PAGE_ORIENTATION, String.valueOf(pageOrientation));
        editor.putString(NUP, String.valueOf(nup));
        editor.putString(SCAN_MODE, String.valueOf(doScanMode));
        editor.putString(MEMORY_ALLOCATION, String.valueOf(memoryAllocation));
        editor.putString(PAGE_RANGE, pageRange);
        editor.putString(EXCEL_SHEET_NAME, excelSheetName);
        editor.putString(INPUT_FILE_PATH, inputFilePath);
        editor.putString(OUTPUT_DIR, outputFileDirectory);
        editor.apply();
    }

    public static String getOutputDirPath(SharedPreferences sharedPreferences)
    {
        // Returns null only when sharedPreferences is null; otherwise it returns the stored
        // directory, or "/sdcard/ips" when the key is unset.
        String output = null;

		if (sharedPreferences != null)
		{
			output = sharedPreferences.getString(OUTPUT_DIR, DEFAULT_OUTPUT_FILE_DIRECTORY);
		}

		return output;
    }

    /**
     * Returns the raw stored string, such as "0" by default, not a parsed int, so callers parse it
     * themselves.
     */
    public static String getOutputFormat(SharedPreferences sharedPreferences)
    {
        String output = null;

        if (sharedPreferences != null)
        {
            output = sharedPreferences.getString(OUTPUT_FORMAT, DEFAULT_OUTPUT_FORMAT);
        }

        return output;
    }

    /**
     * Resets only the page range and sheet name to their defaults and leaves every other key
     * untouched. An IPSSettings that was already loaded keeps its old pageRange and excelSheetName
     * until loadPreferenceSettings runs again.
     */
    public static void setPreviewSettings(SharedPreferences sharedPrefs)
    {
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(PAGE_RANGE, DEFAULT_PAGE_RANGE);
            editor.putString(EXCEL_SHEET_NAME, DEFAULT_EXCEL_SHEET_NAME);
            editor.apply();
        }
    }
}
