package com.renvelio.mfb.course.homework;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvelio.mfb.course.AppTest;
import com.renvelio.mfb.course.R;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Helpers of the homework tests; the backend's homework, submissions and wrong questions are put back after each test. */
public abstract class HomeworkTestBase extends AppTest {
    private static final String[] KEYS = {"homework", "submissions", "wrong"};
    private final JsonElement[] kept = new JsonElement[KEYS.length];

    @Before
    public void keepSeed() {
        for (int i = 0; i < KEYS.length; i++) kept[i] = backend.db.get(KEYS[i]).deepCopy();
        signIn(1, "13800000001");
    }

    @After
    public void restoreSeed() {
        for (int i = 0; i < KEYS.length; i++) backend.db.add(KEYS[i], kept[i]);
    }

    /** Starts a screen through its own starter, called from a running activity, and launches it. */
    protected <T extends Activity> T start(Class<T> cls, Consumer<Activity> starter) {
        starter.accept(launch(Activity.class, null));
        return follow(cls);
    }

    /** The page the pager shows (pages carry their position as tag). */
    protected static View page(FragmentActivity a, int pagerId) {
        ViewPager pager = a.findViewById(pagerId);
        View page = pager.findViewWithTag(pager.getCurrentItem());
        assertNotNull("no page " + pager.getCurrentItem(), page);
        return page;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Rows of a list as their text in a given view. */
    protected static List<String> rows(View parent, int listId, int textId) {
        RecyclerView rv = parent.findViewById(listId);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) list.add(text(rv.getChildAt(i), textId));
        return list;
    }

    protected static void clickRow(View parent, int listId, int row) {
        ((RecyclerView) parent.findViewById(listId)).getChildAt(row).performClick();
        idle();
    }

    /** Taps options of the choice page on screen by their row. */
    protected static void choose(FragmentActivity a, int pagerId, int... rows) {
        for (int row : rows) clickRow(page(a, pagerId), R.id.rv_homework_pager_adapter_cq, row);
    }

    /** The labels (A, B, …) of the options shown as chosen on the page (white label on the chosen style). */
    protected static String chosen(View page) {
        RecyclerView rv = page.findViewById(R.id.rv_homework_pager_adapter_cq);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView label = rv.getChildAt(i).findViewById(R.id.tv_homework_option_adapter_number);
            if (label.getCurrentTextColor() == 0xFFFFFFFF) sb.append(label.getText());
        }
        return sb.toString();
    }

    /** Clicks a view of a dialog fragment shown under a tag. */
    protected static void clickInDialog(FragmentActivity a, String tag, int id) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, d);
        d.getView().findViewById(id).performClick();
        idle();
    }

    protected static int visibility(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<JsonObject> entries(String key, int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : backend.db.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get("userId").getAsInt() == userId) list.add(e.getAsJsonObject());
        }
        return list;
    }

    protected static int childCount(View parent, int id) {
        return ((ViewGroup) parent.findViewById(id)).getChildCount();
    }
}
