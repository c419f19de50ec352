/*
 * Shows the logged-in user's shopping cart as shops with their goods in an expandable list, and
 * lets the user check goods and then delete them, move them to favourites or check them out.
 * onResume loads the cart over HTTP and parseCartList fills the shared cartBeans list.
 * refreshTotals rebuilds the price and counts from the check flags on the beans, and every check
 * or count callback from the adapter ends by calling it. The bottom buttons go through
 * submitAction, which gathers the checked cart IDs and records the checked shops in checkedShops;
 * removeCheckedItems reads that list after the server confirms a delete. A boolean flag switches
 * edit mode, which swaps the totals and checkout controls for the delete and favourite buttons.
 */
package com.dorvevik.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Activity.MessageActivity;
import com.dorvevik.Activity.OrderSureActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseFragment;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.Bean.ShopCarBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.adapter.ShopCarAdapter;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 购物车页面
 */
@ContentView(R.layout.fragment_shop_car)
public class ShopCarFragment extends BaseFragment implements ShopCarAdapter.OnCheckChangeListener, ShopCarAdapter.OnCountChangeListener {
    /**
     * 显示购物车数据的ExpandableListView控件。
     */
    @ViewInject(R.id.rl_shopcar_main_listview)
    private ExpandableListView cartListView;

    /**
     * Draws cartBeans; it is handed the same list instance in initView, and each change to check
     * flags is pushed back to it through setData.
     */
    private ShopCarAdapter adapter;
    /**
     * One bean per shop, each holding its goods in getOt(); the check flags on these beans are
     * what totals, labels and submissions are built from.
     */
    private List<ShopCarBean> cartBeans;
    @ViewInject(R.id.checkbox_shopcar_final)
    private CheckBox checkAllBox;
    /**
     * 显示全部情况下的底部全选等。
     */
    @ViewInject(R.id.lly_shop_car_contral_layout)
    private LinearLayout controlLayout;
    /**
     * 当购物车信息为空时，显示的控件RelativeLayout。
     */
    @ViewInject(R.id.rl_shopcar_noanythings)
    private RelativeLayout emptyLayout;
    /*购物车为空时的提示文字*/
    @ViewInject(R.id.tv_shopcar_empty)
    private TextView emptyTextView;
    /**
     * 编辑按钮文字部分，在标题栏右边部分。
     */
    @ViewInject(R.id.shop_car_tv_edit)
    private TextView editText;
    /**
     * 点击标题栏编辑按钮之后，出现的删除按钮。
     */
    @ViewInject(R.id.id_shop_car_delete)
    private TextView deleteButton;
    /**
     * 购物车标题栏信息文字。
     */
    @ViewInject(R.id.shop_car_tv_title)
    private TextView titleText;
    /**
     * 购物车标题栏消息按钮。
     */
    @ViewInject(R.id.shop_car_iv_message)
    private ImageView messageIcon;
    /*编辑状态下隐藏的合计文字*/
    @ViewInject(R.id.tv_shop_car_zongji_nouse)
    private TextView totalNoUseText;
    /**
     * 汇总金额的文本显示。
     */
    @ViewInject(R.id.tv_shop_car_totalsum)
    private TextView totalSumText;
    /**
     * 点击标题栏上编辑按钮之后，出现的添加到收藏按钮。
     */
    @ViewInject(R.id.id_shop_car_movetofavourite)
    private Button moveToFavouriteButton;
    /**
     * 结算按钮，点击进入订单确认界面。
     */
    @ViewInject(R.id.id_shop_car_go_jiesuan)
    private TextView checkoutText;

    /**
     * 底部操作按钮对应的操作类型。
     */
    private final int ACTION_DELETE = 2;
    private final int ACTION_FAVOURITE = 3;
    private final int ACTION_CHECKOUT = 1;

    /**
     * 表示现在购物车是否处于编辑状态。
     */
    private boolean editing = false;

