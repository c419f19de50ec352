/*
 * Shows a panorama web page for the FanganBean passed in the intent, next to a left drawer that
 * lists the layout's products grouped by space. initViews reads the bean, loads the panorama URL
 * into the X5 WebView, and starts the space-list and favourite-state requests. parseSpaceList
 * builds one vertical tab per space and a flat danpinList, so that scrolling the list and clicking
 * tabs keep the highlighted tab in step with the rows. Orientation changes and space-list results
 * both post message 1 to uiHandler, which reapplies bar visibility and the drawer lock. Favourite
 * toggles keep a running count against the opening count and set the activity result from it.
 */
package com.dorvevik.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.FanganBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.Bean.SpaceShopListBean;
import com.dorvevik.R;
import com.dorvevik.Utils.ActivityStack;
import com.dorvevik.Utils.DeviceUtils;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.Views.PinnedHeaderListView;
import com.dorvevik.adapter.SpaceGoodsListAdapter;
import com.dorvevik.share.SharePopup;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class QuanjingByX5Activity extends BaseActivity {

    @ViewInject(R.id.quanjingx5_tv_title)
    private TextView titleText;

    @ViewInject(R.id.quanjingx5_rl_title)
    private RelativeLayout titleLayout;

    @ViewInject(R.id.quanjingx5_tv_chosejiaju)
    private TextView chooseHouseText;

    @ViewInject(R.id.quanjingx5_iv_shopcar)
    private ImageView shopCarIcon;

    @ViewInject(R.id.quanjingx5_iv_collect)
    private ImageView collectIcon;

    @ViewInject(R.id.quanjingx5_lly_buttom)
    private LinearLayout bottomLayout;

    @ViewInject(R.id.quanjingx5_webview_x5)
    private WebView webView;


    @ViewInject(R.id.quanjing_navigationview)
    private LinearLayout navigationLayout;

    @ViewInject(R.id.quanjing_navigationview_childtitle)
    private LinearLayout navigationChildLayout;

    @ViewInject(R.id.ph_space_goodslist)
    private PinnedHeaderListView spaceListView;

    @ViewInject(R.id.quanjing_by_x5_drawer_layout)
    private DrawerLayout drawerLayout;

    /**
     * Wraps spaceShopList, the same list instance that parseSpaceList later appends to, so
     * notifyDataSetChanged shows the new rows.
     */
    private SpaceGoodsListAdapter spaceAdapter;

    /**
     * Used when the favourite button opens login; onActivityResult reloads the favourite state
     * only when this request returns RESULT_OK.
     */
    private static final int REQUEST_CODE_LOGIN = 10011;

    /**
     * Created empty in initViews and only ever appended to; while it is empty, the
     * choose-furniture button sends the request again instead of opening the drawer.
     */
    private List<SpaceShopListBean> spaceShopList;
    /**
     * Flat row list: for each space, one header bean that carries only the space name, then that
     * space's products with titlename set to the same name.
     */
    private List<DanpinBean> danpinList;
    private FanganBean fangan;
    /**
     * Used only when no bean arrives in the intent; otherwise it is replaced by the bean's
     * panorama URL.
     */
    String panoramaUrl = "http://pano.example/vrpano/vtour/";
    private String plId;
    /**
     * Defaults to "1" and is overridden by a non-empty "Flag" extra. It is sent unchanged for
     * favourites and product detail, and minus one for the space list.
     */
    private String flag = "1";
    /**
     * Running favourite count, moved up or down by each toggle response in addFavourite.
     */
    private int favouriteSum = 0;
    /**
     * Count the bean arrived with; the activity result compares favouriteSum against it.
     */
    private int openingFavouriteSum = 0;
    /**
     * Set from the configuration in initViews and onConfigurationChanged, and read only by
     * applyOrientationLayout.
     */
    private boolean isPortrait = true;

    /**
     * Only calls super; the new intent is not stored, so the screen keeps the bean it was first
     * opened with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same page name, so each visible
        // period is counted once.
        MobclickAgent.onPageStart("QuanjingByX5Activity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QuanjingByX5Activity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quanjing_by_x5_main;
    }

    /**
     * Stores the bean under "FangAn", the key initViews reads; no "Flag" extra is set, so flag
     * stays "1".
     */
    public static void startQuanJingX5Activity(Context context, FanganBean fanganBean) {
        Intent intent = new Intent(context, QuanjingByX5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("FangAn", fanganBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Order matters: the lists and adapter exist before loadSpaceList runs, and orientation is
     * read before the first layout pass.
     */
    @Override
    protected void initViews() {

        /*******************************************
         * 获取传入参数
         ********************************************/
        fangan = (FanganBean) getIntent().getSerializableExtra("FangAn");
        // Without a bean, plId and the title stay unset and the default panorama URL is loaded.
        if (fangan != null) {
            panoramaUrl = fangan.getPanoramaUrl();
            plId = fangan.getPlId();
            titleText.setText(fangan.getPlTitle());
            if(!TextUtils.isEmpty(fangan.getFavouriteSum())){
                // Both counters start at the parsed count; a non-numeric string makes
                // Integer.valueOf throw here.
                favouriteSum = openingFavouriteSum = Integer.valueOf(fangan.getFavouriteSum());
            }
            // The Flag extra is read only when a bean is present.
            String temp_flag = getIntent().getStringExtra("Flag");
            if(!TextUtils.isEmpty(temp_flag)){
                flag = temp_flag;
            }
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        // 允许访问文件
        settings.setAllowFileAccess(true);
        // Setting a WebViewClient keeps page navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(panoramaUrl);


        // Both lists are created before loadSpaceList so that its callback appends to these same
        // instances.
        spaceShopList = new ArrayList<>();
        danpinList = new ArrayList<>();
        spaceAdapter = new SpaceGoodsListAdapter(spaceShopList);
        spaceListView.setAdapter(spaceAdapter);

        loadSpaceList();

        spaceListView.setOnItemClickListener(new PinnedHeaderListView.OnSectionItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // Each row, header or product, is resolved by section and position; only
                // DanpinBean rows open the detail screen.
                Object obj = spaceAdapter.getItemInSection(section, position);
                if (obj instanceof DanpinBean) {
                    DanpinBean danpin = (DanpinBean) obj;

                    /*******************************************
                     * 进入单品详情
                     ********************************************/
                    Intent intent = new Intent(QuanjingByX5Activity.this, DanPinShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DanPin", danpin);
                    intent.putExtras(bundle);
                    // Passes the current flag on, so the detail screen works in the same mode as
                    // this one.
                    intent.putExtra("Flag", flag);
                    startActivity(intent);
                }

            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {

            }
        });
        //取得当前屏幕方向
        try {
            // Either known orientation posts message 1. Any other value leaves isPortrait true and
            // posts nothing.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isPortrait = false;
                // Posting to the handler runs the layout pass after initViews returns, on the main
                // looper.
                uiHandler.sendEmptyMessage(1);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
                uiHandler.sendEmptyMessage(1);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "ex:" + ex, Toast.LENGTH_SHORT).show();
        }

        // Sized after the views are bound; for example, a 1080 px screen width gives a 756 px
        // drawer.
        adjustNavigationWidth();
        loadFavouriteState();
    }

    private void adjustNavigationWidth(){
        ViewGroup.LayoutParams params = navigationLayout.getLayoutParams();
        params.width = (int) (BaseApp.screenWidth * 0.7F);
        navigationLayout.setLayoutParams(params);
    }


    /**
     * Starts true, so the drawer stays unlocked and the choose button shown until a response comes
     * back empty.
     */
    private boolean hasSpaceData = true;

    /**
     * Matches tabs by text: every non-matching tab is reset, and if two spaces share a name both
     * are highlighted and selectedTab ends on the last one. Every child is cast to TextView.
     */
    private void highlightChildTab(String text){
        int cnt = navigationChildLayout.getChildCount();
        for (int i = 0; i < cnt; i++) {
            TextView child = (TextView) navigationChildLayout.getChildAt(i);
            if(child.getText().toString().equals(text)){
                child.setBackground(getResources().getDrawable(R.drawable.shape_backgr_all_house_f2_selected));
                selectedTab = child;
            }else{
                child.setBackground(getResources().getDrawable(R.drawable.shape_backgr_all_house_f2_normal));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the cache and destroying the WebView release its resources once the activity is
        // gone.
        webView.clearCache(true);
        webView.destroy();
    }

    @Event({R.id.quanjingx5_tv_chosejiaju, R.id.quanjingx5_lly_collected,
            R.id.quanjingx5_lly_share, R.id.quanjingx5_lly_kefu,
            R.id.quanjingx5_iv_shopcar, R.id.quanjingx5_iv_goback})
    private void OnClick(View view) {
        // xUtils routes the six ids listed in @Event to this method.
        switch (view.getId()) {
            //返回、关闭
            case R.id.quanjingx5_iv_goback:
                goBack();
                break;

            //选择家居
            case R.id.quanjingx5_tv_chosejiaju:
                // 列表为空时重新请求服务器，否则打开抽屉
                if(spaceShopList == null || spaceShopList.size() <= 0) {
                    loadSpaceList();
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;

            //收藏
            case R.id.quanjingx5_lly_collected:

                // Logged-out users go to login for a result, and the favourite state is reloaded
                // when it returns RESULT_OK.
                if (BaseApp.getInstance().isLogin()) {
                    addFavourite();
                }else{
                    startActivityForResult(LoginActivity.class, null, REQUEST_CODE_LOGIN);
                }


                break;

            //分享
            case R.id.quanjingx5_lly_share:
                // The window is dimmed before the popup shows; the dismiss listener below undoes
                // it.
                dimWindow();
                SharePopup share = new SharePopup(this, fangan.getPlName(),
                        fangan.getPlTitle(), fangan.getShareUrl(), fangan.getImg(), true);
                share.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);
                share.setAnimationStyle(R.anim.umeng_socialize_shareboard_animation_in);
                share.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        restoreWindowAlpha();
                    }
                });
                break;

            //在线客服
            case R.id.quanjingx5_lly_kefu:
                DialogUtils.showCustomerService(this);
                break;

            //进入购物车
            case R.id.quanjingx5_iv_shopcar:
                // Opens the cart when logged in and login otherwise; neither is started for a
                // result.
                Intent intent = new Intent();
                if (BaseApp.getInstance().isLogin()) {
                    intent.setClass(this, ShopCarActivity.class);
                } else {
                    intent.setClass(this, LoginActivity.class);
                }
                startActivity(intent);
                break;
        }
    }


    /**
     * 返回处理
     */
    private void goBack(){
        if (ActivityStack.getInstance().findActivity(MainActivity.class) != null) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }


    /**
     * 恢复窗口透明度
     */
    private void restoreWindowAlpha() {
        // Full opacity, undoing dimWindow's 0.3.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }


    /**
     * 窗口变暗
     */
    private void dimWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha 0.3 dims the whole window while the share popup is open.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }


    /**
     * The auth code is appended to the path, and Flag is sent one lower than the field, so the
     * default "1" goes out as "0".
     */
    private void loadSpaceList() {
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/ProjectLayoutSpaceProductList/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("PlId", plId);
        params.addQueryStringParameter("Flag", (Integer.valueOf(flag) - 1) + "");
        LogUtils.d(params.toString());
        LogUtils.d(params.getUri());

        // A successful response is parsed; errors and cancels only toast, leaving the list empty
        // for a retry from the choose button.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                LogUtils.json(result);
                parseSpaceList(result);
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
            }
        });
    }


    /**
     * Created with the no-argument Handler constructor during construction on the main thread, so
     * it posts to the main looper. Only message 1 is handled.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 按屏幕方向和数据状态刷新布局
                    applyOrientationLayout();
                    break;
            }
        }
    };


    /**
     * 应用当前屏幕方向并设置Layout
     */
    private void applyOrientationLayout() {
        if (isPortrait) {
            titleLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            if (hasSpaceData) {
                chooseHouseText.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                chooseHouseText.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        } else {
            titleLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

            if (hasSpaceData) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }


    /**
     * Currently highlighted tab, set by parseSpaceList, highlightChildTab and tabClickListener,
     * and read by the scroll listener to avoid re-highlighting the same space.
     */
    private TextView selectedTab;

    /**
     * The tag holds the flat row index of the space's header row.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Set before setSelection, because the scroll that the jump triggers would otherwise
            // re-highlight a tab from the last visible row and override the clicked one.
            tabScrollFromClick = true;
            if(selectedTab != null){
                selectedTab.setBackground(getResources().getDrawable(R.drawable.shape_backgr_all_house_f2_normal));
            }

            spaceListView.setSelection((int)v.getTag());
            v.setBackground(getResources().getDrawable(R.drawable.shape_backgr_all_house_f2_selected));
            selectedTab = (TextView)v;
        }
    };

    /**
     * 解析加载的数据完成之后，解析数据
     */
    private void parseSpaceList(final String result) {

        final Type listType = new TypeToken<ArrayList<SpaceShopListBean>>() {
        }.getType();

        List<SpaceShopListBean> spaceList = gson.fromJson(result, listType);
        if (spaceList != null && spaceList.size() > 0) {
            // Running flat row index: each space takes one header row plus its products. Spaces
            // with 3 and 2 products get tags 0 and 4.
            int clickPosition = 0;
            for (SpaceShopListBean item : spaceList) {
                TextView child = new TextView(this);
                // Zero height with weight 1 gives each tab an equal share of the parent's height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0);
                params.weight = 1;
                params.gravity = Gravity.CENTER;
                int padding=DeviceUtils.dpToPx(this, 10);
                int margin=DeviceUtils.dpToPx(this, 5);
                params.setMargins(margin,margin,margin,margin);
                child.setText(item.getLayoutSpaceName());
                child.setGravity(Gravity.CENTER);
                // Limiting the width to one em wraps the space name to about one character per
                // line, giving vertical tab text.
                child.setEms(1);
                child.setMaxEms(1);
                child.setPadding(padding,padding,padding,padding);

                //add the click logic here
                child.setTag(clickPosition);
                child.setOnClickListener(tabClickListener);
                clickPosition += item.getOt().size() + 1;
                child.setBackground(getResources().getDrawable(R.drawable.shape_backgr_all_house_f2_normal));

                navigationChildLayout.addView(child, params);

                /**
                 * 加入单品标题List,拼成list
                 */
                DanpinBean danpinBean=new DanpinBean();
                danpinBean.setTitlename(item.getLayoutSpaceName());
                danpinList.add(danpinBean);
                for(DanpinBean bean: item.getOt()){
                    bean.setTitlename(item.getLayoutSpaceName());
                    danpinList.add(bean);
                }
            }

            // The first tab starts highlighted; this branch runs only when spaceList is non-empty,
            // so at least one tab was added.
            navigationChildLayout.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.shape_backgr_all_house_f2_selected));
            selectedTab = (TextView) navigationChildLayout.getChildAt(0);


            // Appends into the adapter's list rather than replacing it, then refreshes the
            // adapter.
            spaceShopList.addAll(spaceList);
            spaceAdapter.notifyDataSetChanged();

            hasSpaceData = true;
            /*****************************
             * 需要在UI线程上执行的逻辑
             *****************************/
            uiHandler.sendEmptyMessage(1);

            //滚动监听
            spaceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if(!tabScrollFromClick){
                        // danpinList mirrors the flat list row for row, so firstVisibleItem +
                        // visibleItemCount - 1 is the last visible row. With first visible row 2
                        // and 5 visible rows it reads entry 6 and highlights that row's section tab.
                        DanpinBean danpinBean=danpinList.get(firstVisibleItem+visibleItemCount-1);
                        if(!danpinBean.getTitlename().equals(selectedTab.getText().toString())){
                            highlightChildTab(danpinBean.getTitlename());
                        }
                    }
                    // Reset on every callback, so only the first scroll after a tab click skips
                    // auto-highlighting.
                    tabScrollFromClick = false;
                }
            });

        } else {
            // A null or empty response hides the choose button in portrait and locks the drawer
            // closed.
            hasSpaceData = false;
            /*****************************
             * 需要在UI线程上执行的逻辑
             *****************************/
            uiHandler.sendEmptyMessage(1);
            LogUtils.d("data error");
        }
    }


    /**
     * Requests the cart state for the current uid; the result sets the cart icon.
     */
    private void loadCartState() {
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Cart/State/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("UID", BaseApp.uid);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                LogUtils.json(result);
                parseCartState(result);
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
            }
        });
    }

    /**
     * 解析加载的数据完成之后，解析数据
     */
    private void parseCartState(final String result) {

        final Type listType = new TypeToken<ArrayList<ResultSimpleBean>>() {
        }.getType();

        final List<ResultSimpleBean> cartList = gson.fromJson(result, listType);
        if (cartList != null && cartList.size() > 0) {

            ResultSimpleBean cart = cartList.get(0);
            String status = cart.getResult();

            if("1".equals(status)){
                shopCarIcon.setImageResource(R.mipmap.iv_shopcar_white_red);
            }else if ("0".equals(status)){
                shopCarIcon.setImageResource(R.mipmap.iv_shopcar_white);
            }
        }
    }


    /**
     * Back closes an open drawer first; otherwise it runs goBack and then the default handling.
     * Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // 如果抽屉打开，先关闭抽屉
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    handled = true;
                }else{
                    goBack();
                    handled = super.onKeyDown(keyCode, event);
                }
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }


    /**
     * 加载当前方案被当前用户收藏的状态
     */
    private void loadFavouriteState() {
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Favourite/FavouriteState/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("UID", BaseApp.uid);
        params.addQueryStringParameter("PCode", fangan.getPlId());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                LogUtils.json(result);

                final Type listType = new TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType();

                final List<ResultSimpleBean> resultList = gson.fromJson(result, listType);
                if (resultList != null && resultList.size() > 0) {

                    ResultSimpleBean favouriteState = resultList.get(0);
                    String status = favouriteState.getResult();

                    if("0".equals(status)){
                        collectIcon.setImageResource(R.mipmap.iv_collect_star_normal);
                    }else if ("1".equals(status)){
                        collectIcon.setImageResource(R.mipmap.iv_collect_star_selected);
                    }
                }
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
            }
        });
    }


    /**
     * A single endpoint toggles the favourite: "1" means added, "2" removed, "0" resets the uid,
     * and anything else shows the server's tip.
     */
    private void addFavourite() {
        // The loading dialog is dismissed in onFinished, which runs after success, error or
        // cancel.
        DialogUtils.showLoading(this);
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Favourite/Add");
        // Unlike the GET requests, which append the auth code to the path, this one sends it as a
        // body field with the other parameters as JSON.
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("PCode", fangan.getPlId());
        params.addBodyParameter("Flag", flag);
        params.setAsJsonContent(true);


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                LogUtils.json(result);

                final Type listType = new TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType();

                final List<ResultSimpleBean> resultList = gson.fromJson(result, listType);
                if (resultList != null && resultList.size() > 0) {
                    ResultSimpleBean resultSimpleBean = resultList.get(0);
                    String status = resultSimpleBean.getResult();
                    if("0".equals(status)){
                        // "0" clears the stored uid and leaves the icon untouched.
                        BaseApp.getInstance().resetUid();
                    } else if ("1".equals(status)){ //收藏成功
                        collectIcon.setImageResource(R.mipmap.iv_collect_star_selected);
                        favouriteSum++;
                        // favouriteSum is compared with the count the bean arrived with (0 if none). Starting
                        // at 10, a successful add gives 11 and result 5011. A later removal
                        // returns to 10 and RESULT_CANCELED, so the caller only sees a net change.
                        if(favouriteSum > openingFavouriteSum) {
                            setResult(5011);
                        }else{
                            setResult(RESULT_CANCELED);
                        }
                    }else if ("2".equals(status)){ //取消收藏
                        collectIcon.setImageResource(R.mipmap.iv_collect_star_normal);
                        favouriteSum--;
                        // Starting at 10, a removal gives 9 and result 5012; re-adding returns to
                        // 10 and RESULT_CANCELED.
                        if(favouriteSum < openingFavouriteSum) {
                            setResult(5012);
                        }else{
                            setResult(RESULT_CANCELED);
                        }
                    }else {
                        Toast.makeText(QuanjingByX5Activity.this, resultSimpleBean.getTip(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d(ex);
                Toast.makeText(x.app(), ex.toString() + getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();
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

    /**
     * Set by tabClickListener and cleared on each onScroll; it tells the scroll listener that a
     * tab click caused the scroll.
     */
    private boolean tabScrollFromClick = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 分享结果回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if(requestCode == REQUEST_CODE_LOGIN){
                loadFavouriteState();
            }
        }
    }

    /**
     * Runs only when the activity handles orientation changes itself; otherwise the activity is
     * recreated and initViews reads the orientation again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //检测屏幕的方向：纵向或横向
        try {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isPortrait = false;
                uiHandler.sendEmptyMessage(1);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
                uiHandler.sendEmptyMessage(1);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "ex:" + ex, Toast.LENGTH_SHORT).show();
        }
    }
}
