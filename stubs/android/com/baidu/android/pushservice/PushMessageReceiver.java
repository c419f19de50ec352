/*
 * Plain stand-in for the Baidu Push SDK's PushMessageReceiver (com.baidu.android.pushservice),
 * which cannot be had here. There is no push service: only broadcasts sent inside the app
 * (by PushManager.startWork, or by a test) reach it. onReceive is final and hands each
 * broadcast to the callback for its action, using these plain extras:
 *
 *   action "com.baidu.android.pushservice.action.RECEIVE"
 *       extra "method" (String) = "method_bind"   -> onBind(context, errorCode, appid, userId, channelId, requestId)
 *       extra "error_msg" (int) = error code, 0 = success
 *       extra "content" (String) = JSON {"appid":..,"user_id":..,"channel_id":..,"request_id":..}
 *   action "com.baidu.android.pushservice.action.MESSAGE"
 *       extras "message" (String), "custom_content" (String) -> onMessage(context, message, customContent)
 *   action "com.baidu.android.pushservice.action.notification.CLICK"
 *       extras "title", "description", "custom_content" (Strings)
 *                                                  -> onNotificationClicked(context, title, description, customContent)
 *
 * Example (test): context.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
 *     .setPackage(context.getPackageName()).putExtra("title", "t").putExtra("description", "d")
 *     .putExtra("custom_content", "{\"OrderDetails\":{\"Bh\":\"123\"}}"));
 * The receiver must be declared in the manifest with an intent-filter for these three actions.
 * Other actions are ignored; onUnbind, onSetTags, onDelTags, onListTags and onNotificationArrived
 * are never called by this stand-in.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String TAG = "PushMessageReceiver";

    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
    static final String EXTRA_METHOD = "method";
    static final String EXTRA_ERROR = "error_msg";
    static final String EXTRA_CONTENT = "content";
    static final String METHOD_BIND = "method_bind";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            if (METHOD_BIND.equals(intent.getStringExtra(EXTRA_METHOD))) {
                int errorCode = intent.getIntExtra(EXTRA_ERROR, 0);
                String appid = null;
                String userId = null;
                String channelId = null;
                String requestId = null;
                String content = intent.getStringExtra(EXTRA_CONTENT);
                if (content != null) {
                    try {
                        JSONObject obj = new JSONObject(content);
                        appid = obj.optString("appid", null);
                        userId = obj.optString("user_id", null);
                        channelId = obj.optString("channel_id", null);
                        requestId = obj.optString("request_id", null);
                    } catch (JSONException e) {
                        Log.d(TAG, "bind content is not JSON: " + content);
                    }
                }
                onBind(context, errorCode, appid, userId, channelId, requestId);
            }
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content"));
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("custom_content"));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);
}
