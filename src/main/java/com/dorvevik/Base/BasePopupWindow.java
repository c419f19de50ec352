/*
 * Popup base: the constructor makes the window focusable and closable by an outside touch, binds
 * views in the given content view, then calls initView.
 */
package com.dorvevik.Base;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import org.xutils.x;

/**
 * 弹窗基类：注入内容布局的控件，再调用 initView()；点击外部关闭
 */
public abstract class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        x.view().inject(this, contentView);
        // Runs inside the constructor, so a subclass's own field initialisers have not run yet.
        initView();
    }

    public abstract void initView();

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }
}
