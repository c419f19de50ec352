package com.dorvevik.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.AboutUsBean;
import com.dorvevik.R;
import com.dorvevik.share.SharePopup;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.common_title_tv)
    private TextView titleView;
    @ViewInject(R.id.tv_aboutus_version)
    private TextView versionView;
    @ViewInject(R.id.tv_aboutus_bqstring)
    private TextView copyRightView;
    @ViewInject(R.id.scv_aboutus_main)
    private ScrollView scrollView;
    private String aboutContent;
    /**
     * First item of the Plugin/AboutUs response; stays null if the request fails or returns an
     * empty array.
     */
    private AboutUsBean aboutUs;

    @Override
    protected int getLayoutId() {
        // Hides the action bar before handing back the layout, because the layout carries its own
        // title bar with common_title_tv and common_title_goback.
        getSupportActionBar().hide();
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {
        titleView.setText("关于我们");
        versionView.setText("版本：" + BaseApp.versionName);
        loadAboutUs();
    }

    private void loadAboutUs() {
        String url = BaseApp.getInstance().getBaseUrl() + "Plugin/AboutUs";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<AboutUsBean> aus = gson.fromJson(result, new TypeToken<ArrayList<AboutUsBean>>() {
                }.getType());
                if (aus != null && aus.size() > 0) {
                    aboutUs = aus.get(0);
                    copyRightView.setText(aboutUs.getCopyRight());

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context from x.app(), so the toast does not depend on this
                // activity still being shown.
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

    @Event({R.id.siv_aboutus_bqinfo
            , R.id.common_title_goback, R.id.siv_aboutus_giveus_evaluate
            , R.id.siv_aboutus_rjsyxk, R.id.siv_aboutus_sharetofriend
            , R.id.siv_aboutus_tbsm})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_goback:
                finish();
                break;
            case R.id.siv_aboutus_bqinfo:
                // Without loaded data there is no URL to open, so the tap is ignored.
                if (aboutUs == null) break;
                WebviewActivity.startWebviewActivity(this, aboutUs.getXkxy());
                break;
            case R.id.siv_aboutus_giveus_evaluate:
                // Passing null makes goToAppMarke fall back to this app's own package name.
                goToAppMarke(this, null);
                break;
            case R.id.siv_aboutus_rjsyxk:
                if (aboutUs == null) break;
                WebviewActivity.startWebviewActivity(this, aboutUs.getZcwm());
                break;
            case R.id.siv_aboutus_sharetofriend:
                if (aboutUs == null) break;
                final SharePopup sharePopup = new SharePopup(AboutUsActivity.this
                        , aboutUs.getShareTitle()
                        , aboutUs.getShareInfo()
                        , aboutUs.getShareUrl()
                        , aboutUs.getShareImg()
                        , false);
                // The popup is anchored at the bottom of the scroll view and the window is dimmed
                // after it appears; the dismiss listener restores full opacity, so each way of
                // closing the popup undims the screen.
                sharePopup.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
                dimWindow();
                sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        resetWindowAlpha();
                    }
                });
                break;
            case R.id.siv_aboutus_tbsm:
                if (aboutUs == null) break;
                WebviewActivity.startWebviewActivity(this, aboutUs.getTbsm());
                break;
        }
    }

    /**
     * Sets the whole window's alpha back to fully opaque; called from the share popup's dismiss
     * listener.
     */
    private void resetWindowAlpha() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Drops the window alpha to 0.3 so the share popup stands out; undone by resetWindowAlpha.
     */
    private void dimWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    public void goToAppMarke(Context context, @Nullable String packageName) {
        String marketPackageName = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
        Uri uri = Uri.parse("market://details?id=" + marketPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets this start from any Context, not only an activity, since the method takes
        // a plain Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
