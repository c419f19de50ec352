package com.dorvevik.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.apkfuns.logutils.LogUtils;

/**
 * Dialog helpers. Every show* method puts its dialog in ONE static slot (closing whatever was
 * there before), and every dismiss* method closes whatever is in the slot. So a loading dialog
 * opened with any of the show names can be closed with any of the dismiss names, and a negative
 * button may call dismissDialog() to close the confirm dialog it belongs to.
 * Dialogs need an Activity window; with any other context nothing is shown.
 */
public class DialogUtils {

    private static Dialog dialog;

    private DialogUtils() {
    }

    /**
     * Indeterminate progress dialog. Back closes it; the request it waits for goes on.
     */
    public static void showLoading(Context context) {
        if (!canShow(context)) {
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        show(progressDialog);
    }

    public static void showLoadingDialog(Context context) {
        showLoading(context);
    }

    public static void showProgressDialog(Context context) {
        showLoading(context);
    }

    /**
     * Closes the dialog in the slot, if any. A dialog whose window is already gone is just
     * dropped.
     */
    public static void dismissLoading() {
        Dialog current = dialog;
        dialog = null;
        if (current != null && current.isShowing()) {
            try {
                current.dismiss();
            } catch (RuntimeException e) {
                LogUtils.d(e);
            }
        }
    }

    public static void dismissLoadingDialog() {
        dismissLoading();
    }

    public static void dismissProgressDialog() {
        dismissLoading();
    }

    public static void dismissDialog() {
        dismissLoading();
    }

    /**
     * Two-button dialog. An empty title shows no title bar. The buttons close the dialog after
     * their listener runs; a null listener just closes it.
     */
    public static void showDialog(Context context, String title, String message, String positiveText, String negativeText,
                                  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if (!canShow(context)) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
        show(alertDialog);
    }

    public static void showConfirmDialog(Context context, String title, String message, String positiveText, String negativeText,
                                         DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showDialog(context, title, message, positiveText, negativeText, positiveListener, negativeListener);
    }

    /**
     * Offers to call customer service at AppConfig.SERVICE_PHONE; "拨打" opens the dialer.
     */
    public static void showCustomerService(final Context context) {
        showDialog(context, "联系客服", "客服电话：" + AppConfig.SERVICE_PHONE, "拨打", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        PhoneUtils.callPhone(context, AppConfig.SERVICE_PHONE);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dismissDialog();
                    }
                });
    }

    public static void showServiceDialog(Context context) {
        showCustomerService(context);
    }

    private static void show(Dialog newDialog) {
        dismissLoading();
        dialog = newDialog;
        newDialog.show();
    }

    /**
     * True when the context leads to an Activity that is not finishing.
     */
    private static boolean canShow(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity && !((Activity) c).isFinishing()) {
            return true;
        }
        LogUtils.d("DialogUtils: no running Activity for " + context + ", dialog not shown");
        return false;
    }
}
