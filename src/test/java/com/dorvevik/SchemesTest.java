/*
 * Robolectric tests drive the schemes tab of MainActivity, an AllHouseFragment, and the find my
 * house screen, and check the schemes shown against the JSON in server.data. openTab starts
 * MainActivity, switches to the tab, keeps the fragment's view and list, and waits for rows. rows
 * joins the PlIds of the FanganBean items in adapter order. Screens started for a result are
 * started from the recorded intent, and their results are fed back to main with receiveResult.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevik.Activity.FindMyHoseActivity;
import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Activity.MessageActivity;
import com.dorvevik.Activity.QuanjingByX5Activity;
import com.dorvevik.Activity.SimpleScannerActivity;
import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Bean.FanganBean;
import com.dorvevik.fragment.AllHouseFragment;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J11–J18: the schemes tab (AllHouseFragment in MainActivity) and find my house. */
public class SchemesTest extends ShopTest {

    private MainActivity main;
    private View tab;
    /**
     * The scheme list, whose adapter rows reads.
     */
    private ListView list;

    private void openTab() throws Exception {
        main = start(MainActivity.class, null);
        tap(main.findViewById(R.id.main_tab_fangan));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AllHouseFragment) tab = f.getView();
        }
        list = tab.findViewById(R.id.all_house_main_listview);
        // Waits until at least one scheme is listed.
        assertTrue(until(() -> rows().length() > 0));
    }

    /** The PlIds shown, in order. */
    private String rows() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Adapter items that are not FanganBean are skipped, so footer rows do not count.
            if (o instanceof FanganBean) b.append(((FanganBean) o).getPlId()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void schemesPerModeWithTabsAndFooter() throws Exception {
        openTab();
        assertEquals("S01 S02 S03 S04 S05 S06 S07 S08 S09 S10", rows());
        LinearLayout tabs = tab.findViewById(R.id.all_house_lly_condition_zhengwu);
        assertEquals(3, tabs.getChildCount());
        assertEquals("风格", ((TextView) tabs.getChildAt(0)).getText().toString());

        // The second mode shows another set starting at S18, nine schemes with two condition tabs,
        // and makes the footer loading view visible.
        tap(tab.findViewById(R.id.all_house_main_rb02));
        assertTrue(until(() -> rows().startsWith("S18")));
        assertEquals(9, rows().split(" ").length);
        assertEquals(2, ((LinearLayout) tab.findViewById(R.id.all_house_lly_condition_dantu)).getChildCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.item_loading_dingziwojia).getVisibility());
    }

    @Test
    public void filterByConditionAndBackToAll() throws Exception {
        openTab();
        TextView style = (TextView) ((LinearLayout) tab.findViewById(R.id.all_house_lly_condition_zhengwu)).getChildAt(0);
        tap(style);
        GridView grid = tab.findViewById(R.id.pop_grview);
        assertTrue(until(() -> grid.getAdapter().getCount() == 6));
        // Style option 2 narrows the list to four schemes, names the chip 北欧 and hides the
        // drop-down.
        tapItem(grid, 2);
        assertTrue(until(() -> rows().equals("S02 S07 S12 S17")));
        assertEquals("北欧", style.getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.all_house_drop_down).getVisibility());

        tap(style);
        // Option 0 clears the style filter and the chip's label goes back to the default.
        tapItem(grid, 0);
        assertTrue(until(() -> rows().startsWith("S01 S02 S03")));
        assertEquals("风格", style.getText().toString());
    }

    @Test
    public void sortByPopularity() throws Exception {
        openTab();
        tap(tab.findViewById(R.id.all_house_rl_zonghepaixu));
        // The sort options sit in a PopupWindow, found through the application's shadow rather
        // than the tab.
        assertTrue(until(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = popup.getContentView().findViewById(R.id.pop_listview);
        tapItem(options, 2);
        // Option 2 sorts by popularity, so the list starts S03 S06 S09 S12 S15.
        assertTrue(until(() -> rows().startsWith("S03 S06 S09 S12 S15")));
        assertEquals("人气最高", ((TextView) tab.findViewById(R.id.all_house_rl_zonghepaixu_tv)).getText().toString());
    }

    @Test
    public void pagingAtListEndUntilAnEmptyPage() throws Exception {
        openTab();
        // The list's scroll listener is read from the private mOnScrollListener field so scroll
        // events can be fed to it directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // a page that fails (the server answers 500) is asked for again at the next end
        JsonArray schemes = server.data.getAsJsonArray("schemes");
        schemes.add(0);
        // First visible 5 plus 6 visible equals the total of 11, which puts the last row on
        // screen; going idle then asks for the next page.
        scroll.onScroll(list, 5, 6, 11);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(until(() -> ShadowToast.showedToast(main.getString(R.string.error_network_time_out))));
        // The condition never becomes true, so the full 300 passes and lets the failed request
        // settle before the data is restored.
        Loop.until(() -> false, 300);
        schemes.remove(schemes.size() - 1);
        scroll.onScroll(list, 5, 6, 11);
        // Scrolling down hides the main tab bar.
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_bar).getVisibility());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The next page adds seven schemes, 10 + 7 = 17.
        assertTrue(until(() -> rows().split(" ").length == 17));
        // 12 + 6 = 18 reaches the reported total again; the page after that brings nothing, the
        // loading footer shows, and the count stays at 17.
        scroll.onScroll(list, 12, 6, 18);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(until(() -> tab.findViewById(R.id.item_loading_dingziwojia).getVisibility() == View.VISIBLE));
        assertEquals(17, rows().split(" ").length);
    }

    @Test
    public void findMyHouseByCommunityAndLayout() throws Exception {
        openTab();
        tap(tab.findViewById(R.id.all_house_rl_find_myhouse));
        Intent request = shadowOf(main).getNextStartedActivity();
        FindMyHoseActivity find = start(FindMyHoseActivity.class, request);
        // Typing 阳光 lists one community to pick, and its two layouts then fill the grid.
        pickCommunity(find, "阳光");
        GridView layouts = find.findViewById(R.id.findmyhouse_huxing_grview);
        assertTrue(until(() -> layouts.getAdapter().getCount() == 2));
        // The three-room filter leaves one layout.
        tap(find.findViewById(R.id.findmyhouse_jushi3));
        assertEquals(1, layouts.getAdapter().getCount());
        tapItem(layouts, 0);
        // Picking a layout finishes the screen with LayoutId L02 in its result.
        assertTrue(find.isFinishing());
        Intent back = shadowOf(find).getResultIntent();
        assertEquals("L02", back.getStringExtra("LayoutId"));

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, back);
        // Receiving that result filters the tab to S02 and S10 and shows the community name on the
        // button.
        assertTrue(until(() -> rows().equals("S02 S10")));
        assertEquals("阳光花园", ((TextView) tab.findViewById(R.id.all_house_rl_find_myhouse_tv)).getText().toString());
        // The clear icon removes the layout filter, and ten schemes return.
        tap(tab.findViewById(R.id.all_house_iv_clearn_hx));
        assertTrue(until(() -> rows().split(" ").length == 10));
    }

    /** Types into find my house's box and taps the one community listed. */
    private static void pickCommunity(FindMyHoseActivity find, String typed) throws Exception {
        EditText edit = find.findViewById(R.id.et_find_my_hose_search);
        shadowOf(find).setCurrentFocus(edit); // the user types in the search box
        edit.setText(typed);
        ListView communities = find.findViewById(R.id.lv_findmyhouse_xiaoqu_name);
        // Only one community should match, so item 0 is the one.
        assertTrue(until(() -> communities.getVisibility() == View.VISIBLE && communities.getAdapter().getCount() == 1));
        tapItem(communities, 0);
    }

    @Test
    public void communityWithoutLayoutsEmptiesTheGrid() throws Exception {
        com.google.gson.JsonArray all = server.data.getAsJsonArray("layouts");
        // Iterates backwards so a removal does not shift elements that are still to be checked.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getAsJsonObject().get("CommunityId").getAsString().equals("C02")) all.remove(i);
        }
        FindMyHoseActivity find = start(FindMyHoseActivity.class, null);
        GridView layouts = find.findViewById(R.id.findmyhouse_huxing_grview);
        pickCommunity(find, "阳光");
        assertTrue(until(() -> layouts.getAdapter().getCount() == 2));
        pickCommunity(find, "锦绣");   // 锦绣家园 has no layouts now
        assertTrue(until(() -> layouts.getAdapter().getCount() == 0));
    }

    @Test
    public void findMyHouseWithNoMatchShowsEmptyView() throws Exception {
        openTab();
        tap(tab.findViewById(R.id.all_house_rl_find_myhouse));
        Intent request = shadowOf(main).getNextStartedActivity();
        FindMyHoseActivity find = start(FindMyHoseActivity.class, request);
        EditText edit = find.findViewById(R.id.et_find_my_hose_search);
        edit.setText("无名小区");
        // Enter with a name that matches no community finishes the screen with LayoutId -1.
        edit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        assertTrue(until(find::isFinishing));
        Intent back = shadowOf(find).getResultIntent();
        assertEquals("-1", back.getStringExtra("LayoutId"));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, back);
        // The tab then shows the empty view instead of the list and puts the typed name on the
        // button.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.all_house_main_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("无名小区", ((TextView) tab.findViewById(R.id.all_house_rl_find_myhouse_tv)).getText().toString());
    }

    @Test
    public void openSchemeAndCountFollowsTheFavouriteResult() throws Exception {
        // Scheme index 1, S02, gets an empty FavouriteSum.
        server.data.getAsJsonArray("schemes").get(1).getAsJsonObject().addProperty("FavouriteSum", "");
        openTab();
        tapItem(list, 0);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(QuanjingByX5Activity.class.getName(), request.getComponent().getClassName());
        // The viewer gets Flag 1 and the tapped FanganBean under FangAn.
        assertEquals("1", request.getStringExtra("Flag"));
        assertEquals("S01", ((FanganBean) request.getSerializableExtra("FangAn")).getPlId());
        // Result code 5011 raises S01's count to 14 and 5012 takes it back to 13; the adapter item
        // itself is updated.
        shadowOf(main).receiveResult(request, 5011, null);
        assertEquals("14", ((FanganBean) list.getAdapter().getItem(0)).getFavouriteSum());
        tapItem(list, 0);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 5012, null);
        assertEquals("13", ((FanganBean) list.getAdapter().getItem(0)).getFavouriteSum());
        tapItem(list, 1); // S02, with no count yet
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 5011, null);
        // An empty count is taken as zero, so 5011 makes it 1.
        assertEquals("1", ((FanganBean) list.getAdapter().getItem(1)).getFavouriteSum());
    }

    @Test
    public void designerFooterScanAndMessageIcons() throws Exception {
        // Emptying S02's DesignerImg lets the reused row below fall back to the default head.
        server.data.getAsJsonArray("schemes").get(1).getAsJsonObject().addProperty("DesignerImg", "");
        openTab();
        // Row 0 is built straight from the adapter, outside the list's own layout.
        View row = list.getAdapter().getView(0, null, list);
        tap(row.findViewById(R.id.item_fangan_designer_head));
        Intent web = nextStarted();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("设计师主页", web.getStringExtra("Title"));
        assertEquals(server.baseUrl() + "web/designer/2.html", web.getStringExtra("Url"));
        ImageView head = row.findViewById(R.id.item_fangan_designer_head);
        // Waits until the loaded designer photo, a PicassoDrawable, replaces what the view showed
        // first.
        assertTrue(until(() -> head.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")));
        list.getAdapter().getView(1, row, list); // S02, with no designer photo, in the same row
        // The reused row must show iv_head_default instead of keeping S01's photo.
        assertEquals(R.mipmap.iv_head_default, shadowOf(head.getDrawable()).getCreatedFromResId());

        tap(tab.findViewById(R.id.item_loading_dingziwojia));
        // The footer opens a page whose Url ends with the DingZhiWoJia string.
        assertTrue(nextStarted().getStringExtra("Url").endsWith(main.getString(R.string.DingZhiWoJia)));

        tap(tab.findViewById(R.id.all_house_iv_sy_saoyishao));
        // The scan icon starts the scanner, and the message icon starts MessageActivity.
        assertEquals(SimpleScannerActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(tab.findViewById(R.id.all_house_iv_sy_msenssage));
        assertEquals(MessageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
