/*
 * Shows an order-confirmation screen for one product passed in the launching intent, then creates
 * the order on the server and hands it to payment. initViews starts loadOrderInfo, whose success
 * branch creates the AddressFragment and calls showProductList, which fills productCode and
 * invoiceToggle. A click on the submit button first checks the address; with no accepted order it
 * calls submitOrder, and handleOrderResult keeps the result only when the server answers "1"
 * before opening the payment chooser. A "success" reply from payment leads to notifyPaySuccess,
 * which reports the order number and on "1" opens the order list and closes this screen.
 */
package com.dorvevik.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.NewOrderSureBean;
import com.dorvevik.Bean.OrderSureResultBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DeviceUtils;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.PhoneUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.adapter.OrderSureAdapter;
import com.dorvevik.helper.PaymentHelper;
import com.dorvevik.fragment.AddressFragment;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Fields marked with ViewInject are bound from the layout by xUtils, and the Event-annotated
 * OnClick receives clicks from the back and submit views.
 */
public class NewOrderSure extends BaseActivity {

    @ViewInject(R.id.new_order_sure_listview)
    private ListView listView;
    @ViewInject(R.id.new_order_sure_totalmoney)
    private TextView totalMoney;
    @ViewInject(R.id.new_order_sure_putup)//提交订单
    private TextView putUpButton;
    @ViewInject(R.id.common_title_tv)
    private TextView titleView;
    @ViewInject(R.id.new_order_sure_fly)
    private FrameLayout flyContainer;

    /**
     * Null until showProductList inflates the footer. isAddressValid needs addressFragment, which
     * is set in the same success branch, so submitOrder never runs before this is assigned.
     */
    private ToggleButton invoiceToggle;
    /**
     * Null until the confirmation data loads; isAddressValid treats null as an invalid address,
     * which blocks submission.
     */
    private AddressFragment addressFragment;

    /**
     * HTML template for the total, filled with adapter.getTotalPay() and rendered through
     * Html.fromHtml. For example, a total of "12.50" shows as 合计：￥12.50 with the amount in orange.
     */
    private final String totalFormat = "合计：<font color=\"#ff681e\">￥%s</font>";
    /**
     * Filled from the first item of the server's product list rather than from the intent bean,
     * and sent as ProductCode in submitOrder.
     */
    private String productCode="",remark="";
    /**
     * Non-null only after the server accepted the order with result "1". It switches the submit
     * button from creating an order to reopening payment, and supplies Bh to notifyPaySuccess.
     */
    private OrderSureResultBean orderResult=null;//提交订单返回的订单数据
    private OrderSureAdapter adapter;
    /**
     * Passed to PaymentHelper and matched in onActivityResult, so only results from that payment
     * flow are handled.
     */
    private final int payRequestCode=1005;

    @Override
    protected int getLayoutId() {
        // The action bar is hidden because the layout carries its own title views (common_title_tv
        // and common_title_goback).
        getSupportActionBar().hide();
        return R.layout.activity_new_order_sure;
    }

    @Override
    protected void initViews() {
        titleView.setText("订单确认");
        // Precondition: the launching intent must carry a DanpinBean as a Serializable extra under
        // the key "DanPin".
        Bundle bundle=getIntent().getExtras();
        DanpinBean productBean=(DanpinBean)bundle.getSerializable("DanPin");
        loadOrderInfo(productBean);
    }

