/*
 * Shows the user's orders in a pull-to-refresh list and runs the actions on each order: cancel,
 * pay, apply for a refund, confirm receipt and ask for delivery. Every action is an xUtils HTTP
 * call to the API base URL, most with a freshly generated code as the last path segment. Most
 * replies are parsed with gson into a list whose first ResultSimpleBean decides the outcome: "1"
 * means success, "0" calls resetUid, and its tip is usually shown as a toast. Paying goes through
 * four steps: PayDialog picks a channel, Pay.aspx returns a charge, the in-package payment
 * activity is started for a result, and on "success" Order/PayOk confirms the order held in
 * currentOrderBh and the list reloads. The list also reloads on every onResume and on every
 * pull-down.
 */
package com.dorvevik.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvevik.Activity.OrderDetailsActivity;
import com.dorvevik.Activity.TuiKuanSQActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseFragment;
import com.dorvevik.Bean.ChargeBean;
import com.dorvevik.Bean.OrderListBean;
import com.dorvevik.Bean.OrderManagerBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.adapter.OrderExpandableAdapter;
import com.dorvevik.adapter.OrderListAdapter;
import com.dorvevik.dialog.PayDialog;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Handlers that take an OrderManagerBean adapt that bean type onto the same server calls used for
 * OrderListBean rows. OnCancelClick does this by copying only the order number Bh.
 */
@ContentView(R.layout.fragment_order_list)
public class OrderListFragment extends BaseFragment implements OrderExpandableAdapter.OrderActionListener {

    /**
     * Pull-to-refresh container. Its refreshComplete is called from loadOrderList's onFinished,
     * which closes the header.
     */
    @ViewInject(R.id.ordermanger_ptr_frame)
    private PtrFrameLayout refreshLayout;
    @ViewInject(R.id.orderlist_frangement_experience_shop_line)
    private Button experienceShopLine;

    /**
     * Shown instead of listView whenever orderList is empty; refreshListVisibility switches
     * between the two.
     */
    @ViewInject(R.id.oderlist_fragment_tv)
    private RelativeLayout emptyView;

    @ViewInject(R.id.quanorder_list_view_main)
    private ListView listView;

    private OrderListAdapter adapter;
    /**
     * The same instance is handed to the adapter in initView. parseOrderList clears and refills it
     * rather than assigning a new list, so that instance is the one that changes.
     */
    private List<OrderListBean> orderList;
    private String orderTypeTitle;
    /**
     * Both fields are filled in initView from the arguments written by newInstance.
     */
    private int orderTypeId;

    /**
     * Index order matches the channelId values used by requestPay, where 0 is "wx" and 1 is
     * "alipay".
     */
    final String[] payChannelNames = new String[]{"微信","支付宝"};

    /**
     * Values go into the arguments bundle so Android can restore them when it recreates the
     * fragment. initView reads them back under the same two keys.
     */
    public static OrderListFragment newInstance(int orderType, String title){
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt("OrderTypeId", orderType);
        args.putString("OrderTypeTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        // The list must exist before the adapter is built, because the adapter is given this
        // instance.
        orderList = new ArrayList<>();

        adapter = new OrderListAdapter(context,orderList);
        listView.setAdapter(adapter);
        adapter.setOnOrderActionListener(new OrderListAdapter.OnOrderActionListener() {
            @Override
            public void OnGoodClick(OrderListBean bean, int position) {
                // The result of the details screen is not handled in onActivityResult. Fresh data
                // after returning comes from the reload in onResume.
                OrderDetailsActivity.start(getActivity(), bean.getBh(),REQUEST_CODE_ORDER_DETAILS);
            }
            @Override
            public void onCancel(OrderListBean bean, int position) {
                OnQuanCancelClick(bean,position);
            }

            @Override
            public void onPay(OrderListBean bean, int position) {
                OnQuanToPayClick(bean,position);
            }

            @Override
            public void onApplyRefund(OrderListBean orderBean, final int position) {
                final OrderListBean bean = orderBean;
                // Refund needs confirmation first. "确定" calls the OrderListBean overload of
                // OnTuiKuanClick, which asks the server directly and does not open the refund
                // screen.
                DialogUtils.showConfirmDialog(context, "温馨提示", "您确认申请退款么？", "确定", "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OnTuiKuanClick(position,bean);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogUtils.dismissDialog();
                            }
                        });
            }

            @Override
            public void onConfirmReceive(OrderListBean bean, int position) {
                // Only the order number Bh is passed on. The position is carried along but is not
                // used to change the list.
                OnSureReceiveClick(position,bean.getBh());
            }
        });
        emptyView.canScrollVertically(-1);

