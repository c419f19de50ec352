/*
 * Tests WebviewActivity and its JavaScript object through Robolectric's ShadowWebView, without
 * running real pages. page, or a test directly, sets the shared web field; view reads its WebView
 * shadow; and js invokes one of the object's methods off the main thread, then idles the main
 * looper so that posted work runs before the assertions. Results are checked through the intents
 * the activity starts, the shadow's last loaded URL and the server's JSON data. Payments go
 * through payH5, which passes the payment activity's result back to the page.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvevik.Activity.DanPinShowActivity;
import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Activity.PaySuccessActivity;
import com.dorvevik.Activity.QuanOrderSureActivity;
import com.dorvevik.Activity.QuanjingByX5Activity;
import com.dorvevik.Activity.UseYouHuiQuanActivity;
import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Activity.XieYiActivity;
import com.dorvevik.Bean.BrandQuanBean;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.FanganBean;
import com.dorvevik.wxapi.WXPayEntryActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** J67–J70: the web page, its JS object "amyj" and H5 payments. */
public class WebTest extends ShopTest {

    /**
     * Shared by every helper; page() or the test itself must set it before view(), js() or payH5()
     * is called.
     */
    private WebviewActivity web;

    /** A page as WebviewActivity.startWebviewActivity(ctx, url) opens it. */
    private WebviewActivity page(String path) {
        web = start(WebviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("Url", server.baseUrl() + path));
        return web;
    }

    private ShadowWebView view() {
        return shadowOf((WebView) web.findViewById(R.id.webview_content));
    }

