/*
 * Renders product entries with prices and coupon details in grid cells. getView reuses a recycled
 * cell or inflates item_gridview_collection_show, binds its views through xUtils injection into a
 * CollectionHolder kept as the cell's tag, and then fills the cell from the CollectionBean at that
 * position in the base class's list. The cell shows an image, a title, a struck-through price and,
 * when a coupon amount is present, the coupon amount and its label.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Bean.CollectionBean;
import com.dorvevik.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CollectionAdapter extends BaseListAdapter<CollectionBean> {
    public CollectionAdapter(Context context, List collectionBeans) {
        super(context, collectionBeans);

    }


    private void setCollections(List<CollectionBean> beans) {
    }

    /**
     * Because cells are recycled, each call writes every field, including the image and both
     * coupon visibilities, so a cell does not keep a value from its previous position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectionHolder holder;
        if (convertView == null) {
            holder = new CollectionHolder();
            convertView = inflater.inflate(R.layout.item_gridview_collection_show, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (CollectionHolder) convertView.getTag();
        }
        CollectionBean collectionBean = list.get(position);
        // Loading is skipped when the image string is empty, and the cell's image is cleared.
        if (!collectionBean.getImg().equals(""))
            Picasso.with(context).load(collectionBean.getImg()).into(holder.image);
        else {
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }
        holder.couponLabel.setText(collectionBean.getQuanName());
        holder.title.setText(collectionBean.getPName());
        holder.originalPrice.setText("￥" + collectionBean.getMoney());
        holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.couponMoney.setText("￥" + collectionBean.getQuanMoney());
        // The "0" test comes first because "0".equals(null) is simply false, so a null coupon
        // amount still reaches the null test, and either case hides both the amount and the label.
        // Any other value, for example "5", shows "￥5" with the label.
        if ("0".equals(collectionBean.getQuanMoney()) || collectionBean.getQuanMoney() == null) {
            holder.couponMoney.setVisibility(View.GONE);
            holder.couponLabel.setVisibility(View.GONE);
        } else {
            holder.couponMoney.setText("￥" + collectionBean.getQuanMoney());
            holder.couponMoney.setVisibility(View.VISIBLE);
            holder.couponLabel.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * getView retrieves this holder through the cell's tag. xUtils fills its private fields from
     * the layout ids by reflection.
     */
    public class CollectionHolder {
        @ViewInject(R.id.iv_danpinitem_image)
        private ImageView image; //商品图片

        @ViewInject(R.id.tv_danpinitem_title)
        private TextView title;//商品标题

        @ViewInject(R.id.tv_danpinitem_money_H)
        private TextView originalPrice;//商品原价

        @ViewInject(R.id.tv_danpinitem_money)
        private TextView couponMoney;

        @ViewInject(R.id.tv_danpinitem_yhq)
        private TextView couponLabel;
    }
}
