package com.dorvevik.Utils;

import android.content.Context;

/**
 * The same loading dialog as DialogUtils (it shares DialogUtils' single dialog slot).
 */
public class LoadingDialogUtils {

    private LoadingDialogUtils() {
    }

    public static void showLoading(Context context) {
        DialogUtils.showLoading(context);
    }

    public static void dismissLoading() {
        DialogUtils.dismissLoading();
    }
}
