/*
 * Drives the checkout screen (OrderSureActivity) end to end against the test server's JSON data.
 * Each checkout test first calls openCheckout, which logs in and starts the screen with the cart
 * extras, and waits until the goods list has an adapter. The tests then tap views by id and read
 * labels, and they answer started activities through the Robolectric shadow. The results are
 * checked both on screen and in server.data. submitAndPay chains submit, the PayDialog, the WeChat
 * choice and the payment screen's result. The last test checks OrderSureAdapter alone, without the
 * activity.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.Activity.AddAddressActivity;
import com.dorvevik.Activity.AddressMangerActivity;
import com.dorvevik.Activity.OrderSureActivity;
import com.dorvevik.Activity.PaySuccessActivity;
import com.dorvevik.Bean.NewOrderSureBean;
import com.dorvevik.Bean.PeopleInfoBean;
import com.dorvevik.adapter.OrderSureAdapter;
import com.dorvevik.dialog.PayDialog;
import com.dorvevik.wxapi.WXPayEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J36–J39: checkout of cart lines 1 (3299) and 2 (2699) as the cart hands them over, order, payment. */
public class OrderSureTest extends ShopTest {

    /**
     * Set by openCheckout or by a test's own start call, and read by click and text, so it must be
     * assigned before either helper runs.
     */
    private OrderSureActivity sure;

    /**
     * Cart ids and counts are paired by position: cart 1 ×2 and cart 2 ×1. MoneyCount "9297"
     * equals 2×3299 + 2699 = 6598 + 2699. showCount "2" becomes the "共2件" in the total label.
     */
    private void openCheckout() throws Exception {
        login();
        Intent intent = new Intent().putExtra("CartIDs", "1,2").putExtra("Counts", "2,1")
                .putExtra("MoneyCount", "9297").putExtra("showCount", "2");
        sure = start(OrderSureActivity.class, intent);
        // The assert fails the test if the goods list never gets an adapter, so every later check
        // runs on a loaded screen.
        assertTrue(until(() -> ((ExpandableListView) sure.findViewById(R.id.elv_order_sure)).getExpandableListAdapter() != null));
    }

    /**
     * Taps a view on the checkout screen, so it throws if sure is still null.
     */
    private void click(int id) {
        tap(sure.findViewById(id));
    }

    /**
     * Casts to TextView, so the id must name a text view in the checkout layout.
     */
    private String text(int id) {
        return ((TextView) sure.findViewById(id)).getText().toString();
    }

    /**
     * Takes the last element of the orders array as the order just created. It assumes the array
     * is not empty, since size 0 makes the index -1.
     */
    private JsonObject newestOrder() {
        return server.data.getAsJsonArray("orders").get(server.data.getAsJsonArray("orders").size() - 1).getAsJsonObject();
    }

    /** Submits the order, picks WeChat, and hands the payment screen's answer back to the checkout. */
    private void submitAndPay() throws Exception {
        // The method leaves control on the checkout screen with the payment result already
        // delivered. The caller chooses the outcome beforehand through setNextResultForTest or
        // leaves the default.
        openCheckout();
        click(R.id.order_sure_tv_sure);
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof PayDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.topay_wechat).performClick();
        // A one-element array lets the lambda store the started intent, which a plain local
        // variable could not be assigned from inside it.
        Intent[] pay = new Intent[1];
        assertTrue(until(() -> (pay[0] = nextStarted()) != null));
        assertEquals(WXPayEntryActivity.class.getName(), pay[0].getComponent().getClassName());
        // The payment screen is built from the exact intent the checkout sent. Its result code and
        // intent are then handed back to the checkout with receiveResult.
        Activity payScreen = Robolectric.buildActivity(WXPayEntryActivity.class, pay[0]).setup().get();
        shadowOf(sure).receiveResult(pay[0], shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
    }

