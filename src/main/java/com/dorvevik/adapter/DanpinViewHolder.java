/*
 * Holds the views of one product card, which xUtils finds from their @ViewInject ids when the
 * holder is built. DanpinAdapter reads these public fields to bind each product.
 */
package com.dorvevik.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 单品列表的ViewHolder
 */
class DanpinViewHolder extends RecyclerView.ViewHolder {


    @ViewInject(R.id.danpinlist_cardview)
    public CardView cardView;
    @ViewInject(R.id.iv_danpinitem_image)
    public ImageView imageView;
    @ViewInject(R.id.tv_danpinitem_title)
    public TextView titleView;
    @ViewInject(R.id.item_danpin_tv_money_height)
    public TextView priceView;
    @ViewInject(R.id.item_danpin_tv_money_mj)
    public TextView priceMjView;
    @ViewInject(R.id.item_danpin_lly_temai)
    public LinearLayout promoLayout;
    @ViewInject(R.id.item_danpin_iv_tmstate)
    public ImageView promoIconView;
    public DanpinViewHolder(View itemView) {
        super(itemView);
        // Injection here fills every annotated field from itemView, so they are ready as soon as
        // the constructor returns.
        x.view().inject(this,itemView);
    }
}
