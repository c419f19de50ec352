/*
 * Exercises the "my orders" features against the test server. openOrders reaches OrderListActivity
 * through the Me tab, and the tests act on rows found by their order number. They then check row
 * labels and buttons together with the order's StateId in server.data. Confirmation dialogs are
 * answered by confirm, and payments go through payWith, which uses forResult to find the payment
 * request and returns its answer to the calling screen. manager and bottom build an
 * OrderExpandableAdapter from copies of server orders, so the order-manager buttons can be driven
 * with the list fragment as listener. ctl is kept so that pause and resume can trigger a reload.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Activity.OrderDetailsActivity;
import com.dorvevik.Activity.OrderListActivity;
import com.dorvevik.Activity.TuiKuanSQActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.OrderManagerBean;
import com.dorvevik.adapter.OrderExpandableAdapter;
import com.dorvevik.fragment.OrderListFragment;
import com.dorvevik.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J41–J49: my orders (list, details, cancel, pay, refund, receipt, phone, refund form, order manager). */
public class OrderTest extends ShopTest {

    /**
     * Order numbers (Bh) of server fixture orders. Tests below show them as unpaid (1000000), paid
     * (1000001), to ship, and shipped with a confirm-receipt button.
     */
    private static final String UNPAID = "20240506093000001", PAID = "20240505141500002",
            TO_SHIP = "20240503100000004", SHIPPED = "20240501100000005";
    /**
     * Kept alongside orders so tests can call pause().resume() and make the list reload from the
     * server.
     */
    private ActivityController<OrderListActivity> ctl;
    private OrderListActivity orders;
    private ListView list;

