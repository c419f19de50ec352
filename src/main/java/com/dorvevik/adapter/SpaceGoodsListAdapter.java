/*
 * Feeds a sectioned product list with pinned headers from a list of SpaceShopListBean. Each bean
 * is one section: its getOt() list supplies that section's rows, and its getLayoutSpaceName()
 * labels the header. Section and row counts come straight from the list sizes. getItemView and
 * getSectionView inflate new rows or reuse recycled ones, and bind each DanpinBean's image, title,
 * two prices and optional promotion badge. The list is kept by reference, so later changes the
 * caller makes to it are seen by later calls.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.SpaceShopListBean;
import com.dorvevik.R;
import com.dorvevik.Views.PinnedSectionAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpaceGoodsListAdapter extends PinnedSectionAdapter {
    /**
     * The outer index is the section and the inner getOt() index is the row; every lookup assumes
     * section < items.size() and a non-null getOt().
     */
    private List<SpaceShopListBean> items;

    public SpaceGoodsListAdapter(List<SpaceShopListBean> items) {
        this.items = items;
    }

    @Override
    public Object getItemInSection(int section, int position) {
        return items.get(section).getOt().get(position);
    }

    @Override
    public long getItemIdInSection(int section, int position) {
        // Ids are row positions within a section, so the same id appears again in other sections.
        return position;
    }

    @Override
    public int computeSectionCount() {
        return items.size();
    }

    @Override
    public int getCountInSection(int section) {
        return items.get(section).getOt().size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates the layout once and caches its six views in a ViewHolder stored as
        // the view's tag. A recycled row takes the holder back from its tag and skips
        // findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.item_quanjing_danpin_show, null);
            viewHolder.imageGoods = (ImageView) view.findViewById(R.id.iv_quanjingshaop_image);
            viewHolder.imageYouhui = (ImageView) view.findViewById(R.id.iv_quanjingshaop_youhui);
            viewHolder.titleText = (TextView) view.findViewById(R.id.tv_quanjingshaop_title);
            viewHolder.priceOld = (TextView) view.findViewById(R.id.tv_quanjingshaop_money_H);
            viewHolder.price = (TextView) view.findViewById(R.id.tv_quanjingshaop_money);
            viewHolder.youhuiTitle = (TextView) view.findViewById(R.id.tv_quanjingshaop_youhuiquantitle);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DanpinBean danpinBean = items.get(section).getOt().get(position);
        Picasso.with(parent.getContext()).load(danpinBean.getImg()).into(viewHolder.imageGoods);
        // A tm value of "2" marks a row that has a promotion badge, and any other value hides it.
        // Both branches are needed because a recycled row may still show the badge from an earlier
        // item.
        if (danpinBean.getTm().equals("2")) {
            Picasso.with(parent.getContext()).load(danpinBean.getTmImg()).into(viewHolder.imageYouhui);
            viewHolder.imageYouhui.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageYouhui.setVisibility(View.GONE);
        }
        viewHolder.titleText.setText(danpinBean.getProductName());
        // The current price comes from getMoney_MJ and the old price from getMoney, and each gets
        // a currency-sign prefix.
        viewHolder.price.setText("￥" + danpinBean.getMoney_MJ());
        viewHolder.youhuiTitle.setText(danpinBean.getTmTitle());
        viewHolder.priceOld.setText("￥" + danpinBean.getMoney());
        // Applied on every bind so that every row, new or recycled, draws the old price struck
        // through.
        viewHolder.priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        return convertView;
    }

    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout;
        // Headers reuse convertView when one is given. This assumes it was inflated here, is a
        // LinearLayout and holds tv_goodlist_header.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.item_space_goodlist_header, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        TextView textView = (TextView) layout.findViewById(R.id.tv_goodlist_header);
        textView.setText(items.get(section).getLayoutSpaceName());
        return layout;
    }

    /**
     * Caches a row's views so a recycled row is rebound without looking them up again.
     */
    private class ViewHolder {
        private ImageView imageGoods;
        private ImageView imageYouhui;
        private TextView titleText;
        private TextView priceOld;
        private TextView price;
        private TextView youhuiTitle;
    }
}