    private void loadOrderInfo(DanpinBean productBean){
        DialogUtils.showLoadingDialog(NewOrderSure.this);
        // The time code from TimeCodeGenerator is appended as the last path segment of the URL.
        RequestParams params=new RequestParams(BaseApp.getInstance().getBaseUrl()+"C/ProductBuyQr/"+ TimeCodeGenerator.generateCode());
        params.addBodyParameter("ProductCode",productBean.getProductCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                TypeToken<ArrayList<NewOrderSureBean>>token=new TypeToken<ArrayList<NewOrderSureBean>>(){};
                List< NewOrderSureBean> list=gson.fromJson(result,token.getType());
                // Only the first element is used. A null or empty reply leaves the screen without
                // an address fragment or products, so isAddressValid stays false and the order
                // cannot be submitted.
                if(list!=null&&list.size()>0){
                    NewOrderSureBean orderSureBean=list.get(0);
                    FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
                    addressFragment=AddressFragment.newInstance(orderSureBean.getShrName(),orderSureBean.getShrTel(),orderSureBean.getAddr(),orderSureBean.getAddrInfo());
                    // The fragment is placed into the new_order_sure_fly container with the
                    // shipping details from the reply.
                    ft.replace(R.id.new_order_sure_fly,addressFragment).commit();
                    showProductList(orderSureBean.getOt());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d(ex.getMessage()+"  "+String.valueOf(ex.getCause()));
                Toast.makeText(x.app(),ex.getMessage(),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(),"cancelled",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the loading dialog is
                // dismissed in every case.
                DialogUtils.dismissLoadingDialog();
            }
        });
    }
    private void showProductList(List<NewOrderSureBean.OrederSureDanPinBean>productItems){
        // Assumes the item list holds at least one entry; only the first item's code is submitted
        // with the order.
        productCode=productItems.get(0).getProductCode();
        TextView title=new TextView(this);
        title.setText("商品信息");
        title.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        title.setTextColor(getResources().getColor(R.color.colorBlack));
        title.setTextSize(16);
        Drawable drawable=getResources().getDrawable(R.mipmap.ic_shop_list);
        // setCompoundDrawables draws the drawable at its own bounds, unlike the
        // WithIntrinsicBounds variant, so the icon needs explicit bounds to appear.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        title.setCompoundDrawables(drawable,null,null,null);
        title.setCompoundDrawablePadding(5);
        // The header is 44dp tall, with the text centred vertically and a 10dp left padding.
        title.setHeight(DeviceUtils.dpToPx(this,44));
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(DeviceUtils.dpToPx(this,10),0,0,0);

        // The footer holds the invoice toggle, whose checked state becomes the bill field in
        // submitOrder.
        LinearLayout footer= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_fooder_fapiao,null);
        invoiceToggle= (ToggleButton) footer.findViewById(R.id.only_toggle_button);

