/*
 * Covers the brand coupon screens against the test server: the list opened from the home entry,
 * buying a coupon through QuanOrderSureActivity and the pay dialog, the contract form in
 * XieYiActivity with its derived amounts, the completion-date check, and spending a held coupon at
 * a shop. A purchase runs in this order: coupon list, grid tap, order screen, its buy button,
 * payWithWeChat, then ProductsTest.pay with a result string. The memberCoupons and contracts
 * arrays in the server data are counted before and after paying to prove that exactly one write
 * happened.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.Activity.BrandQuanShowActivity;
import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Activity.QuanOrderSureActivity;
import com.dorvevik.Activity.UseYouHuiQuanActivity;
import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Activity.XieYiActivity;
import com.dorvevik.dialog.PayDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J58–J60 and the use-coupon screen (callOnjs3). */
public class CouponsTest extends ShopTest {

    /**
     * The cast throws ClassCastException if the id is not a TextView; an empty text gives an empty
     * string.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void payWithWeChat() throws Exception {
        // The PayDialog must be the latest dialog before its WeChat button is looked up; otherwise
        // findViewById would search whichever dialog came before it.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof PayDialog));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.topay_wechat));
    }

    /**
     * Accepts null for a plain start. It returns only once the grid holds the three coupons from
     * the server data, so callers can tap indexes 0 to 2.
     */
    private BrandQuanShowActivity coupons(Intent intent) throws Exception {
        BrandQuanShowActivity show = start(BrandQuanShowActivity.class, intent);
        GridView grid = show.findViewById(R.id.barand_quan_show_gv);
        assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
        return show;
    }

    /**
     * Taps the coupon at index, starts the order screen from the intent that tap produced, and
     * presses buy once. What happens next depends on login and on whether the coupon is already
     * held, so the caller checks that.
     */
    private QuanOrderSureActivity buy(int index) throws Exception {
        GridView grid = coupons(null).findViewById(R.id.barand_quan_show_gv);
        tapItem(grid, index);
        QuanOrderSureActivity buy = start(QuanOrderSureActivity.class, nextStarted());
        tap(buy.findViewById(R.id.quan_order_sure_up));
        return buy;
    }

