/*
 * Process-wide entry point and shared state. onCreate stores the instance, initialises xUtils,
 * records the screen size, restores uid from preferences and sets the web URLs through getApiUrl,
 * and only then sets isReady. The static fields are read and written across the app. login and
 * logout keep uid in step with the "UID", "Tel" and "HeadImg" preference keys, while resetUid and
 * its aliases clear the login and open LoginActivity.
 */
package com.dorvevik.Base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.BuildConfig;
import com.dorvevik.Bean.LoginBean;
import com.dorvevik.Utils.PrefsUtils;

import org.xutils.x;

/**
 * 应用入口：初始化 xUtils，保存登录状态、屏幕尺寸、版本号和服务器地址
 */
public class BaseApp extends Application {

    private static BaseApp instance;

    /** 登录用户 id，未登录时为空 */
    public static String uid = "";
    /** 推送 channel id */
    public static String guestUid = "";
    public static String versionName = BuildConfig.VERSION_NAME;
    public static int versionCode = BuildConfig.VERSION_CODE;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isReady;
    public static boolean hasNewMessage;
    /** 网页地址，跟随服务器设置 */
    public static String webUrl;
    public static String wxPageUrl;
    public static String publicUrl;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The empty default means a first run or a logged-out user leaves uid empty, so isLogin
        // returns false.
        uid = (String) PrefsUtils.get(this, "UID", "");
        getApiUrl();
        isReady = true;
    }

    /** 服务器地址：MODE 为 0 时用正式服务器，否则用测试服务器；网页地址跟随它 */
    public String getApiUrl() {
        String url = com.dorvevik.Utils.AppConfig.MODE == 0
                ? com.dorvevik.Utils.AppConfig.SERVER_URL : com.dorvevik.Utils.AppConfig.TEST_SERVER_URL;
        // Every call also sets all three web URL fields to the chosen server address.
        webUrl = wxPageUrl = publicUrl = url;
        return url;
    }

    public String getBaseUrl() {
        return getApiUrl();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(uid);
    }

    /** 登录成功：保存 uid、手机号和头像 */
    public void login(Context context, LoginBean bean) {
        uid = bean.getUID();
        PrefsUtils.put(context, "UID", uid);
        PrefsUtils.put(context, "Tel", bean.getTel());
        PrefsUtils.put(context, "HeadImg", bean.getHeadImg());
    }

    /** 退出登录 */
    public void logout(Activity activity) {
        uid = "";
        PrefsUtils.put(this, "UID", "");
        PrefsUtils.put(this, "Tel", "");
        PrefsUtils.put(this, "HeadImg", "");
    }

    /** 登录失效（服务器返回 Result 0）：清除登录并打开登录页 */
    public void resetUid() {
        logout(null);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the Application context,
        // which has no task of its own.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * reLogin, clearCache, handleAuthError and onOrderResultZero each do exactly what resetUid
     * does.
     */
    public void reLogin() {
        resetUid();
    }

    public void clearCache(Context context) {
        resetUid();
    }

    public void handleAuthError(Activity activity) {
        resetUid();
    }

    public void onOrderResultZero() {
        resetUid();
    }
}
