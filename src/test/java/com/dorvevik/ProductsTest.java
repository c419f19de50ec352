/*
 * Robolectric tests drive the product list tab of MainActivity, the search screen, the product
 * detail screen and the order confirmation screen, and check what they show against the JSON held
 * in server.data. Most tests begin with openProducts, which starts MainActivity, switches to the
 * product tab and keeps that fragment's view in tab. names then binds every adapter position into
 * a fresh holder to read the titles. Several tests edit server.data before or during a step, so
 * the app's next request sees different data, and put it back afterwards. Screens started for a
 * result are built by hand from the recorded intent, and their result is handed back with
 * receiveResult.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.Activity.DanPinSearchActivity;
import com.dorvevik.Activity.DanPinShowActivity;
import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Activity.NewOrderSure;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Views.FlowLayout;
import com.dorvevik.Views.TvAndETV;
import com.dorvevik.dialog.PayDialog;
import com.dorvevik.wxapi.WXPayEntryActivity;
import com.dorvevik.fragment.CategoryFragment;
import com.dorvevik.fragment.ProductListFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19–J25: products tab, chips, sort, category, search, paging, product detail. */
public class ProductsTest extends ShopTest {

    /**
     * Set by openProducts; the tests read its started intents, its fragments and its views from
     * here.
     */
    private MainActivity main;
    /**
     * Root view of the ProductListFragment found after the tab tap; if none is found it stays null
     * and names would throw.
     */
    private View tab;

