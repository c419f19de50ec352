/*
 * Base fragment: onAttach keeps the host context in a field, and onCreateView lets xUtils inflate
 * the subclass's layout and bind its views. It then calls initView before returning that view.
 */
package com.dorvevik.Base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import org.xutils.x;

/**
 * Fragment 基类：按 @ContentView 注入布局，再调用 initView()
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;

    protected Gson gson = new Gson();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);
        initView();
        return view;
    }

    /**
     * Runs after injection, so injected view fields are already set.
     */
    protected abstract void initView();

    /** 页面切换到前台时调用 */
    public void onLazyLoad() {
    }
}
