/*
 * Maps sections, each shown as one header row followed by its items, onto the flat positions a
 * ListView asks for. Subclasses supply the section count, per-section item counts, items, ids and
 * views. The final BaseAdapter methods turn each flat position into a section index and an index
 * within that section before calling them. Counts and position lookups are memoised in sparse
 * arrays and fields that only notifyDataSetChanged or notifyDataSetInvalidated clear, so a
 * subclass must call one of them whenever its data changes.
 */
package com.dorvevik.Views;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class PinnedSectionAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderCallback{
    /**
     * Both are 0 and static, so every instance reports section and item type 0 unless the methods
     * returning them are overridden.
     */
    private static int sectionViewType = 0, itemViewType = 0;
    /**
     * The first two caches are keyed by flat position and the third by section index; -1 in the
     * two ints below means the value is not yet computed.
     */
    private SparseArray<Integer> sectionIndexCache = new SparseArray<Integer>();
    private SparseArray<Integer> itemPositionCache = new SparseArray<Integer>();
    private SparseArray<Integer> sectionCountCache = new SparseArray<Integer>();
    private int cachedItemCount = -1, cachedSectionCount = -1;

    @Override
    public void notifyDataSetChanged() {
        // The caches are cleared before super so that observers re-querying getCount during the
        // notification see fresh values.
        sectionIndexCache.clear();
        itemPositionCache.clear();
        sectionCountCache.clear();
        cachedItemCount = cachedSectionCount = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        sectionIndexCache.clear();
        itemPositionCache.clear();
        sectionCountCache.clear();
        cachedItemCount = cachedSectionCount = -1;
        super.notifyDataSetInvalidated();
    }
    @Override
    public final int getCount() {
        int count = cachedItemCount;
        if (count >= 0) {
            return count;
        }
        count = 0;
        // Each section adds one header row plus its items; for sections of 2 and 3 items the total
        // is 1 + 2 + 1 + 3 = 7.
        for (int i = 0; i < getSectionCount(); i++) {
            count++; // count section
            count += getItemCountInSection(i); // count items
        }
        cachedItemCount = count;
        return count;
    }

    @Override
    public final Object getItem(int position) {
        // For a header position the item index passed down is -1, since getPositionInSection
        // counts from the row after the header.
        return getItemInSection(getSectionIndex(position), getPositionInSection(position));
    }

    @Override
    public final long getItemId(int position) {
        return getItemIdInSection(getSectionIndex(position), getPositionInSection(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return isSectionHeader(position)
                ? getSectionView(getSectionIndex(position), convertView, parent)
                : getItemView(getSectionIndex(position), getPositionInSection(position), convertView, parent);
    }

    /**
     * With the defaults, items use type 0 and headers use type getItemViewTypeCount() + 0 = 1,
     * out of getViewTypeCount() = 2.
     */
    @Override
    public final int getItemViewType(int position) {
        // Header types start at getItemViewTypeCount, so adapters with several item types still
        // get header types above all of them.
        return isSectionHeader(position)
                ? getItemViewTypeCount() + getSectionViewType(getSectionIndex(position))
                : getItemTypeInSection(getSectionIndex(position), getPositionInSection(position));
    }

    @Override
    public final int getViewTypeCount() {
        return getSectionViewTypeCount() + getItemViewTypeCount();
    }

    @Override
    public final int getSectionIndex(int position) {
        Integer sectionIndex = sectionIndexCache.get(position);
        if (sectionIndex != null) {
            return sectionIndex;
        }
        // Walks the sections, each spanning [start, end) with end = start + items + 1. With counts
        // 2 and 3, position 5 misses [0,3), falls in [3,7) and gives section 1. Positions beyond
        // the last section return 0 and are not cached.
        int start = 0, end;
        for (int i = 0; i < getSectionCount(); i++, start = end) {
            end = start + getItemCountInSection(i) + 1; // +1 for section
            if (position >= start && position < end) {
                sectionIndexCache.put(position, i);
                return i;
            }
        }
        return 0;
    }

    public int getPositionInSection(int position) {
        Integer positionInSection = itemPositionCache.get(position);
        if (positionInSection != null) {
            return positionInSection;
        }
        int start = 0, end;
        for (int i = 0; i < getSectionCount(); i++, start = end) {
            end = start + getItemCountInSection(i) + 1; // +1 for section
            if (position >= start && position < end) {
                // Subtracts the header row: position 5 in [3,7) gives 5 - 3 - 1 = 1, while the
                // header at 3 gives -1.
                int itemIndex = position - start - 1;
                itemPositionCache.put(position, itemIndex);
                return itemIndex;
            }
        }
        return 0;
    }

    @Override
    public final boolean isSectionHeader(int position) {
        // start grows by one for the header in the loop update and by the section's item count in
        // the body, so it visits exactly the header positions 0, 3, and so on. Once it passes the
        // position the answer is false. Unlike the other lookups, this one is not cached.
        for (int i = 0, start = 0; i < getSectionCount(); start++, i++) {
            if (position == start) {
                return true;
            } else if (position < start) {
                return false;
            }
            start += getItemCountInSection(i);
        }
        return false;
    }

    /**
     * Overrides must return values from 0 to getItemViewTypeCount() - 1 to keep item types apart
     * from header types.
     */
    public int getItemTypeInSection(int sectionIndex, int itemPositionInSection) {
        return itemViewType;
    }

    public int getSectionViewTypeCount() {
        return 1;
    }

    @Override
    public int getSectionViewType(int sectionIndex) {
        return sectionViewType;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    /**
     * getCountInSection and computeSectionCount are reached only through the caching wrappers
     * below, so their results are reused until the next notify call.
     */
    public abstract int getCountInSection(int sectionPosition);
    public abstract Object getItemInSection(int sectionIndex, int itemPositionInSection);
    public abstract long getItemIdInSection(int sectionIndex, int itemPositionInSection);
    public abstract View getItemView(int sectionIndex, int itemPositionInSection, View convertView, ViewGroup parent);
    @Override
    public abstract View getSectionView(int sectionIndex, View convertView, ViewGroup parent);
    public abstract int computeSectionCount();
    private int getItemCountInSection(int i) {
        Integer count = sectionCountCache.get(i);
        if (count != null) {
            return count;
        }
        count = getCountInSection(i);
        sectionCountCache.put(i, count);
        return count;
    }

    private int getSectionCount() {
        int count = cachedSectionCount;
        if (count >= 0) {
            return count;
        }
        count = computeSectionCount();
        cachedSectionCount = count;
        return count;
    }

}
