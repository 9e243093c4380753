package com.renvelio.mfb.course.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvelio.mfb.course.AppTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the course tests; user 1 is signed in and the backend's courses and lessons are put back after each test. */
public abstract class CourseTestBase extends AppTest {
    private JsonElement courses;
    private JsonElement lessons;

    @Before
    public void keepSeed() {
        courses = backend.db.get("courses").deepCopy();
        lessons = backend.db.get("lessons").deepCopy();
        signIn(1, "13800000001");
    }

    @After
    public void restoreSeed() {
        backend.db.add("courses", courses);
        backend.db.add("lessons", lessons);
    }

    /** Runs the main looper, a few times, so that layouts asked for while laying out (nested lists) are done too. */
    protected static void idle() {
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    protected static JsonObject lesson(int id) {
        for (JsonElement e : backend.db.getAsJsonArray("lessons")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no lesson " + id);
    }

    /** The seed's lesson dates are days from today. */
    protected static LocalDate today(int days) {
        return LocalDate.now().plusDays(days);
    }

    protected static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    protected static int count(Activity a, int listId) {
        RecyclerView.Adapter<?> adapter = list(a, listId).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The row of a list at an adapter position, scrolled into view. */
    protected static View row(Activity a, int listId, int position) {
        RecyclerView rv = list(a, listId);
        rv.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The shown texts under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The next activity the app started, which must be of the given class (not launched). */
    protected static Intent started(Class<? extends Activity> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Pulls a SmartRefreshLayout down far enough to refresh, with the finger, and lets go. */
    protected static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 50; y <= 600; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, 5 + y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 605, 0));
        idle();
    }
}