    /** Me tab → 我的订单 → OrderListActivity with the rows loaded. */
    private void openOrders() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, null);
        tap(main.findViewById(R.id.main_tab_myself));
        tap(main.findViewById(R.id.lly_myself_myorder_new));
        // The list screen is built from the intent the "my orders" tap started, not started
        // directly, so the real navigation is covered.
        ctl = Robolectric.buildActivity(OrderListActivity.class, nextStarted()).setup();
        orders = ctl.get();
        list = orders.findViewById(R.id.quanorder_list_view_main);
        // Later tests count rows and search them, so the load must have finished first.
        assertTrue(until(() -> list.getAdapter().getCount() > 0));
    }

    /**
     * Builds a fresh row view for each position with no convertView and matches the number label
     * by its ending. It returns null when no row matches, which tests use to prove an order is
     * gone.
     */
    private View row(String bh) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (text(v, R.id.item_quan_order_bh).endsWith(bh)) return v;
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks the positive button of the latest dialog. That dialog must be an AlertDialog, or the
     * cast throws.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Linear search of the server's orders by Bh. It returns null when the number is absent, and
     * state then throws on that null.
     */
    private JsonObject order(String bh) {
        for (JsonElement e : server.data.getAsJsonArray("orders"))
            if (bh.equals(e.getAsJsonObject().get("Bh").getAsString())) return e.getAsJsonObject();
        return null;
    }

    private String state(String bh) {
        return order(bh).get("StateId").getAsString();
    }

    /** The next activity the caller started for a result, of class cls (strays skipped). */
    private static ShadowActivity.IntentForResult forResult(Activity caller, Class<?> cls) throws Exception {
        // A one-element holder lets the polling lambda keep the match between calls.
        ShadowActivity.IntentForResult[] r = {null};
        assertTrue(until(() -> {
            ShadowActivity.IntentForResult next;
            // Each pass drains the queue of started-for-result requests. Requests for other
            // classes are dropped, and the first match stops the loop.
            while (r[0] == null && (next = shadowOf(caller).getNextStartedActivityForResult()) != null)
                if (next.intent.getComponent().getClassName().equals(cls.getName())) r[0] = next;
            return r[0] != null;
        }));
        return r[0];
    }

    /** PayDialog → WeChat → Pay.aspx → the payment stand-in, whose answer goes back to the caller. */
    private static void payWith(Activity caller, String answer) throws Exception {
        // Expects the latest dialog to be the PayDialog opened by the caller's pay tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.topay_wechat).performClick();
        ShadowActivity.IntentForResult pay = forResult(caller, WXPayEntryActivity.class);
        // A null answer sets nothing, so the payment screen's default runs. Otherwise the answer
        // is set before the screen is built.
        if (answer != null) WXPayEntryActivity.setNextResultForTest(answer);
        WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class, pay.intent).setup().get();
        // callOnActivityResult passes the request's own requestCode. The caller's result handler
        // therefore sees the same code it used to start the payment.
        shadowOf(caller).callOnActivityResult(pay.requestCode, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
    }

    @Test
    public void listShowsMyOrdersWithEachStatesButtons() throws Exception {
        openOrders();
        // The fixture holds 8 orders for the logged-in user.
        assertEquals(8, list.getAdapter().getCount());
        View unpaid = row(UNPAID);
        assertEquals("待付款", text(unpaid, R.id.item_quan_order_state));
        assertTrue(shown(unpaid, R.id.item_quan_order_cancle_order) && shown(unpaid, R.id.item_quan_order_topay));
        assertTrue(shown(row(PAID), R.id.item_quan_order_shenqingtuikuan));
        View shipped = row(SHIPPED);
        assertTrue(shown(shipped, R.id.item_quan_order_sure_receive) && shown(shipped, R.id.item_quan_order_connect_shangjia));
        // A closed fixture order, which shows customer service but no merchant contact.
        View closed = row("20240401090000008");
        assertTrue(shown(closed, R.id.item_quan_order_connect_kf) && !shown(closed, R.id.item_quan_order_connect_shangjia));
    }

    @Test
    public void goodsAreaOpensDetailsWithTimeLineAndGoods() throws Exception {
        openOrders();
        // Tapping the goods area of a row, not the row itself, is what opens details.
        row(UNPAID).findViewById(R.id.item_order_list_danpin_lly).performClick();
        OrderDetailsActivity details = start(OrderDetailsActivity.class, nextStarted());
        ListView goods = details.findViewById(R.id.order_details_shoplist_lv);
        assertTrue(until(() -> goods.getAdapter() != null));
        assertEquals(4, goods.getAdapter().getCount()); // header, two goods, time line
        View head = goods.getAdapter().getView(0, null, goods);
        assertEquals("订单编号:" + UNPAID, text(head, R.id.order_details_bh_tv));
        assertEquals("张三  13800000001", text(head, R.id.order_details_name_and_phone_tv));
        // Row 2 is the second goods row, "玻璃小茶几", with quantity 2.
        assertEquals("玻璃小茶几 ×2", text(goods.getAdapter().getView(2, null, goods), R.id.item_order_list_danpin_title));
        android.widget.LinearLayout timeLine = (android.widget.LinearLayout) goods.getAdapter().getView(3, null, goods);
        // Child 1 of the time-line layout holds the order time. It is built from the order
        // number's 20240506093000 part as shown in the fixture.
        assertEquals("下单时间：2024-05-06 09:30:00", ((TextView) timeLine.getChildAt(1)).getText().toString());
        assertTrue(details.findViewById(R.id.order_details_topay).isShown());
    }

    @Test
    public void detailsPayIsConfirmedByTheServerAndBackReportsOk() throws Exception {
        openOrders();
        row(UNPAID).findViewById(R.id.item_order_list_danpin_lly).performClick();
        OrderDetailsActivity details = start(OrderDetailsActivity.class, nextStarted());
        View pay = details.findViewById(R.id.order_details_topay);
        // The pay button waits for the details to load before it shows.
        assertTrue(until(pay::isShown));
        tap(pay);
        payWith(details, "success");
        // After the server confirms payment, the refund button appears and pay hides.
        assertTrue(until(() -> details.findViewById(R.id.order_details_shenqingtuikuan).isShown()));
        assertEquals("1000001", state(UNPAID));
        assertFalse(pay.isShown());
        tap(details.findViewById(R.id.common_title_goback));
        // Going back reports RESULT_OK, so the list can tell that the order changed.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void cancelAfterConfirmRemovesUnpaidOrder() throws Exception {
        openOrders();
        row(UNPAID).findViewById(R.id.item_quan_order_cancle_order).performClick();
        confirm();
        // The row count drops from 8 to 7 once the cancel succeeds on the server.
        assertTrue(until(() -> list.getAdapter().getCount() == 7));
        assertNull(order(UNPAID));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // A pause/resume reload must still omit the order. This shows it was removed on the server
        // and not only from the local list.
        ctl.pause().resume();
        assertTrue(until(() -> row(UNPAID) == null && list.getAdapter().getCount() == 7));
    }

    @Test
    public void payIsCancelledByDefaultAndPaidWhenTheStandInSucceeds() throws Exception {
        openOrders();
        row(UNPAID).findViewById(R.id.item_quan_order_topay).performClick();
        payWith(orders, null);
        // With no answer set, the default yields the "支付取消" toast and the state stays 1000000.
        assertTrue(until(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1000000", state(UNPAID));

        row(UNPAID).findViewById(R.id.item_quan_order_topay).performClick();
        // A second attempt on the same row, this time answered with success.
        payWith(orders, "success");
        assertTrue(until(() -> "已付款".equals(text(row(UNPAID), R.id.item_quan_order_state))));
        assertEquals("1000001", state(UNPAID));
        // Once paid, the row swaps pay for the refund button.
        assertTrue(shown(row(UNPAID), R.id.item_quan_order_shenqingtuikuan));
    }

    @Test
    public void refundRequestMovesPaidOrderToRefunding() throws Exception {
        openOrders();
        row(PAID).findViewById(R.id.item_quan_order_shenqingtuikuan).performClick();
        confirm();
        assertTrue(until(() -> "退款中".equals(text(row(PAID), R.id.item_quan_order_state))));
        // A refund request moves the order from 1000001 to 1000007, shown as "退款中".
        assertEquals("1000007", state(PAID));
        assertFalse(shown(row(PAID), R.id.item_quan_order_shenqingtuikuan));
    }

    @Test
    public void confirmReceiptCompletesShippedOrder() throws Exception {
        openOrders();
        row(SHIPPED).findViewById(R.id.item_quan_order_sure_receive).performClick();
        confirm();
        assertTrue(until(() -> "已完成".equals(text(row(SHIPPED), R.id.item_quan_order_state))));
        // Confirming receipt moves the shipped order to 1000005, shown as "已完成", and hides the
        // confirm button.
        assertEquals("1000005", state(SHIPPED));
        assertFalse(shown(row(SHIPPED), R.id.item_quan_order_sure_receive));
    }

    @Test
    public void phoneActionsDialServiceAndMerchant() throws Exception {
        openOrders();
        row(SHIPPED).findViewById(R.id.item_quan_order_connect_kf).performClick();
        // The customer-service number is tel:000-00000000. The merchant number below,
        // tel:400-600-8888, is dialled with ACTION_DIAL.
        assertEquals("tel:000-00000000", nextStarted().getDataString());
        row(SHIPPED).findViewById(R.id.item_quan_order_connect_shangjia).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-600-8888", dial.getDataString());

        row(SHIPPED).findViewById(R.id.item_order_list_danpin_lly).performClick();
        // The details screen's merchant button dials the same merchant number as the list row.
        OrderDetailsActivity details = start(OrderDetailsActivity.class, nextStarted());
        View merchant = details.findViewById(R.id.order_details_connect_shangjia);
        assertTrue(until(merchant::isShown));
        tap(merchant);
        assertEquals("tel:400-600-8888", nextStarted().getDataString());
    }

    /** The order manager (OrderExpandableAdapter) driven by the list fragment as its listener. */
    private OrderExpandableAdapter manager(String... bhs) {
        // Fully qualified names are used here; java.util is not imported in this file.
        java.util.List<OrderManagerBean> beans = new java.util.ArrayList<>();
        for (String bh : bhs) {
            // deepCopy keeps server.data untouched while fields are edited for the bean. OrderTime
            // is dropped, and price, product name, Info and GuideId are added.
            JsonObject o = order(bh).deepCopy();
            o.remove("OrderTime");
            o.addProperty("Money_Pay", "3999");
            o.addProperty("PName", "布艺软包床");
            o.addProperty("Info", "ok");
            o.addProperty("GuideId", "G1");
            beans.add(new Gson().fromJson(o, OrderManagerBean.class));
        }
        OrderExpandableAdapter adapter = new OrderExpandableAdapter(orders, beans);
        // The first fragment of the orders screen is cast to OrderListFragment and handles the
        // adapter's button actions.
        adapter.setActionListener((OrderListFragment) orders.getSupportFragmentManager().getFragments().get(0));
        return adapter;
    }

    /**
     * Returns the last child row of a group, where the action buttons sit. A fresh
     * ExpandableListView serves as parent.
     */
    private static View bottom(OrderExpandableAdapter a, int group) {
        ExpandableListView parent = new ExpandableListView(RuntimeEnvironment.getApplication());
        return a.getChildView(group, a.getChildrenCount(group) - 1, true, null, parent);
    }

    @Test
    public void refundFormRefusesMissingReasonAndSendsTheChosenOne() throws Exception {
        openOrders();
        bottom(manager(PAID), 0).findViewById(R.id.item_order_manager_button_tuikuan).performClick();
        // The refund form is opened from the intent the list screen started for a result.
        TuiKuanSQActivity tk = start(TuiKuanSQActivity.class, forResult(orders, TuiKuanSQActivity.class).intent);
        // The refund amount comes from the bean's Money_Pay "3999".
        assertEquals("￥3999", text(tk.getWindow().getDecorView(), R.id.tuikuan_money));
        tap(tk.findViewById(R.id.tuikuan_submit));
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());

        // n counts polls. Every 20th poll taps the reason field again until a dialog is showing,
        // so a tap made before the screen was ready is retried.
        int[] n = {0};
        assertTrue(until(() -> {
            if (++n[0] % 20 == 0) tk.findViewById(R.id.tuikuan_reason).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }));
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the reason list is stored on the order as "商品与描述不符".
        reasons.performItemClick(null, 1, 1);
        ((TextView) tk.findViewById(R.id.tuikuan_et_details)).setText("颜色不对");
        tap(tk.findViewById(R.id.tuikuan_submit));
        // The latest toast is used as the failure message, so a refused submit shows its reason.
        assertTrue(ShadowToast.getTextOfLatestToast(), until(tk::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(tk).getResultCode());
        assertEquals("商品与描述不符", order(PAID).get("Tkyy").getAsString());
        assertEquals("颜色不对", order(PAID).get("TkInfo").getAsString());
        // The reload shows the order as "退款中" after the form was sent.
        ctl.pause().resume();
        assertTrue(until(() -> "退款中".equals(text(row(PAID), R.id.item_quan_order_state))));
    }

    @Test
    public void orderManagerPaysUrgesAndShowsQrCodeThroughTheServer() throws Exception {
        openOrders();
        // Groups 0, 1 and 2 map to UNPAID, TO_SHIP and PAID in that order.
        OrderExpandableAdapter adapter = manager(UNPAID, TO_SHIP, PAID);
        bottom(adapter, 0).findViewById(R.id.item_order_manager_button_topay).performClick();
        payWith(orders, "success");
        assertTrue(until(() -> "1000001".equals(state(UNPAID))));

        bottom(adapter, 1).findViewById(R.id.item_order_manager_button_cuifahuo).performClick();
        // The urge action marks the to-ship order with an "Urged" property on the server.
        assertTrue(until(() -> order(TO_SHIP).has("Urged")));
        assertTrue(until(() -> "已提醒商家尽快发货".equals(ShadowToast.getTextOfLatestToast())));

        View header = adapter.getGroupView(2, true, null, new ExpandableListView(orders));
        header.findViewById(R.id.item_order_manager_header_erweima).performClick();
        // The previous dialog is kept so that only a newly shown dialog counts as the QR code.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        // Passing the same header as convertView checks that a recycled header updates its QR and
        // guide views for another order.
        adapter.getGroupView(1, true, header, new ExpandableListView(orders)); // the same header for the guide's order
        assertFalse(shown(header, R.id.item_order_manager_header_erweima));
        adapter.getGroupView(0, true, header, new ExpandableListView(orders)); // and for the unpaid one
        assertFalse(shown(header, R.id.item_order_manager_header_lly_guide));
    }

    @Test
    public void reloadThatComesBackEmptyShowsTheEmptyView() throws Exception {
        openOrders();
        // Replaces the orders array with an empty one, so the next reload returns no orders.
        server.data.add("orders", new com.google.gson.JsonArray());
        ctl.pause().resume();
        View empty = orders.findViewById(R.id.oderlist_fragment_tv);
        assertTrue(until(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void refusedActionToastsTipAndExpiredSessionGoesToLogin() throws Exception {
        openOrders();
        // The server state is changed behind the screen's back, so the row still offers confirm
        // receipt.
        order(SHIPPED).addProperty("StateId", "1000005"); // completed elsewhere meanwhile
        row(SHIPPED).findViewById(R.id.item_quan_order_sure_receive).performClick();
        confirm();
        assertTrue(until(() -> "该订单不能确认收货".equals(ShadowToast.getTextOfLatestToast())));

        // An unknown uid makes the next server call fail as an expired session.
        BaseApp.uid = "7777777"; // a session the server no longer knows
        row(PAID).findViewById(R.id.item_quan_order_shenqingtuikuan).performClick();
        confirm();
        // The failed session clears BaseApp.uid to "" and opens login, and the paid order keeps
        // state 1000001.
        assertTrue(until(() -> "".equals(BaseApp.uid)));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1000001", state(PAID));
    }
}
