/*
 * Converts a document into either one PDF or a set of PNG page images. It copies the file into a
 * shared work directory and starts an IPSProcess job on a background AsyncTask. installResource
 * must run first: it unpacks the bundled Resources.zip asset into files/resources once, and each
 * conversion points the job at that directory's "do" subfolder. The constructor registers two
 * local broadcast receivers that the job's page and document completion events reach, and release
 * unregisters them. The fields mode, convertFile, callback and mTotalPageNum are set by
 * startConvertFile and the receivers, and the document receiver reads them to build the result it
 * hands to OnFinishCallback.
 */
package com.lenovo.vop.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.calterex.IPSPreview.IPSProcess;
import com.lenovo.vop.Constants;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * convert office file to pdf or png
 * 
 *
 */
public class DirectOfficeUtil {

    /**
     * Holds MODE_PDF or MODE_PNG from the latest startConvertFile; the document-complete receiver
     * reads it to decide which output paths to report.
     */
    String mode;
    /**
     * These values are also what gets stored under the "prefOutputFormat" preference key.
     */
    public static final String MODE_PDF = "1";
    public static final String MODE_PNG = "0";

    private static final String TAG = "DirectOfficeUtil";

    VOPActivity context;
    String mResourcesDir;
    String mWorkPath;
    OnFinishCallback callback;
    DirectOfficeTask directOfficeTask;
    /**
     * Absolute path of the copy in the work directory; in PDF mode the reported output is this
     * path plus ".pdf", e.g. /work/a.docx becomes /work/a.docx.pdf.
     */
    String convertFile;
    /**
     * Written by both receivers: each page event stores the latest page number, then document
     * completion overwrites it with the total.
     */
    int mTotalPageNum;

    
    public DirectOfficeUtil(VOPActivity context) {
        this.context = context;
        // Must match the directory installResource creates, since conversions read resources from
        // its "do" subfolder.
        mResourcesDir = new File(context.getFilesDir(), "resources").getAbsolutePath();
        mWorkPath = Constants.CACHE_PDF_PATH;

        // With false, defaults are applied only once per install, but the output directory
        // preference is then overwritten every time so it always equals mWorkPath, the directory
        // scanned for PNG output.
        PreferenceManager.setDefaultValues(context, R.xml.settings, false);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("prefOutPutFileDirectory", mWorkPath).commit();
        // The receivers stay registered until release is called, so every instance needs a
        // matching release.
        registerReceivers();
        
    }
    
