/*
 * Runs the payment flow for an order. A chooser dialog picks a channel code, and the order fields
 * plus that code are posted to the server. A reply that parses as a charge is passed as raw text
 * to the payment screen, which is started for a result. The activity and request code given at
 * construction are the only state shared by these steps.
 */
package com.dorvevik.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.ChargeBean;
import com.dorvevik.Bean.OrderSureResultBean;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.dialog.PayDialog;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Pays an order: PayDialog (WeChat "wx" / Alipay "alipay") → Pay.aspx charge → payment screen
 * (<pkg>.wxapi.WXPayEntryActivity). The payment result comes back to the activity's
 * onActivityResult under requestCode (extras pay_result, error_msg, extra_msg).
 */
public class PaymentHelper {

    /**
     * Used both to show dialogs and to start the payment screen, so it must still be alive when
     * the server replies.
     */
    private final Activity activity;
    private final int requestCode;
    private final Gson gson = new Gson();

    public PaymentHelper(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * Pulls order number, amount, product name and info from the confirmed order and shows the
     * same chooser.
     */
    public void showOrderPaymentChooser(OrderSureResultBean bean) {
        showPaymentChooser(bean.getBh(), bean.getPayMoney(), bean.getPName(), bean.getInfo());
    }

    public void showPaymentChooser(final String bh, final String money, final String pName, final String info) {
        final PayDialog payDialog = new PayDialog(activity);
        payDialog.setPayListener(new PayDialog.PayListener() {
            @Override
            public void OnWeChatPayClick() {
                // The request is started before the dialog is dismissed; both buttons differ only
                // in the channel code sent.
                requestCharge(bh, money, pName, info, "wx");
                payDialog.dismiss();
            }

            @Override
            public void OnAliPayClick() {
                requestCharge(bh, money, pName, info, "alipay");
                payDialog.dismiss();
            }
        });
        payDialog.show();
    }

    private void requestCharge(String bh, String money, String pName, String info, String channel) {
        // The loading dialog is closed in onFinished, which xUtils calls after success, error or
        // cancel alike.
        DialogUtils.showLoadingDialog(activity);
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Pay.aspx");
        // Pay.aspx takes form-encoded fields.
        params.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // A fresh code is generated for every request rather than reused.
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("Bh", bh);
        params.addBodyParameter("Channel", channel);
        params.addBodyParameter("PayMoney", money);
        params.addBodyParameter("PName", pName);
        params.addBodyParameter("Info", info);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("payinfo：" + result);
                startPayment(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("error" + ex.getMessage());
                // Uses the application context from x.app(), so the toast does not need the
                // activity.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * The reply only has to parse as a charge; the raw text is what the payment screen gets. Gson
     * returns null for an empty reply, so nothing starts then.
     */
    private void startPayment(String charge) {
        ChargeBean chargeBean = gson.fromJson(charge, ChargeBean.class);
        if (chargeBean != null) {
            Intent intent = new Intent();
            String packageName = activity.getPackageName();
            // The target class name is built from the running package name, so the explicit
            // component follows the app's own package.
            intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
            // The unmodified reply text is sent under this key, not the parsed bean.
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
            // The result comes back to the activity's onActivityResult under the same requestCode
            // given to the constructor.
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
