/*
 * Runs the address screens against the backend's seeded users. User 1 starts with one address,
 * which is edited; user 2 has none and adds one; and an empty form is submitted over and over to
 * see each validation message in turn. Each flow starts on one screen, follows the next started
 * activity, and checks both the redrawn list and the address stored on the user record read
 * through user(id). The base class restores the users after each test, so edits here do not carry
 * into later tests.
 */
package com.renvelio.mfb.course.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.ui.activity.userinfo.AddAddressActivity;
import com.renvelio.mfb.course.ui.activity.userinfo.AddressListActivity;
import com.renvelio.mfb.course.ui.activity.userinfo.UserInfoEditActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The address: shown, added and edited with the region picker, the list refreshed; incomplete forms refused. */
public class AddressTest extends ProfileTestBase {

    /**
     * Reads a text field from the first row the RecyclerView has laid out. It assumes at least one
     * row exists; otherwise getChildAt(0) is null and the call throws a NullPointerException.
     */
    private static String row(AddressListActivity list, int id) {
        RecyclerView rv = list.findViewById(R.id.rv_address_list);
        return ((TextView) rv.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void theAddressIsEditedAndTheListRefreshed() {
        signIn(1, "13800000001");
        UserInfoEditActivity profile = launch(UserInfoEditActivity.class, null);
        click(profile, R.id.rl_user_info_edit_activity_address);
        AddressListActivity list = follow(AddressListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_address_list);
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals("13800000001", row(list, R.id.tv_adapter_address_list_phone));
        assertEquals("广东广州天河区体育西路 1 号", row(list, R.id.tv_adapter_address_list_address));

        rv.getChildAt(0).findViewById(R.id.iv_adapter_address_list_edit).performClick();
        AddAddressActivity edit = follow(AddAddressActivity.class);
        assertEquals("Li Lei", text(edit, R.id.et_address_activity_name));
        assertEquals("天河区", text(edit, R.id.et_address_activity_area));
        type(edit, R.id.et_address_activity_address, "文三路 8 号");
        click(edit, R.id.rl_city);
        clickInLatestDialog(R.id.tv_dialog_sex_submit);   // first items: 北京市 / 北京市 / 东城区
        // The picked 北京市 is shown in the province field as 北京, while the area below keeps its full
        // name 东城区 when stored.
        assertEquals("北京", text(edit, R.id.et_address_activity_province));
        click(edit, R.id.tv_address_activity_submit);
        // The list activity stays open underneath, and this wait passes once it has reloaded. The
        // address is built as province, city, area and street joined with no separators: 北京 + 北京 +
        // 东城区 + 文三路 8 号.
        waitFor(() -> row(list, R.id.tv_adapter_address_list_address).equals("北京北京东城区文三路 8 号"));
        assertTrue(edit.isFinishing());
        JsonObject stored = user(1).getAsJsonObject("address");
        // The address still has id 1, so the edit updated the existing address instead of adding a
        // second one.
        assertEquals(1, stored.get("id").getAsInt());
        assertEquals("东城区", stored.get("area").getAsString());
    }

    @Test
    public void aFirstAddressIsAdded() {
        signIn(2, "13800000002");
        AddressListActivity list = launch(AddressListActivity.class, null);
        // User 2 has no address, so the list shows its empty view before anything is added.
        waitFor(() -> list.findViewById(R.id.rl_address_list_no_data).getVisibility() == View.VISIBLE);
        click(list, R.id.tv_address_list_add);
        Intent next = nextStarted();
        // Adding sends no bean extra, which is what separates this case from the edit in the test
        // above.
        assertNull(next.getSerializableExtra("bean"));
        // The recorded intent is launched by hand, so AddAddressActivity receives exactly what the
        // list sent.
        AddAddressActivity add = launch(AddAddressActivity.class, next);
        type(add, R.id.et_address_activity_name, "Han Meimei");
        type(add, R.id.et_address_activity_phone, "13800000002");
        type(add, R.id.et_address_activity_address, "长安街 2 号");
        click(add, R.id.rl_city);
        clickInLatestDialog(R.id.tv_dialog_sex_submit);
        click(add, R.id.tv_address_activity_submit);
        // Both conditions are needed: the list must have become visible and must hold the one new
        // row.
        waitFor(() -> list.findViewById(R.id.rv_address_list).getVisibility() == View.VISIBLE
                && ((RecyclerView) list.findViewById(R.id.rv_address_list)).getChildCount() == 1);
        assertEquals("Han Meimei", row(list, R.id.tv_adapter_address_list_name));
        assertEquals("长安街 2 号", user(2).getAsJsonObject("address").get("addr").getAsString());
    }

    @Test
    public void incompleteFormsAreRefusedInTheOrderTheyAreChecked() {
        signIn(2, "13800000002");
        AddAddressActivity add = launch(AddAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class));
        // Messages in the order the form checks its fields: a general one, then name, phone,
        // region and street.
        String[] expected = {
                add.getString(R.string.address_activity_add_error),
                add.getString(R.string.address_activity_add_name_error),
                add.getString(R.string.address_activity_add_phone_error),
                add.getString(R.string.address_activity_add_city_error),
                add.getString(R.string.address_activity_add_address_error)};
        // fill[i] runs after message i has been checked. From the second step on, each step fills
        // the field that message named, so the next submit fails one check further along. The last
        // step is empty because the street is never filled.
        Runnable[] fill = {
                () -> type(add, R.id.et_address_activity_phone, ""),
                () -> type(add, R.id.et_address_activity_name, "Han Meimei"),
                () -> type(add, R.id.et_address_activity_phone, "13800000002"),
                () -> {
                    click(add, R.id.rl_city);
                    clickInLatestDialog(R.id.tv_dialog_sex_submit);
                },
                () -> {}};
        for (int i = 0; i < expected.length; i++) {
            click(add, R.id.tv_address_activity_submit);
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            fill[i].run();
        }
        // After all five refusals, the form is still open and user 2 still has no address on the
        // backend.
        assertFalse(add.isFinishing());
        assertFalse(user(2).has("address"));
    }
}
