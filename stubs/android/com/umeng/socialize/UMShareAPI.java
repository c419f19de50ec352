/*
 * Plain stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize), which cannot be
 * had here. No share screens are ever opened (see ShareAction), so there is no result to take:
 * onActivityResult does nothing.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
