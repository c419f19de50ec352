/*
 * Lists the items of an order being confirmed. Each row shows the item's image, name,
 * struck-through Money price and Money_MJ amount. The last row also shows a total line built from
 * summaryFormat with the row count and getTotalPay. Rows are recycled through an xUtils-injected
 * OrderSureHolder kept as the view's tag.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Bean.NewOrderSureBean;
import com.dorvevik.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderSureAdapter extends BaseListAdapter<NewOrderSureBean.OrederSureDanPinBean> {
    public OrderSureAdapter(Context context, List objects) {
        super(context, objects);
    }

    /**
     * %1s takes the number of rows in the list, not a quantity sum, and %2s takes the summed
     * Money_Pay. Only the currency sign and the amount are shown in orange.
     */
    private String summaryFormat = "共%1s件商品，合计:<font color=\"#ff681e\">￥</font><font color=\"#ff681e\">%2s</font>";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderSureHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_ordersure_danpin_simpleitem, null);
            holder = new OrderSureHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderSureHolder) convertView.getTag();
        }

        NewOrderSureBean.OrederSureDanPinBean danPinBean = list.get(position);
        Picasso.with(context).load(danPinBean.getImg()).into(holder.image);
        holder.title.setText(danPinBean.getProductName());
        holder.price.setText("￥" + danPinBean.getMoney());
        holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.payAmount.setText("￥" + danPinBean.getMoney_MJ());

        // The total appears only on the last row. Other rows hide it explicitly, because a
        // recycled view may have been the last row before.
        if (position == list.size() - 1) {
            holder.totalText.setVisibility(View.VISIBLE);
            holder.totalText.setText(Html.fromHtml(String.format(summaryFormat, list.size(), getTotalPay())));
        } else {
            holder.totalText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Sums every item's Money_Pay as whole numbers, walking the full list on each call. Each value
     * must parse as an int, so a value like "12.5" throws NumberFormatException. For amounts "30"
     * and "45" it returns 75, which is shown as 共2件商品，合计:￥75.
     */
    public int getTotalPay() {
        int total = 0;
        for (NewOrderSureBean.OrederSureDanPinBean pinBean : list) {
            total += Integer.valueOf(pinBean.getMoney_Pay());
        }
        return total;
    }

    /**
     * xUtils fills these public fields from item_new_ordersure_danpin_simpleitem.
     */
    class OrderSureHolder {
        @ViewInject(R.id.item_tv_new_ordersure_heji)
        public TextView totalText;
        @ViewInject(R.id.item_iv_new_ordersure_img)
        public ImageView image;
        @ViewInject(R.id.item_iv_new_ordersure_content_titlename)
        public TextView title;
        @ViewInject(R.id.item_tv_new_ordersure_content_money)
        public TextView price;
        @ViewInject(R.id.item_tv_new_ordersure_content_money_topay)
        public TextView payAmount;
        @ViewInject(R.id.item_tv_new_ordersure_content_money_topay_title)
        public TextView payLabel;
    }
}