    @Test
    public void checkoutShowsTotalDefaultAddressAndGoods() throws Exception {
        openCheckout();
        assertEquals("共2件，总计:￥9297", text(R.id.order_sure_tv_zongji));
        assertTrue(sure.findViewById(R.id.order_sure_lly_user_info).isShown());
        assertEquals("收货人：张三        13800000001", text(R.id.order_sure_tv_user_name_phone));
        assertEquals("收货地址：朝阳区三环以内建国路88号2号楼1单元301", text(R.id.order_sure_tv_user_address));
        ExpandableListView goods = sure.findViewById(R.id.elv_order_sure);
        // Both cart lines fall into a single group with two children.
        assertEquals(1, goods.getExpandableListAdapter().getGroupCount());
        assertEquals(2, goods.getExpandableListAdapter().getChildrenCount(0));

        // the address list comes back empty (9001): the prompt shows and the submit is refused
        click(R.id.order_sure_lly_user_info);
        // Answers the activity started by the user-info tap.
        shadowOf(sure).receiveResult(nextStarted(), 9001, null);
        assertTrue(sure.findViewById(R.id.order_sure_tv_add_new_address).isShown());
        click(R.id.order_sure_tv_sure);
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAddressIsRefusedUntilOneIsAddedOrPicked() throws Exception {
        // An explicit iterator is used so rows can be removed while walking the array. Every
        // address with UID 1234567 goes, which leaves checkout with none to default to.
        for (Iterator<JsonElement> it = server.data.getAsJsonArray("addresses").iterator(); it.hasNext(); ) {
            if ("1234567".equals(it.next().getAsJsonObject().get("UID").getAsString())) it.remove();
        }
        openCheckout();
        assertTrue(sure.findViewById(R.id.order_sure_tv_add_new_address).isShown());
        click(R.id.order_sure_tv_sure);
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

        click(R.id.order_sure_tv_add_new_address);
        Intent add = nextStarted();
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        PeopleInfoBean address = new PeopleInfoBean();
        address.setName("赵六");
        address.setTel("13700000003");
        address.setArea("西城区");
        address.setRange("二环以内");
        address.setAddr("金融街1号");
        // The new address comes back under the "UserAddress" extra. Only the fields set above are
        // filled in.
        shadowOf(sure).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("UserAddress", address));
        // The main looper is drained so any work posted by the result handler finishes before the
        // label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("收货人：赵六        13700000003", text(R.id.order_sure_tv_user_name_phone));

        // Opening the address manager and leaving it unanswered must keep the added address, which
        // the submit below then uses.
        click(R.id.order_sure_lly_user_info);
        assertEquals(AddressMangerActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.order_sure_tv_sure);
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof PayDialog));
        // The stored address is area + range + addr with no separators: "西城区" + "二环以内" + "金融街1号".
        assertEquals("西城区二环以内金融街1号", newestOrder().get("ShrAddr").getAsString());
    }

    @Test
    public void failedOrderDataRefusesTheSubmitUntilAnAddressIsAdded() throws Exception {
        login();
        // The server is stopped before the screen starts, so loading the order data fails. No
        // MoneyCount or showCount extras are passed.
        server.stop();
        sure = start(OrderSureActivity.class, new Intent().putExtra("CartIDs", "1,2").putExtra("Counts", "2,1"));
        // A toast shows once the failed load has been handled. Only then is the submit tried.
        assertTrue(until(() -> ShadowToast.getLatestToast() != null));
        click(R.id.order_sure_tv_sure);
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

        click(R.id.order_sure_tv_add_new_address);
        PeopleInfoBean address = new PeopleInfoBean();
        address.setName("赵六");
        address.setTel("13700000003");
        // The address carries only a name and a phone. The name-and-phone line still fills in from
        // it.
        shadowOf(sure).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("UserAddress", address));
        assertEquals("收货人：赵六        13700000003", text(R.id.order_sure_tv_user_name_phone));
    }

    @Test
    public void orderIsCreatedAndLeftUnpaidWhenPaymentIsCancelled() throws Exception {
        // The order count is read before checkout, so the assert below proves exactly one order
        // was added.
        int orders = server.data.getAsJsonArray("orders").size();
        // No next payment result is set, so this runs the payment screen's default answer. The
        // toast below shows it is treated as not paid.
        submitAndPay();
        assertTrue(until(() -> "订单已经生成，您可以在未付款订单中支付哦".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(orders + 1, server.data.getAsJsonArray("orders").size());
        assertEquals("1000000", newestOrder().get("StateId").getAsString());
        assertTrue(!server.data.getAsJsonArray("carts").toString().contains("\"CartID\":\"1\""));
        assertEquals("去支付", text(R.id.order_sure_tv_sure));

        // A second tap only reopens the chooser: no second order.
        ShadowDialog.reset();
        click(R.id.order_sure_tv_sure);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertEquals(orders + 1, server.data.getAsJsonArray("orders").size());
    }

    @Test
    public void successfulPaymentIsConfirmedAndShowsTheSuccessPage() throws Exception {
        // Set before submitAndPay so the payment screen it builds returns success.
        WXPayEntryActivity.setNextResultForTest("success");
        submitAndPay();
        Intent[] page = new Intent[1];
        assertTrue(until(() -> (page[0] = nextStarted()) != null));
        assertEquals(PaySuccessActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals("1000001", newestOrder().get("StateId").getAsString());
        // The success page's Tip text ends with the new order's number (Bh).
        assertTrue(page[0].getStringExtra("Tip").endsWith(newestOrder().get("Bh").getAsString()));
        assertTrue(sure.isFinishing());

        PaySuccessActivity success = start(PaySuccessActivity.class, page[0]);
        assertEquals("支付成功", ((TextView) success.findViewById(R.id.common_title_tv)).getText().toString());
        tap(success.findViewById(R.id.pay_success_button_sure));
        assertTrue(success.isFinishing());
    }

    /**
     * Runs without the server or an activity and uses only the adapter and a bare ListView parent.
     */
    @Test
    public void orderSureAdapterKeepsTheTotalOnTheLastRowOnly() {
        List<NewOrderSureBean.OrederSureDanPinBean> items = new ArrayList<>();
        // Two items paid 120 and 80 give the total 120 + 80 = 200 and the count 2 in the expected
        // label.
        for (String pay : new String[]{"120", "80"}) {
            NewOrderSureBean.OrederSureDanPinBean item = new NewOrderSureBean.OrederSureDanPinBean();
            item.setImg(server.baseUrl() + "img/p.png");
            item.setMoney_Pay(pay);
            items.add(item);
        }
        OrderSureAdapter adapter = new OrderSureAdapter(RuntimeEnvironment.getApplication(), items);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // Position 1 is the last row, so its total label is visible with "￥200".
        View row = adapter.getView(1, null, parent);
        TextView total = row.findViewById(R.id.item_tv_new_ordersure_heji);
        assertEquals("共2件商品，合计:￥200", total.getText().toString());
        assertEquals(View.VISIBLE, total.getVisibility());
        // The last row's view is passed back as convertView for position 0. The same label must
        // then be hidden, so a recycled row cannot keep the total.
        adapter.getView(0, row, parent);
        assertEquals(View.GONE, total.getVisibility());
    }
}
