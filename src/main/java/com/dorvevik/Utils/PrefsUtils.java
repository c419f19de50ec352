package com.dorvevik.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one preferences file, typed by the value passed in.
 * It writes the way PrefsHelper does (commit(), synchronous) but does not go through
 * PrefsHelper's singleton: that one keeps the first Context it was given for the life of the
 * process, and would keep reading the old file after the Application is created again
 * (as happens between Robolectric tests). Here the file is looked up on each call.
 */
public class PrefsUtils {

    /** Name of the preferences file. */
    public static final String FILE_NAME = "dorvevik_prefs";

    private PrefsUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value in the type of defaultObject (String, Boolean, Integer, Long or
     * Float; anything else is read as a String). A missing key, or a key stored with another
     * type, gives defaultObject back.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        try {
            if (defaultObject instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sp.getLong(key, (Long) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sp.getFloat(key, (Float) defaultObject);
            } else {
                return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
            }
        } catch (ClassCastException e) {
            return defaultObject;
        }
    }

    /**
     * Stores the value under its runtime type (String, Boolean, Integer, Long, Float; anything
     * else as its toString(); null as a null String).
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        synchronized (PrefsUtils.class) {
            editor.commit();
        }
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }
}
