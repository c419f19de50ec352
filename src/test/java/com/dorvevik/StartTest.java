/*
 * Checks the launch path. The splash shows its bundled image and hands over to the guide on first
 * run, and to the main screen once the guide flag is stored. Back on the splash stops the
 * hand-over, and the guide stores its flag. The main screen switches tabs by hiding fragments and
 * can hide its tab bar.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.dorvevik.Activity.GuideWelcomeActivity;
import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Activity.SpalshActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Utils.PrefsUtils;
import com.dorvevik.fragment.HomeFragment;
import com.dorvevik.fragment.ProductListFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J01–J03: splash, first-run guide, main screen. */
public class StartTest extends ShopTest {

    @Test
    public void splashShowsBundledImageThenGuideOnFirstRunAndMainAfterwards() throws Exception {
        SpalshActivity splash = start(SpalshActivity.class, null);
        ImageView image = splash.findViewById(R.id.fullscreen_content);
        // Compares the resource id that the drawable was created from, not its pixels.
        assertEquals(R.mipmap.bg_guide_04, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(until(splash::isFinishing));
        assertEquals(GuideWelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Storing false under the versionName key marks the guide as seen, as
        // guideStoresTheFlagAndOpensMain shows, so the second splash goes straight to
        // MainActivity.
        PrefsUtils.put(RuntimeEnvironment.getApplication(), BaseApp.versionName, false);
        SpalshActivity again = start(SpalshActivity.class, null);
        assertTrue(until(again::isFinishing));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashOpensNoScreenLater() {
        server.data.remove("splash");   // no splash file left behind for the other tests
        // The lifecycle steps run one by one instead of through setup(), so back is pressed while
        // the activity is resumed and the activity is destroyed before its delay ends. Idling
        // three seconds then runs any delayed task still queued.
        ActivityController<SpalshActivity> c = Robolectric.buildActivity(SpalshActivity.class).create().start().resume();
        c.get().onBackPressed();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted());
    }

    @Test
    public void guideStoresTheFlagAndOpensMain() {
        GuideWelcomeActivity guide = start(GuideWelcomeActivity.class, null);
        guide.findViewById(R.id.guide_enter).performClick();
        // The default true passed to get means a false here can only come from the guide's own
        // write.
        assertFalse((boolean) PrefsUtils.get(guide, BaseApp.versionName, true));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void mainShowsTabBarAndSwitchesTabs() {
        MainActivity main = start(MainActivity.class, null);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(home instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.main_tab_bar).isShown());

        main.findViewById(R.id.main_tab_danpin).performClick();
        // Switching tabs hides the home fragment instead of removing it, so the same instance
        // stays in the manager.
        assertTrue(home.isHidden());
        boolean productsShown = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The OR over all fragments means any one visible ProductListFragment is enough.
            productsShown |= f instanceof ProductListFragment && f.isVisible();
        }
        assertTrue(productsShown);

        main.onButtomMenuHide();
        assertFalse(main.findViewById(R.id.main_tab_bar).isShown());
        main.onButtomMenuShow();
        assertTrue(main.findViewById(R.id.main_tab_bar).isShown());
    }
}
