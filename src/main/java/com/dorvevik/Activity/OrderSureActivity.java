/*
 * Runs the order-confirmation screen for cart items passed in through intent extras: it loads the
 * receiver address and goods from the server, lets the user add or pick an address, submits the
 * order and then pays for it. Calls go in a fixed order: requestOrderInfo fills orderAddress,
 * submitOrder sends that address and stores orderResult, payOrder uses orderResult to fetch a
 * charge, and startPayment launches the payment activity. When that activity returns success,
 * confirmPaySuccess reports it and opens PaySuccessActivity. The fields orderAddress and
 * orderResult are the state shared across these steps, and orderResult being set is what turns the
 * confirm button from "submit" into "pay".
 */
package com.dorvevik.Activity;

import android.content.ComponentName;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.ChargeBean;
import com.dorvevik.Bean.OrderSureBean;
import com.dorvevik.Bean.OrderSureResultBean;
import com.dorvevik.Bean.PeopleInfoBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.Bean.ShopCarBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.adapter.ShopCarAdapter;
import com.dorvevik.dialog.PayDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单确认界面
 */

public class OrderSureActivity extends BaseActivity {

    @ViewInject(R.id.common_title_tv)
    private TextView titleTv;

    @ViewInject(R.id.order_sure_tv_zongji)
    private TextView totalTv;


    /**
     * The same button has two roles: it submits the order until orderResult is set, and after that
     * it reopens the pay dialog; its label is changed to the pay text in parseSubmitResult.
     */
    @ViewInject(R.id.order_sure_tv_sure)
    private TextView sureBtn;


    @ViewInject(R.id.order_sure_tv_add_new_address)
    private TextView addAddressTv;//当没有地址时显示，点击进入添加收货地址

    @ViewInject(R.id.order_sure_lly_user_info)
    private LinearLayout userInfoLayout;//用户地址详情布局，有地址的时候显示
    @ViewInject(R.id.elv_order_sure)
    private ExpandableListView goodsListView;//选中的商品列表

    //从购物车读取的数据
    private String cartIds;//购物车id
    /**
     * Sent unchanged as the Count query parameter next to CartId; neither counts nor cartIds is
     * parsed on the client.
     */
    private String counts;//购物车商品数量
    /**
     * moneyCount and itemCount feed only the total line in initViews; they are not recomputed from
     * the goods list the server returns.
     */
    private String moneyCount;
    private String itemCount;

    /**
     * Null until Order/AddOrder answers with result "1". Once set, it supplies Bh, PayMoney, PName
     * and Info to payOrder, and Bh to confirmPaySuccess.
     */
    private OrderSureResultBean orderResult;//订单提交成功之后返回的信息

    /**
     * Request codes let onActivityResult tell which child screen returned.
     */
    private static final int REQUEST_ADD_ADDRESS = 1006;
    private static final int REQUEST_PAY = 1008;
    private static final int REQUEST_ORDER_INFO = 2001;
    private static final int REQUEST_ORDER_PAY_STATE = 2002;

    final String[] payChannelNames = {"微信", "支付宝"};

    /**
     * Hides the action bar before returning the layout; the title text and back button come from
     * the layout's common_title views.
     */
    @Override
    protected int getLayoutId() {
        getSupportActionBar().hide();
        return R.layout.activity_order_sure;
    }

    /**
     * The total line is drawn from the extras at once, before the server answers. The order data
     * is fetched only when CartIDs is non-empty; otherwise no goods list is ever set on
     * goodsListView.
     */
    @Override
    protected void initViews() {
        titleTv.setText("确认订单");


        cartIds = getIntent().getStringExtra("CartIDs");
        counts = getIntent().getStringExtra("Counts");
        moneyCount = getIntent().getStringExtra("MoneyCount");
        itemCount = getIntent().getStringExtra("showCount");//通过产品个数的多少不同的显示
        // Example: itemCount "3" and moneyCount "59.00" give "共3件，总计:￥59.00", with the count and
        // the amount in orange.
        totalTv.setText(Html.fromHtml(String.format(totalFormat, itemCount, moneyCount)));
        if (!TextUtils.isEmpty(cartIds)) {
            if (!TextUtils.isEmpty(cartIds)) {

                requestOrderInfo(cartIds, counts);
            }
        }

    }



    /**
     * xUtils binds this handler to the four view ids listed in the annotation.
     */
    @Event(value = {R.id.common_title_goback,R.id.order_sure_tv_add_new_address,R.id.order_sure_tv_sure,R.id.order_sure_lly_user_info})
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.common_title_goback:
                OrderSureActivity.this.finish();
                break;