    /**
     * 购物车的总金额和总商品数量以及选中的商品数量。
     */
    private BigDecimal totalPrice = BigDecimal.ZERO;
    /**
     * Number of goods lines over all shops, shown in the title; a good with count 3 still adds
     * one.
     */
    private int totalGoodsCount = 0;
    /**
     * Number of checked goods lines, not the sum of their counts; used in the checkout and delete
     * labels, the delete prompt and the showCount extra.
     */
    private int checkedGoodsCount = 0;

    boolean firstLoad = true;

    @Override
    protected void initView() {
        /**
         * 去掉指示箭头，ExpandableListView有箭头
         */
        cartListView.setGroupIndicator(null);
        // The list is created once here and later cleared and refilled in place, so the adapter
        // keeps referring to it.
        cartBeans = new ArrayList<>();
        adapter = new ShopCarAdapter(cartBeans, context);
        adapter.setOnCheckChangeListener(this);
        adapter.setOnCountChangeListener(this);
        cartListView.setAdapter(adapter);

        // The box has already toggled when onClick runs, so isChecked gives the new state, which
        // is copied to every shop and good before totals and rows are redrawn.
        checkAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    setAllChecked(true);
                } else {
                    setAllChecked(false);
                }
                refreshTotals();
                adapter.setData(cartBeans);
            }

        });
        // Until a load succeeds, the page shows the empty layout with the edit button and bottom
        // bar hidden.
        showEmptyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the page, so the select-all box is cleared before the cart is
        // reloaded.
        checkAllBox.setChecked(false);
        // Only a logged-in user triggers a request; otherwise the empty layout stays and shows a
        // login hint.
        if(BaseApp.getInstance().isLogin()){
            emptyTextView.setText("购物车空空如也");
            loadCartList();
        }else {
            showEmptyView();
            emptyTextView.setText("登陆后才能看到购物车哦");
        }
    }


    private void loadCartList() {
        // A fresh code from TimeCodeGenerator is appended to the path on each request, and the
        // user is passed as the UID query parameter.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Cart/CartList/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("UID", BaseApp.uid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                parseCartList(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), getString(R.string.net_erro), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 解析加载的购物车信息。
     * @param text 服务器端获取到的购车信息。
     */
    private void parseCartList(String text) {
        // The body is read as a JSON array of ShopCarBean.
        List<ShopCarBean> list = gson.fromJson(text, new TypeToken<ArrayList<ShopCarBean>>() {
        }.getType());
        if (null != list && list.size() > 0) {
            showListView();
            // Cleared and refilled rather than replaced, since the adapter holds this same list.
            cartBeans.clear();
            cartBeans.addAll(list);
            adapter.setData(cartBeans);
            // After the data change every group is collapsed and then expanded, so each shop shows
            // its goods.
            adapter.notifyDataSetInvalidated();
            LogUtils.d("list_shopcar.size():" + cartBeans.size());
            /**
             * 折叠
             */
            for (int i = 0; i < cartBeans.size(); i++) {
                cartListView.collapseGroup(i);

            }
            /**
             * 展开
             */
            for (int i = 0; i < cartBeans.size(); i++) {
                cartListView.expandGroup(i);
            }
            // Totals are recomputed from the check flags that came with the fetched beans.
            refreshTotals();
        } else {
            // A null or empty result shows the empty layout and leaves cartBeans as it was.
            showEmptyView();
        }
    }

    private void refreshTotals() {
        // All three values are rebuilt from zero on each call. For example, one shop with goods
        // (count 2, pay 5, checked) and (count 1, pay 8, unchecked) gives ￥10, a title count of 2,
        // and the labels 结算(1) and 删除(1).
        totalPrice = BigDecimal.ZERO;
        totalGoodsCount = 0;
        checkedGoodsCount = 0;
        for (ShopCarBean bean : cartBeans) {
            for (ShopCarBean.ShopCarBean_Good good : bean.getOt()) {
                // The line total is count times unit pay, both parsed as decimals. For example,
                // count "3" and pay "9.9" give 29.7. A string that is not a number, such as "",
                // throws NumberFormatException.
                BigDecimal price = new BigDecimal(good.getCount()).multiply(new BigDecimal(good.getMoney_Pay()));
                // Unchecked goods still add to totalGoodsCount but not to the price or the checked
                // count.
                if (good.isChecked() == true) {
                    totalPrice = totalPrice.add(price);
                    checkedGoodsCount++;
                }
                totalGoodsCount++;
            }
        }
        totalSumText.setText("￥" + totalPrice);
        // With no goods left, for example after everything is deleted, the page falls back to the
        // empty layout.
        if (totalGoodsCount != 0) {
            titleText.setText(getString(R.string.shopcar) + "(" + totalGoodsCount + ")");
        } else {
            titleText.setText(R.string.shopcar);
            showEmptyView();
        }
        if (checkedGoodsCount > 0) {
            checkoutText.setText("结算(" + checkedGoodsCount + ")");
            deleteButton.setText("删除(" + checkedGoodsCount + ")");
        } else {
            checkoutText.setText("结算");
            deleteButton.setText("删除");
        }
    }

    /**
     * xUtils binds clicks on these five views to this method; the three bottom buttons all go
     * through submitAction with their action code.
     */
    @Event(value = {R.id.shop_car_iv_message, R.id.shop_car_tv_edit, R.id.id_shop_car_go_jiesuan,
            R.id.id_shop_car_movetofavourite, R.id.id_shop_car_delete})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.shop_car_iv_message:
                Intent intent=new Intent();
                intent.setClass(context,MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.shop_car_tv_edit:
                // The flag flips on each tap of the edit text, which reads 完成 while editing and 编辑
                // otherwise.
                editing = !editing;
                if (editing) {
                    enterEditMode();
                } else {
                    exitEditMode();
                }
                break;
            case R.id.id_shop_car_go_jiesuan:
                submitAction(ACTION_CHECKOUT);
                break;
            case R.id.id_shop_car_movetofavourite:
                submitAction(ACTION_FAVOURITE);
                break;
            case R.id.id_shop_car_delete:
                submitAction(ACTION_DELETE);
                break;
        }
    }

    /**
     * Filled by submitAction with the shops whose own flag is checked, and read later by
     * removeCheckedItems, so a delete removes the shops that were checked when the button was
     * pressed.
     */
    List<ShopCarBean> checkedShops=new ArrayList<>();
    /**
     * Scratch list that removeCheckedItems reuses for each shop.
     */
    List<ShopCarBean.ShopCarBean_Good> checkedGoods=new ArrayList<>();
    private void submitAction(int action) {
        // Cleared first so that only shops from this call remain.
        checkedShops.clear();
        StringBuffer putIds = new StringBuffer();
        StringBuffer putCounts=new StringBuffer();
        for (ShopCarBean bean : cartBeans) {
            for (ShopCarBean.ShopCarBean_Good good : bean.getOt()) {
                // Goods are collected by their own flag, apart from the shop flag, in the order in
                // which shops and goods appear.
                if (good.isChecked()) {
                    putIds.append(good.getCartID() + ",");
                    putCounts.append(good.getCount()+",");
                }
            }
            if (bean.isChecked()) {
                checkedShops.add(bean);
            }
        }
        String tempIds = putIds.toString();
        String tempCounts=putCounts.toString();
        // With no checked good both buffers are empty, and the call returns without any feedback.
        if (TextUtils.isEmpty(tempIds.trim())||TextUtils.isEmpty(tempCounts.trim())) {
            return;
        }
        // Each append left a trailing comma, which is dropped here; for example, ids 12 and 15
        // with counts 3 and 1 become "12,15" and "3,1".
        String putId = tempIds.substring(0, tempIds.length() - 1);
        String putCount=tempCounts.substring(0,tempCounts.length()-1);
        LogUtils.d("putCounts"+putCount);
        switch (action) {
            case ACTION_DELETE:
                confirmDelete(putId);
                break;
            case ACTION_FAVOURITE:
                addToFavourite(putId);
                break;
            case ACTION_CHECKOUT:
                // MoneyCount and showCount come from the last refreshTotals, which every check and
                // count callback calls, and are sent as strings.
                Intent intentSure = new Intent();
                intentSure.putExtra("CartIDs",putId);
                intentSure.putExtra("Counts",putCount);
                intentSure.putExtra("MoneyCount", totalPrice + "");
                intentSure.putExtra("showCount", checkedGoodsCount + "");
                intentSure.setClass(context, OrderSureActivity.class);
                startActivity(intentSure);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the checked cart IDs as PCode in a JSON body; a progress dialog stays up until
     * onFinished dismisses it.
     */
    private void addToFavourite(final String cartIds) {

        DialogUtils.showProgressDialog(context);
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Favourite/AddMore");
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("PCode", cartIds);
        params.setAsJsonContent(true);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType());
                if (null != list && list.size() > 0) {
                    ResultSimpleBean bean = list.get(0);
                    // A result of "0" calls resetUid and shows nothing, while any other result
                    // shows the server tip; the cart list is not changed in either case.
                    if ("0".equals(bean.getResult())) {
                        BaseApp.getInstance().resetUid();
                    } else {
                        Toast.makeText(context, bean.getTip(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Deletion starts only from the positive button; the message uses checkedGoodsCount as counted
     * by the last refreshTotals.
     */
    private void confirmDelete(final String cartIds) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示：")
                .setMessage(String.format(context.getString(R.string.are_your_sure_to_delete), checkedGoodsCount))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCartItems(cartIds);
                    }
                });
        builder.create().show();
    }

    private void deleteCartItems(String cartIds) {
        // Uses the same URL pattern as loadCartList, with the comma-joined IDs passed as CartId.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Cart/Del/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("UID", BaseApp.uid);
        params.addQueryStringParameter("CartId", cartIds);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType());
                if (null != list && list.size() > 0) {
                    // Local rows are removed only when the first result is "1", but its tip is
                    // shown in every case.
                    if ("1".equals(list.get(0).getResult())) {
                        removeCheckedItems();
                    }
                    Toast.makeText(context, list.get(0).getTip(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), getString(R.string.net_erro), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void removeCheckedItems() {

        // Shops recorded as checked in submitAction are dropped whole; removeAll matches them by
        // equals.
        cartBeans.removeAll(checkedShops);
        checkedShops.clear();

        // In each remaining shop the checked goods are gathered and then removed, and the scratch
        // list is cleared before the next shop.
        for (ShopCarBean bean : cartBeans) {
            for (ShopCarBean.ShopCarBean_Good good : bean.getOt()) {
                if (good.isChecked()) {
                    checkedGoods.add(good);
                }
            }
            bean.getOt().removeAll(checkedGoods);
            checkedGoods.clear();
        }
        // The same collapse-and-expand pass used after a load redraws the rows.
        adapter.notifyDataSetInvalidated();
        /**
         * 折叠
         */
        for (int i = 0; i < cartBeans.size(); i++) {
            cartListView.collapseGroup(i);

        }
        /**
         * 展开
         */
        for (int i = 0; i < cartBeans.size(); i++) {
            cartListView.expandGroup(i);
        }
        // Recomputing totals also switches to the empty layout when no goods remain.
        refreshTotals();
        // After a delete the page always leaves edit mode.
        editing = false;
        exitEditMode();
    }

    /**
     * Hides the total and checkout controls, shows the favourite and delete buttons, and tells the
     * adapter to draw rows in edit mode; exitEditMode reverses each step.
     */
    private void enterEditMode() {
        editText.setText("完成");
        totalNoUseText.setVisibility(View.GONE);
        totalSumText.setVisibility(View.GONE);
        checkoutText.setVisibility(View.GONE);
        moveToFavouriteButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        adapter.setData(cartBeans, true);
    }

    private void exitEditMode() {
        editText.setText("编辑");
        totalNoUseText.setVisibility(View.VISIBLE);
        totalSumText.setVisibility(View.VISIBLE);
        checkoutText.setVisibility(View.VISIBLE);
        moveToFavouriteButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        adapter.setData(cartBeans, false);
    }

    /**
     * Also resets the title to the bare cart name, dropping any count.
     */
    private void showEmptyView() {
        titleText.setText(R.string.shopcar);
        emptyLayout.setVisibility(View.VISIBLE);
        editText.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        cartListView.setVisibility(View.GONE);
    }

    /**
     * Reverses showEmptyView except for the title, which refreshTotals sets.
     */
    private void showListView() {
        emptyLayout.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        cartListView.setVisibility(View.VISIBLE);
    }

    /**
     * 方法：取消所有条目的选中状态。
     */
    private void uncheckAll() {
        for (ShopCarBean bean : cartBeans) {
            bean.setCheck(false);
            for (ShopCarBean.ShopCarBean_Good good : bean.getOt()) {
                good.setCheck(false);
            }
        }
    }

    /**
     * 方法，设置所有条目的选中状态。
     *
     * @param isChecked 所有条目是否都要选中。
     */
    private void setAllChecked(boolean isChecked) {
        // Sets the flags on shops and goods alike, so that isAllChecked and refreshTotals agree
        // afterwards.
        for (ShopCarBean bean : cartBeans) {
            bean.setCheck(isChecked);
            for (ShopCarBean.ShopCarBean_Good good : bean.getOt()) {
                good.setCheck(isChecked);
            }
        }
    }

    @Override
    /**
     * 在用户勾选 某一门店时响应的方法。
     */
    public void onGroupCheckChanged(int groupPosition, boolean isChecked) {
        // A shop toggle forces every good in it to the same state.
        cartBeans.get(groupPosition).setCheck(isChecked);
        for (ShopCarBean.ShopCarBean_Good good : cartBeans.get(groupPosition).getOt()) {
            good.setCheck(isChecked);
        }
        adapter.setData(cartBeans);
        refreshTotals();
        // The select-all box follows isAllChecked, which looks only at shop flags.
        if (isAllChecked() == true) {
            checkAllBox.setChecked(true);
        } else {
            checkAllBox.setChecked(false);
        }
    }

    /**
     * 方法：检测是否所有的条目都是选中状态。
     * @return 购物车所有条目是否是全选状态。
     */
    private boolean isAllChecked() {
        // With no shops the loop never runs, so the result is true.
        for (ShopCarBean bean : cartBeans) {
            if (bean.isChecked() == false) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onChildCheckChanged(int groupPosition, int childPosition, boolean isChecked) {
        cartBeans.get(groupPosition).getOt().get(childPosition).setCheck(isChecked);
        // check stays true only if every good in this shop now matches isChecked.
        boolean check = true;
    /*如果是选中子条目，需要验证一下所有子条目的情况，如果所有的子条目都是选中状态，那么设置父条目为选中状态*/
    /*如果是取消子条目，对应的父条目自动更改为取消选中状态。*/
        for (ShopCarBean.ShopCarBean_Good good : cartBeans.get(groupPosition).getOt()) {
            if (good.isChecked() != isChecked) {
                check = false;
                break;
            }
        }
        // For example, in a shop of three goods with two checked, checking the third makes all of
        // them match, so the shop is checked. Unchecking one of three checked goods leaves two
        // that differ, so the shop is unchecked. Unchecking the last checked good makes all of
        // them match false, which also unchecks the shop.
        if (check) {
            cartBeans.get(groupPosition).setCheck(isChecked);
            if (isAllChecked() == true) {
                checkAllBox.setChecked(true);
            } else {
                checkAllBox.setChecked(false);
            }
        } else {
            cartBeans.get(groupPosition).setCheck(false);
            if (isAllChecked() == true) {
                checkAllBox.setChecked(true);
            } else {
                checkAllBox.setChecked(false);
            }
        }
        // The adapter gets the updated flags, and then the totals are recomputed from them.
        adapter.setData(cartBeans);
        refreshTotals();
    }

    @Override
    public void doAddClick(int groupPosition, int childPosition, boolean isChecked) {
        // When isChecked is false the totals are left unchanged.
        if (isChecked) {
            refreshTotals();
        }
    }

    @Override
    public void doSubClick(int groupPosition, int childPosition, boolean isChecked) {
        // Mirrors doAddClick: an unchecked good adds nothing to totalPrice, and totalGoodsCount
        // counts lines rather than quantities, so nothing shown depends on its count.
        if (isChecked) {
            refreshTotals();
        }
    }
}
