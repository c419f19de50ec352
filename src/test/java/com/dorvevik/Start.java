/*
 * Walks the app from launch to its main screen and records each screen on the way. Each round of
 * the loop first lets the looper run, then takes the next activity intent the application
 * recorded, builds that activity and shows it. The loop stops once no new start is pending, and
 * the last activity built must then hold the four tab buttons. show prints the texts that collect
 * gathers and saves a picture only when the window has a size.
 */
package com.dorvevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.Activity.SpalshActivity;
import com.dorvevik.Utils.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * The app's start under Robolectric, its host here: runs the replacement shop server, points the app's server
 * setting at it, and launches SpalshActivity as the launcher would. The looper runs so that the splash hands over
 * after its delay; then it taps through the guide and each tab of the main screen. For every screen it prints the
 * class and its visible texts and writes a screenshot to target/start/. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Counts screenshots across the whole run so each file gets its own two-digit prefix, for
     * example 03-MainActivity.png for the third.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start(0);
        AppConfig.SERVER_URL = server.baseUrl();
        System.out.println("shop server: " + server.baseUrl());
        Activity activity = Robolectric.buildActivity(SpalshActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show(activity);
        while (true) {
            // The condition is never met, so only the 2500 ms limit ends the wait, which gives
            // delayed hand-overs such as the splash's time to post their start.
            Loop.until(() -> false, 2500);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            Loop.until(() -> false, 1500);
            show(activity);
            View enter = activity.findViewById(R.id.guide_enter);
            // On screens without this button findViewById returns null and nothing is clicked; a
            // click queues a start that the next round picks up.
            if (enter != null) {
                enter.performClick();
            }
        }
        for (int tab : new int[]{R.id.main_tab_fangan, R.id.main_tab_danpin, R.id.main_tab_shopcar, R.id.main_tab_myself}) {
            activity.findViewById(tab).performClick();
            Loop.until(() -> false, 1500);
            show(activity);
        }
        server.stop();
    }

    private void show(Activity activity) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen " + activity.getClass().getName() + ": " + texts);
        View decor = activity.getWindow().getDecorView();
        // A window that was never laid out has zero size, and Bitmap.createBitmap rejects a zero
        // width or height, so such screens are only listed.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        // PixelCopy delivers its copy through the main-looper handler, so idling the looper here
        // fills the bitmap before it is compressed.
        shadowOf(Looper.getMainLooper()).idle();
        File dir = new File("target/start");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file);
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole and its texts are never printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
