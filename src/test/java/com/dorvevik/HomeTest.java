/*
 * Exercises the home tab of MainActivity against the test server's banners, entry tiles, red-bag
 * list and flash sale: what each section shows, where each tap leads, and how pull-to-refresh and
 * bottom paging reload the red-bag list. home() starts the activity and waits for all four
 * sections. It stores the activity in main, which the section lookups read, so home() or a direct
 * assignment to main must come first. pull() starts a refresh without the header animation, and
 * bannerWithTag pages the banner pager until the wanted banner is attached. Between steps, server
 * data is edited in place so that the next reply differs.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.Activity.BrandQuanShowActivity;
import com.dorvevik.Activity.DanPinShowActivity;
import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Activity.MessageActivity;
import com.dorvevik.Activity.QuanjingByX5Activity;
import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.FanganBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;

/** J04–J10: the home tab. */
public class HomeTest extends ShopTest {

    /**
     * Set by each test before any section helper is called; the helpers return null views until it
     * is set.
     */
    private MainActivity main;

    private MainActivity home() throws Exception {
        main = start(MainActivity.class, null);
        // Waits for four signs of loading: an adapter on the red packages, four entry tiles, four
        // banner dots and an adapter on the flash sale.
        assertTrue(until(() -> redPackages().getAdapter() != null && entries().getChildCount() == 4
                && dots().getChildCount() == 4 && flashSale().getAdapter() != null));
        return main;
    }

    private RecyclerView redPackages() { return main.findViewById(R.id.maim_tab01home_rv); }
    private ViewGroup entries() { return main.findViewById(R.id.item_tab01_heard_secondemain_enter_lly); }
    private ViewGroup dots() { return main.findViewById(R.id.item_banner_point_container_new); }
    private RecyclerView flashSale() { return main.findViewById(R.id.layout_heard_tab01_tm_rlv); }

    private static String cls(Intent i) { return i.getComponent().getClassName(); }

