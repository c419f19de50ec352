/*
 * Tests push binding and notification clicks by sending the push service's broadcasts to the app's
 * own package and idling the main looper so the receivers run. The bind test checks that starting
 * the splash screen leaves a 19-digit channel id in both BaseApp.guestUid and the ChannelId
 * preference, and that a bind broadcast carrying an error does not replace it. The click test maps
 * each custom_content key to the screen that is started and the extras it carries.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorvevik.Activity.DanPinShowActivity;
import com.dorvevik.Activity.MessageActivity;
import com.dorvevik.Activity.OrderDetailsActivity;
import com.dorvevik.Activity.QuanjingByX5Activity;
import com.dorvevik.Activity.SpalshActivity;
import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.FanganBean;
import com.dorvevik.Utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J72–J73: push bind and notification clicks through the push stand-in. */
public class PushTest extends ShopTest {

    /**
     * The same application instance sends the broadcasts and reads the preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bindAtStartStoresTheChannelIdAndAFailedBindKeepsIt() {
        start(SpalshActivity.class, null);
        // Idling the main looper runs the posted bind work before the channel id is read.
        shadowOf(Looper.getMainLooper()).idle();
        String channel = BaseApp.guestUid;
        assertTrue(channel.matches("\\d{19}"));
        assertEquals(channel, PrefsUtils.get(app, "ChannelId", ""));

        // A bind reply with a nonzero error_msg and different ids in content; guestUid and the
        // preference must both keep the earlier channel.
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app.getPackageName())
                .putExtra("method", "method_bind").putExtra("error_msg", 30607)
                .putExtra("content", "{\"appid\":\"a\",\"user_id\":\"9\",\"channel_id\":\"9\",\"request_id\":\"1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(channel, BaseApp.guestUid);
        assertEquals(channel, PrefsUtils.get(app, "ChannelId", ""));
    }

    /**
     * Sends one click broadcast, idles the looper, then returns the intent started next, which is
     * null when nothing was started.
     */
    private Intent click(String customContent) {
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK").setPackage(app.getPackageName())
                .putExtra("title", "通知").putExtra("description", "内容").putExtra("custom_content", customContent));
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    @Test
    public void notificationClickOpensTheScreenOfItsKey() {
        // The Project key starts a screen with a FanganBean under FangAn holding the given PlId.
        assertEquals("S01", ((FanganBean) click("{\"Project\":{\"PlId\":\"S01\"}}").getSerializableExtra("FangAn")).getPlId());
        Intent designer = click("{\"Designer\":{\"Url\":\"" + server.baseUrl() + "web/designer/1.html\"}}");
        assertEquals(WebviewActivity.class.getName(), designer.getComponent().getClassName());
        assertEquals(server.baseUrl() + "web/designer/1.html", designer.getStringExtra("Url"));
        assertEquals(server.baseUrl() + "web/a.html", click("{\"WebUrl\":{\"Url\":\"" + server.baseUrl() + "web/a.html\"}}").getStringExtra("Url"));
        Intent product = click("{\"Product\":{\"ProductCode\":\"P9\"}}");
        assertEquals(DanPinShowActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("P9", ((DanpinBean) product.getSerializableExtra("DanPin")).getProductCode());
        Intent order = click("{\"OrderDetails\":{\"Bh\":\"20261216000000001\"}}");
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("20261216000000001", order.getStringExtra("Bh"));
        // Empty custom content opens MessageActivity, while unparseable JSON starts no screen at
        // all.
        assertEquals(MessageActivity.class.getName(), click("").getComponent().getClassName());
        assertNull(click("{bad"));
    }
}
