/*
 * Shows RedPackageBean items in a RecyclerView using the same row layout as the list-view adapter.
 * onCreateViewHolder inflates a row into a RedPackageViewHolder. onBindViewHolder hands off to
 * bindItem, which fills the views and, when a listener is set, reports row clicks by position. The
 * list passed in is used as is, so getItemCount follows its current size.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvevik.Bean.RedPackageBean;
import com.dorvevik.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RedPackageRecyclerAdapter extends RecyclerView.Adapter<RedPackageViewHolder> {
    private static final int VIEW_TYPE_0 = 0;
    private static final int VIEW_TYPE_1 = 1;
    private static final int VIEW_TYPE_2 = 2;
    private static final int VIEW_TYPE_3 = 3;
    private static final int VIEW_TYPE_4 = 4;

    private List<RedPackageBean> redPackages;
    private Context context;

    public RedPackageRecyclerAdapter(Context context, List redPackages) {
        this.redPackages = redPackages;
        this.context = context;
    }

    @Override
    public RedPackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Returns the base default, so every row shares one view type and the viewType passed to
     * newViewHolder has no effect.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public RedPackageViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params; RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_red_package, parent, false);
        return new RedPackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RedPackageViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(RedPackageViewHolder holder, final int position) {
        // The position indexes the list directly, so the list must not shrink without the adapter
        // being notified.
        RedPackageBean bean = redPackages.get(position);
        Picasso.with(context).load(bean.getImg()).into(holder.ivImage);
        holder.tvBrandName.setText(bean.getBrandName());
        holder.tvRedPackageName.setText(bean.getMoney());
        holder.tvType.setText(bean.getXlq());
        holder.tvSurplus.setText(bean.getDay());

        // The click handler is attached only if a listener exists at bind time.
        // setOnItemClickListener must be called before rows bind for every row to be clickable.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return redPackages.size();
    }


    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void OnClick(int position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
