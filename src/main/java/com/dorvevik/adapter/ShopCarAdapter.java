/*
 * Shows a shopping cart as an expandable list: each ShopCarBean is a group header with a check
 * box, and the goods in its getOt() list are its children. Child rows switch between a normal and
 * an edit layout by editMode. They let the count be stepped between 1 and 99 and report check and
 * count changes to two listeners, which must be set before the user taps. With showSummary on,
 * check box drawables are removed and the last child of each group shows the group's item count,
 * total and shTitle.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Bean.ShopCarBean;
import com.dorvevik.R;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShopCarAdapter extends BaseExpandableListAdapter {

    private List<ShopCarBean> shopCars;

    /**
     * editMode is set only through setData(list, editMode); showSummary is fixed by the
     * constructor.
     */
    private boolean editMode = false;
    private boolean showSummary = false;

    /**
     * HTML for the summary: the first slot takes the number of goods in the group and the second
     * the BigDecimal total, both rendered in the font colour by Html.fromHtml.
     */
    private String summaryFormat = "共<font color=\"#ff681e\">%1s</font>件商品，合计:" +
            "<font color=\"#ff681e\">￥</font><font color=\"#ff681e\">%2s</font>";

    public void setOnCountChangeListener(OnCountChangeListener listener) {
        this.countListener = listener;
    }

    private OnCountChangeListener countListener;

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.checkListener = listener;
    }

    private OnCheckChangeListener checkListener;

    private Context context;
    private LayoutInflater inflater = null;

    public ShopCarAdapter(List<ShopCarBean> shopCars, Context context) {
        this.shopCars = shopCars;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public ShopCarAdapter(List<ShopCarBean> shopCars, Context context, boolean showSummary) {
        this.shopCars = shopCars;
        this.context = context;
        this.showSummary = showSummary;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list itself, so the group and child counts read from it on every redraw.
     */
    public void setData(List<ShopCarBean> shopCars, boolean editMode) {
        this.shopCars = shopCars;
        notifyDataSetChanged();
        this.editMode = editMode;
    }

    public void setData(List<ShopCarBean> shopCars) {
        this.shopCars = shopCars;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return shopCars.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return shopCars.get(groupPosition).getOt().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return shopCars.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return shopCars.get(groupPosition).getOt().get(childPosition);
    }

    /**
     * Every group and child reports id 0 and hasStableIds is false, so the list cannot track rows
     * by id across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ShopCarGroupViewHolder holder;
        if (convertView == null) {
            holder = new ShopCarGroupViewHolder();
            convertView = inflater.inflate(R.layout.item_header_shopcar, parent, false);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShopCarGroupViewHolder) convertView.getTag();
        }

        // The divider above a header is hidden only for the first group, so it separates groups
        // without drawing a line at the top.
        if (groupPosition == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        final ShopCarBean bean = shopCars.get(groupPosition);
        holder.checkBox.setText(bean.getBrandName() + bean.getYhTitle());//值等于品牌加优惠信息
        if (showSummary) {
            holder.checkBox.setCompoundDrawables(null, null, null, null);
        }
        // The checked state is set on every bind because the view may be recycled from another
        // group.
        if (bean.isChecked()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // A group click only reports the box's new state to checkListener, which must already be
        // set. The bean's flag is not changed here, so the next bind redraws the box from
        // bean.isChecked().
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkListener.onGroupCheckChanged(groupPosition, ((CheckBox) view).isChecked());
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ShopCarChildViewHolder holder;
        if (convertView == null) {
            holder = new ShopCarChildViewHolder();
            convertView = inflater.inflate(R.layout.item_shopcar_content, parent, false);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShopCarChildViewHolder) convertView.getTag();
        }

        // Both layouts are set on every bind, so a recycled row always matches the current
        // editMode.
        if (editMode) {
            holder.normalLayout.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.VISIBLE);
        } else {
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.editLayout.setVisibility(View.GONE);
        }
        final ShopCarBean.ShopCarBean_Good good = shopCars.get(groupPosition).getOt().get(childPosition);
        Picasso.with(context).load(good.getImg()).into(holder.image);
        holder.titleText.setText(good.getProductName());
        // Prefixes come from string resources and are joined to the style name and the Money_MJ
        // amount.
        holder.typeText.setText(context.getString(R.string.leibie) + good.getStyleName());
        holder.moneyText.setText(context.getString(R.string.jiner) + good.getMoney_MJ());
        holder.payText.setText("￥" + good.getMoney_Pay());
        holder.numberText.setText("X" + good.getCount());
        holder.countText.setText(good.getCount());
        Integer count = Integer.valueOf(good.getCount());
        if (showSummary) {
            holder.checkBox.setCompoundDrawables(null, null, null, null);

            //如果是最后一个子item，显示汇总信息
            if (childPosition == shopCars.get(groupPosition).getOt().size() - 1) {
                // The summary is recomputed over the whole group each time its last child binds.
                // Goods paying 12 ×3 and 5 ×2 give a total of 46 and an item count of 2, which
                // counts goods, not units. Money_Pay is read as a decimal, so "12.50" ×2 gives 25.00.
                BigDecimal total = BigDecimal.ZERO;
                for (ShopCarBean.ShopCarBean_Good item : shopCars.get(groupPosition).getOt()) {
                    BigDecimal price = new BigDecimal(item.getMoney_Pay());
                    Integer shopCount = Integer.valueOf(item.getCount());
                    total = total.add(price.multiply(new BigDecimal(shopCount)));
                }

                holder.totalText.setText(Html.fromHtml(String.format(summaryFormat, shopCars.get(groupPosition).getOt().size(), total)));
                holder.totalText.setVisibility(View.VISIBLE);
                // The group's shTitle appears under the total, on the last child only.
                holder.receiveText.setText(shopCars.get(groupPosition).getShTitle());
                holder.receiveText.setVisibility(View.VISIBLE);
            } else {
                // Other children hide the summary views, so a view recycled from a last child does
                // not carry its summary into a middle row.
                holder.totalText.setVisibility(View.GONE);
                holder.receiveText.setVisibility(View.GONE);
            }
        }

        if (good.isChecked()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the group box, a child click writes the new state into the good before
                // telling checkListener, so the data already matches when the listener runs.
                good.setCheck(((CheckBox) view).isChecked());
                checkListener.onChildCheckChanged(groupPosition, childPosition, ((CheckBox) view).isChecked());
            }
        });
        // The final copy lets the click handlers update this row's count views without a rebind.
        final ShopCarChildViewHolder childHolder =   holder;
        holder.plusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Integer count = Integer.valueOf(good.getCount());
                // Counts are stored as strings and parsed on each press. At 99 the press is
                // refused with a toast; otherwise "98" becomes "99" and both count views show it.
                if (count >= 99) {
                    Toast.makeText(context, "亲，不能再多了！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    count++;
                    good.setCount(count + "");
                    childHolder.numberText.setText("X" + good.getCount());
                    childHolder.countText.setText(good.getCount());
                // countListener is called after the new count is stored and gets the good's
                // checked flag; the summary text on the group's last child is not redrawn by this
                // press.
                countListener.doAddClick(groupPosition,childPosition,good.isChecked());
                }

            }
        });
        holder.minusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Integer count = Integer.valueOf(good.getCount());
                // At 1 the press is refused, so the count never drops below 1; "2" becomes "1".
                if (count <= 1) {
                    Toast.makeText(context, "亲，不能再少了！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    count--;
                    good.setCount(count + "");
                    childHolder.numberText.setText("X" + good.getCount());
                    childHolder.countText.setText(good.getCount());
                    // countListener gets the same arguments as for a plus press, after the lower
                    // count is saved.
                    countListener.doSubClick(groupPosition,childPosition,good.isChecked());
                }

            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Header row views, filled by xUtils injection when the header is inflated.
     */
    class ShopCarGroupViewHolder {

        @ViewInject(R.id.item_cb_shopcar_header)
        private CheckBox checkBox;
        @ViewInject(R.id.item_fengexian_shopcar_header)
        private View divider;
    }

    /**
     * Child row views: normalLayout and editLayout are swapped by editMode, minusText, countText
     * and plusText form the count stepper, and totalText and receiveText hold the summary.
     */
    class ShopCarChildViewHolder {
        @ViewInject(R.id.item_cb_shopcar_content)
        private CheckBox checkBox;
        @ViewInject(R.id.item_iv_shopcar_content_image)
        private ImageView image;
        @ViewInject(R.id.item_tv_shopcar_content_titlename)
        private TextView titleText;
        @ViewInject(R.id.item_tv_shopcar_content_type)
        private TextView typeText;
        @ViewInject(R.id.item_tv_shopcar_content_money)
        private TextView moneyText;
        @ViewInject(R.id.item_tv_shopcar_content_money_topay)
        private TextView payText;
        @ViewInject(R.id.item_tv_shopcar_content_number)
        private TextView numberText;

        @ViewInject(R.id.item_layout_shopcar_normal)
        private LinearLayout normalLayout;
        @ViewInject(R.id.item_layout_shopcar_edit)
        private LinearLayout editLayout;

        @ViewInject(R.id.item_tv_shopcar_content_edit_jian)
        private TextView minusText;
        @ViewInject(R.id.item_tv_shopcar_content_edit_sum)
        private TextView countText;
        @ViewInject(R.id.item_tv_shopcar_content_edit_jia)
        private TextView plusText;

        @ViewInject(R.id.item_tv_shopcar_content_heji)
        private TextView totalText;
        @ViewInject(R.id.item_tv_shopcar_content_shouhuo)
        private TextView receiveText;
    }

    /**
     * Callbacks carry positions only, and both interfaces are called without a null check, so both
     * listeners must be set before the user can tap a row.
     */
    public interface OnCheckChangeListener {
          void onGroupCheckChanged(int groupPosition, boolean isChecked);

          void onChildCheckChanged(int groupPosition, int childPosition, boolean isChecked);
    }
    public interface OnCountChangeListener {
          void doAddClick(int groupPosition, int childPosition,boolean isChecked);

          void doSubClick(int groupPosition, int childPosition,boolean isChecked);
    }
}
