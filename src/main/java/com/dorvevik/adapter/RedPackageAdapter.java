/*
 * Binds RedPackageBean items into item_home_red_package rows for a list view, reusing each row's
 * holder through the view tag. getView loads the image with Picasso and copies the brand name,
 * money, xlq and day text straight from the bean into four text views, with no formatting and no
 * click handling.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Bean.RedPackageBean;
import com.dorvevik.R;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RedPackageAdapter extends BaseListAdapter<RedPackageBean> {

    public RedPackageAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        RedPackageItemHolder holder;
        // Injection runs once per inflated view; recycled views reuse the holder from their tag,
        // so the bindings below must set every field they touch.
        if (view == null) {
            holder = new RedPackageItemHolder();
            view = inflater.inflate(R.layout.item_home_red_package, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (RedPackageItemHolder) view.getTag();
        }

        RedPackageBean bean = list.get(position);
        Picasso.with(context).load(bean.getImg()).into(holder.ivImage);
        holder.tvBrandName.setText(bean.getBrandName());
        holder.tvRedPackageName.setText(bean.getMoney());
        holder.tvType.setText(bean.getXlq());
        holder.tvSurplus.setText(bean.getDay());

        return view;
    }

    public class RedPackageItemHolder {
        @ViewInject(R.id.red_package_all_cardview)
        private CardView cardView;
        @ViewInject(R.id.red_package_iv)
        private SelectableRoundedImageView ivImage;
        @ViewInject(R.id.red_package_brand_name)
        private TextView tvBrandName;
        @ViewInject(R.id.red_package_red_package_name)
        private TextView tvRedPackageName;
        @ViewInject(R.id.red_package_red_package_type)
        private TextView tvType;
        @ViewInject(R.id.red_package_red_package_surplus)
        private TextView tvSurplus;
    }
}
