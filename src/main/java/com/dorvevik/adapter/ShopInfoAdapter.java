/*
 * Lists store choices for using a coupon, binding each store's name, phone and address into rows
 * that are recycled through a holder kept in the view tag.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.Bean.QuanAndShopInfo;
import com.dorvevik.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户使用优惠券时选择门店信息
 */

public class ShopInfoAdapter extends com.dorvevik.Base.BaseListAdapter<QuanAndShopInfo.ShopInfo> {
    public ShopInfoAdapter(Context context, List<QuanAndShopInfo.ShopInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopHolder holder;
        // A new row is inflated and its holder injected only when there is no view to reuse;
        // otherwise the holder saved by setTag is taken back.
        if (convertView==null){
            holder=new ShopHolder();
            convertView=inflater.inflate(R.layout.item_use_quan_choose_shop_info,null);
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        }else{
            holder= (ShopHolder) convertView.getTag();
        }
        final QuanAndShopInfo.ShopInfo shopInfo = list.get(position);
        // All three fields are set on every bind, so a reused row shows nothing left over from its
        // previous store.
        holder.shopNameView.setText(shopInfo.getShopName());
        holder.telView.setText(shopInfo.getTel());
        holder.addressView.setText(shopInfo.getAddr());

        return convertView;
    }


    class ShopHolder{

        @ViewInject(R.id.use_quan_quan_qrmd_shopname)
        TextView shopNameView;

        @ViewInject(R.id.use_quan_quan_qrmd_tel)
        TextView telView;

        @ViewInject(R.id.use_quan_quan_qrmd_address)
        TextView addressView;
    }
}
