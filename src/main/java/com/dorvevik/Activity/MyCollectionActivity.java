/*
 * Shows the user's favourites in two tabs: products in a two-column staggered grid and schemes in
 * a list, sharing one empty view. The radio group decides which tab is visible. A tab with cached
 * data only switches view visibility, while an empty tab goes through loadByType to loadProducts
 * or loadSchemes. Their callbacks refill the matching list in place and set the visibility of all
 * three views. Tapping an item opens a detail screen for a result, and a qualifying result code
 * refetches that tab so changes made there are reflected.
 */
package com.dorvevik.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.FanganBean;
import com.dorvevik.R;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.adapter.DanpinAdapter;
import com.dorvevik.adapter.FanganAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 这是我的收藏界面
 */
public class MyCollectionActivity extends BaseActivity {

    /**
     * Request codes telling onActivityResult which detail screen returned and therefore which tab
     * to reload.
     */
    private static final int REQUEST_PRODUCT_DETAIL = 1010;
    private static final int REQUEST_SCHEME_DETAIL = 1020;

    /**
     * Both lists are created once and handed to their adapters, so the load callbacks refill them
     * in place instead of replacing them.
     */
    private ArrayList<DanpinBean> products;
    private ArrayList<FanganBean> schemes;

    /**
     * One empty view serves both tabs; every branch that shows it hides both lists.
     */
    @ViewInject(R.id.iv_empty)
    private LinearLayout emptyLayout;

    @ViewInject(R.id.scheme_collection_list)
    private ListView schemeList;

    @ViewInject(R.id.all_house_main_rb01)
    private RadioButton productTab;
    @ViewInject(R.id.product_collection_list)
    private RecyclerView productList;

    private FanganAdapter schemeAdapter;
    private DanpinAdapter productAdapter;


    @Override
    protected int getLayoutId() {

        getSupportActionBar().hide();

        return R.layout.activity_my_collection;
    }

    @Override
    protected void initViews() {

        products = new ArrayList<>();
        schemes = new ArrayList<>();

        schemeAdapter = new FanganAdapter(this, schemes);
        schemeList.setAdapter(schemeAdapter);

        productAdapter = new DanpinAdapter(products, this);
        productList.setAdapter(productAdapter);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not move items between the two columns to
        // close gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        productList.setLayoutManager(layoutManager);

        productAdapter.setOnItemClickListener(new DanpinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, DanpinBean productlist) {
                Intent intent = new Intent(MyCollectionActivity.this, DanPinShowActivity.class);

                Bundle data = new Bundle();

                // The product goes to the detail screen as a Serializable extra under the key
                // "DanPin".
                data.putSerializable("DanPin", productlist);

                intent.putExtras(data);

                startActivityForResult(intent, REQUEST_PRODUCT_DETAIL);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // Checking the first tab is what normally starts the first load, through
        // onCheckedChangedEvent with an empty products list. If the button were already checked,
        // no change event would fire.
        productTab.setChecked(true);
    }

    @Event(type = RadioGroup.OnCheckedChangeListener.class, value = R.id.all_house_main_radiogroup)
    private void onCheckedChangedEvent(RadioGroup group, int checkedId) {

        // A cached tab is shown without a request. For example, switching to schemes with three
        // cached items only swaps visibility, while with none it calls loadByType("2") and shows
        // the list or the empty view when the reply arrives.
        switch (checkedId) {

            case R.id.all_house_main_rb01:

                if (products != null && products.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    schemeList.setVisibility(View.GONE);
                    productList.setVisibility(View.VISIBLE);
                } else {
                    loadByType("1");
                }
                break;

            case R.id.all_house_main_rb02:

                if (schemes.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    schemeList.setVisibility(View.VISIBLE);
                    productList.setVisibility(View.GONE);
                } else {
                    // A tab whose last fetch came back empty is fetched again each time it is
                    // selected, because the empty reply cleared its list.
                    loadByType("2");
                }

                break;

            default:

                break;
        }
    }

    /**
     * position indexes schemes directly, which matches the rows because schemeAdapter was built on
     * this same list.
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.scheme_collection_list)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 打开方案详情(全景图)
        FanganBean item = schemes.get(position);
        Intent intent = new Intent(this, QuanjingByX5Activity.class);

        Bundle data = new Bundle();
        data.putSerializable("FangAn", item);

        intent.putExtras(data);

        // Started for a result so onActivityResult can refetch the scheme tab when the detail
        // screen returns.
        startActivityForResult(intent, REQUEST_SCHEME_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        com.apkfuns.logutils.LogUtils.d("requestCode:" + requestCode + "  resultCode:" + resultCode);

        // RESULT_OK and the result codes 5011 and 5012 trigger a reload; any other code, such as
        // RESULT_CANCELED, keeps the cached data.
        if (resultCode == RESULT_OK || resultCode == 5011 || resultCode == 5012) {
            if (requestCode == REQUEST_PRODUCT_DETAIL) {
                // Reloading also switches the visible views to that tab when the reply arrives.
                loadByType("1");
            }
            if (requestCode == REQUEST_SCHEME_DETAIL) {
                loadByType("2");
            }
        }
    }

    private void loadByType(String type) {

        // Only "1" (products) and "2" (schemes) are recognised; any other string does nothing.
        if (type.equals("1")) {
            loadProducts();
        } else if (type.equals("2")) {
            loadSchemes();
        }
    }

    private void loadSchemes() {

        // Only the path and the generated code identify this request; no query parameters are
        // added.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Favourite/List/" + TimeCodeGenerator.generateCode());

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                com.apkfuns.logutils.LogUtils.json(result);

                // 获取收藏的方案
                List<FanganBean> list = gson.fromJson(result, new com.google.gson.reflect.TypeToken<ArrayList<FanganBean>>() {
                }.getType());

                // Clearing the cache on an empty reply makes the next tab switch fetch again, and
                // the empty view replaces both lists.
                if (list == null || list.isEmpty()) {
                    schemes.clear();
                    emptyLayout.setVisibility(View.VISIBLE);
                    schemeList.setVisibility(View.GONE);
                    productList.setVisibility(View.GONE);
                } else {
                    // Refilling the same ArrayList keeps it shared with schemeAdapter, which
                    // onItemClick relies on for positions.
                    schemes.clear();
                    schemes.addAll(list);
                    schemeAdapter.setItems(schemes);
                    emptyLayout.setVisibility(View.GONE);
                    schemeList.setVisibility(View.VISIBLE);
                    productList.setVisibility(View.GONE);
                }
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

    private void loadProducts() {

        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Favourite/ProductList/" + TimeCodeGenerator.generateCode());

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                com.apkfuns.logutils.LogUtils.json(result);

                List<DanpinBean> list = gson.fromJson(result, new com.google.gson.reflect.TypeToken<ArrayList<DanpinBean>>() {
                }.getType());

                // Same handling as the scheme load. An empty reply clears the products cache and
                // shows the empty view, while data shows only the grid.
                if (list == null || list.isEmpty()) {
                    products.clear();
                    emptyLayout.setVisibility(View.VISIBLE);
                    schemeList.setVisibility(View.GONE);
                    productList.setVisibility(View.GONE);
                } else {
                    products.clear();
                    products.addAll(list);
                    productAdapter.setItems(products);
                    emptyLayout.setVisibility(View.GONE);
                    schemeList.setVisibility(View.GONE);
                    productList.setVisibility(View.VISIBLE);
                }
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

    @Event(R.id.common_title_goback)
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_goback:
                finish();
                break;
        }
    }
}
