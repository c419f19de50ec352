/*
 * Shows a launch screen, then routes to either the guide or the main screen. onCreate starts the
 * push service and hides the action bar and system UI. initViews loads the saved splash image or a
 * bundled fallback, runs a 2-second grow animation, requests shared data through CommonApi and
 * posts message 1001 for 2000 ms later. One handler carries both that message and the fullscreen
 * runnables. onDestroy clears all of them, so leaving the screen early cancels the pending
 * navigation and UI changes.
 */
package com.dorvevik.Activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.R;
import com.dorvevik.Utils.AppConfig;
import com.dorvevik.Utils.MetaDataUtils;
import com.dorvevik.Utils.PrefsUtils;
import com.dorvevik.helper.CommonApi;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.xutils.view.annotation.ViewInject;

/**
 * 启动页
 */
public class SpalshActivity extends BaseActivity {

    /**
     * Initial value of the visibility flag set in onCreate.
     */
    private static final boolean SYSTEM_UI_VISIBLE_AT_START = true;

    /**
     * True while the action bar and system UI are shown.
     */
    private boolean systemUiVisible;

    @ViewInject(R.id.fullscreen_content)
    private ImageView splashImage;

    private String imageName;

    private static final int FULLSCREEN_DELAY_MS = 3000;
    private static final int SHOW_ACTION_BAR_DELAY_MS = 300;


    /**
     * Message 1001 is the only case handled; it picks the next screen and finishes this one so
     * Back does not return here.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 1001:

                    // The first-run flag is keyed by the current version name and defaults to true
                    // when absent, so a fresh install or a newly installed version goes to the
                    // guide.
                    boolean firstrun = (boolean) PrefsUtils.get(SpalshActivity.this, BaseApp.versionName, true);

                    if (firstrun){
                        startActivity(GuideWelcomeActivity.class);
                    }else {
                        startActivity(MainActivity.class);
                    }

                    finish();

                    break;
            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.setDebugMode(false);

        // Starts the push service with the "api_key" value read from the app's meta-data.
        PushManager.startWork(getApplicationContext(),
                0,
                MetaDataUtils.getMetaValue(this,"api_key"));

        //开启推送调试模式
        PushSettings.enableDebugMode(this, true);

        // enterFullscreen sets systemUiVisible to false straight away, so this value is overwritten
        // before toggleFullscreen could read it.
        systemUiVisible = SYSTEM_UI_VISIBLE_AT_START;
        enterFullscreen();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_spalsh;
    }

    @Override
    protected void initViews() {

        File file = new File(AppConfig.SPLASH_IMAGE_PATH);

        // If the saved splash file is missing, the bundled image is shown and the "spalshimage"
        // preference is overwritten with an empty string.
        if (file.exists()){

            Picasso.with(this)
                    .load(file)
                    .into(splashImage);
        }else {
            splashImage.setImageResource(R.mipmap.bg_guide_04);
            PrefsUtils.put(this,"spalshimage","");
        }

        runZoomAnimation(splashImage);

        CommonApi.getInstance().requestData(this);


        // Navigation is queued for 2000 ms, which is also the length of the zoom animation.
        Message msg = new Message();

        if (BaseApp.getInstance().isReady) {

            msg.what = 1001;
            handler.sendMessageDelayed(msg, 2000);

        } else {
            msg.what = 1001;
            handler.sendMessageDelayed(msg, 2000);
        }




    }

    /**
     * The update listener, not the animator's property name, applies each animated value (1.0
     * rising to 1.05 over 2000 ms) to alpha and to both scales.
     */
    public void runZoomAnimation(final View view)
    {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "zhy",
                1.0F, 1.05F).setDuration(2000);
        animator.start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float value = (float) animation.getAnimatedValue();
                view.setAlpha(value);
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Queues enterFullscreen again 100 ms after creation completes, replacing any earlier
        // pending call.
        scheduleFullscreen(100);
    }

    /**
     * Switches to the opposite state from the one systemUiVisible records.
     */
    private void toggleFullscreen() {
        if (systemUiVisible) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    /**
     * Cancels any pending action bar show and queues the system UI hide. Afterwards systemUiVisible
     * is false, so toggleFullscreen would call exitFullscreen next.
     */
    private void enterFullscreen() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        systemUiVisible = false;
        handler.removeCallbacks(showActionBarRunnable);
        // Posting with zero delay runs the hide on a later pass of the main loop rather than
        // inside this call.
        handler.postDelayed(hideSystemUiRunnable, 0);
    }

    /**
     * Keeps only the layout flags, which brings the status and navigation bars back; it then
     * cancels a queued hide and shows the action bar 300 ms later.
     */
    @SuppressLint("InlinedApi")
    private void exitFullscreen() {
        // Show the system bar
        splashImage.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        systemUiVisible = true;

        handler.removeCallbacks(hideSystemUiRunnable);
        handler.postDelayed(showActionBarRunnable, SHOW_ACTION_BAR_DELAY_MS);
    }

    /**
     * With immersive sticky mode, a swipe reveals the bars briefly before they hide again.
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Delayed removal of status and navigation bar

            // Note that some of these constants are new as of API 16 (Jelly
            // Bean)
            // and API 19 (KitKat). It is safe to use them, as they are inlined
            // at compile-time and do nothing on earlier devices.
            splashImage.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    private final Runnable showActionBarRunnable = new Runnable() {
        @Override
        public void run() {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };
    private final Runnable enterFullscreenRunnable = new Runnable() {
        @Override
        public void run() {
            enterFullscreen();
        }
    };

    /**
     * Any touch restarts the fullscreen timer at 3000 ms. Returning false leaves the touch unconsumed.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            scheduleFullscreen(FULLSCREEN_DELAY_MS);
            return false;
        }
    };

    /**
     * Removing first keeps at most one enterFullscreenRunnable pending, so each call replaces the
     * earlier delay.
     */
    private void scheduleFullscreen(int delay) {
        handler.removeCallbacks(enterFullscreenRunnable);
        handler.postDelayed(enterFullscreenRunnable, delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every message and runnable on this handler, including a pending
        // 1001, so finishing before 2000 ms launches no next screen.
        handler.removeCallbacksAndMessages(null);
    }


}
