/*
 * Hosts five tab fragments in one container and switches them from a RadioGroup bottom bar whose
 * button ids TAB_IDS lists in the same order in which newTab builds the fragments. showTab hides
 * the current fragment, then adds the target on first use or shows it again, commits at once and
 * asks it to lazy-load, so each fragment is created once and kept. onResume refreshes the home
 * message dot and runs the current tab's lazy load again. Fragments can hide or show the bottom
 * bar through the two public methods.
 */
package com.dorvevik.Activity;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseFragment;
import com.dorvevik.R;
import com.dorvevik.fragment.AllHouseFragment;
import com.dorvevik.fragment.HomeFragment;
import com.dorvevik.fragment.MyselfFragment;
import com.dorvevik.fragment.ProductListFragment;
import com.dorvevik.fragment.ShopCarFragment;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 主页面：底部菜单切换首页、全屋、单品、购物车、我的
 */
public class MainActivity extends BaseActivity {

    /**
     * Order matters: the position of an id here is the index used for fragments and newTab.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_fangan,
            R.id.main_tab_danpin, R.id.main_tab_shopcar, R.id.main_tab_myself};

    @ViewInject(R.id.main_tab_bar)
    private RadioGroup tabBar;

    private final BaseFragment[] fragments = new BaseFragment[TAB_IDS.length];

    /**
     * Stays -1 until the first showTab, which tells onResume and showTab that no tab is showing
     * yet.
     */
    private int current = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        getSupportActionBar().hide();
        tabBar.check(R.id.main_tab_home);
        showTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getView is checked as well, so the red dot is set only once the home fragment has its
        // view.
        if (fragments[0] != null && fragments[0].getView() != null) {
            ((HomeFragment) fragments[0]).setMessageRedDot(BaseApp.hasNewMessage);
        }
        if (current >= 0 && fragments[current].isAdded()) {
            fragments[current].onLazyLoad();
        }
    }

    @Event(value = {R.id.main_tab_home, R.id.main_tab_fangan, R.id.main_tab_danpin,
            R.id.main_tab_shopcar, R.id.main_tab_myself})
    private void onTabClick(View view) {
        // Finds the clicked id's index by a linear search over TAB_IDS.
        int index = 0;
        while (TAB_IDS[index] != view.getId()) {
            index++;
        }
        // 再次点击当前页签：首页调用 update()（为空，不刷新），全屋回到顶部
        if (index != current) {
            showTab(index);
        } else if (index == 0) {
            ((HomeFragment) fragments[0]).update();
        } else if (index == 1) {
            ((AllHouseFragment) fragments[1]).scrollToTop();
        }
    }

    private BaseFragment newTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new AllHouseFragment();
            case 2:
                return new ProductListFragment();
            case 3:
                return new ShopCarFragment();
            default:
                return new MyselfFragment();
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            transaction.add(R.id.main_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // commitNow applies the transaction synchronously, so the fragment is attached before
        // onLazyLoad runs below.
        transaction.commitNow();
        current = index;
        fragments[index].onLazyLoad();
        // Each tab switch shows the bottom bar again, even if a fragment had hidden it.
        onButtomMenuShow();
    }

    /** 列表向下滚动时隐藏底部菜单 */
    public void onButtomMenuHide() {
        tabBar.setVisibility(View.GONE);
    }

    public void onButtomMenuShow() {
        tabBar.setVisibility(View.VISIBLE);
    }
}