    /** Calls the page's JS object as a script would: amyj.name(args), on a thread of its own as a WebView's bridge does. */
    private void js(String name, Object... args) throws Exception {
        Object amyj = view().getJavascriptInterface("amyj");
        // Takes the first public method with a matching name; overloads are not told apart, and
        // args must fit its parameters or invoke fails.
        for (Method m : amyj.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                // A one-element array is used because the lambda may only capture effectively
                // final locals. It carries an exception, such as an InvocationTargetException
                // wrapping the method's own, back to the test thread.
                Exception[] failed = new Exception[1];
                Thread bridge = new Thread(() -> {
                    try {
                        m.invoke(amyj, args);
                    } catch (Exception e) {
                        failed[0] = e;
                    }
                });
                bridge.start();
                // Joining before reading failed[0] also makes the bridge thread's write visible
                // here.
                bridge.join();
                if (failed[0] != null) throw failed[0];
                // Runs what the call posted to the main thread, such as starting an activity, so
                // that the asserts see it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    private static String cls(Intent i) { return i.getComponent().getClassName(); }

    @Test
    public void bannerPageShowsTitleShareGoesBackAndDialsTel() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ViewPager pager = main.findViewById(R.id.item_vp_banner_header_new);
        // The pager may still be empty right after start, so the test waits for the page tagged 1
        // before it clicks that page's image.
        assertTrue(until(() -> pager.findViewWithTag(1) != null));
        pager.findViewWithTag(1).findViewById(R.id.viewpager_item_img).performClick();   // banner Type 1
        web = start(WebviewActivity.class, nextStarted());
        String a = server.baseUrl() + "web/activity/guide.html", b = server.baseUrl() + "web/activity/b.html";
        WebView wv = web.findViewById(R.id.webview_content);
        TextView title = web.findViewById(R.id.common_title_tv);
        assertEquals(a, view().getLastLoadedUrl());
        assertTrue(web.findViewById(R.id.common_title_main_action).isShown());
        // The shadow keeps no history of its own. Pushing entries gives the back button a page to
        // return to, and the shadow counts its goBack calls.
        view().pushEntryToHistory(a);
        view().getWebChromeClient().onReceivedTitle(wv, "新房装修指南");
        assertEquals("新房装修指南", title.getText().toString());

        view().getWebViewClient().shouldOverrideUrlLoading(wv, b);          // a link
        assertEquals(b, view().getLastLoadedUrl());
        view().pushEntryToHistory(b);
        view().getWebChromeClient().onReceivedTitle(wv, "第二页");
        web.findViewById(R.id.common_title_goback).performClick();
        assertEquals(1, view().getGoBackInvocations());
        assertEquals("新房装修指南", title.getText().toString());
        assertTrue(web.findViewById(R.id.common_title_main_close).isShown());

        // A tel: link is not loaded but becomes an ACTION_VIEW intent with the same URI. The
        // off-site link below is handed out the same way, so b stays the last load.
        view().getWebViewClient().shouldOverrideUrlLoading(wv, "tel:4008001234");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        view().getWebViewClient().shouldOverrideUrlLoading(wv, "https://other.example/page.html");   // a link off the app's site
        assertEquals("https://other.example/page.html", nextStarted().getDataString());
        assertEquals(b, view().getLastLoadedUrl());

        Thread.sleep(350);                // xUtils drops an @Event click within 300 ms of the last
        web.findViewById(R.id.common_title_main_action).performClick();
        // The main action opens a popup window; the close button then finishes the page even
        // though history is left.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        Thread.sleep(350);
        web.findViewById(R.id.common_title_main_close).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgeCallsOpenTheirScreens() throws Exception {
        page("web/h5/index.html");
        // The argument is JSON text; its ProductCode ends up on the DanpinBean passed as the
        // DanPin extra.
        js("callOnJsToDanPin", "{\"ProductCode\":\"P9\",\"Titlename\":\"餐椅\"}");
        assertEquals("P9", ((DanpinBean) nextStarted().getSerializableExtra("DanPin")).getProductCode());
        js("callOnJsToFangAn", "{\"PlId\":\"S01\"}");
        assertEquals("S01", ((FanganBean) nextStarted().getSerializableExtra("FangAn")).getPlId());
        js("callOnJs2", "两居", "现代", "S02", "pano", "share", "img");
        Intent scheme = nextStarted();
        assertEquals(QuanjingByX5Activity.class.getName(), cls(scheme));
        assertEquals("S02", ((FanganBean) scheme.getSerializableExtra("FangAn")).getPlId());
        // Traced by argument order: the fifth value, 80, becomes QuanMoney_Pay and the eighth, Q1,
        // becomes the QuanId.
        js("callOnGouMai", "QB1", "满减券", "100", "90", "80", "说明", "url", "Q1");
        Intent quan = nextStarted();
        assertEquals(QuanOrderSureActivity.class.getName(), cls(quan));
        BrandQuanBean bean = (BrandQuanBean) quan.getSerializableExtra("QuanInfo");
        assertEquals("Q1", bean.getQuanId());
        assertEquals("80", bean.getQuanMoney_Pay());
        js("callOnjsToQY");
        assertEquals(XieYiActivity.class.getName(), cls(nextStarted()));
        js("callOnjs3", "Q1");
        Intent use = nextStarted();
        assertEquals(UseYouHuiQuanActivity.class.getName(), cls(use));
        assertEquals("Q1", use.getStringExtra("QuanID"));
    }

    @Test
    public void bridgeReloadsWithIdentityLoggingInFirst() throws Exception {
        page("web/h5/index.html");
        String u = server.baseUrl() + "web/dz.html?uid=";
        // The tests start with no uid, so the call opens LoginActivity first. Only after login()
        // and an OK result does the page load u with the uid appended.
        js("callOnjsToDzwj", u);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), cls(login));
        login();
        // receiveResult delivers onActivityResult to web for the login request intent.
        shadowOf(web).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(u + "1234567", view().getLastLoadedUrl());

        js("callOnjsToKjhb", u);
        String code = view().getLastLoadedUrl().substring(u.length());
        StringBuilder uid = new StringBuilder();
        // Picks seven characters at offsets 8, 10, 12, 14, 16, 18 and 20 of the code after the
        // prefix; together they must spell the uid.
        for (int i = 8; i <= 20; i += 2) uid.append(code.charAt(i));   // as the server reads a time code
        assertEquals("1234567", uid.toString());

        // Of the six arguments, the second is passed on as ShareUrl and the sixth, 2, as
        // isOnlyShareToCircly.
        js("callOnJsOpenShareUrl", u, server.baseUrl() + "web/s.html", "标题", "说明", "img", "2");
        Intent shared = nextStarted();
        assertEquals(server.baseUrl() + "web/s.html", shared.getStringExtra("ShareUrl"));
        assertEquals("2", shared.getStringExtra("isOnlyShareToCircly"));
        // Opens a new page at u plus the uid and finishes the current one.
        js("callOnJsAddIdOpenNewWebAndFinishSelf", u);
        assertEquals(u + "1234567", nextStarted().getStringExtra("Url"));
        assertTrue(web.isFinishing());
    }

