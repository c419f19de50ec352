/*
 * Plain stand-in for the Umeng share SDK's log switch and logger (com.umeng.socialize.utils.Log),
 * which cannot be had here. d() writes to android.util.Log at debug level while LOG is true.
 */
package com.umeng.socialize.utils;

public class Log {

    public static boolean LOG = false;

    private Log() {
    }

    public static void d(String tag, String msg) {
        if (LOG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }
}
