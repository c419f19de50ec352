package com.dorvevik.Views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A NestedScrollView that reports the scroll direction and reaching the top or the bottom.
 */
public class KNestedScrollView extends NestedScrollView {

    public interface OnMyKScrollListener {
        void onScrollDown();

        void onScrollUp();

        void onScrollToBottom();

        void onScrollToTop();
    }

    private OnMyKScrollListener listener;

    public KNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMyKScrollListener(OnMyKScrollListener listener) {
        this.listener = listener;
    }

    /**
     * A growing scrollY (content moving up) is "down". Top and bottom are reported on every change
     * that ends there.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        if (t > oldt) {
            listener.onScrollDown();
        } else if (t < oldt) {
            listener.onScrollUp();
        }
        View child = getChildAt(0);
        if (child != null && t + getHeight() >= child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom()) {
            listener.onScrollToBottom();
        }
        if (t <= 0) {
            listener.onScrollToTop();
        }
    }
}
