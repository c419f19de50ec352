/*
 * Tests the address manager reached from the profile screen and the add/edit form, checking both
 * the list rows and the server's address data. openManager logs in, opens the manager and waits
 * for a given row count. The other helpers read and tap rows by adapter position, look up server
 * records by Id, and choose items in the latest list dialog. The server holds three addresses
 * while the list shows two.
 */
package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvevik.Activity.AddAddressActivity;
import com.dorvevik.Activity.AddressMangerActivity;
import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.Activity.MyInfoActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.PeopleInfoBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J50–J54: the address manager opened from the profile, and the add/edit form. */
public class AddressTest extends ShopTest {

    /**
     * Set by each openManager call, so after a second call the helpers work on the newer screen.
     */
    private AddressMangerActivity manager;
    private RecyclerView list;

    /** Profile → address entry → the list loaded from the server. */
    private void openManager(int rows) throws Exception {
        login();
        MyInfoActivity info = start(MyInfoActivity.class, null);
        tap(info, R.id.myinfo_myaddress);
        manager = start(AddressMangerActivity.class, nextStarted());
        list = manager.findViewById(R.id.address_manager_rv_list);
        // The wait is on laid-out children, so the count matches the rows only when all of them
        // fit on screen.
        assertTrue(until(() -> list.getChildCount() == rows));
    }

    private void tapRow(int row, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // visible rows can be tapped.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
    }

    private String rowText(int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.itme_tv_address_manager_name)).getText().toString();
    }

    /**
     * Linear scan of the server data; null means no address with that Id, which the delete tests
     * use as proof of removal.
     */
    private JsonObject address(String id) {
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("addresses")) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    @Test
    public void listsAddressesAndTapReturnsOne() throws Exception {
        openManager(2);
        // The first row is the default address, so its default checkbox starts checked.
        assertTrue(rowText(0).startsWith("张三"));
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.itme_cb_address_manager_moren)).isChecked());
        tapRow(1, R.id.itme_tv_address_manager);
        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        // Tapping row 1's text returns address Id "2" as a serializable extra and finishes with
        // RESULT_OK.
        assertEquals("2", ((PeopleInfoBean) shadowOf(manager).getResultIntent().getSerializableExtra("UserAddress")).getId());
    }

    @Test
    public void setDefaultIsKeptByServer() throws Exception {
        openManager(2);
        // Ticking row 1's checkbox makes it the default; the server must move Flag "1" to address
        // 2 and set address 1 back to "0".
        tapRow(1, R.id.itme_cb_address_manager_moren);
        assertTrue(until(manager::isFinishing));
        assertEquals("1", address("2").get("Flag").getAsString());
        assertEquals("0", address("1").get("Flag").getAsString());
        // Reopening reloads from the server, so the checked box on row 1 shows the change was
        // kept, not just drawn.
        openManager(2);
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.itme_cb_address_manager_moren)).isChecked());
    }

    @Test
    public void deleteAfterConfirmRemovesRowAndServerAddress() throws Exception {
        openManager(2);
        tapRow(1, R.id.itme_tv_address_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(null, address("2"));
        // openManager asserts one row, so the deletion also holds after a reload.
        openManager(1);
    }

    @Test
    public void addRefusesEmptyFieldThenSavesAndListReloads() throws Exception {
        openManager(2);
        tap(manager, R.id.address_manager_add);
        Intent add = nextStarted();
        AddAddressActivity form = start(AddAddressActivity.class, add);
        type(form, R.id.edit_shpeople_name, "赵六");
        type(form, R.id.edit_shpeople_phone, "13700000003");
        type(form, R.id.edit_shpeople_detail_address, "朝阳路1号");
        tap(form, R.id.edit_shpeople_save);
        // The area has not been chosen yet, so saving is refused with the "please complete" toast
        // even though the other fields are filled.
        assertEquals(form.getString(R.string.please_enter_completed), ShadowToast.getTextOfLatestToast());
        // The tap is repeated until a dialog appears, because the area field may not open its list
        // on the first tap.
        assertTrue(until(() -> { tap(form, R.id.tv_shpeople_quyu); return ShadowDialog.getLatestDialog() != null; }));
        pick(0);
        // Two picks in a row: the first dialog's item 0 sets the area and leads to a second
        // dialog, whose item 1 sets the range.
        pick(1);
        tap(form, R.id.edit_shpeople_save);
        assertTrue(until(form::isFinishing));
        // The new record gets Id "4", after the three addresses the server already holds.
        JsonObject saved = address("4");
        assertEquals("朝阳区 三环至四环 朝阳路1号", saved.get("Area").getAsString() + " "
                + saved.get("Range").getAsString() + " " + saved.get("Addr").getAsString());
        // The form's own result is fed back to the manager by hand; the list reloads to three rows
        // only through that result.
        shadowOf(manager).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(until(() -> list.getChildCount() == 3));
    }

    @Test
    public void editSavesChangesAndListReloads() throws Exception {
        openManager(2);
        tapRow(0, R.id.itme_tv_address_edit);
        Intent edit = nextStarted();
        AddAddressActivity form = start(AddAddressActivity.class, edit);
        // An edit opens the same form with the edit title instead of the add title.
        assertEquals("修改收货地址", ((TextView) form.findViewById(R.id.common_title_tv)).getText().toString());
        type(form, R.id.edit_shpeople_name, "张三丰");
        tap(form, R.id.edit_shpeople_save);
        assertTrue(until(form::isFinishing));
        assertEquals("张三丰", address("1").get("Name").getAsString());
        shadowOf(manager).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(until(() -> list.getChildCount() == 2 && rowText(0).startsWith("张三丰")));
    }

    @Test
    public void expiredSessionOnAddressChangeClearsLoginAndOpensLogin() throws Exception {
        openManager(2);
        // A user id the server does not know stands for an expired session.
        BaseApp.uid = "7777777";
        tapRow(0, R.id.itme_tv_address_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> !BaseApp.getInstance().isLogin()));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The failed delete must leave all three server addresses in place.
        assertEquals(3, server.data.getAsJsonArray("addresses").size());
    }
}
