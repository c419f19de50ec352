/*
 * Share panel offering WeChat, WeChat Moments and Sina Weibo through the Umeng ShareAction API,
 * plus a cancel button. The constructor starts an asynchronous xUtils download of the share image;
 * on success it is downsampled and recompressed into a small JPEG held as shareImage. WeChat
 * shares use shareMedia, built straight from the image url, while the Weibo share needs
 * shareImage. The target url can get an auth code appended, and hideModel hides some buttons. Each
 * button handler shares and then dismisses, except Weibo without a loaded image, which asks for a
 * retry and starts the download again.
 */
package com.dorvevik.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BasePopupWindow;
import com.dorvevik.R;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.apkfuns.logutils.LogUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SharePopup extends BasePopupWindow {

    @ViewInject(R.id.layout_share_tv_weixin)
    private TextView mTvWeixin;
    @ViewInject(R.id.layout_share_tv_weixin_cycle)
    private TextView mTvWeixinCycle;
    @ViewInject(R.id.layout_share_tv_weixin_sina)
    private TextView mTvWeixinSina;
    @ViewInject(R.id.layout_share_tv_cancel)
    private TextView mTvCancel;
    private Context context;
    private String title;
    private String text;
    private String targetUrl = "";
    private UMImage shareMedia;
    private UMImage shareImage;
    private String imageUrl;
    private UMShareListener shareListener;

    public SharePopup(final Context context, String title, String text, String targetUrl, String shareImagUrl, boolean authCode, String hideModel) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_share_main, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LogUtils.d("ShareImag" + shareImagUrl);

        // The download finishes later on a callback; until onSuccess runs, shareImage stays null.
        loadShareImage(shareImagUrl);
        imageUrl = shareImagUrl;
        // Log.LOG is static, so this setting reaches the share library for the whole process.
        Log.LOG = true;

        shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(context, " 分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(context, " 分享失败啦" + throwable.toString(), Toast.LENGTH_SHORT).show();
                LogUtils.d(" 分享失败啦" + throwable.toString());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(context, " 分享取消了", Toast.LENGTH_SHORT).show();
            }
        };

        this.context = context;
        this.title = title;
        this.text = text;
        if (authCode) {
            // The code is joined with '&', so a url ending "id=5" becomes "id=5&authcode="
            // followed by the generated code.
            this.targetUrl = targetUrl + "&authcode=" + TimeCodeGenerator.generateCode();
        } else {
            this.targetUrl = targetUrl;
        }
        // With a null url, shareMedia stays null and the WeChat shares are given null media.
        if (shareImagUrl != null) {
            shareMedia = new UMImage(context, shareImagUrl);
        }

        // Config.dialog is static, so each new popup replaces the progress dialog used by the
        // share library.
        Config.dialog = new ProgressDialog(context);
        // logs the url without the auth code
        LogUtils.d("mTargetUrl:" + targetUrl);

        // "1" hides WeChat and Weibo, "2" hides Weibo
        if (!TextUtils.isEmpty(hideModel)) {
            if (hideModel.equals("1")) {
                mTvWeixin.setVisibility(View.GONE);
                mTvWeixinSina.setVisibility(View.GONE);
            } else if (hideModel.equals("2")) {
                mTvWeixinSina.setVisibility(View.GONE);
            }
        }
    }

    /**
     * hideModel "0" matches neither hide case, so all buttons stay visible.
     */
    public SharePopup(final Context context, String title, String text, String targetUrl, String shareImagUrl, boolean authCode) {
        this(context, title, text, targetUrl, shareImagUrl, authCode, "0");
    }


    @Override
    public void initView() {

    }

    /**
     * xUtils binds these four ids to this method. context must be an Activity, because each share
     * branch casts it.
     */
    @Event({R.id.layout_share_tv_weixin, R.id.layout_share_tv_weixin_cycle, R.id.layout_share_tv_weixin_sina, R.id.layout_share_tv_cancel})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.layout_share_tv_weixin:
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareListener)
                        .withTitle(title)
                        .withText(text)
                        .withTargetUrl(targetUrl)
                        .withMedia(shareMedia)
                        .share();
                dismiss();
                break;
            case R.id.layout_share_tv_weixin_cycle:
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .withTitle(title)
                        .withText(text)
                        .withMedia(shareMedia)
                        .withTargetUrl(targetUrl)
                        .share();
                dismiss();
                break;
            case R.id.layout_share_tv_weixin_sina:

                // Weibo needs the downloaded bytes, and the title and text are merged into one
                // text with a newline.
                if (shareImage != null) {
                    new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(shareListener)
                            .withText(title + "\n" + text)
                            .withMedia(shareImage)
                            .withTargetUrl(targetUrl)
                            .share();
                    dismiss();
                } else {
                    // The toast asks the user to try again, and a new download starts; a later tap
                    // after it succeeds will share.
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    loadShareImage(imageUrl);
                }

                break;
            case R.id.layout_share_tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Results arrive on xUtils callbacks. Errors are only logged and cancels ignored, which leaves
     * shareImage as it was.
     */
    private void loadShareImage(String imagUrl) {
        ImageOptions imageOptions = ImageOptions.DEFAULT;
        x.image().loadDrawable(imagUrl, imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                // Assumes the drawable is a BitmapDrawable. The bitmap is first downsampled, then
                // squeezed under the byte limit.
                Bitmap bitmap = ((BitmapDrawable) result).getBitmap();
                Bitmap compresedBitmap = scaleBitmap(bitmap);
                byte[] bytes = compressToBytes(compresedBitmap);
                shareImage = new UMImage(context, bytes);
                LogUtils.d("onSuccess");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("onError" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LogUtils.d("onFinished");

            }
        });
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  //初始化内存流
        // Encoding at quality 100 measures the size in KB by integer division. Above 1024 KB, the
        // image is encoded again at quality 50 before decoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int mSize = baos.toByteArray().length / 1024;

        if (mSize > 1024) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream returns no pixels and fills only outWidth and
        // outHeight.
        newOpts.inJustDecodeBounds = true;//只读取图片的宽高

        Bitmap mbitmap = BitmapFactory.decodeStream(byteArrayInputStream, null, newOpts);
        newOpts.inJustDecodeBounds = false;  //这里改为false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 300f;
        float ww = 240f;
        //计算缩放比例 求得最接近的值
        int be = 1;
        // Landscape images wider than 240 scale by width and portrait ones taller than 300 scale
        // by height; square images keep be at 1. For 1200x800, be is 5, which the decoder rounds
        // down to the power of two 4, giving 300x200.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        //开始压缩图片，注意此时已经把options.inJustDecodeBounds 设回false了
        mbitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
        return mbitmap;

    }

    private byte[] compressToBytes(Bitmap mBitmap) {
        boolean needFinal = true;
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  //初始化内存流
        mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos); //得到bitmap的字节存储

        // Each pass lowers quality by 10 while the size in whole KB exceeds 18, so anything under
        // 19 KB is accepted. The loop stops after the pass at quality 10, so the result can still
        // be larger. For example, 40 KB at 100, then 25 at 90, then 17 at 80 ends at quality 80.
        while (baos.toByteArray().length / 1024 > 18) {  //当大于18K时
            baos.reset();
            quality -= 10;//每次都减低质量10
            mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);  //压缩
            Log.d("1234", baos.toByteArray().length / 1024 + "");
            if (quality <= 10) {
                needFinal = false;
                break;
            }
        }
        return needFinal ? baos.toByteArray() : baos.toByteArray();
    }


}
