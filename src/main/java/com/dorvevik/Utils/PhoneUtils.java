package com.dorvevik.Utils;

import android.text.TextUtils;

public class PhoneUtils {

    public static boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits: a leading 1, a second digit of 3, 4, 5, 7 or 8, then nine
        // more.
        return !TextUtils.isEmpty(phone) && phone.matches("[1][34578]\\d{9}");
    }
}
