/*
 * Shows one product's image, name, prices and detail web page, and lets the user add it to the
 * cart, toggle it as a favourite, buy it at once if it is a special-sale item, or share it.
 * initViews reads a DanpinBean from the intent. When the bean holds only a product code,
 * loadProduct fetches the rest before showProduct fills the views; otherwise showProduct runs at
 * once. loadFavouriteState records the starting favourite state in collectedAtStart, and each
 * toggle through addFavourite calls setFavouriteResult, which compares the current state with that
 * start to choose the activity result. Without a login, the cart, favourite and buy-now actions
 * open the login screen instead, and only the favourite path waits for the login result and
 * reloads its state.
 */
package com.dorvevik.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.NewOrderSureBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.share.SharePopup;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 单品详情：图片、名称、价格、详情网页；加入购物车、收藏、特卖商品立即购买、分享
 */
public class DanPinShowActivity extends BaseActivity {

    @ViewInject(R.id.common_title_tv)
    private TextView titleView;
    @ViewInject(R.id.danpin_show_iv_img)
    private ImageView imageView;
    @ViewInject(R.id.danpin_show_tv_name)
    private TextView nameView;
    @ViewInject(R.id.danpin_show_tv_money)
    private TextView moneyView;
    @ViewInject(R.id.danpin_show_tv_money_mj)
    private TextView moneyMjView;
    @ViewInject(R.id.danpin_show_webview)
    private WebView webView;
    @ViewInject(R.id.danpin_show_iv_collect)
    private ImageView collectIcon;
    @ViewInject(R.id.danpin_show_tv_buynow)
    private TextView buyNowView;
    @ViewInject(R.id.danpin_show_lly_bottom)
    private LinearLayout bottomLayout;

    /**
     * Request code for the login screen opened from the favourite button; onActivityResult matches
     * it to reload the favourite state after a successful login.
     */
    private static final int REQUEST_CODE_LOGIN = 10011;

    /**
     * Product being shown, read from the "DanPin" extra. loadProduct fills it in place when only a
     * code was given, and the same object is passed on to the order screen and the share popup.
     */
    private DanpinBean danpin;
    /**
     * 收藏时提交的 Flag，由打开页面时传入（全景页传入方案的 Flag），默认 "1"
     */
    private String flag = "1";
    /**
     * 打开页面时的收藏状态（null = 未知），收藏结果与它比较决定返回 5011 / 5012
     */
    private Boolean collectedAtStart;
    /**
     * Favourite state as last shown on the star icon; it is changed only through showCollected,
     * and setFavouriteResult compares it with collectedAtStart.
     */
    private boolean collected;

