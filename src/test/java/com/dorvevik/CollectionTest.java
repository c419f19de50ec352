/*
 * Drives My collection through Robolectric against the test server's favourites data. It covers
 * opening the screen from the Me tab, which first sends a logged-out user to login, then the
 * product and scheme tabs with their detail screens, and the reload after the panorama screen
 * reports a change with result code 5012. The empty and null-answer cases check that iv_empty
 * takes the place of the lists. Every test calls login() before the collection activity is
 * started, and the server data is edited before the step whose reply it should change.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dorvevik.Activity.DanPinShowActivity;
import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Activity.MyCollectionActivity;
import com.dorvevik.Activity.QuanjingByX5Activity;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.FanganBean;
import com.dorvevik.fragment.MyselfFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J55: My collection, opened from the Me tab. */
public class CollectionTest extends ShopTest {

    @Test
    public void myCollectionListsFavouritesAndReloadsAfterAChange() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        tap(main.findViewById(R.id.main_tab_myself));
        View me = null;
        // The Me tab's views belong to MyselfFragment, so its root view is looked up among the
        // attached support fragments after the tab tap. If that fragment is not attached, me stays
        // null and the next findViewById throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyselfFragment) me = f.getView();
        }
        // This first tap happens while logged out, so it must start LoginActivity and not the
        // collection.
        tap(me.findViewById(R.id.lly_myself_mycollection));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        login();
        tap(me.findViewById(R.id.lly_myself_mycollection));
        // The intent started by the second tap is passed to start, so the activity receives the
        // same extras the tab sent.
        MyCollectionActivity a = start(MyCollectionActivity.class, nextStarted());

        RecyclerView products = a.findViewById(R.id.product_collection_list);
        // Both the adapter count and the laid-out child count must reach 2; otherwise
        // getChildAt(0) could return null.
        assertTrue(until(() -> products.getAdapter().getItemCount() == 2 && products.getChildCount() == 2));
        tap(products.getChildAt(0).findViewById(R.id.danpinlist_cardview));
        // The product detail is started for a result, so it is read from
        // getNextStartedActivityForResult rather than from nextStarted.
        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(DanPinShowActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("00000000-0000-0000-0000-000000000010", ((DanpinBean) detail.getSerializableExtra("DanPin")).getProductCode());

        tap(a.findViewById(R.id.all_house_main_rb02));
        ListView schemes = a.findViewById(R.id.scheme_collection_list);
        assertTrue(until(() -> schemes.getVisibility() == View.VISIBLE && schemes.getAdapter().getCount() == 2));
        assertEquals("S18", ((FanganBean) schemes.getAdapter().getItem(0)).getPlId());

        tapItem(schemes, 1);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // The panorama is built from the request intent of row 1, so it opens the second scheme in
        // the list.
        QuanjingByX5Activity pano = Robolectric.buildActivity(QuanjingByX5Activity.class, request).setup().get();
        tap(pano.findViewById(R.id.quanjingx5_lly_collected));
        assertTrue(until(() -> shadowOf(pano).getResultCode() == 5012));
        // Robolectric does not return the panorama's result to the caller by itself. receiveResult
        // hands the 5012 code to the collection with the original request, and the reload that
        // follows is what the next check waits for.
        shadowOf(a).receiveResult(request, 5012, null);
        assertTrue(until(() -> schemes.getAdapter().getCount() == 1));
        // Two schemes became one and S18 is still first, so the second row, the one tapped, was
        // the one removed.
        assertEquals("S18", ((FanganBean) schemes.getAdapter().getItem(0)).getPlId());
    }

    @Test
    public void emptyCollectionShowsTheEmptyView() throws Exception {
        // The entry at index 3 is removed before index 2, so the second removal still hits an
        // entry of the original array; the logged-in user then has no favourites.
        server.data.getAsJsonArray("favourites").remove(3);
        server.data.getAsJsonArray("favourites").remove(2);
        login();
        MyCollectionActivity a = start(MyCollectionActivity.class, null);
        assertTrue(until(() -> a.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.product_collection_list).getVisibility());
        tap(a.findViewById(R.id.all_house_main_rb02));
        // The scheme tab shows its list and hides iv_empty even with nothing in it, so the empty
        // view here belongs only to the product tab.
        assertTrue(until(() -> a.findViewById(R.id.scheme_collection_list).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.iv_empty).getVisibility());
    }

    @Test
    public void nullAnswersShowTheEmptyView() throws Exception {
        // A null reply to the product list must be handled like an empty one.
        server.answerNull("Favourite/ProductList");
        login();
        MyCollectionActivity a = start(MyCollectionActivity.class, null);
        View empty = a.findViewById(R.id.iv_empty);
        assertTrue(until(() -> empty.getVisibility() == View.VISIBLE));
        tap(a.findViewById(R.id.all_house_main_rb02));
        ListView schemes = a.findViewById(R.id.scheme_collection_list);
        assertTrue(until(() -> schemes.getVisibility() == View.VISIBLE));
        // The null answer for the scheme list is set only after the list has loaded normally. The
        // reload triggered by 5012 then receives null, and the screen falls back to the empty view
        // with the scheme list gone.
        server.answerNull("Favourite/List");
        tapItem(schemes, 0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 5012, null);
        assertTrue(until(() -> empty.getVisibility() == View.VISIBLE && schemes.getVisibility() == View.GONE));
    }
}
