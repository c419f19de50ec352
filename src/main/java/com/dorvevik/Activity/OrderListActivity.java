/*
 * Shows the user's orders in a ViewPager of OrderListFragment pages. initPager builds the pages
 * and hands them, with the titles list, to a TabPagerAdapter. The "Ordertype_id" intent extra
 * picks the starting page: 0 selects the first page, 1 the second, and any other value leaves the
 * first. The title bar's back button finishes the screen.
 */
package com.dorvevik.Activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.R;
import com.dorvevik.adapter.TabPagerAdapter;
import com.dorvevik.fragment.OrderListFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OrderListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {

        // The action bar is hidden while supplying the layout; the title and back views come from
        // the layout itself.
        getSupportActionBar().hide();

        return R.layout.activity_order_list;
    }

    @ViewInject(R.id.common_title_tv)
    private TextView titleView;

    @ViewInject(R.id.orderlist_vpg_main)
    private ViewPager viewPager;

    private int initialType;

    private List<String> titles;

    private List<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void initViews() {
        titleView.setText("我的订单");
        initialType = getIntent().getIntExtra("Ordertype_id", 0);
        initPager();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);//入口
        // The switch runs after setAdapter, so the selection applies to pages that already exist.
        switch (initialType) {
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }

    }

    private void initPager() {

        fragments = new ArrayList<>();

        // One page is added, passing 1000000 and its tab label to the fragment.
        fragments.add(OrderListFragment.newInstance(1000000, "待付款"));


        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
    }

    @Event({R.id.common_title_goback})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_goback:
                finish();
                break;
        }
    }

}