    /**
     * 打开单品详情
     */
    public static void startDanPinShowActivity(Context context, DanpinBean danpinBean) {
        Intent intent = new Intent(context, DanPinShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DanPin", danpinBean);
        intent.putExtras(bundle);
        // A non-Activity context has no task to launch into, so FLAG_ACTIVITY_NEW_TASK is added
        // only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 只有单品编码时打开单品详情，页面再按编码加载单品
     */
    public static void startDanPinShowActivity(Context context, String productCode) {
        // The bean carries only the code, so initViews finds an empty product name and loads the
        // remaining fields by code.
        DanpinBean danpinBean = new DanpinBean();
        danpinBean.setProductCode(productCode);
        startDanPinShowActivity(context, danpinBean);
    }

    @Override
    protected int getLayoutId() {
        getSupportActionBar().hide();
        return R.layout.activity_dan_pin_show;
    }

    @Override
    protected void initViews() {
        titleView.setText(R.string.danpin_show_title);

        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the detail page, and setting a WebViewClient keeps link
        // navigation inside this WebView.
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        danpin = (DanpinBean) getIntent().getSerializableExtra("DanPin");
        // An optional "Flag" extra replaces the default "1" only when it is non-empty.
        String tempFlag = getIntent().getStringExtra("Flag");
        if (!TextUtils.isEmpty(tempFlag)) {
            flag = tempFlag;
        }
        // Without a product there is nothing to show or load, so the screen closes, and the return
        // stops the calls below from reading a null bean.
        if (danpin == null) {
            finish();
            return;
        }
        // 只有编码（订单详情进入）时，按编码取单品信息
        if (TextUtils.isEmpty(danpin.getProductName())) {
            loadProduct(danpin.getProductCode());
        } else {
            showProduct();
        }
        // The favourite state is requested right away, using the product code that the bean
        // already holds on either branch, and does not wait for loadProduct.
        loadFavouriteState();
    }

    private void showProduct() {
        nameView.setText(danpin.getProductName());
        // 原价与现价不同时显示划线原价
        if (danpin.getMoney() == null || danpin.getMoney().equals(danpin.getMoney_MJ())) {
            moneyView.setVisibility(View.GONE);
        } else {
            // Example: Money "199" and Money_MJ "159" show a struck-through ￥199 next to ￥159,
            // while equal values or a null Money leave only the second price.
            moneyView.setVisibility(View.VISIBLE);
            moneyView.setText("￥" + danpin.getMoney());
            moneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        moneyMjView.setText("￥" + danpin.getMoney_MJ());
        if (!TextUtils.isEmpty(danpin.getImg())) {
            Picasso.with(this).load(danpin.getImg()).into(imageView);
        }
        // loadProduct copies no URL or Tm into the bean, so for products opened by code the web
        // view stays empty and the buy-now button is hidden.
        if (!TextUtils.isEmpty(danpin.getProductUrl())) {
            webView.loadUrl(danpin.getProductUrl());
        }
        // 只有特卖商品可以立即购买
        if ("2".equals(danpin.getTm())) {
            buyNowView.setVisibility(View.VISIBLE);
        } else {
            buyNowView.setVisibility(View.GONE);
        }
    }

    /**
     * 按单品编码加载单品信息
     */
    private void loadProduct(String productCode) {
        DialogUtils.showLoading(this);
        // The path ends in a fresh time code from TimeCodeGenerator, and the product code goes in
        // the query string.
        RequestParams params = new RequestParams(BaseApp.getInstance().getBaseUrl() + "C/ProductBuyQr/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("ProductCode", productCode);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                // The reply is a JSON array. Only the first element's Ot list is read, and the
                // first entry of that list supplies every copied field.
                List<NewOrderSureBean> list = gson.fromJson(result, new TypeToken<ArrayList<NewOrderSureBean>>() {
                }.getType());
                // A null or empty array, or a missing or empty Ot list, is reported as server busy
                // and leaves the views unfilled.
                if (list != null && list.size() > 0 && list.get(0).getOt() != null && list.get(0).getOt().size() > 0) {
                    NewOrderSureBean.OrederSureDanPinBean item = list.get(0).getOt().get(0);
                    danpin.setProductCode(item.getProductCode());
                    danpin.setProductName(item.getProductName());
                    danpin.setImg(item.getImg());
                    danpin.setMoney(item.getMoney());
                    danpin.setMoney_MJ(item.getMoney_MJ());
                    danpin.setMoney_Pay(item.getMoney_Pay());
                    showProduct();
                } else {
                    Toast.makeText(x.app(), getString(R.string.error_network_server_busy), Toast.LENGTH_SHORT).show();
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
                // onFinished follows success, error and cancel alike, so it is the one place that
                // closes the loading dialog opened above.
                DialogUtils.dismissLoading();
            }
        });
    }

    @Event({R.id.common_title_goback, R.id.danpin_show_tv_addcart, R.id.danpin_show_lly_collect,
            R.id.danpin_show_tv_buynow, R.id.danpin_show_lly_share})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_goback:
                finish();
                break;

            //加入购物车
            case R.id.danpin_show_tv_addcart:
                // Here login is started without a result, so coming back from login does not retry
                // the add.
                if (BaseApp.getInstance().isLogin()) {
                    addToCart();
                } else {
                    startActivity(LoginActivity.class);
                }
                break;

            //收藏
            case R.id.danpin_show_lly_collect:
                if (BaseApp.getInstance().isLogin()) {
                    addFavourite();
                } else {
                    // Only this path waits for a result: after a successful login onActivityResult
                    // reloads the favourite state, so the star reflects the logged-in user.
                    startActivityForResult(LoginActivity.class, null, REQUEST_CODE_LOGIN);
                }
                break;

            //立即购买
            case R.id.danpin_show_tv_buynow:
                if (BaseApp.getInstance().isLogin()) {
                    // The order screen receives the same bean under the "DanPin" key, including
                    // any fields that loadProduct filled in.
                    Intent intent = new Intent(this, NewOrderSure.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DanPin", danpin);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;

            //分享
            case R.id.danpin_show_lly_share:
                // The window is dimmed before the popup opens, and the dismiss listener restores
                // full opacity; the two steps belong together, or the screen stays at 0.3 alpha.
                dimWindow();
                // The product name is passed both as the share title and as the share text.
                SharePopup share = new SharePopup(this, danpin.getProductName(),
                        danpin.getProductName(), danpin.getShareUrl(), danpin.getImg(), false);
                share.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        restoreWindowAlpha();
                    }
                });
                // The bottom bar is the anchor view, and Gravity.BOTTOM with zero offsets places
                // the popup at the bottom edge of the window.
                share.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * 恢复窗口透明度
     */
    private void restoreWindowAlpha() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * 窗口变暗
     */
    private void dimWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }

