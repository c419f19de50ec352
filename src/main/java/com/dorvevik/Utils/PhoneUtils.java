package com.dorvevik.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

public class PhoneUtils {

    public static boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits: a leading 1, a second digit of 3, 4, 5, 7 or 8, then nine
        // more.
        return !TextUtils.isEmpty(phone) && phone.matches("[1][34578]\\d{9}");
    }

    /**
     * Opens the dialer with the number filled in (the user still presses call). An empty number
     * does nothing. A context that is not an Activity gets a new task.
     */
    public static void callPhone(Context context, String tel) {
        if (context == null || TextUtils.isEmpty(tel)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "无法拨打电话", Toast.LENGTH_SHORT).show();
        }
    }
}
