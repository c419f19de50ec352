/*
 * Lazy singleton wrapping one private SharedPreferences file. Writes are serialized on the
 * instance and committed synchronously; reads take no lock.
 */
package com.dorvevik.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static final String TAG = PrefsHelper.class.getName();
    private Context context;
    private SharedPreferences preferences;

    private static PrefsHelper instance = null;

    private PrefsHelper(Context context, String name) {
        this.context = context;
        preferences = this.context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    /**
     * name is used only when the instance is first created; later calls with a different name
     * still return the first file.
     */
    public static PrefsHelper getInstance(Context context, String name) {
        if (instance == null) {
            instance = new PrefsHelper(context.getApplicationContext(), name);
        }
        return instance;
    }


    public void putString(String key, String value) {
        synchronized (this) {
            preferences.edit().putString(key, value).commit();
        }
    }

    public void putInt(String key, int value) {
        synchronized (this) {
            preferences.edit().putInt(key, value).commit();
        }
    }


    public void putBoolean(String key, boolean value) {
        synchronized (this) {
            preferences.edit().putBoolean(key, value).commit();
        }
    }


    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }


    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
