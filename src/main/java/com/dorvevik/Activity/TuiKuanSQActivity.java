/*
 * Lets the user ask for a refund on an order. initViews reads the order number and amount from the
 * launching intent and loads the list of refund reasons. Tapping the reason field opens a picker
 * built from that list, or reloads the list while it is still empty. Submitting requires a picked
 * reason. It sends that reason with the order number, the user id and the trimmed details text as
 * JSON. On a result of "1" it returns RESULT_OK to the caller and closes.
 */
package com.dorvevik.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.Bean.TuiKuanResonBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TuiKuanSQActivity extends BaseActivity {

    @ViewInject(R.id.common_title_tv)
    private TextView titleView; // 标题
    @ViewInject(R.id.tuikuan_reason)
    private TextView reasonView; // 退款原因
    @ViewInject(R.id.tuikuan_money)
    private TextView moneyView; // 退款金额
    @ViewInject(R.id.tuikuan_et_details)
    private EditText detailsEditText; // 详细退款原因
    private String orderCode; // 订单编号 之前Activity传递
    /**
     * Filled only by loadReasons; its order matches the picker items, so a picker index maps
     * straight to an element.
     */
    private List<TuiKuanResonBean> reasons; // 退款原因

    /**
     * Null until a reason is picked; submit refuses to send while it stays null.
     */
    private TuiKuanResonBean selectedReason; // 退款原因 选中的

    /**
     * Overwritten from the details field on each submit before any request is built, so this
     * initial value is never sent.
     */
    private String refundInfo = " "; // 详情描述


    @Override
    protected int getLayoutId() {
        getSupportActionBar().hide();
        return R.layout.activity_tui_kuan_sq;
    }

    @Override
    protected void initViews() {
        reasons = new ArrayList<>();
        titleView.setText("退款申请");

        Intent intent = getIntent();
        orderCode = intent.getStringExtra("Bh");
        String money = intent.getStringExtra("Money");
        // A missing "Money" extra shows as ￥null, because string concatenation turns null into the
        // text null.
        moneyView.setText("￥" + money);

        loadReasons();
    }

    /**
     * 加载退款原因
     */
    private void loadReasons() {

        // The auth code goes into the URL path of this GET rather than into a body parameter.
        RequestParams params = new RequestParams(BaseApp.getInstance().getBaseUrl()
                + "Plugin/TkyyList/" + TimeCodeGenerator.generateCode());

        x.http().get(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);

                List<TuiKuanResonBean> tuiKuanResonBeens = gson
                        .fromJson(result, new com.google.gson.reflect.TypeToken<ArrayList<TuiKuanResonBean>>() {
                        }.getType());

                // Each successful load replaces the list. A null or empty response leaves it
                // unchanged.
                if (tuiKuanResonBeens != null && tuiKuanResonBeens.size() > 0) {
                    reasons.clear();
                    reasons.addAll(tuiKuanResonBeens);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // A failure only shows the exception message; the list stays as it was, and
                // tapping the reason field retries while the list is empty.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG)
                        .show();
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

    @Event({R.id.tuikuan_submit, R.id.tuikuan_reason, R.id.common_title_goback})
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.common_title_goback: // 返回

                finish();
                break;
            case R.id.tuikuan_reason: // 退款原因

                // With no reasons loaded, the tap starts another load instead of opening a dialog,
                // so the user must tap again once the list arrives.
                if (reasons != null && reasons.size() > 0) {

                    String[] items = new String[reasons.size()];
                    for (int i = 0; i < reasons.size(); i++) {
                        items[i] = reasons.get(i).getTypeName();
                    }

                    new AlertDialog.Builder(this)
                            .setTitle("请选择退款原因")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // which is the tapped row's index into items, and so also into
                                    // reasons.
                                    reasonView.setText(reasons.get(which).getTypeName());
                                    selectedReason = reasons.get(which);
                                }
                            }).show();
                } else {

                    loadReasons();
                }
                break;
            case R.id.tuikuan_submit: // 提交

                // Details may be empty after trimming; only the reason is required.
                refundInfo = detailsEditText.getText().toString().trim();

                if (selectedReason != null) {

                    submitRefund();

                } else {
                    Toast.makeText(this, "请选择退款原因", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 提交退款消息
     */
    private void submitRefund() {
        // Dismissed in onFinished, which runs after success, error or cancel.
        DialogUtils.showLoading(this);

        RequestParams params = new RequestParams(BaseApp.getInstance().getBaseUrl()
                + "Order/Refunding");
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("Bh", orderCode);
        // Sends the picked reason's id, not its display name.
        params.addBodyParameter("Tkyy", selectedReason.getId());
        params.addBodyParameter("Info", refundInfo);
        params.setAsJsonContent(true);

        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                com.apkfuns.logutils.LogUtils.json(result);
                List<ResultSimpleBean> resultSimpleBeens = gson
                        .fromJson(result, new com.google.gson.reflect.TypeToken<ArrayList<ResultSimpleBean>>() {
                        }.getType());

                if (resultSimpleBeens != null && resultSimpleBeens.size() > 0) {

                    ResultSimpleBean resultSimpleBean = resultSimpleBeens
                            .get(0);
                    String resultSimple = resultSimpleBean.getResult();

                    // The server's tip is shown for any result; only "1" sets RESULT_OK and
                    // closes, and any other value leaves the form open for another try.
                    Toast.makeText(TuiKuanSQActivity.this,
                            resultSimpleBean.getTip(), Toast.LENGTH_SHORT)
                            .show();

                    if ("1".equals(resultSimple)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                com.apkfuns.logutils.LogUtils.d(ex);
                // Shows the exception text followed by the network timeout message.
                Toast.makeText(
                        x.app(),
                        ex.toString()
                                + getString(R.string.error_network_time_out),
                        Toast.LENGTH_LONG).show();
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
}
