package com.dorvevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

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

    /** A user's tap: xUtils drops an @Event click or item click within 300 ms (real time) of the last one. */
    protected static void tap(View view) throws InterruptedException {
        Thread.sleep(300);
        view.performClick();
    }

    protected static void tapItem(AdapterView<?> list, int position) throws InterruptedException {
        Thread.sleep(300);
        list.performItemClick(null, position, 0);
    }

    protected static boolean until(java.util.function.BooleanSupplier done) throws InterruptedException {
        return Loop.until(done, 5000);
    }
}
