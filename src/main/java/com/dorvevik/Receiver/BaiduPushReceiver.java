/*
 * Receives callbacks from the Baidu push service and turns them into app state and screen
 * launches. A successful bind stores the channel id in BaseApp.guestUid and in preferences. A
 * tapped notification's custom content is parsed as a JSON object whose keys Project, Designer,
 * WebUrl, Product and OrderDetails each route to a private opener. That opener parses the key's
 * value again and starts the matching activity, and a notification with no custom content opens
 * the message list.
 */
package com.dorvevik.Receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorvevik.Activity.DanPinShowActivity;
import com.dorvevik.Activity.MessageActivity;
import com.dorvevik.Activity.OrderDetailsActivity;
import com.dorvevik.Activity.QuanjingByX5Activity;
import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.FanganBean;
import com.dorvevik.Utils.PrefsUtils;
import com.apkfuns.logutils.LogUtils;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送
 */
public class BaiduPushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid=" + appid
                + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;
        Log.d(TAG, responseString);
        // Only errorCode 0 is treated as success; any other code leaves guestUid and the saved
        // ChannelId as they were.
        if (errorCode == 0) {
           // The channel id becomes the in-memory guest uid and is also written through PrefsUtils
           // under the key ChannelId.
           BaseApp.guestUid= channelId ;
            Log.d(TAG,"绑定成功");
            //保存客户端的id
            PrefsUtils.putString(context, "ChannelId", channelId);
        }
        LogUtils.e(responseString);
    }

    @Override
    public void onUnbind(Context context, int i, String s) {
        LogUtils.e("onUnbind() called with: " + "context = [" + context + "], i = [" + i + "], s = [" + s + "]");
    }

    @Override
    public void onSetTags(Context context, int i, List<String> list, List<String> list1, String s) {
        //设置标签
    }

    @Override
    public void onDelTags(Context context, int i, List<String> list, List<String> list1, String s) {
        //删除标签
    }

    @Override
    public void onListTags(Context context, int i, List<String> list, String s) {
        //获取已设置的标签
    }

    //接收透传消息
    @Override
    public void onMessage(Context context, String message, String customContentString) {
    }

    /**
     * 接收通知的点击事件，提示用户已经点击了通知.
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" " + "description=\""
                + description + "\" " + "customContent=" + customContentString;
        LogUtils.d("onNotificationClicked:" + notifyString);

        // TextUtils.isEmpty is true for both null and an empty string, so either case goes to the
        // message list instead of parsing.
        if (!TextUtils.isEmpty(customContentString)) {
            //通知携带的实体数据
            try {
                // If the custom content is not a JSON object, the JSONException is printed and
                // nothing opens, not even the message list.
                JSONObject obj = new JSONObject(customContentString);

                // isNull is true for a missing key and for an explicit JSON null. The checks are
                // independent, so a payload with both Project and Product starts two activities,
                // in the order written here. getString returns a nested object as its JSON text,
                // which each opener parses again.
                if (!obj.isNull("Project")) {
                    openQuanjing(context, obj.getString("Project"));
                }
                // Designer and WebUrl both go to openWebview, so each value must itself be a JSON
                // object with a Url key.
                if (!obj.isNull("Designer")) {
                    openWebview(context, obj.getString("Designer"));
                }
                if (!obj.isNull("WebUrl")) {
                    openWebview(context, obj.getString("WebUrl"));
                }
                if (!obj.isNull("Product")) {
                    openDanpin(context, obj.getString("Product"));
                }
                if (!obj.isNull("OrderDetails")) {
                    openOrderDetails(context, obj.getString("OrderDetails"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            openMessage(context);
        }
    }

    /**
     * 打开订单详情
     */
    private void openOrderDetails(Context context, String customContentString) {
        // Only a non-null Bh field opens the order screen, passed on under the same extra name. A
        // parse error is caught here, so it does not stop the caller from handling its other keys.
        try {
            JSONObject obj = new JSONObject(customContentString);
            if (!obj.isNull("Bh")) {
                Intent intent = new Intent();

                intent.setClass(context, OrderDetailsActivity.class);
                intent.putExtra("Bh", obj.getString("Bh"));

                // A receiver's context is not an activity, and starting an activity from such a
                // context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开webview
     */
    private void openWebview(Context context, String customContentString) {
        // A value without a non-null Url opens nothing, and a malformed value is caught here so
        // the remaining keys still run.
        try {
            JSONObject obj = new JSONObject(customContentString);
            if (!obj.isNull("Url")) {
                Intent intent = new Intent();
                intent.setClass(context, WebviewActivity.class).putExtra("Title", "加载中")
                        .putExtra("Url", obj.getString("Url"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNotificationArrived(Context context, String title, String description,
                                      String customContentString) {
    }


    /**
     * Opens the message list with no extras, starting it through the application context.
     */
    private void openMessage(Context context) {
        LogUtils.e("updateContent:"+"Message");
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), MessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);

    }


    /**
     * 全景模式打开
     */
    private void openQuanjing(Context context, String customContentString) {
        // An empty value is skipped. Gson maps the JSON text onto FanganBean, which travels in the
        // bundle as a Serializable under the key FangAn, with that capitalisation.
        if (!TextUtils.isEmpty(customContentString)) {
            FanganBean Fangan = new Gson().fromJson(customContentString, FanganBean.class);
            Intent i = new Intent();
            i.setClass(context, QuanjingByX5Activity.class);
            Bundle bun = new Bundle();
            bun.putSerializable("FangAn", Fangan);
            i.putExtras(bun);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(i);
        }
    }

    /**
     * 打开单品
     */
    private void openDanpin(Context context, String customContentString) {
        // Mirrors openQuanjing for a DanpinBean, sent under the key DanPin.
        if (!TextUtils.isEmpty(customContentString)) {
            DanpinBean Danpin = new Gson().fromJson(customContentString, DanpinBean.class);
            Intent i = new Intent();
            i.setClass(context, DanPinShowActivity.class);
            Bundle bun = new Bundle();
            bun.putSerializable("DanPin", Danpin);
            i.putExtras(bun);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(i);
        }
    }
}
