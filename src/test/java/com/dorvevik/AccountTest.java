/*
 * Robolectric tests of the account screens, driven through the helpers of ShopTest and checked
 * against its test server's data. One test signs in from the "me" tab after a refused password.
 * Others cover logging out after a confirm dialog, opening the profile with an empty stored
 * avatar, and replacing the avatar by camera and crop.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Activity.MyInfoActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Utils.PrefsUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J64 log in, J63 log out, J62 avatar. */
public class AccountTest extends ShopTest {

    @Test
    public void loginFromMeTabRefusesWrongPasswordWithTipThenLogsIn() throws Exception {
        // Starts from the main screen with no login, so the "me" tab's login area leads to
        // LoginActivity.
        MainActivity main = start(MainActivity.class, null);
        tap(main, R.id.main_tab_myself);
        tap(main, R.id.lly_myself_login);
        LoginActivity login = start(LoginActivity.class, nextStarted());
        type(login, R.id.login_et_tel, "13800000001");
        type(login, R.id.login_et_password, "bad");
        tap(login, R.id.login_bt_login);
        // The wrong password must produce the error toast and must leave the app logged out.
        assertTrue(until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(BaseApp.getInstance().isLogin());

        // Only the password is retyped; the phone number from the first attempt stays in its
        // field.
        type(login, R.id.login_et_password, "123456");
        tap(login, R.id.login_bt_login);
        assertTrue(until(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The server's user id, the phone and the absolute avatar URL (server base plus relative
        // path) must all be stored after login.
        assertEquals("1234567", BaseApp.uid);
        assertEquals("13800000001", PrefsUtils.get(login, "Tel", ""));
        assertEquals(server.baseUrl() + "img/head.png", PrefsUtils.get(login, "HeadImg", ""));
    }

    /**
     * When a login already exists, the same "me" tab login area opens the profile screen instead
     * of LoginActivity.
     */
    private MyInfoActivity openProfile() {
        MainActivity main = start(MainActivity.class, null);
        tap(main, R.id.main_tab_myself);
        tap(main, R.id.lly_myself_login);
        return start(MyInfoActivity.class, nextStarted());
    }

    @Test
    public void logoutAfterConfirmClearsLogin() throws Exception {
        login();
        MyInfoActivity info = openProfile();
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.myinfo_telphone)).getText().toString());
        tap(info, R.id.myinfo_exit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(info::isFinishing));
        assertFalse(BaseApp.getInstance().isLogin());
        // Default "x" proves the phone preference was overwritten with an empty string, since a
        // missing key would return "x".
        assertEquals("", PrefsUtils.get(info, "Tel", "x"));
    }

    @Test
    public void profileOpensWithNoStoredAvatar() {
        login();
        // Empty avatar preference: the profile must still open and fill in the phone.
        PrefsUtils.put(RuntimeEnvironment.getApplication(), "HeadImg", "");
        MyInfoActivity info = start(MyInfoActivity.class, null);
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.myinfo_telphone)).getText().toString());
    }

    @Test
    public void newAvatarFromCameraIsCroppedUploadedShownAndKept() throws Exception {
        login();
        MyInfoActivity info = openProfile();
        tap(info, R.id.myinfo_myhead);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(260, 260, Bitmap.Config.ARGB_8888);
        // a crop answer without the bitmap, or one whose folder is gone meanwhile, leaves the avatar as it was
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", 1));
        File dir = new File(Environment.getExternalStorageDirectory() + "/myapp/my_icon/");
        // delete() returning true shows the icon folder existed and was empty after the first crop
        // answer, so that answer wrote nothing.
        assertTrue(dir.delete());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(dir.mkdirs());
        // Only this third answer, with the folder recreated and a bitmap present, leads to an
        // upload.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        JsonObject user = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
        // The server stores a new relative path that includes the user id; the preference then
        // holds the server base plus that path.
        assertTrue(until(() -> user.get("HeadImg").getAsString().startsWith("img/head_1234567_")));
        assertTrue(until(() -> (server.baseUrl() + user.get("HeadImg").getAsString())
                .equals(PrefsUtils.get(info, "HeadImg", ""))));
        ImageView head = info.findViewById(R.id.myinfo_myhead);
        // Compared by exact class, so a placeholder drawable of another type would not pass.
        assertTrue(until(() -> head.getDrawable().getClass() == BitmapDrawable.class));
        File saved = new File(Environment.getExternalStorageDirectory() + "/myapp/my_icon/headerimg.jpg");
        try (InputStream in = new URL(PrefsUtils.get(info, "HeadImg", "").toString()).openStream()) {
            // The saved local file and the uploaded image must be the same size, which ties the
            // upload to the file written to disk.
            assertEquals(saved.length(), in.readAllBytes().length);
        }
    }
}
