/*
 * Binds product entries to RecyclerView cards with an image, a name, a sale price, an optional
 * struck-through original price and an optional promotion badge. setItems swaps the whole list and
 * refreshes every card. Taps on a card go to the registered OnItemClickListener with the view,
 * position and product.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.x;

/**
 *单品页 GridView的adapter
 *
 */

public class DanpinAdapter extends RecyclerView.Adapter<DanpinViewHolder> {
    private List<DanpinBean> items;
    private Context context;
    private OnItemClickListener listener;

    private LayoutInflater inflater;
    /**
     * Register before binding, because cards bound while no listener is set get no click handler.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public DanpinAdapter(List<DanpinBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater=LayoutInflater.from(context);
    }
    public void setItems(List<DanpinBean> items){
        this.items=items;
        notifyDataSetChanged();
    }

    @Override
    public DanpinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.item_gradview_danpin_show, parent, false);
        DanpinViewHolder holder=new DanpinViewHolder(inflate);
        x.view().inject(holder,inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(final DanpinViewHolder holder, final int position) {
        final DanpinBean bean = items.get(position);
        Picasso.with(context).load(bean.getImg()).fit().into(holder.imageView);
        holder.titleView.setText(bean.getProductName());
        // When both prices are equal, only the sale price is shown; otherwise the other price is
        // shown struck through. With money 199 and money_MJ 159, the card shows ￥199 crossed out
        // and ￥159.
        if (bean.getMoney().equals(bean.getMoney_MJ())){
            holder.priceView.setVisibility(View.GONE);
        }else{
            holder.priceView.setVisibility(View.VISIBLE);
            holder.priceView.setText("￥"+bean.getMoney());
            //加上横线
            holder.priceView.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG);
        }
        holder.priceMjView.setText("￥"+bean.getMoney_MJ());
        //判断参与促销的情况
        if(bean.getTm().equals("0")){
            // tm "0" hides the badge, and "1" or "2" show it with the tmImg picture. Any other
            // value leaves the visibility and image the recycled holder last had.
            holder.promoIconView.setVisibility(View.GONE);
        }else if(bean.getTm().equals("1")||bean.getTm().equals("2")){
            holder.promoIconView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(bean.getTmImg()).into(holder.promoIconView);
        }
        //判断然后设置点击事件
        if(listener!=null){
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position and product captured when the card was bound.
                    listener.onItemClick(v,position,bean);
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Implementers receive the tapped card view, its bound position and the product.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int postion,DanpinBean danpinBean);
        void onItemLongClick(View view , int postion);
    }
}
