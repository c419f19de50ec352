/*
 * Base for the app's screens. onCreate registers the activity in ActivityStack, builds a Gson and
 * looks up the input-method service. It then sets the subclass's layout, binds annotated views
 * with xUtils and only then calls initViews, so injected views are ready there. onDestroy
 * unregisters the activity, and the two helpers start another activity by class.
 */
package com.dorvevik.Base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.dorvevik.Utils.ActivityStack;
import com.google.gson.Gson;

import org.xutils.x;

/**
 * 所有页面的基类：设置布局、注入控件，再调用 initViews()
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();

    protected Gson gson;

    protected InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        gson = new Gson();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The layout must be set before inject, which binds views found in it.
        setContentView(getLayoutId());
        x.view().inject(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The activity is removed before super.onDestroy, so the stack drops it as it is torn
        // down.
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the activity with no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }
}
