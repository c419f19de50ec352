/*
 * ListView adapter base over a List<T> held by reference. Count, item and id come from that list,
 * subclasses supply getView, and setData or setItems swap the list and refresh.
 */
package com.dorvevik.Base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，子类只实现 getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;

    protected List<T> list;

    protected LayoutInflater inflater;

    public BaseListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<T> list) {
        // The list is kept by reference, not copied, so later changes the caller makes show after
        // the next notifyDataSetChanged.
        this.list = list;
        notifyDataSetChanged();
    }

    public void setItems(List<T> list) {
        setData(list);
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
