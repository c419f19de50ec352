/*
 * Tests the scheme panorama screen (QuanjingByX5Activity) against the test server's schemes and
 * spaces data. open builds the FanganBean extra from a server scheme row and waits for the space
 * goods list. star reads which drawable resource the favourite icon currently uses. The tests
 * cover the page URL and title, the space tabs and drawer, opening products, and login-gated
 * favourite and cart actions. Favourite changes are checked through the screen's result code and
 * the scheme's FavouriteSum on the server.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevik.Activity.DanPinShowActivity;
import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.Activity.QuanjingByX5Activity;
import com.dorvevik.Activity.ShopCarActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.FanganBean;
import com.dorvevik.share.SharePopup;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J26–J30: a scheme's panorama screen (QuanjingByX5Activity). */
public class PanoramaTest extends ShopTest {

    /**
     * Finds a scheme row by PlId and returns null when none matches. open then passes that null to
     * Gson.
     */
    private JsonObject scheme(String plId) {
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("schemes"))
            if (e.getAsJsonObject().get("PlId").getAsString().equals(plId)) return e.getAsJsonObject();
        return null;
    }

    private QuanjingByX5Activity open(String plId, String flag) throws Exception {
        JsonObject row = scheme(plId);
        // The scheme row is converted to FanganBean with Gson, so the intent carries the same
        // fields the server holds. Flag is passed through unchanged.
        Intent intent = new Intent().putExtra("FangAn", new Gson().fromJson(row, FanganBean.class)).putExtra("Flag", flag);
        QuanjingByX5Activity a = start(QuanjingByX5Activity.class, intent);
        ListView goods = a.findViewById(R.id.ph_space_goodslist);
        // Waits for at least one goods row, so tests can read the list directly.
        assertTrue(until(() -> goods.getAdapter().getCount() > 0));
        return a;
    }

    /**
     * Reports the resource id the favourite icon's drawable was created from. Tests compare it
     * with the selected and normal star resources.
     */
    private int star(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.quanjingx5_iv_collect)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void panoramaSpacesAndStar() throws Exception {
        login();
        QuanjingByX5Activity a = open("S01", "1");
        assertEquals("web/pano/S01.html", ((WebView) a.findViewById(R.id.quanjingx5_webview_x5)).getUrl());
        assertEquals("89㎡ · 现代简约风格整屋方案", ((TextView) a.findViewById(R.id.quanjingx5_tv_title)).getText().toString());
        LinearLayout spaceTabs = a.findViewById(R.id.quanjing_navigationview_childtitle);
        assertEquals("客厅", ((TextView) spaceTabs.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.quanjingx5_tv_chosejiaju).getVisibility());
        // The star ends selected for the logged-in user on S01.
        assertTrue(until(() -> star(a) == R.mipmap.iv_collect_star_selected));

        DrawerLayout drawer = a.findViewById(R.id.quanjing_by_x5_drawer_layout);
        // With spaces present, the left drawer stays unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        tap(a.findViewById(R.id.quanjingx5_tv_chosejiaju));
        tap(spaceTabs.getChildAt(1));
        ListView goods = a.findViewById(R.id.ph_space_goodslist);
        // Tapping the second space tab scrolls the goods list so position 5 is the first visible
        // row.
        assertTrue(until(() -> goods.getFirstVisiblePosition() == 5));
    }

    @Test
    public void productInASpaceOpensProductDetailWithItsPrice() throws Exception {
        QuanjingByX5Activity a = open("S01", "2");
        ListView goods = a.findViewById(R.id.ph_space_goodslist);
        // Section 0, item 0 is shown at list row 1, so row 0 is not a product.
        DanpinBean first = (DanpinBean) ((com.dorvevik.Views.PinnedSectionAdapter) goods.getAdapter()).getItemInSection(0, 0);
        View row = goods.getAdapter().getView(1, null, goods);
        assertEquals("￥" + first.getMoney_MJ(), ((TextView) row.findViewById(R.id.tv_quanjingshaop_money)).getText().toString());

        tapItem(goods, 1);
        Intent detail = nextStarted();
        assertEquals(DanPinShowActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the product as the "DanPin" extra and forwards the screen's
        // Flag "2".
        assertEquals("00000000-0000-0000-0000-000000000002", ((DanpinBean) detail.getSerializableExtra("DanPin")).getProductCode());
        assertEquals("2", detail.getStringExtra("Flag"));
        // Row 0 starts nothing, as the null check below shows.
        tapItem(goods, 0);
        assertNull(nextStarted());
    }

    @Test
    public void favouriteToggleIsLoginGatedAndReportsTheNetChange() throws Exception {
        QuanjingByX5Activity a = open("S02", "1");
        tap(a.findViewById(R.id.quanjingx5_lly_collected));
        // Logged out, the favourite tap opens login for a result instead of changing the
        // favourite.
        Intent loginRequest = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginRequest.getComponent().getClassName());
        login();
        // Answering login with RESULT_OK makes the screen reload the star, which shows S02 is not
        // yet a favourite.
        shadowOf(a).receiveResult(loginRequest, Activity.RESULT_OK, null);
        assertTrue(until(() -> star(a) == R.mipmap.iv_collect_star_normal));

        tap(a.findViewById(R.id.quanjingx5_lly_collected));
        assertTrue(until(() -> star(a) == R.mipmap.iv_collect_star_selected));
        // Adding sets the result code 5011 and raises FavouriteSum to 27. Removing sets
        // RESULT_CANCELED and lowers it to 26.
        assertEquals(5011, shadowOf(a).getResultCode());
        assertEquals("27", scheme("S02").get("FavouriteSum").getAsString());

        tap(a.findViewById(R.id.quanjingx5_lly_collected));
        assertTrue(until(() -> star(a) == R.mipmap.iv_collect_star_normal));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("26", scheme("S02").get("FavouriteSum").getAsString());
    }

    @Test
    public void favouriteOfASchemeWithNoCountReportsTheAdd() throws Exception {
        login();
        // With FavouriteSum blanked, adding still reports 5011.
        scheme("S02").addProperty("FavouriteSum", "");
        QuanjingByX5Activity a = open("S02", "1");
        tap(a.findViewById(R.id.quanjingx5_lly_collected));
        assertTrue(until(() -> star(a) == R.mipmap.iv_collect_star_selected));
        assertEquals(5011, shadowOf(a).getResultCode());
    }

    @Test
    public void customerServiceAndShare() throws Exception {
        QuanjingByX5Activity a = open("S01", "1");
        tap(a.findViewById(R.id.quanjingx5_lly_kefu));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("客服电话："));

        tap(a.findViewById(R.id.quanjingx5_lly_share));
        // The share popup is the latest PopupWindow the application saw.
        PopupWindow share = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share instanceof SharePopup && share.isShowing());
        // targetUrl is private on SharePopup, so it is read by reflection.
        String target = org.robolectric.util.ReflectionHelpers.getField(share, "targetUrl");
        assertTrue(target.startsWith("web/share/scheme.html?PlId=S01&authcode="));
        // While the share popup shows, the window is dimmed to alpha 0.3.
        assertEquals(0.3f, a.getWindow().getAttributes().alpha, 0.001f);
    }

    @Test
    public void cartIconIsLoginGated() throws Exception {
        QuanjingByX5Activity a = open("S01", "1");
        tap(a.findViewById(R.id.quanjingx5_iv_shopcar));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        login();
        tap(a.findViewById(R.id.quanjingx5_iv_shopcar));
        assertEquals(ShopCarActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opening the cart leaves the panorama screen running.
        assertFalse(a.isFinishing());
    }

    @Test
    public void staleSessionOnFavouriteLogsOutAndNoSpacesHidesTheDrawer() throws Exception {
        // Removes rows from the front while the first row belongs to S01, so S01 is left with no
        // spaces.
        while (server.data.getAsJsonArray("spaces").get(0).getAsJsonObject().get("PlId").getAsString().equals("S01")) {
            server.data.getAsJsonArray("spaces").remove(0);
        }
        BaseApp.uid = "9999999"; // a session the server no longer knows
        // Started without a Flag extra.
        QuanjingByX5Activity a = start(QuanjingByX5Activity.class, new Intent().putExtra("FangAn", new Gson().fromJson(scheme("S01"), FanganBean.class)));
        DrawerLayout drawer = a.findViewById(R.id.quanjing_by_x5_drawer_layout);
        // With no spaces, the drawer locks closed and the furniture chooser hides.
        assertTrue(until(() -> drawer.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED));
        assertEquals(View.GONE, a.findViewById(R.id.quanjingx5_tv_chosejiaju).getVisibility());

        tap(a.findViewById(R.id.quanjingx5_lly_collected));
        assertTrue(until(() -> !BaseApp.getInstance().isLogin()));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The failed favourite logs out and opens login. The result code stays RESULT_CANCELED and
        // S01's FavouriteSum stays 13.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("13", scheme("S01").get("FavouriteSum").getAsString());
    }
}
