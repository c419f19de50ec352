/*
 * Guide screen whose enter button stores false in preferences under the current versionName key,
 * then opens MainActivity and finishes, so Back does not return here.
 */
package com.dorvevik.Activity;

import android.view.View;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.R;
import com.dorvevik.Utils.PrefsUtils;

import org.xutils.view.annotation.Event;

/**
 * 首次启动引导页：记下本版本已看过引导，再进入主页面
 */
public class GuideWelcomeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_welcome;
    }

    @Override
    protected void initViews() {
        getSupportActionBar().hide();
    }

    @Event(R.id.guide_enter)
    private void onEnter(View view) {
        PrefsUtils.put(this, BaseApp.versionName, false);
        startActivity(MainActivity.class);
        finish();
    }
}
