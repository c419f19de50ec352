/*
 * Coupon-use screen. initViews reads the coupon id from the "QuanID" extra, and loadQuanShopInfo
 * fetches the coupon details and its shops; showQuanShopInfo shows the details and refills the
 * shops list that the adapter displays. Tapping a shop sets selectedShop. Both action buttons must
 * pass checkInput, after which buildParams makes the same JSON body for either the price
 * calculation or the actual use. A successful calculation shows the payable and rule text; a
 * successful use shows the server message and closes the screen.
 */
package com.dorvevik.Activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.QUseCalculateTabeBean;
import com.dorvevik.Bean.QUseUpdateBean;
import com.dorvevik.Bean.QuanAndShopInfo;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.adapter.ShopInfoAdapter;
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
 * 使用优惠券：显示优惠券和可用门店，选择门店、输入消费金额，计算应付金额后使用
 */
public class UseYouHuiQuanActivity extends BaseActivity {

    @ViewInject(R.id.common_title_tv)
    private TextView titleView;
    @ViewInject(R.id.use_quan_tv_quan_name)
    private TextView quanNameView;
    @ViewInject(R.id.use_quan_tv_brand_name)
    private TextView brandNameView;
    @ViewInject(R.id.use_quan_tv_money)
    private TextView moneyView;
    @ViewInject(R.id.use_quan_tv_time)
    private TextView timeView;
    @ViewInject(R.id.use_quan_lv_shops)
    private ListView shopListView;
    @ViewInject(R.id.use_quan_et_money)
    private EditText moneyEdit;
    @ViewInject(R.id.use_quan_tv_payable)
    private TextView payableView;
    @ViewInject(R.id.use_quan_tv_rule)
    private TextView ruleView;

    private String quanId;
    /**
     * The adapter is given this same list instance; it is cleared and refilled in place rather
     * than replaced.
     */
    private List<QuanAndShopInfo.ShopInfo> shops = new ArrayList<>();
    private ShopInfoAdapter adapter;
    /**
     * 选中的门店，null = 未选择
     */
    private QuanAndShopInfo.ShopInfo selectedShop;

    @Override
    protected int getLayoutId() {
        getSupportActionBar().hide();
        return R.layout.activity_use_you_hui_quan;
    }

    @Override
    protected void initViews() {
        titleView.setText(R.string.use_quan_title);
        quanId = getIntent().getStringExtra("QuanID");

        adapter = new ShopInfoAdapter(this, shops);
        shopListView.setAdapter(adapter);
        // Single-choice mode lets setItemChecked record one checked shop, while the row colours
        // are set by hand in onItemClick.
        shopListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        loadQuanShopInfo();
    }

    //获取优惠券及可用门店
    private void loadQuanShopInfo() {
        DialogUtils.showLoading(this);
        // The uid and coupon id go in the query string, and the path ends in a fresh time code.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/QuanShopInfo/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("UID", BaseApp.uid);
        params.addQueryStringParameter("QuanID", quanId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<QuanAndShopInfo> list = gson.fromJson(result, new TypeToken<ArrayList<QuanAndShopInfo>>() {
                }.getType());
                // Only the first element is used, and an empty reply leaves the screen blank
                // without a message.
                if (list != null && list.size() > 0) {
                    showQuanShopInfo(list.get(0));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d(ex);
                Toast.makeText(x.app(), getString(R.string.net_erro), Toast.LENGTH_LONG).show();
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

    private void showQuanShopInfo(QuanAndShopInfo info) {
        quanNameView.setText(info.getQuanName());
        brandNameView.setText(info.getBrandName());
        moneyView.setText("￥" + info.getMoney());
        timeView.setText(info.getBtime() + " - " + info.getEtime());
        // The selection and checked state are reset whenever a list arrives, so a shop from an
        // earlier list cannot be submitted.
        shops.clear();
        if (info.getOt() != null) {
            shops.addAll(info.getOt());
        }
        selectedShop = null;
        shopListView.clearChoices();
        adapter.setData(shops);
    }

    //选择门店
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.use_quan_lv_shops)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the shops list that backs the adapter.
        selectedShop = shops.get(position);
        shopListView.setItemChecked(position, true);
        // 高亮选中的门店
        int first = shopListView.getFirstVisiblePosition();
        for (int i = 0; i < shopListView.getChildCount(); i++) {
            shopListView.getChildAt(i).setBackgroundColor(getResources().getColor(
                    first + i == position ? R.color.main_tianchong : R.color.colorWhite));
        }
    }

    @Event({R.id.common_title_goback, R.id.use_quan_bt_calculate, R.id.use_quan_bt_use})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_goback:
                finish();
                break;
            //计算应付金额
            case R.id.use_quan_bt_calculate:
                if (checkInput()) {
                    calculate();
                }
                break;
            //使用优惠券
            case R.id.use_quan_bt_use:
                if (checkInput()) {
                    useQuan();
                }
                break;
        }
    }

    /**
     * 必须选择门店并输入消费金额
     */
    private boolean checkInput() {
        if (selectedShop == null) {
            Toast.makeText(this, R.string.use_quan_choose_shop, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only emptiness is checked; the trimmed text is sent unparsed as Money.
        if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())) {
            Toast.makeText(this, R.string.use_quan_enter_money, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds the body shared by calculate and useQuan. Callers must have passed checkInput first,
     * because selectedShop is dereferenced here.
     */
    private RequestParams buildParams(String action) {
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + action);
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("QuanID", quanId);
        params.addBodyParameter("ShopId", selectedShop.getShopId());
        // Read when the request is built, so an amount edited after a calculation goes with the
        // next request.
        params.addBodyParameter("Money", moneyEdit.getText().toString().trim());
        params.setAsJsonContent(true);
        return params;
    }

    //计算应付金额
    private void calculate() {
        DialogUtils.showLoading(this);
        x.http().post(buildParams("C/QUseCalculate"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<QUseCalculateTabeBean> list = gson.fromJson(result, new TypeToken<ArrayList<QUseCalculateTabeBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    QUseCalculateTabeBean bean = list.get(0);
                    // Result "1" shows the payable and rule text; any other result shows
                    // Result_Info and leaves the earlier figures on screen.
                    if ("1".equals(bean.getResult())) {
                        payableView.setText(bean.getPayable_Info());
                        ruleView.setText(bean.getRule_Info());
                    } else {
                        Toast.makeText(UseYouHuiQuanActivity.this, bean.getResult_Info(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d(ex);
                Toast.makeText(x.app(), getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();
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

    //使用优惠券
    private void useQuan() {
        DialogUtils.showLoading(this);
        x.http().post(buildParams("C/QUseUpdate"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<QUseUpdateBean> list = gson.fromJson(result, new TypeToken<ArrayList<QUseUpdateBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    QUseUpdateBean bean = list.get(0);
                    // The message is shown whatever the result, but only "1" closes the screen;
                    // otherwise the inputs stay for another try.
                    Toast.makeText(UseYouHuiQuanActivity.this, bean.getResult_Info(), Toast.LENGTH_SHORT).show();
                    if ("1".equals(bean.getResult())) {
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d(ex);
                Toast.makeText(x.app(), getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();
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
