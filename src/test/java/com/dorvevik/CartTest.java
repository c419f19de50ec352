/*
 * Tests the cart tab on the main screen, and ShopCarActivity when logged out. They tap rows of the
 * flat expandable list and check the totals, the title count, the server's cart and favourites
 * data, and the extras passed to order confirmation. The seed cart comes from the test server. The
 * tall screen qualifier makes room for all seven rows to be laid out, which openCart's child count
 * and tapRow's getChildAt both rely on.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Activity.OrderSureActivity;
import com.dorvevik.Activity.ShopCarActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J31–J35: the cart tab (and ShopCarActivity). Seed cart of 1234567: B01 {1: 3299×1, 2: 2699×1}, B02 {3: 2599×2}, B04 {4: 459×3}. */
@Config(qualifiers = "w360dp-h1200dp")
public class CartTest extends ShopTest {

    /**
     * Holds the activity under test, so that click and text look ids up in it.
     */
    private Activity screen;

    /** Main screen on the cart tab, the cart loaded. */
    private ExpandableListView openCart() throws Exception {
        screen = start(MainActivity.class, null);
        click(R.id.main_tab_shopcar);
        ExpandableListView list = screen.findViewById(R.id.rl_shopcar_main_listview);
        // Seven children are three brand headers and four lines; ExpandableListView counts only
        // laid-out rows, so this also shows every group is expanded.
        assertTrue(until(() -> list.isShown() && list.getChildCount() == 7));
        return list;
    }

    /** Taps the view id of the flat list row (0 group B01, 1-2 its lines, 3 B02, 4 its line, 5 B04, 6 its line). */
    private static void tapRow(ExpandableListView list, int row, int id) {
        tap(list.getChildAt(row).findViewById(id));
    }