            case R.id.order_sure_tv_add_new_address://添加新地址
               Intent intent =  new Intent(this,AddAddressActivity.class);
                startActivityForResult(intent,REQUEST_ADD_ADDRESS);

                break;
            case R.id.order_sure_lly_user_info://地址详情布局
                Intent managerIntent = new Intent(this, AddressMangerActivity.class);
                startActivityForResult(managerIntent, REQUEST_ADDRESS_MANAGER);
                break;
            case R.id.order_sure_tv_sure://确认支付
                // Only the first press creates an order. Later presses reuse orderResult, so
                // retrying a payment does not submit the same cart twice.
                if (orderResult == null) {
                    // orderAddress starts empty and is assigned in showOrderAddress and updateAddress. An empty
                    // name stands for "no address on file", which blocks the submit.
                    if(TextUtils.isEmpty(orderAddress.getName())){
                        Toast.makeText(OrderSureActivity.this, "请添加收货地址", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    submitOrder();
                } else {
                    // Button index 0 maps to the "wx" channel and 1 to "alipay" in payOrder. The
                    // dialog closes right after the pay request starts.
                    final PayDialog payDialog = new PayDialog(this);

                    payDialog.setPayListener(new PayDialog.PayListener() {
                        @Override
                        public void OnWeChatPayClick() {
                            payOrder(orderResult, 0);
                            payDialog.dismiss();
                        }

                        @Override
                        public void OnAliPayClick() {
                            payOrder(orderResult, 1);
                            payDialog.dismiss();
                        }
                    });
                    payDialog.show();
                }
                break;
        }
    }


    /**
     * %1s and %2s are field widths, not argument indexes, so the arguments fill in order (item
     * count, then amount). Width 1 and width 2 pad shorter values with leading spaces, for example
     * an amount "5" becomes " 5".
     */
    String totalFormat = "共<font color=\"#ff681e\">%1s</font>件，总计:<font color=\"#ff681e\">￥</font><font color=\"#ff681e\">%2s</font>";

