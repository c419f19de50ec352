/*
 * Builds an identifying code by placing one digit before each of the 14 timestamp characters, then
 * appending a random digit, "00" and the app version code.
 */
package com.dorvevik.Utils;

import com.dorvevik.Base.BaseApp;

import java.util.Random;

/**
 * 由时间戳、用户标识和随机数字拼成识别码
 */
public class TimeCodeGenerator {

    public static String generateCode() {
        StringBuffer codeBuffer = new StringBuffer();
        char[] time = DateUtils.currentTimestamp().toCharArray();
        // Without a login, a fixed fallback string is used; either source must have at least 7
        // characters for positions 4 to 10.
        char[] uid = BaseApp.getInstance().isLogin() ? BaseApp.uid.toCharArray() : "0135790".toCharArray();

        for (int i = 0; i < TimeConstants.TIMESTAMP_LENGTH; i++) {
            // Positions 4 to 10 take uid[0] to uid[6]; the other positions take a random digit, so
            // the result is 28 characters before the suffix.
            if (i >= 4 && i <= 10)
                codeBuffer.append(uid[i - 4]).append(time[i]);
            else
                codeBuffer.append(randomDigit()).append(time[i]);
        }

        codeBuffer.append(randomDigit()).append("00").append(BaseApp.versionCode);

        return codeBuffer.toString();
    }

    public static String randomDigit() {
        Random random = new Random();
        return Integer.toString(random.nextInt(10));
    }
}
