/*
 * Shows an order confirmation for one coupon and takes the user through checking and paying for
 * it. A start method puts the coupon into the intent and sets a static flag. initViews loads the
 * coupon page and the total. Tapping submit needs a login, then checks the coupon with the server.
 * A "0" result opens a pay dialog, whose choice sends a payment request whose response is
 * forwarded to the payment activity. Its result comes back in onActivityResult, and success ends
 * the flow in finishAfterPay.
 */
package com.dorvevik.Activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.BrandQuanBean;
import com.dorvevik.Bean.ChargeBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.R;
import com.dorvevik.Utils.ActivityStack;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.dialog.PayDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 优惠券确认订单页面
 *
 */
public class QuanOrderSureActivity extends BaseActivity {

    /**
     * Ties the launch in launchPayment to the check in onActivityResult, so results from other
     * activities are ignored.
     */
    private static final int PAY_REQUEST_CODE = 1008;
    /**
     * Static, so it is shared by all instances and the last start method called decides it;
     * finishAfterPay reads it to decide whether to open the coupon list after a successful
     * payment.
     */
    private static boolean showWebList = true;
    @ViewInject(R.id.quan_order_sure_web)
    private WebView webView;
    @ViewInject(R.id.quan_order_sure_money)
    private TextView quanMoneyText;
    @ViewInject(R.id.quan_order_sure_up)
    private TextView upText;
    private BrandQuanBean quanBean;
    @ViewInject(R.id.common_title_tv)
    private TextView titleText;

    /**
     * %2s pads to a width of at least two, so a price "5" renders as "总计:￥ 5" while "9.9" renders
     * as "总计:￥9.9", with the currency sign and amount in orange after Html.fromHtml.
     */
    String totalFormat = "总计:" + "<font color=\"#ff681e\">\uffe5</font>" + "<font color=\"#ff681e\">%2s</font>";

    @Override
    protected int getLayoutId() {
        // The page's title comes from common_title_tv, set in initViews.
        getSupportActionBar().hide();
        return R.layout.activity_quan_order_sure;
    }

