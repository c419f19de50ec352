/*
 * Holds one product row's price text, product image and corner badge. The constructor runs xUtils
 * injection, so ProductAdapter can use the fields right after creating the holder.
 */
package com.dorvevik.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

class ProductHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.item_maioshao_rv_text)
    public TextView priceText;
    @ViewInject(R.id.item_maioshao_rv_img)
    public ImageView image;
    @ViewInject(R.id.item_maioshao_rv_jiaobiao)
    public ImageView cornerImage;

    public ProductHolder(View itemView) {
        super(itemView);
        x.view().inject(this, itemView);
    }
}
