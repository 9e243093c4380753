package com.renvelio.mfb.course.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvelio.mfb.course.AppTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the profile tests; the backend's users and version entry are put back after each test. */
public abstract class ProfileTestBase extends AppTest {
    private JsonElement users;
    private JsonElement version;

    @Before
    public void keepSeed() {
        users = backend.db.get("users").deepCopy();
        version = backend.db.get("version").deepCopy();
    }

    @After
    public void restoreSeed() {
        backend.db.add("users", users);
        backend.db.add("version", version);
    }

    protected static JsonObject user(int id) {
        for (JsonElement e : backend.db.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks a view of the dialog shown last (a picker, an AlertDialog). */
    protected static void clickInLatestDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog fragment shown under a tag, or null. */
    protected static DialogFragment dialog(FragmentActivity a, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The next activity the app started (null if none), without launching it. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String startedClass() {
        return nextStarted().getComponent().getClassName();
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
