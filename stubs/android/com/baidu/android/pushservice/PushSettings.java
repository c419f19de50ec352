/*
 * Plain stand-in for the Baidu Push SDK's PushSettings (com.baidu.android.pushservice), which
 * cannot be had here. There is no push service, so the debug switch only has to be accepted:
 * enableDebugMode does nothing.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

    private PushSettings() {
    }

    public static void enableDebugMode(Context context, boolean debugEnabled) {
    }
}