        // getArguments is dereferenced without a null check, so the fragment must be created
        // through newInstance or this throws a NullPointerException.
        orderTypeTitle = getArguments().getString("OrderTypeTitle");
        orderTypeId = getArguments().getInt("OrderTypeId",0);
        final MaterialHeader header = new MaterialHeader(context);
        PtrFrameLayout.LayoutParams lp = new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(lp);
        // Adds 45 px above and below the spinner in the refresh header.
        header.setPadding(0, 45, 0, 45);
        header.setColorSchemeColors(new int[]{getResources().getColor(R.color.colorAMYJblue)});
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Passes listView instead of the content view, so a pull starts a refresh only
                // when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, listView, header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadOrderList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so returning from the details, refund or payment
        // screen shows the server's current state.
        loadOrderList();
    }

    private void loadOrderList() {

        // The URL is the API base plus "Order/List/" plus a generated code, with no query
        // parameters added.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Order/List/" + TimeCodeGenerator.generateCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                com.apkfuns.logutils.LogUtils.d("GetNetOrderList");
                com.apkfuns.logutils.LogUtils.json(result);
                parseOrderList(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the old rows stay on screen. onFinished still ends the
                // refresh animation.
                Toast.makeText(x.app(), getString(R.string.net_erro), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so the pull-down header
                // never stays open.
                refreshLayout.refreshComplete();
            }
        });
    }

    /**
     * 解析订单列表
     * @param result
     */
    private void parseOrderList(String result) {
        // The body must be a JSON array of orders; any other JSON makes gson throw. A null result
        // keeps the previous contents.
        List<OrderListBean> list = gson.fromJson(result, new TypeToken<ArrayList<OrderListBean>>(){}.getType());
        if(list != null){
            orderList.clear();
            orderList.addAll(list);
        }
        // Runs even when parsing gave null, so visibility always matches the list as it now
        // stands.
        refreshListVisibility();
    }

    /**
     * Any channelId other than 0 or 1 leaves channel empty and still sends the request. The fields
     * are posted as a URL-encoded form, and a successful reply goes to handleChargeResponse.
     */
    private void requestPay(final OrderListBean bean, final int channelId) {
        // 发起支付请求
        String channel = "";
        if(channelId == 0){
            channel = "wx";
        }else if(channelId == 1){
            channel = "alipay";
        }
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("authcode",TimeCodeGenerator.generateCode());
        DialogUtils.showLoading(context);
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Pay.aspx");
        params.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // A freshly generated code is sent as the authcode form field.
        params.addBodyParameter("authcode",TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("Bh", bean.getBh()); //商品订单号
        params.addBodyParameter("Channel", channel);//wx alipay支付渠道
        params.addBodyParameter("PayMoney", bean.getMoney_Pay());//订单的支付金额
        params.addBodyParameter("PName", bean.getProductName());
        params.addBodyParameter("Info","ok");
        // Must be stored before the payment screen opens, because confirmPayment later reads it to
        // confirm this order. Starting a second payment before the first returns overwrites it.
        currentOrderBh = bean.getBh();
        com.apkfuns.logutils.LogUtils.d("pay："+params.getStringParams().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                com.apkfuns.logutils.LogUtils.d("payinfo："+result);
                handleChargeResponse(result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                com.apkfuns.logutils.LogUtils.d("error"+ex.getMessage() + "err" + ex.toString());
                Toast.makeText(x.app(), getString(R.string.net_erro), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // Closes the loading dialog opened above, whatever the outcome.
                DialogUtils.dismissDialog();
            }
        });
    }

    /**
     * 订单管理去付款
     */
    public void OnToPayClick(int position, final OrderManagerBean bean) {
        //新建支付方式选择对话框
        final PayDialog dialog = new PayDialog(context);
        // Same channel mapping as OnQuanToPayClick, with WeChat as 0 and Alipay as 1. The picker
        // closes right after the request is sent; the loading dialog from the request then takes
        // over.
        dialog.setPayListener(new PayDialog.PayListener() {
            @Override
            public void OnWeChatPayClick() {
                requestOrderManagerPay(bean,0);
                dialog.dismiss();
            }
            @Override
            public void OnAliPayClick() {
                requestOrderManagerPay(bean,1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Differs from requestPay only in where two fields come from: PName comes from getPName and
     * Info from the bean instead of the fixed "ok". It also does not log the parameters.
     */
    private void requestOrderManagerPay(OrderManagerBean bean, int channelId) {
        String channel = "";
        if(channelId == 0){
            channel = "wx";
        }else if(channelId == 1){
            channel = "alipay";
        }
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("authcode",TimeCodeGenerator.generateCode());
        DialogUtils.showLoading(context);
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Pay.aspx");
        params.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        params.addBodyParameter("authcode",TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("Bh", bean.getBh());
        params.addBodyParameter("Channel", channel);
        params.addBodyParameter("PayMoney", bean.getMoney_Pay());
        params.addBodyParameter("PName", bean.getPName());
        params.addBodyParameter("Info", bean.getInfo());
        currentOrderBh = bean.getBh();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                com.apkfuns.logutils.LogUtils.d("payinfo："+result);
                handleChargeResponse(result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                com.apkfuns.logutils.LogUtils.d("error"+getString(R.string.net_erro));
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


    /**
     * Of these request codes, only REQUEST_CODE_PAY is examined in onActivityResult.
     */
    private static final int REQUEST_CODE_PAY = 1008;
    private static final int REQUEST_CODE_REFUND = 1009;
    private static final int REQUEST_CODE_ORDER_DETAILS = 1010;
    /**
     * Shared by both pay requests and confirmPayment. It holds the order number of the last
     * payment that was started.
     */
    private String currentOrderBh;

    /**
     * The gson parse only checks that the reply yields an object; the raw string, not the parsed
     * bean, is put in the Intent. The target is the app's package name plus
     * ".wxapi.WXPayEntryActivity"; for package a.b that gives a.b.wxapi.WXPayEntryActivity.
     * Starting it from the fragment sends its result back to this fragment's onActivityResult.
     */
    private void handleChargeResponse(String charge) {
        ChargeBean pingppCharge = gson.fromJson(charge,ChargeBean.class);
        if(pingppCharge != null){
            // 把服务端返回的 charge 交给支付页面
            Intent intent = new Intent();
            String packageName = context.getPackageName();
            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
            startActivityForResult(intent, REQUEST_CODE_PAY);
        }
    }

    /**
     * onActivityResult 获得支付结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAY) {
            // The extras are read only for RESULT_OK, and both data and its extras must be
            // non-null or this throws.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付插件未安装（一般是微信客户端未安装的情况）
                 */
                if ("success".equals(result)) {
                    Toast.makeText(context,"成功",Toast.LENGTH_SHORT).show();
                    // Only "success" contacts the server again. Every other result value only
                    // shows a toast.
                    confirmPayment();
                } else if("fail".equals(result)){
                    Toast.makeText(context,"支付失败",Toast.LENGTH_SHORT).show();
                }else if("cancel".equals(result)){
                    Toast.makeText(context,"支付取消",Toast.LENGTH_SHORT).show();
                }else if("invalid".equals(result)){
                    Toast.makeText(context,"未找到支付组件",Toast.LENGTH_SHORT).show();
                }

                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                // The error and extra messages are logged for every result value, including
                // unrecognised ones.
                com.apkfuns.logutils.LogUtils.d("result:" + result + "  errorMsg:" + errorMsg + "  extraMsg:" + extraMsg);
            }
        }
    }

    /**
     * 确认支付请求
     */
    private void confirmPayment() {
        DialogUtils.showLoading(context);
        // Confirms payment for currentOrderBh via a GET to Order/PayOk/<code>. handleConfirmResult
        // reloads the list when the reply is "1".
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl()+"Order/PayOk/"+ TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("Bh",currentOrderBh);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                com.apkfuns.logutils.LogUtils.json(result);
                handleConfirmResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the exception's own message, not the generic network-error string.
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
     * 取消订单
     */
    public void OnQuanCancelClick(OrderListBean bean, final int position) {
        // Nothing is sent until "确定" is tapped. The position captured now is used by
        // handleCancelResult to remove the row when the reply arrives.
        final OrderListBean quanEntity = bean;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this.context);
        builder.setTitle("提示：")
                .setMessage(String.format(context.getString(R.string.are_your_sure_to_delete_the_order)))
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 把该条数据删除
                                DialogUtils.showLoading(context);
                                RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl()+"Order/CancelOrder/"+ TimeCodeGenerator.generateCode());
                                params.addQueryStringParameter("UID", BaseApp.uid);
                                params.addQueryStringParameter("Bh",quanEntity.getBh());
                                x.http().get(params, new Callback.CommonCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {

                                        com.apkfuns.logutils.LogUtils.json(result);
                                        // The position is passed on so that a successful cancel
                                        // removes just that row, without a full reload.
                                        handleCancelResult(result,position);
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
     * 解析取消订单结果
     * @param result
     */
    private void handleCancelResult(String result, int position) {
        // On "1" the row at position is removed locally, and position must still be within
        // orderList or remove throws IndexOutOfBoundsException. On "0" the uid is reset. For any
        // result in a non-empty reply, the tip is shown as a toast.
        List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>(){}.getType());
        if(list != null && list.size() > 0){
            ResultSimpleBean bean = list.get(0);
            String resultStr = bean.getResult();
            if("1".equals(resultStr)){
                orderList.remove(position);
                refreshListVisibility();
            }else if("0".equals(resultStr)){
                BaseApp.getInstance().resetUid();
            }
            Toast.makeText(context,bean.getTip(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解析操作结果，成功后刷新订单列表
     * @param result
     */
    private void handleConfirmResult(String result) {
        // Shared by payment confirmation and refund. "1" triggers a full reload rather than a
        // local edit; values other than "0" and "1" only show the tip.
        List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>(){}.getType());
        if(list != null && list.size() > 0){
            ResultSimpleBean bean = list.get(0);
            String resultStr = bean.getResult();
            if("1".equals(resultStr)){
                loadOrderList();
            }else if("0".equals(resultStr)){
                BaseApp.getInstance().resetUid();
            }
            Toast.makeText(context,bean.getTip(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 去付款
     */
    public void OnQuanToPayClick(final OrderListBean bean, final int position) {
        //新建支付方式选择对话框
        final PayDialog dialog = new PayDialog(context);
        // WeChat maps to channel 0 and Alipay to 1 in requestPay.
        dialog.setPayListener(new PayDialog.PayListener() {
            @Override
            public void OnWeChatPayClick() {
                requestPay(bean,0);
                dialog.dismiss();
            }
            @Override
            public void OnAliPayClick() {
                requestPay(bean,1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 订单管理取消订单
     */
    public void OnCancelClick(int position, OrderManagerBean bean) {
        // A new OrderListBean with only Bh set is enough, because the cancel request reads nothing
        // else from the bean.
        OrderListBean order = new OrderListBean();
        order.setBh(bean.getBh());
        OnQuanCancelClick(order, position);
    }

    /**
     * 订单管理申请退款：退款申请页（选择退款原因），返回后 onResume 刷新列表
     */
    public void OnTuiKuanClick(int position, OrderManagerBean bean) {
        // Opens the refund screen with the order number and the amount paid, and does not call the
        // server itself.
        Intent intent = new Intent(context, TuiKuanSQActivity.class);
        intent.putExtra("Bh", bean.getBh());
        intent.putExtra("Money", bean.getMoney_Pay());
        startActivityForResult(intent, REQUEST_CODE_REFUND);
    }

    /**
     * 退款
     */
    public void OnTuiKuanClick(int position,OrderListBean bean) {

        // Refunds directly with a GET to Order/Tk/<code> carrying only Bh. No loading dialog is
        // shown, which is why onFinished is empty. The reply goes through handleConfirmResult,
        // which reloads on "1".
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl()+"Order/Tk/"+TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("Bh", bean.getBh());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                com.apkfuns.logutils.LogUtils.d("OnTuiKuanClick");
                com.apkfuns.logutils.LogUtils.json(result);
                handleConfirmResult(result);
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

    /**催发货
     * @param position */
    public boolean OnCuiFaHuoClick(final int position, OrderManagerBean bean) {

        // Posts the parameters as a JSON body because of setAsJsonContent. Unlike most other
        // calls, the code is not in the path. The method returns false at once, before the server
        // has replied.
        DialogUtils.showLoading(context);
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl()+"Order/DeliveryRequest");
        params.addBodyParameter("authcode",TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("Bh",bean.getBh());
        params.addBodyParameter("GuideId",bean.getGuideId());
        params.setAsJsonContent(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                com.apkfuns.logutils.LogUtils.json(result);
                List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>(){}.getType());
                if(list != null && list.size() > 0){
                    ResultSimpleBean bean = list.get(0);
                    String resultStr = bean.getResult();
                    // "0" resets the uid and shows no toast. Every other result value shows the
                    // tip.
                    if("0".equals(resultStr)){
                        BaseApp.getInstance().resetUid();
                    } else if("1".equals(resultStr)){
                        Toast.makeText(context,bean.getTip(),Toast.LENGTH_SHORT).show();
                    } else{
                        Toast.makeText(context,bean.getTip(),Toast.LENGTH_SHORT).show();
                    }
                }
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

        return false;
    }

    /**
     * 确认收货
     * @param position
     */
    public void OnSureReceiveClick(final int position, final String bh) {
        // The dialog text comes from string resources. Only the positive button calls sureReceive.
        new AlertDialog.Builder(
                this.context)
                .setTitle(context.getString(R.string.warm_prompt))
                .setMessage(context.getString(R.string.are_you_sure_receive_goods))
                .setNegativeButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(context.getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sureReceive(position,bh);
                            }
                        }).show();

    }

    /**
     * 确认收货接口
     * @param position
     * @param bh
     */
    private void sureReceive(final int position, String bh) {
        // On "1" the list reloads without a toast, on "0" the uid is reset, and any other value
        // shows the tip.
        DialogUtils.showLoading(context);
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl()+"Order/QrTakeDelivery/"+TimeCodeGenerator.generateCode());
        params.addBodyParameter("Bh",bh);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>(){}.getType());
                if(list != null && list.size() > 0){
                    ResultSimpleBean bean = list.get(0);
                    String resultStr = bean.getResult();
                    if("0".equals(resultStr)){
                        BaseApp.getInstance().resetUid();
                    } else if("1".equals(resultStr)){
                        loadOrderList();
                    } else{
                        Toast.makeText(context,bean.getTip(),Toast.LENGTH_SHORT).show();
                    }
                }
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

    /**
     * 根据列表的数据大小设置为显示空页面或正常页面
     */
    private void refreshListVisibility() {
        // Handles both a null and an empty list. Example: cancelling the only order leaves size 0,
        // so the empty view replaces the list. setData is called only when there are rows.
        if(orderList == null || orderList.size() <= 0){
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            adapter.setData(orderList);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
