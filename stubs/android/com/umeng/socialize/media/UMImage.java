/*
 * Plain stand-in for the Umeng share SDK's UMImage (com.umeng.socialize.media), which cannot be
 * had here. Nothing is shared (see ShareAction), so the image (url or bytes) is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }

    public UMImage(Context context, byte[] imageBytes) {
    }
}
