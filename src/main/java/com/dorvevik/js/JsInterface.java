/*
 * Exposes methods marked @JavascriptInterface so JavaScript in a WebView can drive app navigation.
 * Two methods parse a JSON string with Gson into a bean and pass it to a screen's static start
 * method. One builds the bean from six separate strings and starts the panorama screen itself, and
 * one opens a url in a new web screen. The last only posts a message to the Handler given at
 * construction.
 */
package com.dorvevik.js;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dorvevik.Activity.DanPinShowActivity;
import com.dorvevik.Activity.QuanjingByX5Activity;
import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.FanganBean;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;

/**
 * js interface
 */

public final class JsInterface {

    /**
     * Context used to start each target screen.
     */
    private Context context;
    private Handler handler;

    public JsInterface(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @JavascriptInterface
    public void callOnJsToDanPin(String danpin) {
        // Gson maps the JSON fields onto DanpinBean; malformed JSON makes fromJson throw, so no
        // screen opens.
        DanpinBean mDanpinBean = new Gson().fromJson(danpin, DanpinBean.class);
        DanPinShowActivity.startDanPinShowActivity(context, mDanpinBean);
    }

    @JavascriptInterface
    public void callOnJsToFangAn(String fangan) {
        LogUtils.d("callOnJsToFangAn:data"+fangan);
        FanganBean mFanganBean = new Gson().fromJson(fangan, FanganBean.class);
        QuanjingByX5Activity.startQuanJingX5Activity(context, mFanganBean);
    }

    @JavascriptInterface
    public void callOnJsToReLocationAndRefresh() {
        // Sends only the code 2, with no payload; what that code triggers is decided by the
        // Handler passed to the constructor.
        handler.sendEmptyMessage(2);
    }

    @JavascriptInterface
    public void callOnJsToOpenNewUrlAndHide(String url) {
        WebviewActivity.startWebviewActivity(context, url);
    }

    @JavascriptInterface
    public void callOnJs2(String plTitle, String plName, String plId, String panoramaUrl, String shareUrl, String img) {
        Toast.makeText(context, "callOnJs2", Toast.LENGTH_SHORT).show();

        FanganBean mFanganBean = new FanganBean();
        mFanganBean.setPlTitle(plTitle);
        mFanganBean.setPlName(plName);
        mFanganBean.setPlId(plId);
        mFanganBean.setPanoramaUrl(panoramaUrl);
        mFanganBean.setShareUrl(shareUrl);
        mFanganBean.setImg(img);
        // Unlike callOnJsToFangAn, the bean goes in as a Serializable extra under "FangAn", next
        // to an int extra "Flag" set to 1.
        Intent intent = new Intent();
        intent.setClass(context, QuanjingByX5Activity.class);
        Bundle b = new Bundle();
        b.putSerializable("FangAn", mFanganBean);
        intent.putExtra("Flag", 1);
        intent.putExtras(b);
        context.startActivity(intent);
    }
}