    private void openProducts() throws Exception {
        main = start(MainActivity.class, null);
        tap(main.findViewById(R.id.main_tab_danpin));
        // When several fragments match, the loop keeps the view of the last ProductListFragment in
        // the manager's list.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProductListFragment) tab = f.getView();
        }
        // Ten titles mark the first page as loaded; later tests count on a page of ten, so the
        // next page brings the count to 20.
        assertTrue(until(() -> names().size() == 10));
    }

    /** Product names of the list, as its rows show them. */
    private List<String> names() {
        // Reading laid-out children would only cover visible rows, so each position is bound into
        // a new holder and scrolled-off items count too.
        RecyclerView rv = tab.findViewById(R.id.danpinlist_recyclerview);
        RecyclerView.Adapter a = rv.getAdapter();
        List<String> n = new ArrayList<>();
        // A missing adapter gives an empty list instead of an exception, so until can keep polling
        // before the first load.
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            // View type 0 is passed for every position, so each row layout must hold
            // tv_danpinitem_title.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
            a.bindViewHolder(h, i);
            n.add(((TextView) h.itemView.findViewById(R.id.tv_danpinitem_title)).getText().toString());
        }
        return n;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void productsListedWithTheirChips() throws Exception {
        openProducts();
        assertEquals("三人位布艺沙发", names().get(0));
        LinearLayout chips = tab.findViewById(R.id.danpinlist_hsv_condition_list_lly);
        // The three condition chips come from the seeded conditions; the second one, index 1, is
        // the price chip.
        assertEquals(3, chips.getChildCount());
        assertEquals("价格", ((TextView) chips.getChildAt(1)).getText().toString());
    }

    @Test
    public void chipOptionFiltersTheList() throws Exception {
        openProducts();
        LinearLayout chips = tab.findViewById(R.id.danpinlist_hsv_condition_list_lly);
        TextView price = (TextView) chips.getChildAt(1);
        // The tap opens the chip's option grid inside the tab; the price chip's five options must
        // arrive before the test goes on.
        tap(price);
        GridView grid = tab.findViewById(R.id.pop_grview);
        assertTrue(until(() -> grid.getAdapter().getCount() == 5));
        // 风格 tapped, then 价格 again before 风格's six options arrive: 价格's stay
        tap(chips.getChildAt(0));
        tap(price);
        // The condition never becomes true, so the full 1500 passes, which gives the style chip's
        // late answer time to land before the count is checked again.
        Loop.until(() -> false, 1500);
        assertEquals(5, grid.getAdapter().getCount());
        // Option 1 of the price grid should keep only products whose Price field is "1" and put
        // its label on the chip.
        tapItem(grid, 1);
        List<String> cheap = new ArrayList<>();
        // The expected names come from the same JSON the app reads, in stored order, so they
        // follow any edit to the seeded products.
        for (JsonElement p : server.data.getAsJsonArray("products")) {
            if (p.getAsJsonObject().get("Price").getAsString().equals("1")) cheap.add(p.getAsJsonObject().get("ProductName").getAsString());
        }
        // Only the first page is compared: with more than ten cheap products the first ten are
        // expected, and with fewer all of them, e.g. seven give subList(0, 7).
        assertTrue(until(() -> names().equals(cheap.subList(0, Math.min(10, cheap.size())))));
        assertEquals("1000元以下", price.getText().toString());
    }

    @Test
    public void sortPanelSortsByPrice() throws Exception {
        openProducts();
        tap(tab.findViewById(R.id.danpinlist_rl_zonghepaixu));
        // The sort panel is looked up on the activity, not on tab, and its adapter may be set
        // after the view appears, so both are polled.
        assertTrue(until(() -> main.findViewById(R.id.pop_listview) != null
                && ((ListView) main.findViewById(R.id.pop_listview)).getAdapter() != null));
        ListView sorts = main.findViewById(R.id.pop_listview);
        // Sort option 3 puts the cheapest product first and writes its label on the sort button.
        tapItem(sorts, 3);
        assertTrue(until(() -> names().get(0).equals("简易布衣柜")));
        assertEquals("价格从低到高", text(tab, R.id.danpinlist_rl_zonghepaixu_tv));
    }

    @Test
    public void categoryPanelFiltersBySubCategory() throws Exception {
        // Giving the fifth category, index 4, an empty ot array leaves it without subcategories,
        // which the last part of this test needs.
        server.data.getAsJsonArray("categories").get(4).getAsJsonObject().add("ot", new JsonArray());
        openProducts();
        tap(tab.findViewById(R.id.danpinlist_rl_type));
        // The category panel is a CategoryFragment added with its class name as tag.
        assertTrue(until(() -> main.getSupportFragmentManager().findFragmentByTag(CategoryFragment.class.getName()) != null));
        View panel = main.getSupportFragmentManager().findFragmentByTag(CategoryFragment.class.getName()).getView();
        ListView mains = panel.findViewById(R.id.pop_findmyhouse_quname);
        assertTrue(until(() -> mains.getAdapter() != null));
        // Main category 2 and then subcategory 1 of the second list narrow the list to four
        // products and label the type button 床.
        tapItem(mains, 2);
        tapItem(((ListView) panel.findViewById(R.id.pop_findmyhouse_xiaoqu)), 1);
        assertTrue(until(() -> names().size() == 4));
        assertEquals("1.8米实木双人床", names().get(0));
        assertEquals("床", text(tab, R.id.danpinlist_rl_type_tv));

        // a main category applied by closing the panel, then 全部: a later sort keeps "类别"
        tap(tab.findViewById(R.id.danpinlist_rl_type));
        tapItem(mains, 2);
        // Tapping the background closes the panel, and closing it applies main category 2 on its
        // own.
        tap(tab.findViewById(R.id.danpinlist_main_backgroud));
        tap(tab.findViewById(R.id.danpinlist_rl_type));
        // Main item 0 resets the button to its default label 类别.
        tapItem(mains, 0);
        assertEquals("类别", text(tab, R.id.danpinlist_rl_type_tv));
        tap(tab.findViewById(R.id.danpinlist_rl_zonghepaixu));
        assertTrue(until(() -> main.findViewById(R.id.pop_listview) != null
                && ((ListView) main.findViewById(R.id.pop_listview)).getAdapter() != null));
        // The sort must keep the reset label and sort the unfiltered list, so 简易布衣柜 comes first,
        // as in the plain sort test.
        tapItem(main.findViewById(R.id.pop_listview), 3);
        assertEquals("类别", text(tab, R.id.danpinlist_rl_type_tv));
        assertTrue(until(() -> names().get(0).equals("简易布衣柜")));

        // a main category without subcategories, applied by closing the panel
        tap(tab.findViewById(R.id.danpinlist_rl_type));
        // Index 4 is the category whose subcategories were emptied at the start of the test.
        tapItem(mains, 4);
        tap(tab.findViewById(R.id.danpinlist_main_backgroud));
        assertEquals("灯具照明", text(tab, R.id.danpinlist_rl_type_tv));
        assertTrue(until(() -> names().size() == 4));
    }

    @Test
    public void failedChipRequestShowsTheRetryTip() throws Exception {
        JsonArray conditions = server.data.getAsJsonArray("conditions");
        conditions.add(0);                // the server answers 500
        // MainActivity is started directly instead of through openProducts, which would wait for
        // ten rows that the failed request never brings.
        main = start(MainActivity.class, null);
        tap(main.findViewById(R.id.main_tab_danpin));
        View tip = main.findViewById(R.id.danpinlist_message_tip);
        assertTrue(until(tip::isShown));
        // The added element is removed before the tip is tapped, so the retry loads the first page
        // normally.
        conditions.remove(conditions.size() - 1);
        tap(tip);
        RecyclerView rv = main.findViewById(R.id.danpinlist_recyclerview);
        // The tip must hide and ten rows appear; rv is taken from the activity because tab is not
        // set in this test.
        assertTrue(until(() -> !tip.isShown() && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10));
    }

    /** Opens the search screen from the list and hands its answer back to the list. */
    private DanPinSearchActivity openSearch(ShadowActivity.IntentForResult[] request) throws Exception {
        tap(tab.findViewById(R.id.danpinlist_search_lly));
        // The tap only records a start request in the shadow; the search activity is then built by
        // hand from that intent.
        request[0] = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(DanPinSearchActivity.class, request[0].intent).setup().get();
    }

    private void answer(ShadowActivity.IntentForResult request, Activity search) {
        // The search screen must already be finishing, with its result set, before that result is
        // delivered.
        assertTrue(search.isFinishing());
        // The search's result code and intent go to main under the original request intent, as the
        // framework would deliver them on return.
        shadowOf(main).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void hotWordSearchFiltersTheList() throws Exception {
        openProducts();
        // A one-element array lets openSearch return the activity and also pass back the request
        // it consumed.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        DanPinSearchActivity search = openSearch(request);
        FlowLayout hot = search.findViewById(R.id.danpinsearch_hot_search);
        // Six hot words fill the flow layout; tapping the first, 沙发, leaves four products and puts
        // the word in the list's search box.
        assertTrue(until(() -> hot.getChildCount() == 6));
        tap(hot.getChildAt(0));
        answer(request[0], search);
        assertTrue(until(() -> names().size() == 4));
        assertEquals("沙发", text(tab, R.id.danpinlist_tv_search));
    }

    @Test
    public void categoryPickedInSearchFiltersTheList() throws Exception {
        openProducts();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        DanPinSearchActivity search = openSearch(request);
        ((EditText) search.findViewById(R.id.danpin_tv_search)).setText("床");
        ListView categories = search.findViewById(R.id.danpinsearch_category);
        assertTrue(until(() -> categories.getAdapter().getCount() == 2));
        // Once text is typed, the hot word block hides and the matching categories are listed
        // instead.
        assertEquals(View.GONE, search.findViewById(R.id.danpin_search_hotword_lly).getVisibility());
        tapItem(categories, 0);
        answer(request[0], search);
        // 卧室家具 holds six of the seven products named like "床" (the seventh is a lamp)
        assertTrue(until(() -> names().size() == 6));
        assertFalse(names().contains("实木床头台灯"));
    }

    @Test
    public void searchWithANullHotWordAnswerStillOffersCategories() throws Exception {
        // The hot word request gets a null answer, yet the category lookup for typed text must
        // still work.
        server.answerNull("C/HotWord");
        DanPinSearchActivity search = start(DanPinSearchActivity.class, null);
        ((EditText) search.findViewById(R.id.danpin_tv_search)).setText("床");
        ListView categories = search.findViewById(R.id.danpinsearch_category);
        assertTrue(until(() -> categories.getAdapter().getCount() == 2));
        assertNull(ShadowToast.getTextOfLatestToast());   // no error shown for the missing hot words
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        openProducts();
        RecyclerView rv = tab.findViewById(R.id.danpinlist_recyclerview);
        // a page that fails (the server answers 500) is asked for again at the next end
        JsonArray products = server.data.getAsJsonArray("products");
        products.add(0);
        // Scrolling to the last row of the first page asks for page two; that request fails and
        // shows the network timeout toast.
        rv.smoothScrollToPosition(9);
        assertTrue(until(() -> ShadowToast.showedToast(main.getString(R.string.error_network_time_out))));
        products.remove(products.size() - 1);
        // The list goes back to the top first, so the next scroll to row 9 reaches the end again
        // and starts a new request.
        rv.scrollToPosition(0);
        assertTrue(until(() -> rv.computeVerticalScrollOffset() == 0));
        rv.smoothScrollToPosition(9);
        assertTrue(until(() -> names().size() == 20));
        // Row 10, the first of page two, is 布艺软包床 in the seeded data.
        assertEquals("布艺软包床", names().get(10));
    }

    @Test
    public void tappedProductOpensItsDetail() throws Exception {
        openProducts();
        RecyclerView rv = tab.findViewById(R.id.danpinlist_recyclerview);
        // The tap needs a real laid-out card, so this waits for the holder the list itself created
        // rather than using names.
        assertTrue(until(() -> rv.findViewHolderForAdapterPosition(0) != null));
        tap(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.danpinlist_cardview));
        Intent intent = nextStarted();
        assertEquals(DanPinShowActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen is started from the recorded intent, so it shows the bean the list put
        // there.
        DanPinShowActivity show = start(DanPinShowActivity.class, intent);
        assertEquals("三人位布艺沙发", text(show, R.id.danpin_show_tv_name));
        assertEquals("￥4999", text(show, R.id.danpin_show_tv_money_mj));
    }

    /**
     * Static, so the static helpers can also use it; it differs from the tab version only in
     * taking an Activity.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Turns the product at index in the test's JSON into the bean the screens pass around; it
     * takes the test instance to reach that data.
     */
    static DanpinBean product(ShopTest t, int index) {
        return new Gson().fromJson(t.server.data.getAsJsonArray("products").get(index), DanpinBean.class);
    }

    /**
     * Builds a detail-screen intent carrying the bean under the DanPin extra.
     */
    static Intent detail(DanpinBean bean) {
        return new Intent(RuntimeEnvironment.getApplication(), DanPinShowActivity.class).putExtra("DanPin", bean);
    }

    @Test
    public void detailAddsToCartAfterLoginAndTogglesTheFavourite() throws Exception {
        DanPinShowActivity show = start(DanPinShowActivity.class, detail(product(this, 0)));
        // Product 0's detail screen hides the buy-now button.
        assertEquals(View.GONE, show.findViewById(R.id.danpin_show_tv_buynow).getVisibility());
        tap(show.findViewById(R.id.danpin_show_tv_addcart));
        // Adding to the cart before login starts LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login();
        // The cart size is read after login, so exactly one new line is expected from here.
        int lines = server.data.getAsJsonArray("carts").size();
        tap(show.findViewById(R.id.danpin_show_tv_addcart));
        assertTrue(until(() -> server.data.getAsJsonArray("carts").size() == lines + 1));
        assertTrue(until(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast())));

        tap(show.findViewById(R.id.danpin_show_lly_collect));
        // Favouriting sets result code 5011 on the detail screen, and tapping again resets it to
        // RESULT_CANCELED while the favourite disappears from the data.
        assertTrue(until(() -> shadowOf(show).getResultCode() == 5011));
        assertTrue(server.data.getAsJsonArray("favourites").toString().contains("00000000-0000-0000-0000-000000000001"));
        tap(show.findViewById(R.id.danpin_show_lly_collect));
        assertTrue(until(() -> shadowOf(show).getResultCode() == Activity.RESULT_CANCELED));
        assertFalse(server.data.getAsJsonArray("favourites").toString().contains("00000000-0000-0000-0000-000000000001"));
    }

    @Test
    public void buyNowPlacesAnOrderAfterThePhoneCheck() throws Exception {
        login();
        // Product 4 is one whose detail screen offers buy now.
        DanPinShowActivity show = start(DanPinShowActivity.class, detail(product(this, 4)));
        tap(show.findViewById(R.id.danpin_show_tv_buynow));
        NewOrderSure order = start(NewOrderSure.class, nextStarted());
        assertTrue(until(() -> order.findViewById(R.id.fragment_addres_telephone) != null));
        TvAndETV tel = order.findViewById(R.id.fragment_addres_telephone);
        // The order form opens filled in with this phone and this area.
        assertEquals("13800000001", tel.getInputInfo());
        assertEquals("朝阳区三环以内", text(order, R.id.fragment_addres_choose_areas));

        // A ten-digit phone makes the submit refuse with the address error toast.
        tel.setInputInfoText("1380000000");
        tap(order.findViewById(R.id.new_order_sure_putup));
        assertEquals("地址信息有误，请检查后提交", ShadowToast.getTextOfLatestToast());
        tel.setInputInfoText("13912345678");
        tap(order.findViewById(R.id.fragment_addres_choose_areas));
        // Two list dialogs follow, the areas starting with 朝阳区 and then the zones starting with
        // 三环以内; picks 1 and 2 give 海淀区四环以外.
        pickFromList("朝阳区", 1);
        pickFromList("三环以内", 2);
        assertEquals("海淀区四环以外", text(order, R.id.fragment_addres_choose_areas));
        assertTrue(until(() -> order.findViewById(R.id.only_toggle_button) != null));
        tap(order.findViewById(R.id.only_toggle_button));

        // the server refuses the order while the product is off the shelf: the next tap submits again
        JsonElement off = server.data.getAsJsonArray("products").remove(4);
        tap(order.findViewById(R.id.new_order_sure_putup));
        assertTrue(until(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast())));
        // Adding the product back, now at the end of the array, lets the second submit succeed.
        server.data.getAsJsonArray("products").add(off);
        int orders = server.data.getAsJsonArray("orders").size();
        tap(order.findViewById(R.id.new_order_sure_putup));
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof PayDialog));
        // The new order is the element at the old size, that is, the first one appended.
        JsonObject placed = server.data.getAsJsonArray("orders").get(orders).getAsJsonObject();
        assertEquals("1", placed.get("Bill").getAsString());
        assertEquals("13912345678", placed.get("ShrTel").getAsString());
        assertTrue(placed.get("ShrAddr").getAsString().startsWith("海淀区四环以外"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.topay_wechat));
        // With a null result no preset is given, and the payment screen's answer leads to the
        // cancel toast while the order keeps StateId 1000000.
        pay(order, null);
        assertEquals("支付已经取消", ShadowToast.getTextOfLatestToast());
        assertEquals("1000000", placed.get("StateId").getAsString());
    }

    @Test
    public void buyNowOfAProductGoneFromTheShopRefusesTheSubmit() throws Exception {
        login();
        DanpinBean gone = product(this, 4);
        // The bean is read before the product is removed, so the order screen gets a product the
        // data no longer holds.
        server.data.getAsJsonArray("products").remove(4);
        NewOrderSure order = start(NewOrderSure.class, new Intent().putExtra("DanPin", gone));
        // The submit is tapped only after the latest dialog shown on start has closed.
        assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        tap(order.findViewById(R.id.new_order_sure_putup));
        assertEquals("地址信息有误，请检查后提交", ShadowToast.getTextOfLatestToast());
    }

    /** Picks an item of the list dialog whose first item is first, once it shows. */
    private static void pickFromList(String first, int position) throws Exception {
        // Matching the first item tells one list dialog from the next, because the latest dialog
        // may still be the previous one.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && first.equals(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0))));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, 0);
    }

    /** Answers the payment screen the activity started (the stand-in's answer, or result when given). */
    static void pay(Activity activity, String result) throws Exception {
        // A one-element array lets the lambda keep the last request it fetched.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // earlier plain starts are listed too (request code -1): drop them until the payment screen comes
        assertTrue(until(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && WXPayEntryActivity.class.getName().equals(started[0].intent.getComponent().getClassName())));
        // A result is preset on the payment screen only when one is given.
        if (result != null) WXPayEntryActivity.setNextResultForTest(result);
        Activity payment = Robolectric.buildActivity(WXPayEntryActivity.class, started[0].intent).setup().get();
        // The payment screen's result goes back to activity under the request intent it was
        // started with.
        shadowOf(activity).receiveResult(started[0].intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }
}
