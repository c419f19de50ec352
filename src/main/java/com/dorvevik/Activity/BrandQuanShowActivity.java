/*
 * Fetches a list of brand coupons from the server, shows them in a grid, and opens an order
 * confirmation screen for the tapped coupon. initViews starts the request, and the success
 * callback hands the JSON to showBrandQuans. That method stores the parsed list in brandQuans and
 * binds it to the adapter, which it creates only once. The item click handler reads from the same
 * brandQuans list, so grid positions and list indices stay aligned.
 */
package com.dorvevik.Activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.BrandQuanBean;
import com.dorvevik.R;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.adapter.BrandQuanAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BrandQuanShowActivity extends BaseActivity {

    @ViewInject(R.id.common_title_tv)
    private TextView titleView;

    @ViewInject(R.id.barand_quan_show_gv)
    private GridView gridView;

    private BrandQuanAdapter adapter;
    private List<BrandQuanBean> brandQuans;

    @Override
    protected int getLayoutId() {
        this.getSupportActionBar().hide();
        return R.layout.activity_brand_quan_show;
    }

    @Override
    protected void initViews() {
        titleView.setText("优惠券（选品牌）");
        loadBrandQuans();
    }

    // 获取品牌优惠券列表
    private void loadBrandQuans() {
        // A code from TimeCodeGenerator is appended as the last path segment each time the request
        // is built.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/QList" + "/" + TimeCodeGenerator.generateCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.d("GetNetBrandQuanList");
                com.apkfuns.logutils.LogUtils.json(result);
                showBrandQuans(result);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showBrandQuans(String result) {
        // If the response parses to null or to an empty array, the method returns early and leaves
        // the previous list and adapter untouched, so a failed refresh does not clear a grid
        // already on screen.
        List<BrandQuanBean> beanList = gson.fromJson(result, new TypeToken<ArrayList<BrandQuanBean>>() {
        }.getType());
        if (beanList == null || beanList.size() <= 0) {
            return;
        }
        brandQuans = beanList;
        // The adapter is built on the first non-empty response and reused afterward, so later
        // responses only swap its data.
        if (adapter == null) {
            adapter = new BrandQuanAdapter(this, brandQuans);
            gridView.setAdapter(adapter);
        } else {
            adapter.setData(brandQuans);
        }
    }

    @Event({R.id.common_title_goback})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_goback:
                this.finish();
                break;
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.barand_quan_show_gv)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid items exist only after brandQuans has been set from a non-empty response, so
        // position indexes the same list the adapter was given.
        BrandQuanBean brandQuanBean = brandQuans.get(position);
        QuanOrderSureActivity.startQuanOrderSure(BrandQuanShowActivity.this, brandQuanBean);
    }
}
