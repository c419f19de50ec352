package com.dorvevik.Views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Measures every item so that a RecyclerView inside a scroll view takes the full size of its
 * content. Auto-measure is turned off so that RecyclerView uses this onMeasure.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        boolean vertical = getOrientation() == VERTICAL;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0, height = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The scrolling direction is measured without a limit, so each item takes its own size.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(vertical ? widthSpec : unspecified,
                    getPaddingLeft() + getPaddingRight() + p.leftMargin + p.rightMargin, p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(vertical ? unspecified : heightSpec,
                    getPaddingTop() + getPaddingBottom() + p.topMargin + p.bottomMargin, p.height);
            view.measure(childWidthSpec, childHeightSpec);
            int w = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            int h = view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
            width = vertical ? Math.max(width, w) : width + w;
            height = vertical ? height + h : Math.max(height, h);
            recycler.recycleView(view);
        }
        setMeasuredDimension(View.resolveSize(width + getPaddingLeft() + getPaddingRight(), widthSpec),
                View.resolveSize(height + getPaddingTop() + getPaddingBottom(), heightSpec));
    }
}