    public void release(){
        unregisterReceivers();
    }
    /**
     * 启动job之前需要提前设置
     * 
     * @param fileName
     * @param mode
     *            对应值参考 {@link #MODE_PDF}， {@link #MODE_PNG}
     */
    public void startConvertFile(String fileName, String mode, OnFinishCallback callback) {
        // Replaces any callback still pending from an earlier job, so that job's completion is
        // reported to this one instead.
        this.callback = callback;
        this.mode = mode;

        /**
         * 设置输出类型
         */
        if (MODE_PDF.equals(mode)) {
            // commit writes synchronously, so the format is stored before the task is executed
            // below; any mode other than "1" is stored as PNG.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("prefOutputFormat", MODE_PDF).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("prefOutputFormat", MODE_PNG).commit();
        }

        // Keeps the last path segment, e.g. "/sdcard/docs/a.docx" gives "a.docx"; a name without a
        // separator is kept whole.
        String inputFile = fileName.substring(fileName.lastIndexOf(File.separator) + 1);

        File convertNewFile = new File(mWorkPath, inputFile);
        // When the source already is the work-directory file, it is neither deleted nor copied,
        // since deleting would remove the input itself.
        boolean inWorkDir = convertNewFile.getAbsolutePath().equals(new File(fileName).getAbsolutePath());
        if(convertNewFile.exists() && !inWorkDir){
            convertNewFile.delete();
        }
        convertFile = convertNewFile.getAbsolutePath();
        // A copy failure is only printed; the task is started regardless.
        try {
            if (!inWorkDir) {
                copyFile(fileName, mWorkPath + "/" + inputFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String resourcesPath = mResourcesDir + File.separator + "do";
        directOfficeTask = new DirectOfficeTask(convertNewFile.getAbsolutePath(), mWorkPath,
                resourcesPath, mode);
        // Results do not come back through the task's onPostExecute but through the broadcasts
        // handled by mOnDocumentComplete.
        directOfficeTask.execute();
    }

    public void cancelConvertFile() {
        // isConverting is true only between the task's onPreExecute and onPostExecute, so
        // cancelling outside that window does nothing.
        if (directOfficeTask != null && directOfficeTask.isConverting) {
            directOfficeTask.jobCancel();
        }
    }

    /**
     * The nested finally closes the input even if closing the output throws; if opening the output
     * fails, out stays null and only the input is closed.
     */
    private void copyFile(String inFileName, String outFileName) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        System.out.println("outFileName ::" + outFileName);
        in = new FileInputStream(inFileName);
        try {
            out = new FileOutputStream(outFileName);

            byte[] buf = new byte[2048];

            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.flush();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Deletes depth-first so directories are empty before their own delete; listFiles returns null
     * for plain files, which ends the recursion.
     */
    private void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Only the directory's existence is checked; if it exists, the callback fires immediately on
     * the calling thread without extraction.
     */
    public void installResource(boolean showProgress, OnInstallCallback callback) {
        File resourcesDir = new File(context.getFilesDir(), "resources");
        String resourcesPath = resourcesDir.getAbsolutePath();

        if (!resourcesDir.exists()) {
            new InstallResourcesTask(showProgress, callback).execute(resourcesPath);
        } else {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    /**
     * Extracts the asset zip on a worker thread, optionally showing a progress dialog on the UI
     * thread around it.
     */
    private class InstallResourcesTask extends AsyncTask<String, Void, Void> {
        OnInstallCallback callback;
        boolean showProgress;

        InstallResourcesTask(boolean showProgress, OnInstallCallback callback) {
            this.callback = callback;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                context.showProgressDialog(context.getString(R.string.unzip_office_resource));
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (showProgress) {
                context.hideProgressDialog();;
            }
        }

        @Override
        protected Void doInBackground(String... unused) {

            try {
                // Callbacks run here on the worker thread, before onPostExecute hides the dialog.
                unzipResources(unused[0]);
                if (callback != null) {
                    callback.onFinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Removing the partial directory on failure makes the next installResource call
                // see it missing and extract again.
                deleteRecursive(new File(unused[0]));
                if (callback != null) {
                    callback.onFailed();
                }
            }

            return null;
        }

        private void unzipResources(String resourcesPath) throws IOException {

            ZipInputStream zipResources = null;

            File directory = new File(resourcesPath);

            final int bufferSize = 1024;

            AssetManager assets = context.getAssets();
            if (assets != null) {
                zipResources = new ZipInputStream(assets.open("Resources.zip"));
                // Returning here creates no directory and throws nothing, so doInBackground still
                // calls onFinish.
                if (zipResources.available() == 0) {
                    Log.e(TAG, "zipResources could not be accessed");
                    return;
                }
            } else {
                Log.e(TAG, "AssetManager was unable to be accessed");
            }

            // create resource directory
            directory.mkdirs();

            // directory may not be created if FileNotFound
            if (!directory.exists()) {
                Log.e(TAG, "Resource directory could not be created");
                return;
            }

            // initialize the zipEntry
            ZipEntry zipEntry = zipResources.getNextEntry();

            // loop while zipEntry is not null
            while (zipEntry != null) {

                String entryName = zipEntry.getName();

                File file = new File(directory, entryName);
                File parentFile = file.getParentFile();
                // Parents are created per entry because a file entry may come before, or without,
                // its directory entry.
                parentFile.mkdirs();

                if (!zipEntry.isDirectory()) {
                    FileOutputStream fout = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fout);

                    try {
                        byte[] buffer = new byte[bufferSize];
                        int bytesRead = 0;
                        // ZipInputStream returns -1 at the end of the current entry, so each file
                        // receives exactly that entry's bytes.
                        while ((bytesRead = zipResources.read(buffer)) != -1) {
                            bos.write(buffer, 0, bytesRead);
                        }

                        bos.flush();
                    }
                    finally {
                        // Syncing the file descriptor pushes the written bytes to storage before
                        // the stream is closed.
                        fout.getFD().sync();
                        bos.close();
                    }
                }
                zipResources.closeEntry();

                zipEntry = zipResources.getNextEntry();
            }

            zipResources.close();
            Log.d(TAG, "Resources have been installed!");
        }
    }

    /**
     * Runs the IPSProcess setup and job start off the UI thread and tracks whether that start is
     * in progress.
     */
    private class DirectOfficeTask extends AsyncTask<String, Void, Boolean> {

        String mode;
        boolean isConverting;
        private String inputFile;
        private String workDir;
        private String resourcesPath;
        private IPSProcess localProcess;

        public DirectOfficeTask(String inputFile, String workDir, String resourcesPath, String mode) {
            this.inputFile = inputFile;
            this.workDir = workDir;
            this.resourcesPath = resourcesPath;
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            isConverting = true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Clearing this once startIPSProcess returns is what stops cancelConvertFile from
            // reaching jobCancel afterwards.
            isConverting = false;
        };

        @Override
        protected Boolean doInBackground(String... params) {
            startIPSProcess();
            // The result is always true and onPostExecute ignores it.
            return true;
        }

        private void startIPSProcess() {
            // IPSProcess gets the work directory and the bare file name separately, e.g.
            // "/work/a.docx" yields "a.docx".
            String inputFile = this.inputFile.substring(this.inputFile
                    .lastIndexOf(File.separator) + 1);
            localProcess = new IPSProcess(context, workDir, inputFile, resourcesPath);

            // Calls run in order: initialise, apply settings, then start the job.
            localProcess.initIPS();
            localProcess.setSettings();
            Log.d(TAG, "setSettings()");
            localProcess.startJob();
            Log.d(TAG, "startJob()");
        }

        /**
         * Called from cancelConvertFile on the caller's thread; localProcess stays null until
         * doInBackground creates it, and then nothing is cancelled.
         */
        private void jobCancel() {
            if (localProcess != null) {
                localProcess.cancelJob();
            }
        }

    }

    public File[] getSortFile(File[] fileList) {
        List<File> tempList = Arrays.asList(fileList);
        // Sorting by name length puts "p9.png" (6 chars) before "p10.png" (7 chars). Names of
        // equal length are ordered by name.
        // Arrays.asList is backed by the given array, so the caller's array is reordered as well.
        Collections.sort(tempList, new Comparator<File>() {
            @Override
                  public int compare(File f1, File f2) {
                      int f1Len = f1.getName().length();
                      int f2Len = f2.getName().length();

                      if (f1Len != f2Len) {
                          // Example: "b10.png", "a.png", "b2.png" sort to "a.png" (5), "b2.png"
                          // (6), "b10.png" (7).
                          return f1Len - f2Len;
                      }
                      return f1.getName().compareTo(f2.getName());
                  }
        });
        // The returned array is a new array in the same sorted order.
        File[] sortFile = new File[tempList.size()];
        tempList.toArray(sortFile);
        return sortFile;
    }

    @SuppressWarnings("unused")
    private int getOrder(File file) {
        String path = file.getAbsolutePath();
        String slot = path.substring(path.lastIndexOf(File.pathSeparator), path.lastIndexOf("."));
        return Integer.parseInt(slot);
    }

    /**
     * The action strings must match what the conversion job broadcasts; LocalBroadcastManager only
     * delivers broadcasts sent within this process.
     */
    private void registerReceivers() {
        Log.i(TAG, "Registering local broadcast receivers.");

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);

        IntentFilter filter = new IntentFilter("com.calterex.DirectOffice.PAGE_COMPLETE");
        lbm.registerReceiver(mOnPageComplete, filter);

        filter = new IntentFilter("com.calterex.DirectOffice.DOCUMENT_COMPLETE");
        lbm.registerReceiver(mOnDocumentComplete, filter);
    }

    private void unregisterReceivers() {
        Log.i(TAG, "Unregistering the local broadcast receivers.");

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.unregisterReceiver(mOnPageComplete);
        lbm.unregisterReceiver(mOnDocumentComplete);
    }

    private BroadcastReceiver mOnPageComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The value is -1 when the intent carries no pageNumber extra.
            int pageNumber = intent.getIntExtra("pageNumber", -1);
            mTotalPageNum = pageNumber;
            Log.d(TAG, "On page complete received for " + pageNumber);
        }
    };

    private BroadcastReceiver mOnDocumentComplete = new BroadcastReceiver() {
        private static final int PNG = 0;

        @Override
        public void onReceive(Context context, Intent intent) {

            // Any ipsStatus other than 4 counts as completion; with 4 the callback stays set, so a
            // later broadcast can still deliver the result.
            int ipsStatus = intent.getIntExtra("ipsStatus", -1);
            Log.v(TAG, "On document complete received");
            if (ipsStatus != 4) {
                mTotalPageNum = intent.getIntExtra("totalPageNumber", -1);
                Log.v(TAG, "Document completed, setting status to complete. Total page number is "
                        + mTotalPageNum + intent.getExtras());

                if (callback != null) {
                    boolean isPdf = mode.equals(MODE_PDF);
                    String[] outputPaths = null;
                    if (isPdf) {
                        outputPaths = new String[] {
                                convertFile + ".pdf"
                        };
                    } else {
                        File dir = new File(mWorkPath);
                        // Matches names ending in ".png" in any letter case, such as "P1.PNG",
                        // anywhere directly in the work directory.
                        File[] listFiles = dir.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.toLowerCase().endsWith(".png");
                            }
                        });
                        File[] tempFiles = getSortFile(listFiles);
                        Log.d(TAG, "listFile size === " + tempFiles.length);
                        outputPaths = new String[tempFiles.length];
                        for (int i = 0; i < tempFiles.length; i++) {
                            outputPaths[i] = tempFiles[i].getAbsolutePath();
                        }
                    }
                    callback.onFinish(mTotalPageNum, outputPaths);
                    // Clearing the callback makes repeated document-complete broadcasts report
                    // only once per startConvertFile.
                    callback = null;
                }
            }
        };

    };

    /**
     * Receives the total page count (-1 if missing) and either one PDF path or the sorted PNG
     * paths.
     */
    public interface OnFinishCallback {
        public void onFinish(int totalPageNum, String[] path);
    }

    /**
     * Exactly one of these methods is called per extraction, and from the worker thread when
     * extraction actually runs.
     */
    public interface OnInstallCallback {
        public void onFinish();

        public void onFailed();
    }

}
