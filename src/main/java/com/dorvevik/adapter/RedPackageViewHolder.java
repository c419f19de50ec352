/*
 * Holds the views of one red package row for the RecyclerView adapter. Its constructor lets xUtils
 * fill the @ViewInject fields from the row view, and RedPackageRecyclerAdapter then sets the
 * package-private fields directly when it binds.
 */
package com.dorvevik.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvevik.R;
import com.joooonho.SelectableRoundedImageView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

class RedPackageViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.red_package_all_cardview)
    private CardView cardView;
    @ViewInject(R.id.red_package_iv)
    SelectableRoundedImageView ivImage;
    @ViewInject(R.id.red_package_brand_name)
    TextView tvBrandName;
    @ViewInject(R.id.red_package_red_package_name)
    TextView tvRedPackageName;
    @ViewInject(R.id.red_package_red_package_type)
    TextView tvType;
    @ViewInject(R.id.red_package_red_package_surplus)
    TextView tvSurplus;

    public RedPackageViewHolder(View view) {
        super(view);
        x.view().inject(this, view);
    }
}