    /**
     * Two-argument entry point: after a successful payment the user is taken on to the coupon list
     * page.
     */
    public static void startQuanOrderSure(Context context, BrandQuanBean quanBean) {
        showWebList = true;
        Bundle bundle = new Bundle();
        bundle.putSerializable("QuanInfo", quanBean);
        Intent intent = new Intent(context, QuanOrderSureActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * This entry point clears showWebList, so a successful payment only closes the screens and
     * does not open the coupon list.
     */
    public static void startQuanOrderSure(Context context, BrandQuanBean quanBean, boolean isRefresh) {
        showWebList = false;
        Bundle bundle = new Bundle();
        bundle.putSerializable("QuanInfo", quanBean);
        Intent intent = new Intent(context, QuanOrderSureActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        titleText.setText("确认订单");
        // Assumes the activity was started through startQuanOrderSure; without the "QuanInfo"
        // extra quanBean is null and the next lines throw.
        quanBean = (BrandQuanBean) getIntent().getSerializableExtra("QuanInfo");
        com.apkfuns.logutils.LogUtils.d("kkkkk:" + quanBean.toString());
        webView.setWebViewClient(new WebViewClient());
        // A plain WebViewClient keeps links opened from the coupon page inside this WebView
        // instead of handing them to a browser.
        webView.loadUrl(quanBean.getQuanUrl());

        quanMoneyText.setText(Html.fromHtml(String.format(totalFormat, quanBean.getQuanMoney_Pay())));
    }

    @Event({R.id.common_title_goback, R.id.quan_order_sure_up})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_goback:
                finish();
                break;
            case R.id.quan_order_sure_up:
                // A user who is not logged in is sent to LoginActivity and must tap submit again
                // afterwards; nothing is queued.
                if (BaseApp.getInstance().isLogin()) {
                    checkQuan();
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
        }
    }

    /**
     * 下单前验证优惠券
     */
    private void checkQuan() {
        // A time-based code is appended to the request path. UID and QuanId identify the user and
        // the coupon being checked.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Order/CheckQuan/"
                + TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("QuanId", quanBean.getQuanId());

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.d("GetNetBrandQuanList");
                com.apkfuns.logutils.LogUtils.json(result);
                // Only a successful response leads on to payment; errors and cancellation just
                // show a toast.
                handleCheckResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //解析下单返回结果
    private void handleCheckResult(String result) {
        // The response must be a JSON array of ResultSimpleBean, and only the first element is
        // read. A result of "0" opens the pay dialog, any other result shows its tip, and a null
        // or empty list does nothing.
        Type listType = new TypeToken<ArrayList<ResultSimpleBean>>() {
        }.getType();
        List<ResultSimpleBean> simpleBeen = gson.fromJson(result, listType);
        if (simpleBeen != null && simpleBeen.size() > 0) {
            ResultSimpleBean simpleBean = simpleBeen.get(0);
            if ("0".equals(simpleBean.getResult())) {
                final PayDialog payDialog = new PayDialog(this);
                payDialog.setPayListener(new PayDialog.PayListener() {
                    @Override
                    public void OnWeChatPayClick() {
                        // 0 selects WeChat ("wx") in requestPayment; the dialog is dismissed after
                        // the request is started.
                        requestPayment(quanBean, 0);
                        payDialog.dismiss();
                    }

                    @Override
                    public void OnAliPayClick() {
                        requestPayment(quanBean, 1);
                        payDialog.dismiss();
                    }
                });
                payDialog.show();
            } else {
                Toast.makeText(this, simpleBean.getTip(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 请求付款
     *
     * @param quanBean
     * @param payWay 付款方式  0 微信(wx)  1 支付宝(alipay)
     */
    private void requestPayment(BrandQuanBean quanBean, int payWay) {
        // Any payWay other than 0 or 1 leaves the channel as an empty string.
        String payCode = "";
        if (payWay == 0) {
            payCode = "wx";
        } else if (payWay == 1) {
            payCode = "alipay";
        }

        // The loading indicator is closed in onFinished, which runs after success, error or
        // cancellation alike.
        DialogUtils.showLoading(this);
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Pay.aspx");
        params.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("Bh", quanBean.getBh());
        params.addBodyParameter("Channel", payCode);
        params.addBodyParameter("PayMoney", quanBean.getQuanMoney_Pay());
        params.addBodyParameter("PName", quanBean.getQuanName());
        params.addBodyParameter("Info", quanBean.getQuanBz());
        params.getStringParams();
        com.apkfuns.logutils.LogUtils.d("canshu" + params.getStringParams());

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.d("payinfo\uff1a" + result);
                // The raw response body, not a parsed object, is what gets forwarded to the
                // payment screen.
                launchPayment(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                com.apkfuns.logutils.LogUtils.d("error" + ex.getMessage());
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoading();
            }
        });
    }

    private void launchPayment(String result) {
        // Parsing only confirms that the response is a charge object; a null result, for example
        // from an empty body, stops here without any message.
        ChargeBean chargeBean = gson.fromJson(result, ChargeBean.class);
        if (chargeBean == null)
            return;
        Intent intent = new Intent();
        String packageName = getPackageName();
        // The target is built from this app's own package name, so the intent goes to the
        // WXPayEntryActivity inside this app.
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");

        intent.setComponent(componentName);
        // The unparsed charge JSON is passed under the charge extra key; the result comes back
        // with PAY_REQUEST_CODE.
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result);
        startActivityForResult(intent, PAY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the payment launch is handled, and data is assumed non-null with
        // extras present.
        if (requestCode == PAY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            //处理返回值 
            if ("success".equals(result)) {
                finishAfterPay();
            } else if ("fail".equals(result)) {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            } else if ("cancel".equals(result)) {
                Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
            } else if ("invalid".equals(result)) {
                Toast.makeText(this, "未找到支付组件", Toast.LENGTH_SHORT).show();
            }
            com.apkfuns.logutils.LogUtils.d("result:" + result + "  errorMsg:" + data.getExtras().getString("error_msg") + "  extraMsg:" + data.getExtras().getString("extra_msg"));
        }
    }

    //付款结束后,根据情况显示你的优惠券,finish 自己
    private void finishAfterPay() {
        // The coupon list URL is the WeChat page base followed by "Quan/CQuanList?uid=" and the
        // user id. The coupon display activity is then closed from the stack, and this screen
        // closes last.
        if (showWebList)
            WebviewActivity.startWebviewActivity(this, BaseApp.wxPageUrl + "Quan/CQuanList?uid=" + BaseApp.uid);
        ActivityStack.getInstance().finishActivity(BrandQuanShowActivity.class);
        finish();
    }
}
