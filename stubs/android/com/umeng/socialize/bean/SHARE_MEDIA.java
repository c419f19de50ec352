/*
 * Plain stand-in for the Umeng share SDK's SHARE_MEDIA (com.umeng.socialize.bean), which cannot
 * be had here: the share platforms the app uses.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
