/*
 * Displays orders as an expandable list. Each group is one OrderManagerBean, showing its order
 * number, its state and either a QR code button or a guide contact row. Each child is one item
 * from that order's getOt() list. The last child of a group also carries the order total and the
 * action buttons that the state allows, and taps on those buttons go to an OrderActionListener set
 * through setActionListener. Tapping the QR button makes showQrCode fetch the code from the server
 * and show it in a dialog. Both the views and the buttons depend on stateId, so it must parse as
 * an integer.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.OrderManagerBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DeviceUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * The adapter uses the caller's list by reference, so changes the caller makes show after
     * notifyDataSetChanged.
     */
    private List<OrderManagerBean> orders;
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * This field is read each time a child row is bound, so it must be set before rows are drawn.
     * Rows bound while it is null get no new click handlers.
     */
    private OrderActionListener actionListener;
    /**
     * HTML template for the total line. %1s takes the product count and %2s the amount paid, and
     * both are shown in orange. For count 3 and amount 120 it renders 共3件商品，合计:￥120.
     */
    private String summaryFormat = "共<font color=\"#ff681e\">%1s</font>件商品，合计:<font color=\"#ff681e\">￥</font><font color=\"#ff681e\">%2s</font>";

    public OrderExpandableAdapter(Context context, List<OrderManagerBean> orders) {
        this.orders = orders;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setActionListener(OrderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getGroupCount() {
        return orders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each item in the order's getOt() list becomes one child row under that order's header.
        return orders.get(groupPosition).getOt().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return orders.get(groupPosition).getOt().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are a constant 0 and hasStableIds returns false, so the list view
        // cannot use ids to track rows across data changes.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        OrderGroupHolder groupHolder = null;
        if (convertView == null) {
            groupHolder = new OrderGroupHolder();
            convertView = inflater.inflate(R.layout.item_order_manager_header, parent, false);
            x.view().inject(groupHolder, convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (OrderGroupHolder) convertView.getTag();
        }
        final OrderManagerBean order = orders.get(groupPosition);
        // The header text joins the brand name and the order number. For brand "A" and Bh "123" it
        // reads A单号：123.
        groupHolder.bh.setText(order.getBrandName() + "单号：" + order.getBh());
        groupHolder.state.setText(order.getStateName());
        // stateId is parsed as an integer, so a non-numeric value throws. 1000001 shows the QR
        // code button. 1000002 to 1000005 show the guide with tap-to-dial. Other states show
        // neither.
        groupHolder.qrCodeImage.setVisibility(View.GONE);
        groupHolder.guideLayout.setVisibility(View.GONE);
        switch (Integer.valueOf(order.getStateId())) {
            case 1000001:
                groupHolder.qrCodeImage.setVisibility(View.VISIBLE);
                // This listener captures the order from the current binding. Binding the header to
                // another order replaces the listener or hides the button.
                groupHolder.qrCodeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showQrCode(order);
                    }
                });
                break;
            case 1000002:
            case 1000003:
            case 1000004:
            case 1000005:
                groupHolder.guideLayout.setVisibility(View.VISIBLE);
                groupHolder.guideName.setText(order.getBrandName() + "导购：" + order.getGuideName());
                groupHolder.guideTel.setText("电话：" + order.getGuideTel());
                // The default head image is shown while the guide's photo loads and again if the
                // load fails.
                Picasso.with(context).load(order.getGuideImg()).placeholder(R.mipmap.iv_head_default).error(R.mipmap.iv_head_default).into(groupHolder.guideImage);
                groupHolder.guideLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the guide's number filled in but does
                        // not place the call. FLAG_ACTIVITY_NEW_TASK lets startActivity work when
                        // the context is not an Activity.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.getGuideTel()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Sends a GET request to GetQrCode.aspx under the app's API URL. The query carries a generated
     * time code and the order number as Bh.
     */
    private void showQrCode(OrderManagerBean order) {
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "GetQrCode.aspx?" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("Bh", order.getBh());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                Type type = new TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType();
                // The response is parsed as a JSON array of result objects, and only the first one
                // is read. A null or empty array shows nothing.
                List<ResultSimpleBean> beans = new Gson().fromJson(result, type);
                if (beans != null && beans.size() > 0) {
                    ResultSimpleBean bean = beans.get(0);
                    // A result of "1" means getTip() holds the image URL of the QR code. Any other
                    // result shows getTip() as a short toast message.
                    if ("1".equals(bean.getResult())) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View v = inflater.inflate(R.layout.layout_imageview_k, null);
                        ImageView qrCodeImage = (ImageView) v.findViewById(R.id.imageview_k);
                        Picasso.with(context).load(bean.getTip()).into(qrCodeImage);
                        AlertDialog dialog = new AlertDialog.Builder(context).create();
                        dialog.setView(qrCodeImage);
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.gravity = Gravity.CENTER;
                        // The dialog window is centered, and both its width and its height are set
                        // from DeviceUtils.dpToPx(context, 200).
                        lp.width = DeviceUtils.dpToPx(context, 200.0F);
                        lp.height = DeviceUtils.dpToPx(context, 200.0F);
                        dialog.getWindow().setAttributes(lp);
                        dialog.show();
                    } else {
                        Toast.makeText(context, bean.getTip(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed or cancelled request only shows a long toast through the xUtils
                // application context, and no retry is made.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        OrderChildHolder childHolder = null;
        if (convertView == null) {
            childHolder = new OrderChildHolder();
            convertView = inflater.inflate(R.layout.item_order_manager_content, parent, false);
            x.view().inject(childHolder, convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (OrderChildHolder) convertView.getTag();
        }
        //先隐藏所有的按钮和总计金额部分
        childHolder.total.setVisibility(View.GONE);
        childHolder.bottomBar.setVisibility(View.GONE);

        final OrderManagerBean orderManagerBean = orders.get(groupPosition);
        final OrderManagerBean.OrderManagerOrder order = orderManagerBean.getOt().get(childPosition);
        // The category and amount lines use string-resource prefixes followed by the style name
        // and Money_MJ. The paid amount and the count get ￥ and X prefixes, so a count of 2 shows
        // X2.
        Picasso.with(context).load(order.getImg()).into(childHolder.image);
        childHolder.title.setText(order.getProductName());
        childHolder.type.setText(context.getString(R.string.leibie) + order.getStyleName());
        childHolder.money.setText(context.getString(R.string.jiner) + order.getMoney_MJ());
        childHolder.moneyPay.setText("￥" + order.getMoney_Pay());
        childHolder.number.setText("X" + order.getCount());

        //如果这是订单中最后一个商品，则显示则合计金额部分,否则隐藏合计金额部分
        if (childPosition == (orders.get(groupPosition).getOt().size() - 1)) {
            childHolder.total.setText(Html.fromHtml(String.format(summaryFormat, orderManagerBean.getProductCount(), orderManagerBean.getMoney_Pay())));
            childHolder.total.setVisibility(View.VISIBLE);
            childHolder.bottomBar.setVisibility(View.VISIBLE);

            // All six state buttons are hidden first, so a recycled footer does not keep a button
            // from another order's state before the switch below shows the right ones.
            childHolder.payButton.setVisibility(View.GONE);
            childHolder.cancelButton.setVisibility(View.GONE);
            childHolder.refundButton.setVisibility(View.GONE);
            childHolder.urgeButton.setVisibility(View.GONE);
            childHolder.confirmButton.setVisibility(View.GONE);
            childHolder.refundingButton.setVisibility(View.GONE);

            // State 1000000 shows the pay and cancel buttons. 1000001 and 1000002 show refund,
            // 1000003 shows urge, 1000004 shows confirm and 1000007 shows the refunding button.
            // Any other state leaves all of them hidden. A non-numeric stateId throws
            // NumberFormatException.
            switch (Integer.valueOf(orderManagerBean.getStateId())) {
                //待付款的订单
                case 1000000:
                    childHolder.payButton.setVisibility(View.VISIBLE);
                    childHolder.cancelButton.setVisibility(View.VISIBLE);
                    break;
                case 1000001:
                case 1000002:
                    childHolder.refundButton.setVisibility(View.VISIBLE);
                    break;
                case 1000003:
                    childHolder.urgeButton.setVisibility(View.VISIBLE);
                    break;
                case 1000004:
                    childHolder.confirmButton.setVisibility(View.VISIBLE);
                    break;
                case 1000007:
                    childHolder.refundingButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // Handlers go on all five action buttons whatever their visibility. Views that are GONE
        // receive no taps, so only the buttons the state shows can fire. Each handler captures
        // this group position and order bean.
        if (actionListener != null) {
            childHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.OnCancelClick(groupPosition, orderManagerBean);
                }
            });
            childHolder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.OnToPayClick(groupPosition, orderManagerBean);
                }
            });
            childHolder.refundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.OnTuiKuanClick(groupPosition, orderManagerBean);
                }
            });
            childHolder.urgeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.OnCuiFaHuoClick(groupPosition, orderManagerBean);
                }
            });
            childHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming receipt passes only the order number, not the whole order bean.
                    actionListener.OnSureReceiveClick(groupPosition, orderManagerBean.getBh());
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so the list view can deliver child click events.
        return true;
    }

    /**
     * xUtils fills these fields from item_order_manager_header, and the holder is kept as the
     * header view's tag.
     */
    class OrderGroupHolder {
        @ViewInject(R.id.item_order_manager_header_bh)
        TextView bh;
        @ViewInject(R.id.item_order_manager_header_state)
        TextView state;
        @ViewInject(R.id.item_order_manager_header_erweima)
        ImageView qrCodeImage;

        @ViewInject(R.id.item_order_manager_header_lly_guide)
        LinearLayout guideLayout;
        @ViewInject(R.id.item_order_manager_header_guide_name)
        TextView guideName;
        @ViewInject(R.id.item_order_manager_header_guide_telphone)
        TextView guideTel;
        @ViewInject(R.id.item_order_manager_header_guide_iv)
        ImageView guideImage;
    }

    /**
     * xUtils fills these fields from item_order_manager_content. Each child row carries its own
     * copy of the total and button views, which only the last row of a group shows.
     */
    class OrderChildHolder {
        @ViewInject(R.id.item_order_manager_content_image)
        ImageView image;
        @ViewInject(R.id.item_order_manager_content_title)
        TextView title;
        @ViewInject(R.id.item_order_manager_content_type)
        TextView type;
        @ViewInject(R.id.item_order_manager_content_money)
        TextView money;
        @ViewInject(R.id.item_order_manager_content_money_pay)
        TextView moneyPay;
        @ViewInject(R.id.item_order_manager_content_number)
        TextView number;
        @ViewInject(R.id.item_order_manager_content_heji)
        TextView total;

        @ViewInject(R.id.item_order_manager_buttom)
        LinearLayout bottomBar;
        @ViewInject(R.id.item_order_manager_button_connect_kf)
        TextView connectKfButton;
        @ViewInject(R.id.item_order_manager_button_cancel)
        TextView cancelButton;
        @ViewInject(R.id.item_order_manager_button_tuikuan)
        TextView refundButton;
        @ViewInject(R.id.item_order_manager_button_cuifahuo)
        TextView urgeButton;
        @ViewInject(R.id.item_order_manager_button_querenshouhuo)
        TextView confirmButton;
        @ViewInject(R.id.item_order_manager_button_tuikuanzhong)
        TextView refundingButton;
        @ViewInject(R.id.item_order_manager_button_topay)
        TextView payButton;
    }

    /**
     * Each footer-button callback receives the group position and its order bean. The
     * confirm-receipt callback receives the order number instead of the bean.
     */
    public interface OrderActionListener {
        void OnCancelClick(int groupPosition, OrderManagerBean bean);

        void OnToPayClick(int groupPosition, OrderManagerBean bean);

        void OnTuiKuanClick(int groupPosition, OrderManagerBean bean);

        boolean OnCuiFaHuoClick(int groupPosition, OrderManagerBean bean);

        void OnSureReceiveClick(int groupPosition, String bh);
    }
}