    /**
     * 请求订单详情确认界面数据
     */
    private void requestOrderInfo(String cartIds, String count) {
        DialogUtils.showLoadingDialog(this);
        String url = BaseApp.getInstance().getApiUrl() + "Order/OrdersInfoQr/" + TimeCodeGenerator.generateCode();
        RequestParams params = new RequestParams(url);

        params.addQueryStringParameter("UID", BaseApp.uid);
        params.addQueryStringParameter("CartId", cartIds);
        params.addQueryStringParameter("Count", count);
        com.apkfuns.logutils.LogUtils.d("订单确认" + params.getQueryStringParams().toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                parseOrderInfo(result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * The reply is a JSON array and only its first element is read. Result "0" clears the cached
     * login, "1" fills the address and goods, and any other value or an empty array changes
     * nothing on screen.
     */
    private void parseOrderInfo(String result) {
        List<OrderSureBean> orderBeans = gson.fromJson(result, new TypeToken<ArrayList<OrderSureBean>>() {
        }.getType());
        if (orderBeans != null && orderBeans.size() > 0) {
            OrderSureBean orderBean = orderBeans.get(0);
            if ("0".equals(orderBean.getResult())) {//重新登录
                BaseApp.getInstance().clearCache(this);
            } else if ("1".equals(orderBean.getResult())) {
                //收货人信息，有收货人信息则显示
                showOrderAddress(orderBean);
                //商品列表
                showGoodsList(orderBean.getOt());
            }
        }
    }

    /**
     * 收货地址
     */
    private OrderSureBean orderAddress = new OrderSureBean();

    /**
     * 选中的商品列表的适配器
     */
    private  ShopCarAdapter adapter;

    /**
     * Each list element becomes one group, and every group is opened with expandGroup. That must
     * follow setAdapter, because expanding needs the groups the adapter provides. The list must
     * not be null.
     */
    private void showGoodsList(List<ShopCarBean> list) {
        adapter = new ShopCarAdapter(list,this,true);
        //把expandablelistview原来自带的向下指向箭头给去掉
        goodsListView.setGroupIndicator(null);
        goodsListView.setAdapter(adapter);
        //adapter设置完后再expandALl
        for (int i = 0; i < list.size(); i++) {
            goodsListView.expandGroup(i);
        }
    }

    /**
     * A name of "0" is handled the same as an empty name, meaning no address on file. Otherwise
     * the server bean itself becomes orderAddress, so its name, tel and addr are what submitOrder
     * sends.
     */
    private void showOrderAddress(OrderSureBean orderBean) {
        String name = orderBean.getName();
        if (TextUtils.isEmpty(name) || "0".equals(name)) {
            orderAddress = new OrderSureBean();//地址为null时如果添加了地址，orderAddress未创建则添加失败
            addAddressTv.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.GONE);
        } else {
            orderAddress = orderBean;
            addAddressTv.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            userNamePhoneTv.setText(getString(R.string.user_info_shouhuoren) + orderBean.getName() + "        " + orderBean.getTel());
            userAddressTv.setText(getString(R.string.user_sh_address) + orderBean.getAddr());
        }
    }

    @ViewInject(R.id.order_sure_tv_user_name_phone)
    private TextView userNamePhoneTv;//收货人名字和电话

    @ViewInject(R.id.order_sure_tv_user_address)
    private TextView userAddressTv;//收货人详细地址

    // 提交订单
    private void submitOrder() {
        DialogUtils.showLoadingDialog(this);//显示进度条
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Order/AddOrder");
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("ShrName", orderAddress.getName());
        params.addBodyParameter("ShrTel", orderAddress.getTel());
        params.addBodyParameter("Addr", orderAddress.getAddr());
        params.addBodyParameter("GuideId", "0");
        params.addBodyParameter("Quanid", "0");
        // Makes xUtils send the body parameters as one JSON object rather than as form fields; the
        // pay request below uses form encoding instead.
        params.setAsJsonContent(true);


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                parseSubmitResult(result);
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * Reads only the first array element. "0" resets the uid (log in again), which differs from
     * parseOrderInfo, where "0" clears the whole cache. "1" stores the order and opens the pay
     * dialog at once. Any other code shows the server's tip.
     */
    private void parseSubmitResult(String result) {



        List<OrderSureResultBean> resultList = gson.fromJson(result, new TypeToken<ArrayList<OrderSureResultBean>>() {
        }.getType());
        if (resultList != null && resultList.size() > 0) {
            OrderSureResultBean resultBean = resultList.get(0);
            String code = resultBean.getResult();
            if ("0".equals(code)) {//重新登录
                BaseApp.getInstance().resetUid();
            } else if ("1".equals(code)) {//成功
                sureBtn.setText(R.string.gotopay);
                orderResult = resultBean;
                // Same dialog wiring as in onClick; channel changes have to be made in both
                // places.
                final PayDialog payDialog = new PayDialog(this);

                payDialog.setPayListener(new PayDialog.PayListener() {
                    @Override
                    public void OnWeChatPayClick() {
                        payOrder(orderResult, 0);
                        payDialog.dismiss();
                    }

                    @Override
                    public void OnAliPayClick() {
                        payOrder(orderResult, 1);
                        payDialog.dismiss();
                    }
                });
                payDialog.show();
            } else {
                //显示其他状态信息
                Toast.makeText(this, resultBean.getTip(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * type 0 sends channel "wx", 1 sends "alipay", and any other value sends an empty channel. The
     * raw response string is handed to startPayment unchanged.
     */
    private void payOrder(OrderSureResultBean bean,int type) {
        String channel = "";
        if (type == 0) {
            channel = "wx";
        } else if (type == 1) {
            channel = "alipay";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("authcode", TimeCodeGenerator.generateCode());
        DialogUtils.showLoadingDialog(this);

        RequestParams payParams = new RequestParams( BaseApp.getInstance().getApiUrl() +"Pay.aspx");
        // This request is sent form-encoded, unlike the JSON body of Order/AddOrder.
        payParams.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        payParams.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        payParams.addBodyParameter("UID", BaseApp.uid);
        payParams.addBodyParameter("Bh", bean.getBh());
        payParams.addBodyParameter("Channel", channel);
        payParams.addBodyParameter("PayMoney", bean.getPayMoney());
        payParams.addBodyParameter("PName", bean.getPName());
        payParams.addBodyParameter("Info", bean.getInfo());
        x.http().post(payParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                com.apkfuns.logutils.LogUtils.d("payinfo：" + result);
                startPayment(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                com.apkfuns.logutils.LogUtils.d("error" + ex.getMessage());
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * The response is parsed into ChargeBean only as a check. The raw string, not the bean, is
     * what goes into the extra. A null result, which Gson gives for empty input, launches nothing.
     * The target is named by explicit component as <package>.wxapi.WXPayEntryActivity, and its
     * answer comes back under REQUEST_PAY.
     */
    private void startPayment(String payinfo) {
        ChargeBean chargeBean = gson.fromJson(payinfo, ChargeBean.class);
        if (chargeBean != null) {

            Intent intent = new Intent();
            String packageName = getPackageName();
            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", payinfo);
            startActivityForResult(intent, REQUEST_PAY);
        }
    }

    private static final int REQUEST_ADDRESS_MANAGER = 1005;
    /**
     * A custom result code; onActivityResult acts on it whatever the request code was.
     */
    private static final int RESULT_NEW_ADDRESS = 9001;

    /**
     * Both address screens return a PeopleInfoBean under "UserAddress" with RESULT_OK. The payment
     * screen returns a "pay_result" string. The blocks are checked independently, and the request
     * codes keep them from overlapping.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ADDRESS_MANAGER) {
                PeopleInfoBean addAddressBean = (PeopleInfoBean) data.getSerializableExtra("UserAddress");
                updateAddress(addAddressBean);
            }
            if (requestCode == REQUEST_ADD_ADDRESS){
                PeopleInfoBean addAddressBean = (PeopleInfoBean) data.getSerializableExtra("UserAddress");
                updateAddress(addAddressBean);
            }
        }

        // An empty PeopleInfoBean has no name, so updateAddress clears orderAddress and shows the
        // add-address prompt again.
        if (resultCode == RESULT_NEW_ADDRESS) {
            updateAddress(new PeopleInfoBean());
        }

        if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            // Only "success" leads to the server confirmation. "fail", "cancel" and "invalid" each
            // show a message, and any other value is only logged.
            if ("success".equals(result)) {
                confirmPaySuccess();

            } else if ("fail".equals(result)) {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();

            } else if ("cancel".equals(result)) {
                Toast.makeText(this, "订单已经生成，您可以在未付款订单中支付哦", Toast.LENGTH_SHORT).show();
            } else if ("invalid".equals(result)) {
                Toast.makeText(this, "未找到支付组件", Toast.LENGTH_SHORT).show();
            }
            com.apkfuns.logutils.LogUtils.d("result:" + result + "  errorMsg:" + data.getExtras().getString("error_msg") + "  extraMsg:" + data.getExtras().getString("extra_msg"));


        }

    }

    /**
     * 确认支付结果
     */
    private void confirmPaySuccess() {


        DialogUtils.showLoadingDialog(this);
        String url = BaseApp.getInstance().getApiUrl() + "Order/PayOk/" + TimeCodeGenerator.generateCode();
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("UID", BaseApp.uid);
        params.addQueryStringParameter("Bh", orderResult.getBh());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                List<ResultSimpleBean> resultBeans = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType());
                if (resultBeans != null && resultBeans.size() > 0) {
                    ResultSimpleBean bean = resultBeans.get(0);
                    // On success the server's Tip is forwarded, and PaySuccessActivity loads it as
                    // a URL. This screen then finishes, so Back does not return to the paid order.
                    if ("1".equals(bean.getResult())) {//成功
                        Intent intent = new Intent(OrderSureActivity.this,PaySuccessActivity.class);
                        intent.putExtra("Tip",bean.getTip());
                        startActivity(intent);
                        finish();
                    } else {
                        if(!TextUtils.isEmpty(bean.getTip()))
                        Toast.makeText(OrderSureActivity.this, bean.getTip(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoadingDialog();
            }
        });

    }


    /**
     * An empty or "0" name switches the layout back to the prompt and empties orderAddress, so the
     * submit is refused until an address is added or picked.
     */
    private void updateAddress(PeopleInfoBean addAddressBean) {
        String name = addAddressBean.getName();
        if (TextUtils.isEmpty(name) || "0".equals(name)) {
            orderAddress = new OrderSureBean();
            addAddressTv.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.GONE);
        } else {
            // Writes into orderAddress, which starts as an empty bean until the order data is shown.
            orderAddress.setName(addAddressBean.getName());
            orderAddress.setTel(addAddressBean.getTel());
            // The stored address joins area, range and addr with no separator, while the display
            // below uses two spaces. Example: "East", "Main St", "No.5" is stored as "EastMain
            // StNo.5" and shown as "East  Main St  No.5".
            orderAddress.setAddr(addAddressBean.getArea() + addAddressBean.getRange() + addAddressBean.getAddr());
            addAddressTv.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            userNamePhoneTv.setText(getString(R.string.user_info_shouhuoren) + addAddressBean.getName() + "        " + addAddressBean.getTel());
            userAddressTv.setText(getString(R.string.user_sh_address) + addAddressBean.getArea() + "  "+addAddressBean.getRange()+"  "+addAddressBean.getAddr());
        }
    }


}