    @Test
    public void homeShowsAllSectionsAndPullToRefreshReloads() throws Exception {
        home();
        // The first red-bag page holds 10 items; the flash sale lists 3 products and has a
        // countdown text that is not empty.
        assertEquals(10, redPackages().getAdapter().getItemCount());
        assertEquals("装修攻略", ((TextView) ((ViewGroup) entries().getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("限时秒杀", ((TextView) main.findViewById(R.id.item_heard_tab01_tmtitle)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.item_heard_tab01_tmtime)).getText().length() > 0);
        assertEquals(3, flashSale().getAdapter().getItemCount());

        // deepCopy makes the appended fifth banner a separate object, so later edits to one banner
        // do not change the other.
        JsonObject extra = server.data.getAsJsonArray("banners").get(0).getAsJsonObject().deepCopy();
        server.data.getAsJsonArray("banners").add(extra);
        pull();
        // One dot is drawn per banner, so five dots show that the pull loaded the new reply.
        assertTrue(until(() -> dots().getChildCount() == 5));

        // an empty banner reply leaves the banners shown and tappable
        server.data.add("banners", new JsonArray());
        pull();
        // The condition never holds, so Loop.until returns only after its 1500 limit. This gives
        // the empty reply time to arrive before the count is checked.
        Loop.until(() -> false, 1500);
        assertEquals(5, dots().getChildCount());
        bannerWithTag(1).performClick();
        assertEquals(server.baseUrl() + "web/activity/guide.html", nextStarted().getStringExtra("Url"));
    }

    /** The pull itself animates forever on the paused looper: hands the frame's handler the pull as the frame does. */
    private void pull() throws Exception {
        PtrFrameLayout frame = main.findViewById(R.id.store_house_ptr_frame);
        // Reads the private mPtrHandler field by reflection; if the library has no field of that
        // name, getDeclaredField throws NoSuchFieldException.
        Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        f.setAccessible(true);
        PtrHandler handler = (PtrHandler) f.get(frame);
        // At the top of the scroll, the handler must agree that a refresh can start, as the frame
        // asks before it calls onRefreshBegin.
        assertTrue(handler.checkCanDoRefresh(frame, frame.getContentView(), frame.getHeaderView()));
        handler.onRefreshBegin(frame);
    }

    @Test
    public void scrollingToTheBottomPagesUntilAnEmptyPage() throws Exception {
        home();
        View scroll = main.findViewById(R.id.main_tab01_sv);
        // a page that fails (the server answers 500) is asked for again at the next bottom
        JsonArray bags = server.data.getAsJsonArray("redBags");
        // The number 0 is added to the bag objects; the existing comment above says the next page
        // request then fails. It is removed after that failed attempt, so the retry gets the
        // normal page.
        bags.add(0);
        scroll.scrollTo(0, 100000);
        Loop.until(() -> false, 1500);
        bags.remove(bags.size() - 1);
        // Scrolling back to the top before returning to the bottom creates a new bottom event; two
        // scrolls to the same bottom would not.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        assertTrue(until(() -> redPackages().getAdapter().getItemCount() == 20));
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        // The total goes 10 after page 0, 20 after page 1 and 25 after page 2, so page 2 is a
        // partial page of 5.
        assertTrue(until(() -> redPackages().getAdapter().getItemCount() == 25));
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);       // page 3 is empty: the end
        Loop.until(() -> false, 1500);
        // Twenty more bags are added after the empty page. Another bottom scroll must not load
        // them, which shows that paging stays stopped once an empty page has been seen.
        for (int i = 0; i < 20; i++) server.data.getAsJsonArray("redBags").add(server.data.getAsJsonArray("redBags").get(0));
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        Loop.until(() -> false, 1500);
        assertEquals(25, redPackages().getAdapter().getItemCount());
        // a pull starts again from page 0, and paging works after it
        scroll.scrollTo(0, 0);
        pull();
        // The pull goes back to page 0, so the list drops to 10 even though the data now holds 45
        // bags. The next bottom scroll brings it to 20, showing the end flag was cleared.
        assertTrue(until(() -> redPackages().getAdapter().getItemCount() == 10));
        scroll.scrollTo(0, 100000);
        assertTrue(until(() -> redPackages().getAdapter().getItemCount() == 20));
    }

    @Test
    public void redPackageOpensItsPage() throws Exception {
        home();
        redPackages().getChildAt(1).performClick();
        assertEquals(server.baseUrl() + "web/redbag/02.html", nextStarted().getStringExtra("Url"));
    }

    /**
     * ViewPager keeps only some pages attached as children. When no child carries the tag, the
     * pager moves one page forward without animation and the search repeats. If no page ever
     * carries the tag, the method does not return.
     */
    private View bannerWithTag(int tag) {
        ViewPager pager = main.findViewById(R.id.item_vp_banner_header_new);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(tag).equals(pager.getChildAt(i).getTag())) return pager.getChildAt(i).findViewById(R.id.viewpager_item_img);
        }
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        return bannerWithTag(tag);
    }

    @Test
    public void bannerTapOpensByType() throws Exception {
        home();
        bannerWithTag(0).performClick();
        // A type-0 banner starts nothing.
        assertNull(nextStarted());
        bannerWithTag(1).performClick();
        Intent web = nextStarted();
        assertEquals(WebviewActivity.class.getName(), cls(web));
        assertEquals(server.baseUrl() + "web/activity/guide.html", web.getStringExtra("Url"));
        // A web banner passes both the page Url and a separate ShareUrl.
        assertEquals(server.baseUrl() + "web/share/guide.html", web.getStringExtra("ShareUrl"));
        bannerWithTag(2).performClick();
        // Banner 2 opens a scheme and banner 3 opens a product; each passes its bean as a
        // serializable extra.
        assertEquals("S01", ((FanganBean) nextStarted().getSerializableExtra("FangAn")).getPlId());
        bannerWithTag(3).performClick();
        assertEquals("00000000-0000-0000-0000-000000000005", ((DanpinBean) nextStarted().getSerializableExtra("DanPin")).getProductCode());
    }

    @Test
    public void entryTilesOpenByTypeAndLoginGatedOneOpensAfterLogin() throws Exception {
        home();
        entries().getChildAt(0).performClick();
        assertEquals(server.baseUrl() + "web/guide/index.html", nextStarted().getStringExtra("Url"));
        entries().getChildAt(1).performClick();
        assertEquals(BrandQuanShowActivity.class.getName(), cls(nextStarted()));
        entries().getChildAt(2).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), cls(login));
        login();
        // Logging in and returning RESULT_OK makes the home tab open the page the gated tile asked
        // for, with the user's uid appended.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(server.baseUrl() + "web/my/dingzhi.html?uid=1234567", nextStarted().getStringExtra("Url"));
        entries().getChildAt(2).performClick();
        // Once logged in, the same tile opens the page directly without passing through login.
        assertEquals(server.baseUrl() + "web/my/dingzhi.html?uid=1234567", nextStarted().getStringExtra("Url"));
    }

    @Test
    public void flashSaleProductOpensItsDetail() throws Exception {
        home();
        flashSale().getChildAt(1).performClick();
        Intent detail = nextStarted();
        assertEquals(DanPinShowActivity.class.getName(), cls(detail));
        assertEquals("00000000-0000-0000-0000-000000000012", ((DanpinBean) detail.getSerializableExtra("DanPin")).getProductCode());
        // a refresh puts a fourth product first: its tile opens it
        JsonArray ot = server.data.getAsJsonObject("flashSale").getAsJsonArray("ot");
        // ot.set returns the first id it replaced, and that id is appended at the end. The list
        // grows from 3 to 4 with the new product first.
        ot.add(ot.set(0, new JsonPrimitive("00000000-0000-0000-0000-000000000001")));
        pull();
        assertTrue(until(() -> flashSale().getAdapter().getItemCount() == 4));
        flashSale().getChildAt(0).performClick();
        assertEquals("00000000-0000-0000-0000-000000000001", ((DanpinBean) nextStarted().getSerializableExtra("DanPin")).getProductCode());
    }

    @Test
    public void myVouchersIsLoginGatedAndMessageIconOpensMessages() throws Exception {
        home();
        main.findViewById(R.id.id_maycard).performClick();
        assertEquals(LoginActivity.class.getName(), cls(nextStarted()));
        login();
        Thread.sleep(350);                // xUtils drops an @Event click within 300 ms of the last
        main.findViewById(R.id.id_maycard).performClick();
        assertEquals(server.baseUrl() + "Quan/MyKaQuanList?uid=1234567", nextStarted().getStringExtra("Url"));
        // Waits again so this click is not dropped as too close to the previous one.
        Thread.sleep(350);
        main.findViewById(R.id.id_fangan_message).performClick();
        assertEquals(MessageActivity.class.getName(), cls(nextStarted()));
    }

    @Test
    public void flashSaleWithoutProductsIsHiddenAndLoginCancelOpensNothing() throws Exception {
        server.data.getAsJsonObject("flashSale").add("ot", new com.google.gson.JsonArray());
        main = start(MainActivity.class, null);
        // An empty ot list hides the flash sale section. The wait on the four tiles makes sure the
        // page has loaded before the hidden state is trusted.
        assertTrue(until(() -> entries().getChildCount() == 4 && !main.findViewById(R.id.heard_tab01_tehuimiaosha_lly).isShown()));
        entries().getChildAt(2).performClick();
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        // A cancelled login leaves the tile's page unopened.
        assertNull(nextStarted());
    }

    @Test
    public void unreachableServerToastsNetworkError() throws Exception {
        // A request to port 1 on the loopback address is refused, so the home requests fail and
        // the network error toast is shown.
        com.dorvevik.Utils.AppConfig.SERVER_URL = "http://127.0.0.1:1/";
        main = start(MainActivity.class, null);
        assertTrue(until(() -> org.robolectric.shadows.ShadowToast.showedToast(main.getString(R.string.net_erro))));
        // When the request fails, no entry tiles are built.
        assertEquals(0, entries().getChildCount());
    }
}
