/*
 * Feeds a RecyclerView of products. Each ProductHolder shows the product image, the Money_MJ price
 * with a ￥ prefix and, when Tm is "1" or "2", a corner badge. updateProducts swaps in a new list
 * and redraws the rows. A tap on a row reports its position to the optional ItemClickListener.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @description 商品列表Adapter
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductHolder> {
    /**
     * The adapter holds this list by reference, and updateProducts replaces it.
     */
    private List<DanpinBean> products;
    private Context context;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void OnClick(int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ProductAdapter(Context context, List<DanpinBean> products) {
        this.products = products;
        this.context = context;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, because no finer change information is
     * given.
     */
    public void updateProducts(List products) {
        this.products = products;
        notifyDataSetChanged();
    }
    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_miaoshao_rv, parent, false);
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, final int position) {
        DanpinBean product = products.get(position);
        Picasso.with(context).load(product.getImg()).into(holder.image);
        holder.priceText.setText("￥" + product.getMoney_MJ());
        // For Tm "1" or "2", the badge is shown and loaded from getTmImg(). Other values hide it,
        // so a recycled row drops an old badge. getTm() must not be null.
        if (product.getTm().equals("1") ||product.getTm().equals("2")) {
            holder.cornerImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(product.getTmImg()).into(holder.cornerImage);
        }else{
            holder.cornerImage.setVisibility(View.GONE);
        }

        // The reported position is the one captured at bind time. The listener must be set before
        // rows are bound to be attached.
        if(itemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.OnClick(position);
                }
            });
        };
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