    //添加到购物车
    private void addToCart() {
        DialogUtils.showLoading(this);
        // Posts a JSON body that adds one unit of this product, with ProjectCode and
        // LayoutSpaceCode fixed at "0" and an authcode from a fresh time code.
        RequestParams params = new RequestParams(BaseApp.getInstance().getBaseUrl() + "Cart/Add");
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("ProjectCode", "0");
        params.addBodyParameter("LayoutSpaceCode", "0");
        params.addBodyParameter("ProductCode", danpin.getProductCode());
        params.addBodyParameter("Count", "1");
        params.setAsJsonContent(true);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    ResultSimpleBean simpleBean = list.get(0);
                    // Result "0" is handed to BaseApp.handleAuthError. Any other result, success
                    // included, only shows the server's tip text.
                    if ("0".equals(simpleBean.getResult())) {
                        BaseApp.getInstance().handleAuthError(DanPinShowActivity.this);
                    } else {
                        Toast.makeText(DanPinShowActivity.this, simpleBean.getTip(), Toast.LENGTH_SHORT).show();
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
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * 加载当前单品被当前用户收藏的状态
     */
    private void loadFavouriteState() {
        // Uses getApiUrl, while loadProduct uses getBaseUrl; the path again ends in a time code,
        // with the uid and product code in the query.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Favourite/FavouriteState/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("UID", BaseApp.uid);
        params.addQueryStringParameter("PCode", danpin.getProductCode());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    String status = list.get(0).getResult();
                    // Only "0" and "1" are recognised. Any other value leaves the icon and
                    // collectedAtStart unchanged, so collectedAtStart can stay null.
                    if ("0".equals(status)) {
                        showCollected(false);
                        collectedAtStart = false;
                    } else if ("1".equals(status)) {
                        showCollected(true);
                        collectedAtStart = true;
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

            // Empty because this request opens no loading dialog.
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Keeps the collected flag and the star icon in step. setFavouriteResult reads the flag, so
     * every state change goes through here.
     */
    private void showCollected(boolean isCollected) {
        collected = isCollected;
        collectIcon.setImageResource(isCollected ? R.mipmap.iv_collect_star_selected : R.mipmap.iv_collect_star_normal);
    }

    /**
     * 收藏 / 取消收藏（同一接口切换）："1" 已收藏，"2" 已取消
     */
    private void addFavourite() {
        DialogUtils.showLoading(this);
        // A single endpoint toggles the favourite: the server decides whether this call adds or
        // removes it and reports which in the result.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Favourite/Add");
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("PCode", danpin.getProductCode());
        // Flag is "1" unless the opener passed a non-empty "Flag" extra.
        params.addBodyParameter("Flag", flag);
        params.setAsJsonContent(true);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    ResultSimpleBean resultSimpleBean = list.get(0);
                    String status = resultSimpleBean.getResult();
                    // Result "0" only clears the stored uid through resetUid; it opens no login
                    // screen and leaves the icon as it was.
                    if ("0".equals(status)) {
                        BaseApp.getInstance().resetUid();
                    } else if ("1".equals(status)) { //收藏成功
                        showCollected(true);
                        // The activity result is recomputed after every toggle, so only the net
                        // change since the screen opened is reported.
                        setFavouriteResult();
                    } else if ("2".equals(status)) { //取消收藏
                        showCollected(false);
                        setFavouriteResult();
                    } else {
                        // Any other result shows the server's tip and leaves the icon and activity
                        // result unchanged.
                        Toast.makeText(DanPinShowActivity.this, resultSimpleBean.getTip(), Toast.LENGTH_SHORT).show();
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

    /**
     * 与打开时的状态比较：新收藏 5011，取消收藏 5012，没有变化 RESULT_CANCELED
     */
    private void setFavouriteResult() {
        // An unknown start (null) counts as not collected. Example: start false and one favourite
        // gives collected true against before false, so 5011. A favourite followed by an
        // unfavourite leaves both false, so RESULT_CANCELED.
        boolean before = collectedAtStart != null && collectedAtStart;
        if (collected == before) {
            setResult(RESULT_CANCELED);
        } else if (collected) {
            setResult(5011);
        } else {
            setResult(5012);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录成功后重新加载收藏状态
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
            // A successful reload also overwrites collectedAtStart, so later results are compared
            // with the state seen after login.
            loadFavouriteState();
        }
    }
}
