/*
 * Edits user 1's sex and name through two versions of the profile screens. Each test checks the
 * backend user record, UserCache and the labels of the screens left open underneath. Confirming
 * the picker's first wheel item sets sex 2, and the name screen trims its input and disables
 * submit on blank text. The last test makes the backend refuse the save by caching a sex it
 * rejects. It then checks that only the error toast appears and nothing is changed.
 */
package com.renvelio.mfb.course.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.ui.activity.userinfo.EditNameActivity;
import com.renvelio.mfb.course.ui.activity.userinfo.UserInfoEditActivity;

import org.junit.Test;

/** Name and sex, on the profile screen MineFragment opens and on the other version of the two screens. */
public class EditProfileTest extends ProfileTestBase {

    @Test
    public void sexFromThePickerAndTheNameAreSaved() {
        signIn(1, "13800000001");
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.rb_main_mine_tab);
        waitFor(() -> "Li Lei".equals(text(main, R.id.tv_mine_user_name)));
        click(main, R.id.ll_mine_info);
        UserInfoEditActivity profile = follow(UserInfoEditActivity.class);
        assertEquals("M10001", text(profile, R.id.tv_user_info_edit_activity_id));
        assertEquals("男", text(profile, R.id.tv_user_info_edit_activity_sex));

        click(profile, R.id.rl_user_info_edit_activity_sex);
        clickInLatestDialog(R.id.tv_dialog_sex_submit);   // the first wheel item, 女
        waitFor(() -> "女".equals(text(profile, R.id.tv_user_info_edit_activity_sex)));
        // The picked sex reaches the backend as 2 and is also written to UserCache.
        assertEquals(2, user(1).get("sex").getAsInt());
        assertEquals(2, UserCache.getInstance().getSex());

        click(profile, R.id.rl_user_info_edit_activity_name);
        EditNameActivity edit = follow(EditNameActivity.class);
        // Whitespace-only input keeps the submit button disabled.
        type(edit, R.id.et_edit_name, "   ");
        assertFalse(edit.findViewById(R.id.tv_edit_name_submit).isEnabled());
        // Surrounding spaces are trimmed before saving: " Han Lei " is stored as "Han Lei".
        type(edit, R.id.et_edit_name, " Han Lei ");
        click(edit, R.id.tv_edit_name_submit);
        waitFor(edit::isFinishing);
        assertEquals("Han Lei", user(1).get("realName").getAsString());
        // The name save carries the cached sex along with the name, as the refusal test below
        // relies on. Sex 2 from the picker is therefore still on the record afterwards.
        assertEquals(2, user(1).get("sex").getAsInt());
        // The screens left open underneath, the profile and the Mine tab header in main, both show
        // the new name. trim() allows for padding around the displayed text.
        assertEquals("Han Lei", text(profile, R.id.tv_user_info_edit_activity_name).trim());
        assertEquals("Han Lei", text(main, R.id.tv_mine_user_name).trim());
    }

    @Test
    public void theOtherVersionOfTheScreensSavesToo() {
        signIn(1, "13800000001");
        // This version of the screen reads name and sex from UserCache, so both are seeded before
        // the launch.
        UserCache.getInstance().saveRealName("Li Lei");
        UserCache.getInstance().saveSex(1);
        // Fully qualified: this is the UserInfoEditActivity in ui.activity, not the one in the
        // userinfo package imported above.
        Activity profile = launch(com.renvelio.mfb.course.ui.activity.UserInfoEditActivity.class, null);
        assertEquals("Li Lei", text(profile, R.id.tv_user_info_edit_activity_name));
        click(profile, R.id.rl_user_info_edit_activity_sex);
        clickInLatestDialog(R.id.tv_dialog_sex_submit);
        waitFor(() -> user(1).get("sex").getAsInt() == 2);

        click(profile, R.id.rl_user_info_edit_activity_name);
        Activity edit = follow(com.renvelio.mfb.course.ui.activity.EditNameActivity.class);
        type(edit, R.id.et_edit_name, "Wei");
        click(edit, R.id.tv_edit_name_submit);
        waitFor(edit::isFinishing);
        assertEquals("Wei", user(1).get("realName").getAsString());
        assertEquals("Wei", text(profile, R.id.tv_user_info_edit_activity_name));
    }

    @Test
    public void aRefusedEditKeepsTheOldValuesAndShowsTheMessage() {
        signIn(1, "13800000001");
        UserCache.getInstance().saveRealName("Li Lei");
        UserCache.getInstance().saveSex(1);
        EditNameActivity edit = launch(EditNameActivity.class, null);
        UserCache.getInstance().saveSex(7);   // a sex the backend refuses
        type(edit, R.id.et_edit_name, "Han Lei");
        click(edit, R.id.tv_edit_name_submit);
        waitToast("参数错误");
        assertFalse(edit.isFinishing());
        // A refused save leaves both the record and the cache at the old name, and submit is
        // enabled again for another try.
        assertEquals("Li Lei", user(1).get("realName").getAsString());
        assertEquals("Li Lei", UserCache.getInstance().getRealName());
        assertTrue(edit.findViewById(R.id.tv_edit_name_submit).isEnabled());
    }
}