    private void click(int id) {
        tap(screen.findViewById(id));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void cartListsLinesByBrandWithTitleCount() throws Exception {
        login();
        ExpandableListView list = openCart();
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("木之语（满5000减500）", ((TextView) list.getChildAt(0).findViewById(R.id.item_cb_shopcar_header)).getText().toString());
        assertEquals("榻榻米床", ((TextView) list.getChildAt(4).findViewById(R.id.item_tv_shopcar_content_titlename)).getText().toString());
        // The title counts cart lines, not units: four lines even though the quantities add up to
        // seven.
        assertEquals("购物车(4)", text(R.id.shop_car_tv_title));
    }

    @Test
    public void loggedOutCartShowsPromptAndBackFinishes() {
        screen = start(ShopCarActivity.class, null);
        assertTrue(screen.findViewById(R.id.rl_shopcar_noanythings).isShown());
        assertEquals("登陆后才能看到购物车哦", text(R.id.tv_shopcar_empty));
        click(R.id.shop_car_goback);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void selectingAndCountingUpdateTotals() throws Exception {
        login();
        ExpandableListView list = openCart();
        tapRow(list, 0, R.id.item_cb_shopcar_header);
        // The header tick checks both B01 lines: 3299×1 + 2699×1 = 5998, two lines.
        assertEquals("￥5998", text(R.id.tv_shop_car_totalsum));
        assertEquals("结算(2)", text(R.id.id_shop_car_go_jiesuan));
        tapRow(list, 6, R.id.item_cb_shopcar_content);
        // Row 6 is the B04 line at 459×3 = 1377, so 5998 + 1377 = 7375.
        assertEquals("￥7375", text(R.id.tv_shop_car_totalsum));

        click(R.id.shop_car_tv_edit);
        tapRow(list, 1, R.id.item_tv_shopcar_content_edit_jia);
        assertEquals("￥10674", text(R.id.tv_shop_car_totalsum));
        tapRow(list, 2, R.id.item_tv_shopcar_content_edit_jian);
        assertEquals("亲，不能再少了！", ShadowToast.getTextOfLatestToast());

        click(R.id.checkbox_shopcar_final);
        // Select-all adds the B02 line at 2599×2 = 5198: 10674 + 5198 = 15872.
        assertEquals("￥15872", text(R.id.tv_shop_car_totalsum));
    }

    @Test
    public void deleteAfterConfirmRemovesLinesAndLeavesEditMode() throws Exception {
        login();
        ExpandableListView list = openCart();
        click(R.id.shop_car_tv_edit);
        // In edit mode, ticking the B02 header marks its single line, cart Id 3, for deletion.
        tapRow(list, 3, R.id.item_cb_shopcar_header);
        click(R.id.id_shop_car_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(server.data.getAsJsonArray("carts").toString().contains("\"CartID\":\"3\""));
        // One line fewer in the title, and the edit button shows its normal label again, which
        // means edit mode ended.
        assertEquals("购物车(3)", text(R.id.shop_car_tv_title));
        assertEquals("编辑", text(R.id.shop_car_tv_edit));
        // One tap enters edit mode again.
        click(R.id.shop_car_tv_edit);
        assertEquals("完成", text(R.id.shop_car_tv_edit));
    }

    @Test
    public void moveToFavouritesSendsCheckedLines() throws Exception {
        login();
        ExpandableListView list = openCart();
        click(R.id.shop_car_tv_edit);
        // Ticks the B04 group, whose single line is the product moved to favourites.
        tapRow(list, 5, R.id.item_cb_shopcar_header);
        click(R.id.id_shop_car_movetofavourite);
        assertTrue(until(() -> "已移入收藏夹".equals(ShadowToast.getTextOfLatestToast())));
        // The favourite entry is stored for the logged-in user with that line's product code.
        assertTrue(server.data.getAsJsonArray("favourites").toString()
                .contains("\"UID\":\"1234567\",\"PCode\":\"00000000-0000-0000-0000-000000000028\""));
    }

    @Test
    public void priceWithCentsKeepsThemInTotalAndCheckout() throws Exception {
        login();
        for (JsonElement line : server.data.getAsJsonArray("carts")) {
            if ("4".equals(line.getAsJsonObject().get("CartID").getAsString())) line.getAsJsonObject().addProperty("Money_Pay", "459.5");
        }
        ExpandableListView list = openCart();
        tapRow(list, 6, R.id.item_cb_shopcar_content);
        assertEquals("￥1378.5", text(R.id.tv_shop_car_totalsum));
        click(R.id.id_shop_car_go_jiesuan);
        Intent checkout = nextStarted();
        // The cents must survive in the MoneyCount extra passed to checkout.
        assertEquals("1378.5", checkout.getStringExtra("MoneyCount"));
        OrderSureActivity sure = start(OrderSureActivity.class, checkout);
        ExpandableListView goods = sure.findViewById(R.id.elv_order_sure);
        assertTrue(until(() -> goods.getExpandableListAdapter() != null));
        // Builds group 0's first child view directly from the adapter, so no layout is needed.
        TextView sum = goods.getExpandableListAdapter().getChildView(0, 0, true, null, goods).findViewById(R.id.item_tv_shopcar_content_heji);
        assertTrue(sum.getText().toString().endsWith("1378.5"));
    }

    @Test
    public void checkoutPassesCheckedLinesAndNothingCheckedDoesNothing() throws Exception {
        login();
        ExpandableListView list = openCart();
        click(R.id.id_shop_car_go_jiesuan);
        // With nothing checked, checkout starts no activity.
        assertNull(nextStarted());
        tapRow(list, 0, R.id.item_cb_shopcar_header);
        tapRow(list, 4, R.id.item_cb_shopcar_content);
        click(R.id.id_shop_car_go_jiesuan);
        Intent sure = nextStarted();
        assertEquals(OrderSureActivity.class.getName(), sure.getComponent().getClassName());
        assertEquals("1,2,3", sure.getStringExtra("CartIDs"));
        assertEquals("1,1,2", sure.getStringExtra("Counts"));
        assertEquals("11196", sure.getStringExtra("MoneyCount"));
        // showCount is 3 here, the number of checked lines, while the quantities add up to 4.
        assertEquals("3", sure.getStringExtra("showCount"));
    }
}