    private String state() {
        // Reads the State of the first H5 order in the server's data. The tests expect 0 after a
        // cancelled payment and 1 after a successful one.
        return server.data.getAsJsonArray("h5Orders").get(0).getAsJsonObject().get("State").getAsString();
    }

    /** Pays through the dialog and the payment stand-in. */
    private void payH5(String result) throws Exception {
        // With null, no result is set in advance, and the payment ends as a cancel, as
        // h5PaymentEndsUnpaidByDefault checks.
        if (result != null) WXPayEntryActivity.setNextResultForTest(result);
        js("callOnJsHbPay", "HB1001", "20", server.baseUrl() + "web/redbag/ok.html?Bh=HB1001", "家装节红包", "满3000减300",
                "img", server.baseUrl() + "web/share/hb.html", "1");
        // The call shows a dialog of payment choices. Its topay_wechat button starts the payment
        // activity for a result, which can come later, hence the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.topay_wechat).performClick();
        assertTrue(until(() -> shadowOf(web).peekNextStartedActivityForResult() != null));
        Intent pay = shadowOf(web).getNextStartedActivityForResult().intent;
        // The same intent also sits in the application's started queue. Taking it out here leaves
        // later nextStarted() calls for the pages opened after payment.
        assertEquals(pay, nextStarted());
        Activity stand = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        // The payment activity sets its result during setup; forwarding its code and data to web
        // plays the return from payment.
        shadowOf(web).receiveResult(pay, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
    }

    @Test
    public void h5PaymentEndsUnpaidByDefault() throws Exception {
        login();
        page("web/redbag/01.html");
        payH5(null);
        assertEquals("0", state());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        // Even a cancelled payment opens the return URL, with an authcode parameter added after
        // the order number.
        assertTrue(nextStarted().getStringExtra("Url").startsWith(server.baseUrl() + "web/redbag/ok.html?Bh=HB1001&authcode="));
    }

    @Test
    public void h5PaymentSuccessMarksPaidAndOpensTheResultPage() throws Exception {
        login();
        page("web/redbag/01.html");
        payH5("success");
        // The order state and the result page change only after the payment result arrives, so the
        // test waits for both.
        assertTrue(until(() -> "1".equals(state())));
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent done = nextStarted();
        assertTrue(done.getStringExtra("Url").startsWith(server.baseUrl() + "web/redbag/ok.html?Bh=HB1001&authcode="));
        assertEquals(server.baseUrl() + "web/share/hb.html", done.getStringExtra("ShareUrl"));
    }

    @Test
    public void h5PaymentLoggedOutOpensLogin() throws Exception {
        page("web/redbag/01.html");
        js("callOnjsSjPay", "SJ1", "20", "标题", "说明", server.baseUrl() + "web/sj.html?uid=");
        assertEquals(LoginActivity.class.getName(), cls(nextStarted()));
        // Without a uid, the call opens login and creates no order on the server.
        assertEquals(0, server.data.getAsJsonArray("h5Orders").size());
    }

    @Test
    public void paySuccessLoadsTheServersPageAndCloses() throws Exception {
        String tip = server.baseUrl() + "web/pay/success.html?Bh=20261216000000001";   // Order/PayOk's Tip
        PaySuccessActivity done = start(PaySuccessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class).putExtra("Tip", tip));
        assertEquals(done.getString(R.string.paysuccess), ((TextView) done.findViewById(R.id.common_title_tv)).getText().toString());
        // The page loads the Tip URL unchanged in its com.tencent.smtt WebView.
        assertEquals(tip, ((com.tencent.smtt.sdk.WebView) done.findViewById(R.id.pay_success_content_wbview)).getUrl());
        done.findViewById(R.id.pay_success_button_sure).performClick();
        assertTrue(done.isFinishing());
    }
}
