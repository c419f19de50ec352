/*
 * Shows the payment-success page: the title is the "Title" extra or a default text, and the "Tip"
 * extra, if present, is loaded as a URL into an X5 WebView. Links clicked in that page open in the
 * same view. Both the back arrow and the confirm button close the screen.
 */
package com.dorvevik.Activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PaySuccessActivity extends BaseActivity {

    private String webUrl;
    private String pageTitle;
    @ViewInject(R.id.common_title_tv)
    private TextView titleTv;
    @ViewInject(R.id.pay_success_content_wbview)
    private WebView webView;
    @ViewInject(R.id.pay_success_button_sure)
    private Button sureButton;

    @Override
    protected int getLayoutId() {
        getSupportActionBar().hide();
        return R.layout.activity_pay_success;
    }

    @Override
    protected void initViews() {
        titleTv.setText(R.string.paysuccess);

        // OrderSureActivity fills this extra with the tip from Order/PayOk, so the server must
        // send a loadable URL there.
        webUrl = getIntent().getStringExtra("Tip");
        pageTitle = getIntent().getStringExtra("Title");
        if(!TextUtils.isEmpty(pageTitle)){
            titleTv.setText(pageTitle);
        }
        if(!TextUtils.isEmpty(webUrl)){
            webView.loadUrl(webUrl);
            // Loading each clicked URL in this view and returning true keeps navigation inside the
            // screen instead of handing it to another app.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);   //使用当前WebView加载新的Url
                    return true;
                }
            });
        }
    }

    @Event(value = {R.id.common_title_goback,R.id.pay_success_button_sure})
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.common_title_goback:
            // Both ids fall through to the same finish call.
            case R.id.pay_success_button_sure:
                finish();
                break;
        }
    }
}
