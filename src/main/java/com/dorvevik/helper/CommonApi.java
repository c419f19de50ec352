package com.dorvevik.helper;

import android.content.Context;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Utils.AppConfig;
import com.dorvevik.Utils.FileUtils;
import com.dorvevik.Utils.PrefsUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start-up requests made from the splash screen.
 */
public class CommonApi {

    private static CommonApi instance;

    private CommonApi() {
    }

    public static synchronized CommonApi getInstance() {
        if (instance == null) {
            instance = new CommonApi();
        }
        return instance;
    }

    /**
     * Asks the server for the splash image ([{"Img":url}], [] = none). A new image is downloaded
     * to SPLASH_COPY_PATH and moved to SPLASH_IMAGE_PATH only when complete, so the splash never
     * shows a half-written file; then pref "spalshimage" records its url (the splash screen
     * clears it when the file is gone). The image shows from the next start on.
     * Failures are only logged.
     */
    public void requestData(Context context) {
        final Context appContext = context.getApplicationContext();
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Plugin/Splash/" + TimeCodeGenerator.generateCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                String url = parseImageUrl(result);
                if (!TextUtils.isEmpty(url)) {
                    downloadSplash(appContext, url);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("splash request failed: " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private String parseImageUrl(String result) {
        try {
            List<Map<String, String>> list = new Gson().fromJson(result, new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType());
            if (list != null && list.size() > 0 && list.get(0) != null) {
                return list.get(0).get("Img");
            }
        } catch (RuntimeException e) {
            LogUtils.d("splash reply not understood: " + e);
        }
        return null;
    }

    private void downloadSplash(final Context context, final String url) {
        final File image = new File(AppConfig.SPLASH_IMAGE_PATH);
        if (image.exists() && url.equals(PrefsUtils.get(context, "spalshimage", ""))) {
            return; // already there
        }
        final File copy = new File(AppConfig.SPLASH_COPY_PATH);
        copy.getParentFile().mkdirs();
        FileUtils.downloadFile(url, copy.getAbsolutePath(), new DownloadCallback() {
            @Override
            public void onSuccess(File result) {
                if (copy.renameTo(image)) {
                    PrefsUtils.put(context, "spalshimage", url);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("splash download failed: " + ex);
            }
        });
    }
}
