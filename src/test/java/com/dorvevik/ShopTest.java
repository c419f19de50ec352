/*
 * Base class for the app's Robolectric tests. Before each test it starts a ShopServer, sets
 * AppConfig.SERVER_URL to its base URL, clears BaseApp.uid and resets the xUtils click throttle;
 * after each test it stops the server. Subclasses drive screens through the static helpers: start
 * builds an activity, tap and tapItem click after clearing the throttle, type fills a field, until
 * waits on a condition, and nextStarted takes the next activity intent.
 */
package com.dorvevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dorvevik.Base.BaseApp;
import com.dorvevik.Utils.AppConfig;

import java.lang.reflect.Field;
import com.dorvevik.Utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** Base of the app's tests: a fresh replacement shop server per test, the app's server setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        AppConfig.SERVER_URL = server.baseUrl();
        // Clears any user id that an earlier test set through login(), so each test begins without
        // one.
        BaseApp.uid = "";
        // Also done here so that a test's first tap is not dropped because of an earlier test's
        // last click.
        allowClick();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in as the seeded user, as LoginActivity leaves it. */
    protected void login() {
        BaseApp.uid = "1234567";
        PrefsUtils.put(RuntimeEnvironment.getApplication(), "Tel", "13800000001");
        PrefsUtils.put(RuntimeEnvironment.getApplication(), "HeadImg", server.baseUrl() + "img/head.png");
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static Intent nextStarted() {
        // Removes what it returns, so each call yields a different intent, or null once no
        // activity start is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void tapItem(AdapterView<?> list, int position) {
        allowClick();
        list.performItemClick(null, position, position);
    }

    protected static boolean until(java.util.function.BooleanSupplier done) throws InterruptedException {
        return Loop.until(done, 20000);
    }

    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    protected static void tap(View v) {
        allowClick();
        v.performClick();
    }

    /** xUtils drops a click within 300 ms (on the test clock) of its static last click time, which outlives each test. */
    protected static void allowClick() {
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Half of Long.MIN_VALUE keeps a difference taken against any non-negative clock
            // reading inside the long range, which Long.MIN_VALUE itself would overflow.
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