    @Test
    public void homeEntryListsBrandCoupons() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // The four entry tiles are built from a server reply, so clicking tile 1 waits until all
        // four exist.
        assertTrue(until(() -> main.findViewById(R.id.item_tab01_heard_secondemain_enter_lly) != null
                && ((LinearLayout) main.findViewById(R.id.item_tab01_heard_secondemain_enter_lly)).getChildCount() == 4));
        ((LinearLayout) main.findViewById(R.id.item_tab01_heard_secondemain_enter_lly)).getChildAt(1).performClick();
        Intent intent = nextStarted();
        assertEquals(BrandQuanShowActivity.class.getName(), intent.getComponent().getClassName());
        coupons(intent);
    }

    @Test
    public void buyingACouponGoesToPaymentWhichIsUnpaidByDefault() throws Exception {
        login();
        QuanOrderSureActivity buy = buy(0);
        assertTrue(text(buy, R.id.quan_order_sure_money).endsWith("50"));
        payWithWeChat();
        // A null pay result is the unpaid case. The asserted toast appears and the order screen
        // stays open, so an unpaid order is not closed.
        ProductsTest.pay(buy, null);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void couponPurchaseRefusedWhenHeldOrLoggedOutAndPaidOpensTheList() throws Exception {
        // listed while logged out, bought after logging in from the buy button
        QuanOrderSureActivity buy = buy(1);
        // While logged out, the buy button starts LoginActivity in place of the pay dialog.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login();
        buy(2);
        // Coupon 2 is already held by the logged-in user, so buying it is refused with the
        // asserted toast. The buy screen kept from index 1 is the one used for paying below.
        assertTrue(until(() -> "您已拥有该优惠券，请勿重复购买".equals(ShadowToast.getTextOfLatestToast())));

        int held = server.data.getAsJsonArray("memberCoupons").size();
        tap(buy.findViewById(R.id.quan_order_sure_up));
        payWithWeChat();
        // The success result finishes the order screen and adds exactly one entry to
        // memberCoupons, counted in held beforehand.
        ProductsTest.pay(buy, "success");
        assertTrue(buy.isFinishing());
        assertEquals(held + 1, server.data.getAsJsonArray("memberCoupons").size());
        Intent list;
        // Started intents are drained until the WebviewActivity shows up, whose Url ends with the
        // user's uid. If none was started, nextStarted returns null and getComponent throws.
        do {
            list = nextStarted();
        } while (!WebviewActivity.class.getName().equals(list.getComponent().getClassName()));
        assertTrue(list.getStringExtra("Url").endsWith("Quan/CQuanList?uid=1234567"));
    }

    @Test
    public void contractComputesRefusesIncompleteFormPaysDepositAndSigns() throws Exception {
        login();
        XieYiActivity xieyi = start(XieYiActivity.class, null);
        assertTrue(until(() -> "去购买".equals(text(xieyi, R.id.xieyi_tv_dyq_money))));
        ((AppCompatSpinner) xieyi.findViewById(R.id.xieyi_spinner_brand)).setSelection(2);
        // Before a brand is chosen, the voucher field shows the buy prompt. Spinner position 2
        // selects a brand whose voucher reads 1000.0.
        assertTrue(until(() -> "1000.0".equals(text(xieyi, R.id.xieyi_tv_dyq_money))));

        tap(xieyi.findViewById(R.id.xieyi_button_submit));
        // Submitting with the contract amount and completion date still empty is refused with a
        // toast.
        assertEquals("请输入完整后提交", ShadowToast.getTextOfLatestToast());
        ((EditText) xieyi.findViewById(R.id.xieyi_et_hetong_money)).setText("10000");
        // The asserted figures fit 10000 minus the 1000 voucher giving 9000.0 to pay, a deposit of
        // 9000 × 0.1 = 900.0 and a red package of 9000 × 0.03 = 270.0. They update as soon as the
        // text is set, without a wait.
        assertEquals("9000.0", text(xieyi, R.id.xieyi_et_real_pay_money));
        assertEquals("900.0", text(xieyi, R.id.xieyi_tv_dingjin));
        assertEquals("270.0", text(xieyi, R.id.xieyi_tv_red_package));

        tap(xieyi.findViewById(R.id.xieyi_tv_over_time));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Calendar today = Calendar.getInstance();
        // The expected text has no zero padding, and the month gets +1 because Calendar months
        // start at 0; for example, the 5th of March becomes year-3-5.
        String date = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH);
        assertTrue(until(() -> date.equals(text(xieyi, R.id.xieyi_tv_over_time))));
        // The latest toast is still the earlier refusal, which shows that picking today's date
        // raised no new toast.
        assertEquals("请输入完整后提交", ShadowToast.getTextOfLatestToast());

        tap(xieyi.findViewById(R.id.xieyi_button_submit));
        payWithWeChat();
        int contracts = server.data.getAsJsonArray("contracts").size();
        ProductsTest.pay(xieyi, "success");
        assertTrue(until(() -> server.data.getAsJsonArray("contracts").size() == contracts + 1));
        // The new contract is appended, so it sits at the index equal to the count taken before
        // paying.
        JsonObject signed = server.data.getAsJsonArray("contracts").get(contracts).getAsJsonObject();
        assertEquals("9000.0", signed.get("Money_fact").getAsString());
        assertEquals(date, signed.get("Wgrq").getAsString());
    }

    @Test
    public void pastCompletionDateIsRefused() throws Exception {
        // The completion-date check runs without login.
        XieYiActivity xieyi = start(XieYiActivity.class, null);
        tap(xieyi.findViewById(R.id.xieyi_tv_over_time));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls over month and year, so yesterday is correct on the first of a month
        // or of a year.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> "时间选择有误！".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void useCouponShowsItsShopsAndUsesIt() throws Exception {
        login();
        // QuanID selects the held coupon whose shops and name the screen loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseYouHuiQuanActivity.class).putExtra("QuanID", "101");
        UseYouHuiQuanActivity use = start(UseYouHuiQuanActivity.class, intent);
        ListView shops = use.findViewById(R.id.use_quan_lv_shops);
        assertTrue(until(() -> shops.getAdapter().getCount() == 1));
        assertEquals("东方雅居满8000减1000代金券", text(use, R.id.use_quan_tv_quan_name));
        tap(use.findViewById(R.id.use_quan_bt_use));
        // Using the coupon before a shop is picked is refused with a toast.
        assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());

        tapItem(shops, 0);
        ((EditText) use.findViewById(R.id.use_quan_et_money)).setText("10000");
        tap(use.findViewById(R.id.use_quan_bt_calculate));
        // Calculating on 10000 gives a payable amount containing 9000, which is 1000 less,
        // matching the coupon's name.
        assertTrue(until(() -> text(use, R.id.use_quan_tv_payable).contains("9000")));
        tap(use.findViewById(R.id.use_quan_bt_use));
        assertTrue(until(use::isFinishing));
        JsonArray held = server.data.getAsJsonArray("memberCoupons");
        // Using the coupon finishes the screen and marks the first memberCoupons entry as used
        // with "1".
        assertEquals("1", held.get(0).getAsJsonObject().get("Used").getAsString());
    }
}
