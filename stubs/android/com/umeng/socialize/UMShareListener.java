/*
 * Plain stand-in for the Umeng share SDK's UMShareListener (com.umeng.socialize), which cannot
 * be had here: the share outcome callback.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
