/*
 * Plain stand-in for the Ping++ payment screen (billing SDK, com.pingplusplus), which cannot be
 * had here. No payment is made and nothing leaves the machine. Started with extra
 * "com.pingplusplus.android.PaymentActivity.CHARGE" (the charge JSON from Pay.aspx), it finishes
 * at once with RESULT_OK and extras pay_result, error_msg, extra_msg.
 * The answer is "cancel" (error_msg "user_cancelled"): the user did not pay. A test may set the
 * answer for the NEXT start only with setNextResultForTest("success" | "fail" | "cancel" |
 * "invalid"); it is one-shot, the start after that answers "cancel" again.
 */
package com.dorvevik.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {

    private static String nextResult;

    /** One-shot: the next start answers payResult, later starts "cancel" again. */
    public static synchronized void setNextResultForTest(String payResult) {
        nextResult = payResult;
    }

    private static synchronized String takeResult() {
        String result = nextResult != null ? nextResult : "cancel";
        nextResult = null;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The charge ("com.pingplusplus.android.PaymentActivity.CHARGE") is not looked at.
        String payResult = takeResult();
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        data.putExtra("error_msg", "cancel".equals(payResult) ? "user_cancelled" : "");
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
