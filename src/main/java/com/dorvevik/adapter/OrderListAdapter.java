/*
 * Binds a list of OrderListBean orders into item_quan_order_manager rows and turns each row's
 * buttons into callbacks. getView reuses a row's view holder, fills text and images from the bean,
 * then picks which action buttons to show from the order's state id. Presses on cancel, pay,
 * refund, confirm-receipt and the goods area go to one OnOrderActionListener. The customer-service
 * and shop buttons dial phone numbers directly. The display mode is fixed when the adapter is
 * built, so every row is drawn the same way.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Bean.OrderListBean;
import com.dorvevik.R;
import com.dorvevik.Utils.AppConfig;
import com.dorvevik.Utils.PhoneUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderListAdapter extends BaseListAdapter<OrderListBean> implements View.OnClickListener {

    /**
     * Mode values compared against the mode passed to the three-argument constructor; 1002 hides
     * the order number, state label and bottom button bar on every row.
     */
    private final int MODE_NORMAL = 1001;
    private final int MODE_EDIT = 1002;
    /**
     * HTML template for the total line; %1s takes the paid amount as text, and Html.fromHtml
     * renders it in the font colour.
     */
    private String summaryFormat = "合计：<font color=\"#ff681e\">￥%1s</font>";
    private int mode = MODE_NORMAL;

    public OrderListAdapter(Context context, List list) {
        super(context, list);
    }

    /**
     * Takes a raw mode value; only 1002 changes the layout, and any other value draws rows as the
     * normal mode does.
     */
    public OrderListAdapter(Context context, List list, int mode) {
        super(context, list);
        this.mode = mode;
    }

    private OnOrderActionListener listener;

    /**
     * Receives each row action with the bean and list position captured when that row was last
     * bound.
     */
    public interface OnOrderActionListener {
        void onCancel(OrderListBean bean, int position);

        void onPay(OrderListBean bean, int position);

        void onApplyRefund(OrderListBean bean, int position);

        void onConfirmReceive(OrderListBean bean, int position);

        void OnGoodClick(OrderListBean bean, int position);
    }


    /**
     * Only rows bound after this call get their action handlers, because getView attaches them
     * only while a listener is set.
     */
    public void setOnOrderActionListener(OnOrderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        OrderItemViewHolder viewHolder;
        // A new view is inflated and its holder fields are filled by xUtils injection once;
        // recycled views give back the holder stored in their tag.
        if (view == null) {
            viewHolder = new OrderItemViewHolder();
            view = inflater.inflate(R.layout.item_quan_order_manager, null);
            x.view().inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (OrderItemViewHolder) view.getTag();
        }

        final OrderListBean bean = list.get(position);

        switch (mode) {
            case MODE_NORMAL:

                break;

            // These views are hidden here and nothing in getView makes them visible again; the
            // mode cannot change after construction, so every row shares it.
            case MODE_EDIT:
                viewHolder.llBottom.setVisibility(View.GONE);
                viewHolder.tvOrderNo.setVisibility(View.GONE);
                viewHolder.tvState.setVisibility(View.GONE);
                break;
        }

        viewHolder.tvOrderNo.setText("订单号：" + bean.getBh());
        viewHolder.tvState.setText(bean.getStateName());
        Picasso.with(context).load(bean.getImg()).into(viewHolder.ivProduct);
        viewHolder.tvProductName.setText(bean.getProductName());
        viewHolder.tvOldMoney.setText("￥" + bean.getMoney());
        viewHolder.tvOldMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The struck-through original price appears only when it differs from the paid price.
        // Prices are compared as strings, so money "59" with money_Pay "49" shows ￥59 struck
        // through beside ￥49, and "49" against "49.00" also counts as different.
        if (bean.getMoney().equals(bean.getMoney_Pay())) {
            viewHolder.tvOldMoney.setVisibility(View.GONE);
        } else {
            viewHolder.tvOldMoney.setVisibility(View.VISIBLE);

            viewHolder.tvOldMoney.setText("￥" + bean.getMoney());
            viewHolder.tvOldMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        viewHolder.tvMoneyPay.setText("￥" + bean.getMoney_Pay());
        viewHolder.tvSummary.setText(Html.fromHtml(String.format(summaryFormat, bean.getMoney_Pay())));
        // A tm value of "2" shows the tm image and loads it; any other value hides it, so a
        // recycled row does not keep the image visible.
        if (bean.getTm().equals("2")) {
            viewHolder.ivTmImg.setVisibility(View.VISIBLE);
            Picasso.with(context).load(bean.getTmImg()).into(viewHolder.ivTmImg);
        } else {
            viewHolder.ivTmImg.setVisibility(View.GONE);
        }


        //隐藏控件
        viewHolder.tvToPay.setVisibility(View.GONE);//去支付
        viewHolder.tvConnectShop.setVisibility(View.GONE);//联系商户
        viewHolder.tvCancel.setVisibility(View.GONE);//取消订单
        // Every state-dependent button starts hidden, so a recycled row drops the buttons of the
        // order it showed before; the branches below turn on only what the current state needs.
        viewHolder.tvApplyRefund.setVisibility(View.GONE);
        viewHolder.tvRefunding.setVisibility(View.GONE);
        viewHolder.tvConfirmReceive.setVisibility(View.GONE);

        // With a null state id no action button is turned on. Otherwise the id picks them:
        // "1000000" shows cancel and pay, "1000001" refund, "1000004" contact-shop and
        // confirm-receipt, "1000007" and "1000008" nothing, and any other id contact-shop alone;
        // the refunding label is never turned on.
        if (bean.getStateId() != null) {
            // The customer-service button is made visible for any non-null state, whatever the id.
            viewHolder.tvConnectKf.setVisibility(View.VISIBLE);
            if (bean.getStateId().equals("1000000")) {
                viewHolder.tvCancel.setVisibility(View.VISIBLE);
                viewHolder.tvToPay.setVisibility(View.VISIBLE);
            } else if (bean.getStateId().equals("1000001")) {
                viewHolder.tvApplyRefund.setVisibility(View.VISIBLE);
            } else if (bean.getStateId().equals("1000004")) {
                viewHolder.tvConnectShop.setVisibility(View.VISIBLE);
                viewHolder.tvConfirmReceive.setVisibility(View.VISIBLE);
            } else if (bean.getStateId().equals("1000007") || bean.getStateId().equals("1000008")) {
                //隐藏控件
            } else {
                viewHolder.tvConnectShop.setVisibility(View.VISIBLE);
            }
        }
        // The adapter itself handles this click and dispatches by view id in onClick below.
        viewHolder.tvConnectKf.setOnClickListener(this);
        // A new listener per bind captures this row's bean, so the call goes to the shop number of
        // the order currently shown.
        viewHolder.tvConnectShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneUtils.callPhone(context, bean.getTel());
            }
        });


        // Each handler captures the bean and position of this bind, so a press reports the order
        // the row showed when it was last drawn.
        if (listener != null) {
            viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCancel(bean, position);
                }
            });
            viewHolder.tvToPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPay(bean, position);
                }
            });
            viewHolder.tvApplyRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onApplyRefund(bean, position);
                }
            });
            viewHolder.tvConfirmReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onConfirmReceive(bean, position);
                }
            });
            viewHolder.llGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.OnGoodClick(bean, position);
                }
            });
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the customer-service id is handled; it dials the fixed AppConfig.SERVICE_PHONE,
        // which is the same for every row.
        switch (v.getId()) {
            case R.id.item_quan_order_connect_kf://联系客服
                PhoneUtils.callPhone(context, AppConfig.SERVICE_PHONE);
                break;
        }
    }

    class OrderItemViewHolder {
        @ViewInject(R.id.item_quan_order_bh)
        public TextView tvOrderNo;
        @ViewInject(R.id.item_quan_order_state)
        public TextView tvState;
        @ViewInject(R.id.item_order_list_danpin_iv)
        public ImageView ivProduct;
        @ViewInject(R.id.item_order_list_danpin_lly)
        public LinearLayout llGoods;
        @ViewInject(R.id.item_order_list_danpin_title)
        public TextView tvProductName;
        @ViewInject(R.id.item_order_list_danpin_moneyhight)
        public TextView tvOldMoney;
        @ViewInject(R.id.item_order_list_danpin_money)
        public TextView tvMoneyPay;
        @ViewInject(R.id.item_quan_order_danpintemai_img)
        public ImageView ivTmImg;
        @ViewInject(R.id.item_quan_order_quan_stype_heji)
        public TextView tvSummary;

        @ViewInject(R.id.item_quan_order_buttom_lly)
        public LinearLayout llBottom;
        @ViewInject(R.id.item_quan_order_connect_kf)
        public TextView tvConnectKf;
        @ViewInject(R.id.item_quan_order_connect_shangjia)
        public TextView tvConnectShop;
        @ViewInject(R.id.item_quan_order_cancle_order)
        public TextView tvCancel;
        @ViewInject(R.id.item_quan_order_shenqingtuikuan)
        public TextView tvApplyRefund;
        @ViewInject(R.id.item_quan_order_sure_receive)
        public TextView tvConfirmReceive;
        @ViewInject(R.id.item_quan_order_tuikuanzhong)
        public TextView tvRefunding;
        @ViewInject(R.id.item_quan_order_use_quan)
        public TextView tvUseQuan;
        @ViewInject(R.id.item_quan_order_topay)
        public TextView tvToPay;
    }
}
