/*
 * Draws the header of the section at the first visible row on top of the list, after the rows
 * themselves are drawn. setAdapter takes the section callback from the adapter and drops any
 * cached header. Each dispatchDraw asks that callback for the section's header view, reusing the
 * cached view only when the view type is unchanged. It then measures and lays out that view by
 * hand and paints it at the top padding corner. Scroll events reach the caller's listener through
 * one inner listener set in the constructor. OnSectionItemClickListener turns flat click positions
 * into section coordinates.
 */
package com.dorvevik.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws the header of the section at the first visible row pinned on top. The
 * adapter must implement PinnedHeaderCallback (PinnedSectionAdapter does).
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Contract the adapter must meet for pinning; getSectionView receives either the header drawn
     * last time, when the view type matches, or null.
     */
    public interface PinnedHeaderCallback {
        int getSectionIndex(int position);

        boolean isSectionHeader(int position);

        int getSectionViewType(int section);

        View getSectionView(int section, View convertView, ViewGroup parent);
    }

    /**
     * Null whenever the current adapter does not implement the callback, which turns pinning off
     * in dispatchDraw.
     */
    private PinnedHeaderCallback callback;
    private OnScrollListener scrollListener;
    private View headerView;
    /**
     * -1 means no header is cached yet, so the first draw passes a null convertView (unless the
     * adapter itself reports -1 as a type).
     */
    private int headerViewType = -1;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner listener is installed once here through super, because the override below only
        // stores the caller's listener; without this the stored listener would never be called.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cache is cleared before the new adapter is set, so a header built by the old adapter
        // is never handed to the new one as convertView.
        callback = adapter instanceof PinnedHeaderCallback ? (PinnedHeaderCallback) adapter : null;
        headerView = null;
        headerViewType = -1;
        super.setAdapter(adapter);
    }

    /**
     * Keeps the listener and calls it from the view's own scroll listener. Unlike
     * ListView.setOnScrollListener it does not call back at once with 0 visible rows.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setOnItemClickListener(OnSectionItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int position = getFirstVisiblePosition();
        // Skips pinning when there is no callback, no laid-out rows, or a first position the
        // adapter no longer counts; getSectionIndex is never asked about such a position.
        if (callback == null || getChildCount() == 0 || position >= ((ListAdapter) callback).getCount()) {
            return;
        }
        int section = callback.getSectionIndex(position);
        int viewType = callback.getSectionViewType(section);
        // If sections 0 and 1 both report view type 0, one header view is rebound from section to
        // section; a section of type 1 gets null, so the adapter must build a fresh view.
        headerView = callback.getSectionView(section, viewType == headerViewType ? headerView : null, this);
        headerViewType = viewType;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // A positive layout height is forced exactly; MATCH_PARENT, WRAP_CONTENT or missing params
        // leave the height unspecified, so the header takes its natural height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // The header is not a child of the list, so it must be measured and laid out by hand on
        // every draw. It is placed at the origin, and the translate below moves it inside the
        // padding.
        headerView.layout(0, 0, width, headerView.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        headerView.draw(canvas);
        canvas.restore();
    }

    /**
     * Turns the flat position into a section and a position inside it, and calls onSectionClick
     * for a header row.
     */
    public static abstract class OnSectionItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            // Clicks on lists whose adapter is not a PinnedSectionAdapter are dropped without
            // calling either callback.
            if (!(parent.getAdapter() instanceof PinnedSectionAdapter)) {
                return;
            }
            PinnedSectionAdapter adapter = (PinnedSectionAdapter) parent.getAdapter();
            int section = adapter.getSectionIndex(rawPosition);
            if (adapter.isSectionHeader(rawPosition)) {
                onSectionClick(parent, view, section, id);
            } else {
                // The position passed on counts rows within the section, as worked out by the
                // adapter, not the flat list position.
                onItemClick(parent, view, section, adapter.getPositionInSection(rawPosition), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }
}
