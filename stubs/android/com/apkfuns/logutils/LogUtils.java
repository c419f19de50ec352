/*
 * Plain stand-in for the LogUtils logging library (com.apkfuns.logutils), which cannot be had
 * here. Only the members the app calls. Everything goes to android.util.Log at debug level
 * (e() at error level) under the tag "LogUtils". It logs always: the build's
 * com.dorvevik.BuildConfig.ENABLE_LOG is false and would silence it entirely.
 */
package com.apkfuns.logutils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public final class LogUtils {

    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    /** Logs JSON text indented; text that is not JSON is logged as it is. */
    public static void json(String json) {
        Log.d(TAG, prettyJson(json));
    }

    public static void d(Object msg) {
        Log.d(TAG, toText(msg));
    }

    /** Formats like String.format; if that fails, the pieces are logged side by side. */
    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void e(Object msg) {
        Log.e(TAG, toText(msg));
    }

    private static String toText(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format + " " + Arrays.toString(args);
        }
    }

    private static String prettyJson(String json) {
        if (json == null) {
            return "null";
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text).toString(2);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            // not JSON: logged as it is
        }
        return json;
    }
}
