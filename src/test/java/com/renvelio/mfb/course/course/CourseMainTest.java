/*
 * Checks MainActivity's tabs and link handling. Each tab shows its fragment, found by class simple
 * name, and hides the previous one instead of removing it, so the same instance shows again when
 * its tab returns. A silent upgrade check adds a "showUpgrade" fragment when the backend offers a
 * newer version. Links given to SplashActivity reach MainActivity, which starts course detail or
 * the live room from the link's numeric parameters. A link that is incomplete or non-numeric
 * starts nothing. Every handled link clears JumpUtil.thirdPatryUri.
 */
package com.renvelio.mfb.course.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.ui.activity.ClassLiveActivity;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.ui.activity.SelectedCourseDetailActivity;
import com.renvelio.mfb.course.ui.activity.SplashActivity;
import com.renvelio.mfb.course.ui.fragment.MineFragment;
import com.renvelio.mfb.course.ui.fragment.MyCourseFragment;
import com.renvelio.mfb.course.ui.fragment.WrongHomeworkFragment;
import com.renvelio.mfb.course.utils.JumpUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen: its tabs, its silent upgrade check and the links handed over by the splash screen. */
public class CourseMainTest extends CourseTestBase {

    @Test
    public void tabsSwitchFragmentsAndUpgradeIsOffered() {
        MainActivity main = launch(MainActivity.class, null);
        FragmentManager fm = main.getSupportFragmentManager();
        // Fragments are added under their class simple names, so the tests look them up by those
        // strings.
        Fragment course = fm.findFragmentByTag("MyCourseFragment");
        assertTrue(course instanceof MyCourseFragment && course.isVisible());
        // the seed's version 1.1.0 is newer than the app's 1.0.9
        waitFor(() -> fm.findFragmentByTag("showUpgrade") != null);

        // Switching tabs hides the previous fragment instead of removing it; the same course
        // instance is checked visible again at the end.
        click(main, R.id.rb_main_mine_tab);
        Fragment mine = fm.findFragmentByTag("MineFragment");
        assertTrue(mine instanceof MineFragment && mine.isVisible());
        assertTrue(course.isHidden());

        click(main, R.id.rb_main_wrong_homework_tab);
        assertTrue(fm.findFragmentByTag("WrongHomeworkFragment") instanceof WrongHomeworkFragment);
        assertTrue(mine.isHidden());

        click(main, R.id.rb_main_mycourse_tab);
        assertTrue(course.isVisible());
    }

    @Test
    public void linksOpenCourseDetailAndLiveRoom() {
        // The coursedetail link's id=2 arrives at SelectedCourseDetailActivity as courseId 2.
        launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mfbcourse://coursedetail?id=2")));
        follow(MainActivity.class);
        assertEquals(2, started(SelectedCourseDetailActivity.class).getIntExtra("courseId", -1));

        // The link's id becomes classId, and type and lessonType pass through unchanged.
        launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mfbcourse://liveroom?id=103&type=1&lessonType=2")));
        follow(MainActivity.class);
        Intent live = started(ClassLiveActivity.class);
        assertEquals(103, live.getIntExtra("classId", -1));
        assertEquals(1, live.getIntExtra("type", -1));
        assertEquals(2, live.getIntExtra("lessonType", -1));
        // The stored link is cleared once used, so a later launch does not replay it.
        assertNull(JumpUtil.thirdPatryUri);
    }

    @Test
    public void courseListLinkShowsCoursesAndIncompleteLinkOpensNothing() {
        // The courselist link only selects the course tab and starts no other screen.
        launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mfbcourse://courselist")));
        MainActivity main = follow(MainActivity.class);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_mycourse_tab)).isChecked());
        assertNull(JumpUtil.thirdPatryUri);

        // The live-room link without lessonType is incomplete, so nothing starts, yet the link is
        // still cleared.
        launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mfbcourse://liveroom?id=103&type=1")));
        follow(MainActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(JumpUtil.thirdPatryUri);
    }

    @Test
    public void nonNumericLinksOpenNothing() {
        // A non-numeric id or lessonType makes the link open nothing, and it is still cleared.
        for (String link : new String[]{"mfbcourse://coursedetail?id=2x", "mfbcourse://liveroom?id=103&type=1&lessonType=x"}) {
            launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            follow(MainActivity.class);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertNull(JumpUtil.thirdPatryUri);
        }
    }
}