        // Header and footer are added before setAdapter, because older Android ListView versions
        // reject addHeaderView once an adapter is set.
        listView.addHeaderView(title);
        listView.addFooterView(footer);
        adapter=new OrderSureAdapter(this,productItems);
        listView.setAdapter(adapter);
        totalMoney.setText(Html.fromHtml(String.format(totalFormat,adapter.getTotalPay())));
    }

    @Event({R.id.common_title_goback,R.id.new_order_sure_putup})
    private void OnClick(View v){
        switch (v.getId()){
            case R.id.common_title_goback:
                finish();
                break;
            case R.id.new_order_sure_putup:
                if(isAddressValid()) {
                    // A non-null orderResult means the server already accepted an order, so repeat
                    // clicks reopen the payment chooser instead of creating a second order.
                    if (orderResult == null) {
                        submitOrder();
                    } else {
                        PaymentHelper helper = new PaymentHelper(NewOrderSure.this, payRequestCode);
                        helper.showOrderPaymentChooser(orderResult);
                    }
                }else{
                    Toast.makeText(this,"地址信息有误，请检查后提交",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //提交订单
    private void submitOrder(){

        // The toggle maps to the server's bill flag: "1" when the invoice is wanted, "0"
        // otherwise.
        String needUserBill;
        if(invoiceToggle.isChecked()){
            needUserBill="1";
        }else {
            needUserBill="0";
        }
        DialogUtils.showLoadingDialog(NewOrderSure.this);//开启对话框
        // Unlike the GET requests, this one sends the time code as the authcode body field rather
        // than in the URL path.
        RequestParams params = new RequestParams(BaseApp.getInstance().getBaseUrl()+"Order/AddTmProductOrder");//接口
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("ProductCode",productCode);
        params.addBodyParameter("bill",needUserBill);
        params.addBodyParameter("ShrName",addressFragment.getName());
        params.addBodyParameter("ShrTel",addressFragment.getTelephone());
        params.addBodyParameter("Addr",addressFragment.getAreaText());
        params.addBodyParameter("AddrInfo",addressFragment.getAddressDetails());
        // With JSON content set, xUtils sends the body parameters as one JSON object instead of
        // form fields.
        params.setAsJsonContent(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                TypeToken<ArrayList<OrderSureResultBean>> tToken=new TypeToken<ArrayList<OrderSureResultBean>>(){};
                List<OrderSureResultBean>resultBeen= gson.fromJson(result,tToken.getType());
                // A null or empty reply is reported as a busy server, and orderResult stays null
                // so the user can submit again.
                if(resultBeen!=null&&resultBeen.size()>0){
                    OrderSureResultBean resultBean=resultBeen.get(0);
                    handleOrderResult(resultBean);
                }else{
                    Toast.makeText(x.app(),getString(R.string.error_network_server_busy),Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(),ex.toString(),Toast.LENGTH_LONG).show();
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(),"cancelled",Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                DialogUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * 处理订单确定后的返回结果
     * 根据订单状态码，如果订单状态正常，发起相应的支付操作
     * 如果订单状态码不正常，提示用户相关的错误信息
     */
    private void handleOrderResult(OrderSureResultBean resultBean){
        String orderResultCode=resultBean.getResult();
        // Any code other than "1" leaves orderResult null, so the next click submits a new order
        // rather than opening payment.
        orderResult="1".equals(orderResultCode)?resultBean:null;
        if("0".equals(orderResultCode)){
            // Result "0" is handed to BaseApp.onOrderResultZero, with no message shown here.
            BaseApp.getInstance().onOrderResultZero();
        }else if("1".equals(orderResultCode)){//1：显示订单支付方式选择界面进行支付
            PaymentHelper helper=new PaymentHelper(NewOrderSure.this,payRequestCode);
            helper.showOrderPaymentChooser(orderResult);
        }else{//显示提示信息
            // Other codes show the server's tip text.
            Toast.makeText(this,resultBean.getTip(),Toast.LENGTH_SHORT).show();
        }
    }

    //处理支付完成的的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from this screen's payment request that come back with RESULT_OK are read;
        // outcome strings outside the four listed show no toast but are still logged below.
        if(requestCode==payRequestCode&&resultCode== RESULT_OK){
            /**
             * 支付结果返回的字符串
             * success:支付成功
             * fail:支付失败
             * cancel:支付取消
             *  invalid:未找到支付组件
             */
            String result=data.getExtras().getString("pay_result");
            if("success".equals(result)){
                notifyPaySuccess();
            }else if("fail".equals(result)){
                Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show();
            }else if("cancel".equals(result)){
                Toast.makeText(this,"支付已经取消",Toast.LENGTH_SHORT).show();
            }else if("invalid".equals(result)){
                Toast.makeText(this,"未找到支付组件",Toast.LENGTH_SHORT).show();
            }
            // The error and extra messages are only logged, for every outcome string.
            String errorMsg=data.getExtras().getString("error_msg");
            String extraMsg=data.getExtras().getString("extra_msg");
            LogUtils.d("result:"+result+"  errorMsg:"+errorMsg+"  extraMsg:"+extraMsg);
        }
    }

    private void notifyPaySuccess(){
        DialogUtils.showLoadingDialog(this);
        // Reports payment to the server, with the time code in the path and the user id and order
        // number Bh as query parameters.
        RequestParams params=new RequestParams(BaseApp.getInstance().getBaseUrl()+"Order/PayOk/"+TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("UID",BaseApp.uid);
        // orderResult is non-null here, because the payment chooser is only opened with an
        // accepted order.
        params.addQueryStringParameter("Bh",orderResult.getBh());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                TypeToken<ArrayList<ResultSimpleBean>>token=new TypeToken<ArrayList<ResultSimpleBean>>(){};
                List<ResultSimpleBean> list= gson.fromJson(result,token.getType());
                if(list!=null&&list.size()>0){
                    ResultSimpleBean resultBean=list.get(0);
                    // On "1" the order list opens and this activity finishes, so Back does not
                    // return to an already paid order. Otherwise the tip is shown only if it is
                    // not empty.
                    if("1".equals(resultBean.getResult())){
                        //to the pages of order list
                        Intent intent=new Intent(NewOrderSure.this,OrderListActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        if(!TextUtils.isEmpty(resultBean.getTip())){
                            Toast.makeText(NewOrderSure.this,resultBean.getTip(),Toast.LENGTH_SHORT).show();
                        }
                    }
            }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(),ex.getMessage(),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(),"cancelled",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * 检查地址是否正确，收货人不为空电话有效地址不为空，楼层门牌不为空
     */
    private boolean isAddressValid(){
        // Reads the fragment's values at call time. submitOrder uses the same four getters, so the
        // values checked here are the ones sent.
        return addressFragment!=null&&!TextUtils.isEmpty(addressFragment.getName())&&
                PhoneUtils.isValidPhone(addressFragment.getTelephone())&&
                !TextUtils.isEmpty(addressFragment.getAreaText())&&
                !TextUtils.isEmpty(addressFragment.getAddressDetails());
    }
}
