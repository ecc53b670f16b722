/*
 * Changes a file's permission bits from a three-digit string such as "644". Both chmod overloads
 * validate their input and lead to chmod(String, File). On SDK 9 and up, that method applies the
 * digits through java.io.File's setReadable, setWritable and setExecutable, using
 * chmodWithPermissions and setPermission. It falls back to running the chmod command only when
 * that path throws or the SDK is older. getAndroidSDKVersion decides which path is taken.
 */
package com.lenovo.vop.utils;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

public class BaseFuction {
    private static final byte PERM_READ = (byte) 4;
    private static final byte PERM_WRITE = (byte) 2;
    private static final byte PERM_EXEC = (byte) 1;

    /**
     * Each digit is a bitmask of 4, 2 and 1. The owner flag takes the operation's bit from the
     * first digit. The owner-only flag is true when neither the second nor the third digit has
     * that bit, since File can't tell group from others. For "644" and PERM_WRITE, 6&2 makes owner
     * true and (4|4)&2 is 0, so owner-only is true. For PERM_READ both later digits carry 4, so
     * read is granted to everybody.
     */
    private static boolean setPermission(File file, byte[] permissions, byte operation) {
        boolean isSuccess = false;
        boolean isExecOwner = (permissions[0] & operation) != 0;
        boolean isExecGroup = ((permissions[1] | permissions[2]) & operation) == 0;
        switch (operation) {
            case PERM_READ:
            default:
                isSuccess = file.setReadable(isExecOwner, isExecGroup);
                break;
            case PERM_WRITE:
                isSuccess = file.setWritable(isExecOwner, isExecGroup);
                break;
            case PERM_EXEC:
                isSuccess = file.setExecutable(isExecOwner, isExecGroup);
                break;
        }
        return isSuccess;
    }

    /**
     * chmod means change file's mode
     * @param permission must be 3 bytes
     * @param fullPath the path string of a file
     * @return true if chmod operation is successful, otherwise return false
     */
    public static boolean chmod(String permission, String fullPath) {
        // Only the length is checked here; whether the three characters are digits is not.
        if (permission == null || permission.length() != "rwx".length()) {
            return false;
        }

        if (fullPath == null || fullPath.length() == 0) {
            return false;
        }

        File file = new File(fullPath);

        if (!file.exists()) {
            return false;
        }

        return chmod(permission, file);
    }

    /**
     * chmod means change file's mode
     * @param permission must be 3 digits
     * @param file the file instance
     * @return true if chmod operation is successful, otherwise false
     */
    public static boolean chmod(String permission, File file) {
        if (permission == null || permission.length() != "rwx".length()) {
            return false;
        }

        if (file == null) {
            return false;
        }

        if (!file.exists()) {
            return false;
        }

        // File.setReadable, setWritable and setExecutable exist from API level 9.
        if (BaseFuction.getAndroidSDKVersion() >= 9) {
            try {
                // A false result is returned as it is; only a thrown error drops through to the
                // command below.
                return chmodWithPermissions(permission, file);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        try {
            return chmodByCommand(permission, file.getAbsolutePath());
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean chmodWithPermissions(String permission, File file) {

        if (permission == null || permission.length() != "rwx".length()) {
            return false;
        }

        if (!file.exists()) {
            return false;
        }

        // Turns ASCII digits into their values, so "755" becomes {7, 5, 5}.
        byte[] perms = permission.getBytes();
        for (int i = 0; i < perms.length; i++) {
            perms[i] = (byte) (perms[i] - '0');
        }

        boolean result = false;
        // Later steps run only if the earlier ones succeeded, so a failed read change skips the
        // write and execute changes.
        result = setPermission(file, perms, PERM_READ);
        result = result && setPermission(file, perms, PERM_WRITE);
        result = result && setPermission(file, perms, PERM_EXEC);

        return result;
    }

    private static boolean chmodByCommand(String permission, String fullPath)
            throws Exception {
        final String CHMOD = "chmod";
        ProcessBuilder builder = new ProcessBuilder();
        // The arguments go straight to the process, not through a shell; stderr is merged so that
        // one stream holds all output.
        builder.command(CHMOD, permission, fullPath);
        builder.redirectErrorStream(true);
        Process process = builder.start();
        InputStream inStream = process.getInputStream();
        boolean result = false;
        try {
            try {
                // Success means a zero exit code; an interrupted wait leaves the result false.
                result = process.waitFor() == 0;
            } catch (InterruptedException e) {
                //ignore
            }

            byte[] info = new byte[1024];
            // available() counts only bytes that are already readable, so this logs whatever
            // output the finished process left behind.
            while (inStream.available() > 0) {
                int count = inStream.read(info);
                if (count <= 0) {
                    break;
                }
                Log.d("BaseFunction", "result: " + new String(info, 0, count));
            }
        } finally {
            process.destroy();
            inStream.close();
            process.getOutputStream().close();
            process.getErrorStream().close();
        }
        Log.d("BaseFuction", "chmod " + permission + " " + fullPath + " : return " + result);
        return result;
    }

    public static int getAndroidSDKVersion() {
        // 8 is kept when the SDK string isn't a number, which sends chmod down the command path.
        int version = 8;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            //ignore
        }
        Log.d("BaseFuction", "SDK VER = " + version);
        return version;
    }

}
