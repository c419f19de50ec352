/*
 * Checks the Me tab of MainActivity, the message list with its unread dots, the About us screen
 * and the share panel. Entries behind login must start LoginActivity while logged out and their
 * own screens after login(). After login or stored preferences change, the activity is cycled with
 * pause().resume() through its ActivityController before the tab is checked again. openMessages
 * and openAboutUs follow the same path a user would and wait for the server's data before
 * returning, and shareTo taps a target inside the latest popup window.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.Activity.AboutUsActivity;
import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Activity.MessageActivity;
import com.dorvevik.Activity.MyCollectionActivity;
import com.dorvevik.Activity.MyInfoActivity;
import com.dorvevik.Activity.OrderListActivity;
import com.dorvevik.Activity.QuanjingByX5Activity;
import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.FanganBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J61 me tab, J56/J57 messages, J65 about us, J66 share. */
public class MeTest extends ShopTest {

    private static String started() {
        // Takes the next started intent; if nothing was started, nextStarted gives null and
        // getComponent throws.
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void meTabShowsLoginPromptOrUserAndOpensEachEntry() throws Exception {
        // The controller is kept so that the activity can be paused and resumed after login or a
        // change to stored preferences.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        tap(main, R.id.main_tab_myself);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_myself_login).getVisibility());
        // While logged out, each of these entries starts LoginActivity.
        int[] gated = {R.id.lly_myself_login, R.id.tv_myself_all, R.id.lly_myself_dzwj, R.id.lly_myself_mycollection, R.id.lly_myself_setting};
        for (int id : gated) {
            tap(main, id);
            assertEquals(LoginActivity.class.getName(), started());
        }
        // About us is not behind login.
        tap(main, R.id.lly_myself_jianjie);
        assertEquals(AboutUsActivity.class.getName(), started());

        login();
        c.pause().resume();
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.tv_myself_tel)).getText().toString());
        ImageView head = main.findViewById(R.id.iv_myself_headima);
        // Picasso sets its own drawable once the head image loads; that drawable is recognised by
        // its simple class name.
        assertTrue(until(() -> head.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")));
        // After login, both the login row and the settings row lead to MyInfoActivity.
        Object[][] entries = {{R.id.lly_myself_login, MyInfoActivity.class}, {R.id.lly_myself_setting, MyInfoActivity.class},
                {R.id.lly_myself_daifukuan, OrderListActivity.class}, {R.id.lly_myself_mycollection, MyCollectionActivity.class},
                {R.id.iv_myself_message, MessageActivity.class}, {R.id.lly_myself_vouchers, WebviewActivity.class}};
        for (Object[] e : entries) {
            tap(main, (Integer) e[0]);
            assertEquals(((Class<?>) e[1]).getName(), started());
        }
        tap(main, R.id.lly_myself_kefu);
        // The customer-service entry shows a dialog in place of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // no stored head image: the default head
        com.dorvevik.Utils.PrefsUtils.put(RuntimeEnvironment.getApplication(), "HeadImg", "");
        c.pause().resume();
        // With an empty HeadImg, the default head mipmap is used and no Picasso load starts.
        assertEquals(R.mipmap.iv_head_default, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    private MessageActivity openMessages(MainActivity main) throws Exception {
        tap(main, R.id.main_tab_myself);
        tap(main, R.id.iv_myself_message);
        MessageActivity msgs = start(MessageActivity.class, nextStarted());
        ListView list = msgs.findViewById(R.id.lv_message_content);
        // Returns only after all six messages from the server data are in the adapter.
        assertTrue(until(() -> list.getAdapter().getCount() == 6));
        return msgs;
    }

    private static int dot(MessageActivity msgs, int row) {
        ListView list = msgs.findViewById(R.id.lv_message_content);
        // Builds a fresh row with a null convertView, so the dot reflects the adapter data even
        // for rows that are not laid out.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.item_message_isreaded).getVisibility();
    }

    @Test
    public void messagesListedWithUnreadDotsThatRedTheMeTab() throws Exception {
        login();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MessageActivity msgs = openMessages(c.get());
        assertEquals(View.VISIBLE, dot(msgs, 0));
        assertEquals(View.GONE, dot(msgs, 1));
        // An unread message sets BaseApp.hasNewMessage, which the Me tab reads when it resumes.
        assertTrue(BaseApp.hasNewMessage);
        // A key other than back is not consumed; back is consumed and finishes the list.
        assertFalse(msgs.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(msgs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(msgs.isFinishing());
        c.pause().resume();
        ImageView icon = c.get().findViewById(R.id.iv_myself_message);
        // After the resume, the message icon shows its red variant because unread messages remain.
        assertEquals(R.mipmap.iv_message_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void openingUnreadMessageMarksItReadOnServerAndOpensItsPage() throws Exception {
        login();
        MessageActivity msgs = openMessages(start(MainActivity.class, null));
        ListView list = msgs.findViewById(R.id.lv_message_content);
        assertEquals(View.VISIBLE, dot(msgs, 2)); // Id 2, TypeId 1000000
        allowClick();
        // The click passes a null view with position 2 and id 2, the row whose dot was checked.
        list.performItemClick(null, 2, 2);
        Intent page = nextStarted();
        // The page Url is built from webUrl, the MY_DINGZHI string and the user's uid.
        assertEquals(BaseApp.webUrl + msgs.getString(R.string.MY_DINGZHI) + "1234567", page.getStringExtra("Url"));
        // Row 2 is the message stored at index 1 in the server data, so list order and data order
        // differ. The server marks it read with "1", and the dot is then hidden.
        JsonObject m = server.data.getAsJsonArray("messages").get(1).getAsJsonObject();
        assertTrue(until(() -> "1".equals(m.get("Read").getAsString())));
        assertTrue(until(() -> dot(msgs, 2) == View.GONE));
    }

    private AboutUsActivity openAboutUs() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        tap(main, R.id.main_tab_myself);
        tap(main, R.id.lly_myself_jianjie);
        AboutUsActivity about = start(AboutUsActivity.class, nextStarted());
        TextView copyRight = about.findViewById(R.id.tv_aboutus_bqstring);
        assertTrue(until(() -> copyRight.getText().toString().equals(
                server.data.getAsJsonObject("aboutUs").get("CopyRight").getAsString())));
        return about;
    }

    @Test
    public void aboutUsShowsVersionAndCopyrightAndOpensItsPages() throws Exception {
        AboutUsActivity about = openAboutUs();
        assertEquals("版本：" + BaseApp.versionName, ((TextView) about.findViewById(R.id.tv_aboutus_version)).getText().toString());
        tap(about, R.id.siv_aboutus_bqinfo);
        assertEquals(server.baseUrl() + "web/about/license.html", nextStarted().getStringExtra("Url"));
        tap(about, R.id.siv_aboutus_tbsm);
        assertEquals(server.baseUrl() + "web/about/statement.html", nextStarted().getStringExtra("Url"));
        tap(about, R.id.siv_aboutus_giveus_evaluate);
        // Asking for a rating opens a market URI built from the package id.
        assertEquals("market://details?id=com.dorvevik", nextStarted().getDataString());
    }

    @Test
    public void aboutUsLinksWithoutItsDataOpenNothing() {
        server.answerNull("Plugin/AboutUs");
        AboutUsActivity about = start(AboutUsActivity.class, null);
        tap(about, R.id.siv_aboutus_bqinfo);
        // Without the About us data, neither the license link nor share starts anything or opens a
        // popup. These checks run at once, without a wait.
        tap(about, R.id.siv_aboutus_sharetofriend);
        assertNull(nextStarted());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    private static void shareTo(int target) {
        // Looks up the target inside the content of the latest popup window, the share panel
        // opened just before.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(target));
    }

    @Test
    public void shareFromAboutUsAndFromSchemeReachesStandInAndShowsItsAnswer() throws Exception {
        AboutUsActivity about = openAboutUs();
        tap(about, R.id.siv_aboutus_sharetofriend);
        shareTo(R.id.layout_share_tv_weixin);
        // String.valueOf keeps the check from throwing while no toast has been shown yet.
        assertTrue(until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("分享失败啦")));

        // The toasts are cleared, so the earlier toast cannot satisfy the next check.
        ShadowToast.reset();
        // The first scheme in the server data is turned into a bean with Gson and passed to the
        // panorama's static starter, which starts from about.
        FanganBean scheme = new Gson().fromJson(server.data.getAsJsonArray("schemes").get(0), FanganBean.class);
        QuanjingByX5Activity.startQuanJingX5Activity(about, scheme);
        QuanjingByX5Activity pano = start(QuanjingByX5Activity.class, nextStarted());
        tap(pano, R.id.quanjingx5_lly_share);
        shareTo(R.id.layout_share_tv_weixin_cycle);
        // The toast for the WeChat-circle share contains the platform name.
        assertTrue(until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("WEIXIN_CIRCLE")));
    }
}
