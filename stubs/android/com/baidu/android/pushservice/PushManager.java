/*
 * Plain stand-in for the Baidu Push SDK's PushManager (com.baidu.android.pushservice), which
 * cannot be had here. Nothing leaves the device: startWork answers at once, as the push service
 * would after binding, with a broadcast inside the app's own package that its
 * PushMessageReceiver turns into onBind (extras described in PushMessageReceiver).
 * The channel id (also sent as user id) is made up locally: random digits, the same for the
 * life of the process;
 * the error code is 0 when an api key is given, else 1.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class PushManager {

    private static String channelId;

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        boolean ok = !TextUtils.isEmpty(apiKey);
        JSONObject content = new JSONObject();
        try {
            content.put("appid", ok ? apiKey : "");
            content.put("user_id", ok ? localChannelId() : "");
            content.put("channel_id", ok ? localChannelId() : "");
            content.put("request_id", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            // keys and values are plain strings
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
                .putExtra(PushMessageReceiver.EXTRA_ERROR, ok ? 0 : 1)
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, content.toString());
        context.sendBroadcast(intent);
    }

    private static synchronized String localChannelId() {
        if (channelId == null) {
            Random random = new Random();
            StringBuilder sb = new StringBuilder();
            sb.append(1 + random.nextInt(9));
            for (int i = 1; i < 19; i++) {
                sb.append(random.nextInt(10));
            }
            channelId = sb.toString();
        }
        return channelId;
    }
}
