/*
 * Stand-in for cn.norvavio.base.log.Log of the office engine (a host program that MOfficeService
 * talks to), which can't be had here. Plain stand-in: writes to android.util.Log.
 */
package cn.norvavio.base.log;

public class Log {

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
