/*
 * Shows one order fetched by its order number. The number arrives as the "Bh" intent extra.
 * loadOrderDetails requests the order, and bindOrderDetails fills a list whose header holds order
 * number, state, address and recipient, whose rows are the goods and whose footer is a time line.
 * The order's state id decides which action buttons are visible. Cancel, refund, confirm-receipt
 * and payment confirmation each send a request whose reply goes through handleOperationResult,
 * which on success sets actionSucceeded and reloads the details. The back button reads
 * actionSucceeded to decide whether to return RESULT_OK.
 */
package com.dorvevik.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.OrderDetailsBean;
import com.dorvevik.Bean.OrderDetailsBean.OrderTimeBean;
import com.dorvevik.Bean.OrderListBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.R;
import com.dorvevik.Utils.ActivityStack;
import com.dorvevik.Utils.AppConfig;
import com.dorvevik.Utils.DeviceUtils;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.PhoneUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.adapter.OrderListAdapter;
import com.dorvevik.helper.PaymentHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderDetailsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {

        // The action bar is hidden as a side effect of supplying the layout; the title text and
        // back button are views inside the layout itself (common_title_tv, common_title_goback).
        getSupportActionBar().hide();

        return R.layout.activity_order_details;
    }

    /**
     * A requestCode of 0 starts the screen without expecting a result. Any other value uses
     * startActivityForResult, so the caller can receive the RESULT_OK that the back button sets
     * after a successful order action.
     */
    public static void start(Activity activity, String orderBh, int requestCode) {
        Intent intent = new Intent(activity, OrderDetailsActivity.class);
        intent.putExtra("Bh", orderBh);
        if (requestCode == 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @ViewInject(R.id.order_details_connect_kf)
    private TextView connectKfView;
    @ViewInject(R.id.order_details_connect_shangjia)
    private TextView connectShangjiaView;
    @ViewInject(R.id.order_details_cancel_order)
    private TextView cancelOrderView;
    @ViewInject(R.id.order_details_shenqingtuikuan)
    private TextView refundView;
    @ViewInject(R.id.order_details_sure_receive)
    private TextView sureReceiveView;
    @ViewInject(R.id.order_details_topay)
    private TextView payView;

    @Override
    protected void initViews() {
        // Read from the "Bh" extra written by start(); every request in this class sends this
        // value as Bh.
        orderBh = getIntent().getStringExtra("Bh");
        if (orderBh == null) {//没有订单编号，直接参数异常
            finish();
            return;
        }
        titleView.setText("订单详情");

        // Details arrive asynchronously, so headerViews, orderAdapter, timeLineLayout and
        // orderDetails stay null until the first non-empty reply reaches bindOrderDetails.
        loadOrderDetails();
    }

    /**
     * Passed to PaymentHelper and checked in onActivityResult to recognise the reply from the
     * payment screen.
     */
    private final int payRequestCode = 101;//支付请求码
    /**
     * Goods rows of the current order, taken from getOt() and replaced on each reload.
     */
    private List<OrderListBean> orders;
    private OrderListAdapter orderAdapter;
    private HeaderViews headerViews;
    @ViewInject(R.id.common_title_tv)
    private TextView titleView;
    @ViewInject(R.id.order_details_shoplist_lv)
    private ListView shopListView;
    /**
     * Footer container that buildTimeLine creates once and reuses; bindTimeLine empties it before
     * refilling.
     */
    private LinearLayout timeLineLayout;

    private List<String> titles;
    /**
     * Last bound order. The seller-contact button, the pay button and GetPayMoney read it, so they
     * rely on a reply having already arrived.
     */
    private OrderDetailsBean orderDetails;

    private String orderBh;

    private boolean actionSucceeded = false;//订单操作是否已成功，返回时据此设置结果

    /**
     * 请求订单详情
     */
    private void loadOrderDetails() {
        // TimeCodeGenerator.generateCode() is appended as the last path segment of every request
        // URL in this class.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Order/Info/" + TimeCodeGenerator.generateCode());
        params.addBodyParameter("Bh", orderBh);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                // The reply is parsed as a JSON array, and only its first element is shown. An
                // empty array or a null parse result leaves the screen as it was.
                List<OrderDetailsBean> orderDetails = gson.fromJson(result, new com.google.gson.reflect.TypeToken<ArrayList<OrderDetailsBean>>() {
                }.getType());
                if (orderDetails != null && orderDetails.size() > 0) { //如果请求到的订单详情
                    bindOrderDetails(orderDetails.get(0));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors only toast and log the exception message; the screen keeps whatever it
                // showed before.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                com.apkfuns.logutils.LogUtils.d(ex.getMessage());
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

    /**
     * 填充订单详情
     *
     * @param item 订单详情
     */
    private void bindOrderDetails(OrderDetailsBean item) {
        // Runs for the first load and again for every reload after a successful action.
        orderDetails = item;
        orders = orderDetails.getOt();
        // The first call builds the adapter, header and footer. Later calls reuse them, clearing
        // and refilling the time line and handing the new goods list to the adapter. headerViews
        // only exists after setupGoodsList, which is why this branch runs before the header fields
        // are set.
        if (orderAdapter == null) {
            setupGoodsList(item);
        } else {
            bindTimeLine(orderDetails.getOrderTime());
            orderAdapter.setData(orders);
        }
        headerViews.orderNoView.setText("订单编号:" + orderDetails.getBh());
        headerViews.stateView.setText(orderDetails.getStateName());
        headerViews.addressView.setText(orderDetails.getShrAddr());
        headerViews.nameAndPhoneView.setText(orderDetails.getShrName() + "  " + orderDetails.getShrTel());
        // Every action button except customer service is hidden first, so a reload after a state
        // change leaves no button from the previous state showing.
        connectShangjiaView.setVisibility(View.GONE);
        cancelOrderView.setVisibility(View.GONE);
        refundView.setVisibility(View.GONE);
        sureReceiveView.setVisibility(View.GONE);
        payView.setVisibility(View.GONE);
        // Traced: 1000000 shows cancel and pay, 1000001 shows refund, and 1000004 shows
        // contact-seller and confirm-receipt. 1000007 and 1000008 show no extra button, and any
        // other state id shows only contact-seller.
        if (item.getStateId().equals("1000000")) {//待付款-取消订单
            cancelOrderView.setVisibility(View.VISIBLE);
            payView.setVisibility(View.VISIBLE);
        } else if (item.getStateId().equals("1000001")) {//申请退款
            refundView.setVisibility(View.VISIBLE);
        } else if (item.getStateId().equals("1000004")) {//确认收货
            connectShangjiaView.setVisibility(View.VISIBLE);
            sureReceiveView.setVisibility(View.VISIBLE);
        } else {
            if (!item.getStateId().equals("1000007")) {
                if (!item.getStateId().equals("1000008")) {
                    connectShangjiaView.setVisibility(View.VISIBLE);//都不是以上5种情况就只显示联系商家
                }
            }

        }

    }

    /**
     * 填充时间线
     */
    private void bindTimeLine(List<OrderTimeBean> items) {
        // Removes the separator and rows of the previous binding, because buildTimeLine appends to
        // the container instead of replacing its content.
        timeLineLayout.removeAllViews();
        buildTimeLine(items);
    }

    /**
     * 填充商品列表
     */
    private void setupGoodsList(OrderDetailsBean item) {
        // Of the adapter callbacks, only the goods click does anything here: it opens the product
        // page by product code. Cancel, pay, refund and confirm-receipt are driven by this
        // screen's own buttons.
        orderAdapter = new OrderListAdapter(this, orders, 1002);
        orderAdapter.setOnOrderActionListener(new OrderListAdapter.OnOrderActionListener() {
            @Override
            public void OnGoodClick(OrderListBean item, int groupPosition) {
                DanPinShowActivity.startDanPinShowActivity(OrderDetailsActivity.this, item.getProductCode());
            }

            @Override
            public void onCancel(OrderListBean item, int groupPosition) {
            }

            @Override
            public void onPay(OrderListBean item, int groupPosition) {
            }

            @Override
            public void onApplyRefund(OrderListBean item, int groupPosition) {
            }

            @Override
            public void onConfirmReceive(OrderListBean item, int groupPosition) {
            }
        });
        // The header is inflated without a parent, and xUtils injection is run against it so the
        // HeaderViews fields point at views inside the header.
        LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_order_details_head, null);
        headerViews = new HeaderViews();
        x.view().inject(headerViews, headerLayout);
        // Header and footer are added before setAdapter, which older ListView versions require.
        shopListView.addHeaderView(headerLayout);
        shopListView.addFooterView(buildTimeLine(item.getOrderTime()));
        shopListView.setAdapter(orderAdapter);
    }

    /**
     * Creates the white vertical container on first use. Then it appends a 7dp grey separator and
     * one text row per time entry, each with 10dp side padding and 5dp (padding / 2) top and
     * bottom padding. An empty list yields only the separator. It returns the same container each
     * time, so setupGoodsList can add it as the footer.
     */
    private LinearLayout buildTimeLine(List<OrderTimeBean> items) {
        if (timeLineLayout == null) {
            timeLineLayout = new LinearLayout(this);
            timeLineLayout.setOrientation(LinearLayout.VERTICAL);
            timeLineLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        }
        View decor = new View(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this, 7));
        decor.setBackgroundColor(getResources().getColor(R.color.main_backgroud_gray));
        timeLineLayout.addView(decor, params);
        int padding = DeviceUtils.dpToPx(this, 10);
        for (OrderTimeBean timeBean : items) {
            TextView textView = new TextView(this);
            ViewGroup.LayoutParams itemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setText(timeBean.getOrderTime());
            textView.setTextColor(getResources().getColor(R.color.main_textcolor_99));
            textView.setTextSize(14);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            timeLineLayout.addView(textView, itemParams);
        }
        return timeLineLayout;
    }

    /**
     * Holder for the views inside the inflated list header, filled by x.view().inject in
     * setupGoodsList.
     */
    class HeaderViews {
        @ViewInject(R.id.order_details_bh_tv)
        private TextView orderNoView;

        @ViewInject(R.id.order_details_state_tv)
        private TextView stateView;
        @ViewInject(R.id.order_details_address_tv)
        private TextView addressView;
        @ViewInject(R.id.order_details_name_and_phone_tv)
        private TextView nameAndPhoneView;
    }

    /**
     * xUtils routes clicks on the back button and the six order action buttons here; the action
     * cases read orderBh or orderDetails.
     */
    @Event({R.id.common_title_goback, R.id.order_details_connect_kf, R.id.order_details_connect_shangjia,
            R.id.order_details_cancel_order, R.id.order_details_shenqingtuikuan, R.id.order_details_sure_receive, R.id.order_details_topay})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_goback:
                // RESULT_OK is set only after the server confirmed an action with result "1", so a
                // caller that passed a request code to start() learns that the order changed.
                if (actionSucceeded) {
                    setResult(Activity.RESULT_OK);
                }
                goBack();
                break;
            case R.id.order_details_connect_kf:
                PhoneUtils.callPhone(this, AppConfig.SERVICE_PHONE);
                break;
            case R.id.order_details_connect_shangjia:
                // The seller's phone number comes from the loaded order details, not from the
                // intent.
                PhoneUtils.callPhone(this, orderDetails.getSjTel());
                break;
            case R.id.order_details_cancel_order:
                QuxiaoOrder(orderBh);
                break;
            case R.id.order_details_shenqingtuikuan:
                // Refund goes through a confirmation dialog first; only the positive button sends
                // the request.
                DialogUtils.showConfirmDialog(this, "温馨提示", "您确认申请退款么？", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnTuiKuanClick(orderBh);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtils.dismissDialog();
                    }
                });
                break;
            case R.id.order_details_sure_receive:
                OnSureReceiveClick(orderBh);
                break;
            case R.id.order_details_topay:
                PaymentHelper paymentHelper = new PaymentHelper(this, payRequestCode);
                // The amount is GetPayMoney's integer sum turned into a string. The first goods
                // row's product name is passed for both of the last two arguments.
                paymentHelper.showPaymentChooser(orderDetails.getBh(), GetPayMoney() + "", orderDetails.getOt().get(0).getProductName(), orderDetails.getOt().get(0).getProductName());
                break;
        }
    }

    /**
     * If no MainActivity is on the ActivityStack, it is started before this screen finishes, so
     * the user lands on the main screen instead of leaving the app.
     */
    private void goBack() {
        // 如果栈无主页面 ： 启动主页， finish当前
        if (ActivityStack.getInstance().findActivity(MainActivity.class) == null) {
            // 直接启动主页
            startActivity(new Intent(this, MainActivity.class));
            finish(); //结束自己
        } else {
            finish(); // 直接关闭自己
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.apkfuns.logutils.LogUtils.d("onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Only a RESULT_OK reply to payRequestCode is handled. The "pay_result" extra then selects
        // one of four outcomes, and any other value does nothing.
        if (requestCode == payRequestCode && resultCode == Activity.RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            String errorMsg = data.getExtras().getString("error_msg");
            String extraMsg = data.getExtras().getString("extra_msg");
            Log.d(TAG, "showMsg() called with: result = [" + result + "], errorMsg = [" + errorMsg + "], extraMsg = [" + extraMsg + "]");
            if (result.equals("success")) {
                // A client-side success is not taken as final. The server is asked to confirm it,
                // and actionSucceeded is set only if the server returns "1".
                confirmPaySuccess(orderBh);
            } else if (result.equals("fail")) {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            } else if (result.equals("cancel")) {
                Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
            } else if (result.equals("invalid")) {
                Toast.makeText(this, "支付插件未安装", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 检查支付结果
     */
    private void confirmPaySuccess(String orderNo) {
        // The loading dialog is closed in onFinished, which xUtils calls after success, error or
        // cancel.
        DialogUtils.showLoadingDialog(this);

        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Order/PayOk/" + TimeCodeGenerator.generateCode());
        // Unlike loadOrderDetails, Bh goes into the query string here.
        params.addQueryStringParameter("Bh", orderNo);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                handleOperationResult(result);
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
                DialogUtils.dismissDialog();
            }
        });

    }

    /**
     * 处理操作结果
     */
    private void handleOperationResult(String result) {
        // Cancel, refund, confirm-receipt and payment confirmation share this reply format: an
        // array whose first element carries a result code and an optional tip. Result "1" sets
        // actionSucceeded and reloads the details, "0" calls BaseApp.resetUid(), and any other
        // code changes nothing. The tip is toasted whenever it is non-empty, whatever the code.
        List<ResultSimpleBean> items = gson.fromJson(result, new com.google.gson.reflect.TypeToken<ArrayList<ResultSimpleBean>>() {
        }.getType());
        if (items != null && items.size() > 0) {
            ResultSimpleBean data = items.get(0);
            String status = data.getResult();
            if ("1".equals(status)) {
                //做相应操作后，刷新订单详情
                actionSucceeded = true;
                loadOrderDetails();
            } else if ("0".equals(status)) {
                BaseApp.getInstance().resetUid();
            }
            if (!TextUtils.isEmpty(data.getTip())) {
                Toast.makeText(this, data.getTip(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取总支付金额
     */
    public int GetPayMoney() {
        // Adds up Money_Pay of every goods row, each parsed as a whole number; rows "30" and "12"
        // give 42.
        int money = 0;
        for (OrderListBean bean : orderDetails.getOt()) {
            money += Integer.valueOf(bean.getMoney_Pay());
        }
        return money;
    }

    /**
     * 取消订单
     */
    public void QuxiaoOrder(final String orderBh) {
        // Asks for confirmation; only the positive button shows the loading dialog and sends the
        // cancel request with both UID and Bh.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("提示：")
                .setMessage(String.format(getString(R.string.are_your_sure_to_delete_the_order)))
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DialogUtils.showLoadingDialog(OrderDetailsActivity.this);
                                RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Order/CancelOrder/" + TimeCodeGenerator.generateCode());
                                params.addQueryStringParameter("UID", BaseApp.uid);
                                params.addQueryStringParameter("Bh", orderBh);
                                x.http().get(params, new Callback.CommonCallback<String>() {

                                    @Override
                                    public void onSuccess(String result) {
                                        com.apkfuns.logutils.LogUtils.json(result);
                                        handleOperationResult(result);
                                        // The screen closes after any successful HTTP reply,
                                        // whatever result code it carried; on error or cancel it
                                        // stays open.
                                        finish();
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        Toast.makeText(x.app(), getString(R.string.net_erro), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onCancelled(CancelledException cex) {
                                        Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFinished() {
                                        DialogUtils.dismissDialog();
                                    }
                                });
                            }
                        });
        builder.create().show();
    }

    /**
     * 申请退款
     */
    public void OnTuiKuanClick(String orderBh) {
        // Sent straight away, since OnClick already asked for confirmation. No loading dialog is
        // shown for this request.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Order/Tk/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("Bh", orderBh);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                handleOperationResult(result);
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

    /**
     * 确认收货
     */
    public void OnSureReceiveClick(final String orderBh) {
        // Only the positive button of this confirmation dialog sends the confirm-receipt request.
        DialogUtils.showConfirmDialog(this, getString(R.string.warm_prompt),
                getString(R.string.are_you_sure_receive_goods),
                getString(R.string.sure), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Order/QrTakeDelivery/" + TimeCodeGenerator.generateCode());
                        // Bh is added as a body parameter, as in loadOrderDetails, rather than to
                        // the query string.
                        params.addBodyParameter("Bh", orderBh);
                        x.http().get(params, new Callback.CommonCallback<String>() {

                            @Override
                            public void onSuccess(String result) {
                                com.apkfuns.logutils.LogUtils.json(result);
                                handleOperationResult(result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                Toast.makeText(x.app(), getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {
                                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFinished() {
                                DialogUtils.dismissDialog();
                            }
                        });
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtils.dismissDialog();
                    }
                });

    }
}
