package com.dorvevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvevik.Base.BaseApp;
import com.dorvevik.Utils.AppConfig;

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
        BaseApp.uid = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in as the seeded user, as LoginActivity leaves it. */
    protected void login() {
        BaseApp.uid = "1234567";
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** performClick past xUtils' guard that drops an @Event click within 300 ms of the last one (a static time, so across tests too). */
    protected static void tap(android.view.View v) {
        clearClickGuard();
        v.performClick();
    }

    protected static void tapItem(android.widget.AdapterView<?> list, int position) {
        clearClickGuard();
        list.performItemClick(null, position, position);
    }

    private static void clearClickGuard() {
        try {
            org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"),
                    "lastClickTime", Long.MIN_VALUE / 2);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static boolean until(java.util.function.BooleanSupplier done) throws InterruptedException {
        return Loop.until(done, 5000);
    }
}
