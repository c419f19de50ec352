/*
 * Plain stand-in for the Umeng share SDK's Config (com.umeng.socialize), which cannot be had
 * here: only the static progress dialog slot the app sets. Nothing reads it.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    public static Dialog dialog;

    private Config() {
    }
}
