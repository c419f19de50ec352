/*
 * Shows the signed-in user's phone number and avatar from saved preferences, and handles avatar
 * change, address management and logout. Changing the avatar is a chain of activity results. The
 * picker dialog starts the gallery (request 1) or the camera (request 2), and either result goes
 * to the crop action (request 3). The cropped bitmap is written as a JPEG under iconDir and
 * uploaded. On a success reply the image is shown and the returned tip is stored under "HeadImg",
 * which initViews reads next time.
 */
package com.dorvevik.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.PrefsUtils;
import com.dorvevik.Views.RoundImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName: MyInfoActivity
 * @Description: 个人信息界面
 */

public class MyInfoActivity extends BaseActivity {

    @ViewInject(R.id.common_title_tv)
    private TextView titleView;
    @ViewInject(R.id.myinfo_telphone)
    private TextView phoneView;
    @ViewInject(R.id.myinfo_myhead)
    private RoundImageView headView;


    // 保存拍照和裁剪图片的路径
    private String iconDir = Environment.getExternalStorageDirectory() + "/myapp/my_icon/";

    @Override
    protected int getLayoutId() {

        getSupportActionBar().hide();

        return R.layout.activity_my_info;
    }

    @Override
    protected void initViews() {

        // Shows an empty string when no phone number has been saved.
        phoneView.setText((String) PrefsUtils.get(this, "Tel", ""));

        String headImg = (String) PrefsUtils.get(this, "HeadImg", "");
        // An empty saved value is turned into null because Picasso shows the placeholder for a
        // null path, whereas an empty path makes it throw.
        Picasso.with(this).load(TextUtils.isEmpty(headImg) ? null : headImg)
                .placeholder(R.mipmap.iv_head_default)
                .error(R.mipmap.iv_head_default)
                .into(headView);

        titleView.setText("个人信息");
    }

    @Event({R.id.common_title_goback, R.id.myinfo_myhead, R.id.myinfo_myaddress, R.id.myinfo_exit, R.id.myinfo_telphone})
    private void onClick(View view) {

        switch (view.getId()) {

            case R.id.common_title_goback:
                finish();
                break;

            case R.id.myinfo_myhead:// 头像
                showImagePickDialog();
                break;

            case R.id.myinfo_myaddress:// 地址管理
                startActivity(AddressMangerActivity.class);
                break;

            case R.id.myinfo_exit:
                // Confirming logs out through BaseApp and closes this screen; cancelling only
                // dismisses the dialog.
                DialogUtils.showDialog(this, "", "您确定退出当前帐号么?", "确定", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                BaseApp.getInstance().logout(MyInfoActivity.this);
                                finish();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DialogUtils.dismissDialog();
                            }
                        });
                break;
        }
    }

    // 修改头像
    public void showImagePickDialog() {
        // Item order sets the which index below: 0 opens the camera and 1 the gallery.
        String[] items = {"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this);
        builder.setTitle("修改头像")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                openGallery();
                                break;
                        }
                    }
                }).create().show();
    }


    /**
     * 相册
     */
    private void openGallery() {
        createIconDir();
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request codes 1 (gallery), 2 (camera) and 3 (crop) are handled in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 相机
     */
    private void openCamera() {
        createIconDir();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes its photo to this file, so the camera branch of
        // onActivityResult reads the file instead of the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(iconDir + "/my_photo.jpg")));
        startActivityForResult(intent, 2);
    }

    /**
     * 创建拍摄的图片存放到的文件夹
     */
    public void createIconDir() {
        File appDir = new File(iconDir);
        if (!appDir.exists()) {
            // mkdirs also creates missing parent folders; its return value is not checked.
            appDir.mkdirs();
        }
    }

    /**
     * 处理相册、相机和裁剪的返回结果，取消时直接返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before super.onActivityResult; every other result reaches it
        // after the switch.
        switch (requestCode) {

            case 1:// 相册
                if (resultCode != RESULT_CANCELED) {
                    if (data != null) {
                        // The gallery returns the picked image's Uri as the intent data, which
                        // goes straight to cropping.
                        startPhotoZoom(data.getData());
                    }
                } else {
                    return;
                }

                break;
            case 2:// 相机
                if (resultCode != RESULT_CANCELED) {
                    // Reads back the file path that openCamera passed as EXTRA_OUTPUT.
                    startPhotoZoom(Uri.fromFile(new File(iconDir + "/my_photo.jpg")));
                } else {
                    return;
                }

                break;
            case 3:// 裁剪
                if (resultCode != RESULT_CANCELED) {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // Because startPhotoZoom sets return-data, the cropped bitmap comes
                            // back in the extras under "data".
                            Bitmap photo = extras.getParcelable("data");
                            if (photo != null) {
                                saveMyBitmap("headerimg", photo);
                            }
                        }
                    }
                } else {
                    return;
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes to iconDir plus name plus ".jpg"; "headerimg" gives .../my_icon/headerimg.jpg. Each
     * avatar change reuses that path.
     */
    public void saveMyBitmap(String bitName, Bitmap bitmap) {
        File file = new File(iconDir + bitName + ".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // JPEG quality 60 on the 0 to 100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);

        // 在这里上传数据
        uploadHead(file);


        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void uploadHead(final File file) {

        // The upload goes to an endpoint under getBaseUrl, not getApiUrl, as a multipart POST
        // carrying UID and the image file.
        RequestParams params = new RequestParams(BaseApp.getInstance().getBaseUrl() + "ChangeUserHeadImg.aspx");

        params.addBodyParameter("UID", BaseApp.uid);
        params.setMultipart(true);
        params.addBodyParameter("File", file, "image/jpeg");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.d("onSuccess:" + result);

                com.apkfuns.logutils.LogUtils.json("onSuccess:" + result);

                List<ResultSimpleBean> list = gson.fromJson(result, new com.google.gson.reflect.TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {

                    ResultSimpleBean resultBean = list.get(0);

                    // Only the first element's result "1" counts as success, and its tip is what
                    // gets saved as the avatar address.
                    if ("1".equals(resultBean.getResult())) {
                        //上传成功
                        try {
                            // The local file is decoded to show the new avatar at once, without
                            // loading it from the server.
                            FileInputStream in = new FileInputStream(file);
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            in.close();

                            headView.setImageBitmap(bitmap);

                            // Saving the tip under "HeadImg" makes the next initViews load it
                            // through Picasso.
                            PrefsUtils.put(MyInfoActivity.this, "HeadImg", resultBean.getTip());

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                com.apkfuns.logutils.LogUtils.d(ex.toString());
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                com.apkfuns.logutils.LogUtils.d("onFinished");
            }
        });
    }

    /**
     * 裁剪照片
     */
    public void startPhotoZoom(Uri uri) {

        // Asks for a square crop (aspect 1:1) scaled to 260 by 260. With return-data set, the
        // bitmap comes back in the result intent that request code 3 reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 260);// 输出图片大小
        intent.putExtra("outputY", 260);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }
}
