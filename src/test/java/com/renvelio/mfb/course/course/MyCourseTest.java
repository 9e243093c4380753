/*
 * Drives the main screen's course tab against the test backend and checks it against a lesson
 * timetable kept here in two parallel arrays. Each test opens the screen through open(), which
 * waits until the all-courses list has rows, so later assertions read loaded data. The tests cover
 * the seven-day strip and its class markers, today's lesson banner, the next-class tip on a day
 * without classes, the course list with its detail and schedule screens, pull-to-refresh after the
 * backend data is changed, and a user with no courses.
 */
package com.renvelio.mfb.course.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.ui.activity.LessonDetailActivity;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.ui.activity.ScheduleClassActivity;
import com.renvelio.mfb.course.ui.activity.SelectedCourseDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;

/** Today's classes, the week strip and my courses (MyCourseFragment in the main screen). */
public class MyCourseTest extends CourseTestBase {
    /** User 1's lessons (courses 1 and 2): day from today and start time. */
    private static final int[] DAYS = {-7, -1, 0, 0, 0, 3, 7};
    /**
     * STARTS[i] is the start of the lesson DAYS[i]. The next-class computation reads only the
     * first two characters, the hour, at minute zero, so each entry must start on the hour.
     */
    private static final String[] STARTS = {"09:00", "09:00", "09:00", "14:00", "19:00", "14:00", "09:00"};

    private MainActivity open() {
        MainActivity main = launch(MainActivity.class, null);
        // Waiting for course rows gives the asynchronous load time to finish before any test looks
        // at the strip, banner or list.
        waitFor(() -> count(main, R.id.rv_mycourse_all_course) > 0);
        idle();
        return main;
    }

    @Test
    public void weekStripMarksClassDaysAndBannerOpensLesson() {
        MainActivity main = open();
        // The strip shows the Monday-to-Sunday week that holds today. with(DayOfWeek.MONDAY) moves
        // back to that week's Monday, so a Wednesday becomes the date two days earlier.
        LocalDate monday = today(0).with(DayOfWeek.MONDAY);
        assertEquals(7, count(main, R.id.rv_mycourse_date));
        for (int i = 0; i < 7; i++) {
            LocalDate day = monday.plusDays(i);
            View item = row(main, R.id.rv_mycourse_date, i);
            // Today's cell shows the label 今 in place of its day of month. Other cells show the
            // plain number, such as 5 rather than 05.
            assertEquals(day.equals(today(0)) ? "今" : String.valueOf(day.getDayOfMonth()), text(item, R.id.tv_adapter_date_time));
            boolean hasClass = false;
            // A day is marked when any lesson offset in DAYS falls on it. The three lessons at
            // offset 0 all mark today, and it is marked once.
            for (int d : DAYS) hasClass |= today(d).equals(day);
            assertEquals(day.toString(), hasClass ? View.VISIBLE : View.GONE, item.findViewById(R.id.tv_adapter_date_data).getVisibility());
        }

        // Today has three lessons, the three zero offsets in DAYS, so the count line reads 3.
        assertEquals("当天共3节课", text(main.getWindow().getDecorView(), R.id.tv_mycourse_today_course));
        Banner banner = main.findViewById(R.id.banner_mycourse_today_course);
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        // Banner pages are held by the ViewPager2's inner RecyclerView. The page on screen is the
        // holder at the pager's current item, which is not necessarily adapter position 0.
        View page = pages.findViewHolderForAdapterPosition(banner.getViewPager2().getCurrentItem()).itemView;
        assertEquals(Arrays.asList("数学提高班", "09:00-10:30", "上课中"), texts(page));
        page.performClick();
        Intent lesson = started(LessonDetailActivity.class);
        assertEquals(103, lesson.getIntExtra("lessonId", -1));
        assertEquals(21, lesson.getIntExtra("assistantId", -1));
        assertEquals(1, lesson.getIntExtra("lessonType", -1));
    }

    @Test
    public void pickingADayWithoutClassesShowsTheNextClass() {
        MainActivity main = open();
        LocalDate monday = today(0).with(DayOfWeek.MONDAY);
        int free = 0;
        while (Arrays.asList(monday.minusDays(1), today(-1), today(0), today(3)).contains(monday.plusDays(free))) free++;
        LocalDate day = monday.plusDays(free);
        row(main, R.id.rv_mycourse_date, free).performClick();
        View tip = main.findViewById(R.id.tv_mycourse_today_no_course_tip);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);

        // The expected next class is the earliest lesson start after the later of now and the
        // chosen day's midnight. Picking a past day still looks forward from now, while picking a
        // future day looks from that day's start.
        LocalDateTime after = LocalDateTime.now().isAfter(day.atStartOfDay()) ? LocalDateTime.now() : day.atStartOfDay();
        LocalDateTime next = null;
        for (int i = 0; i < DAYS.length; i++) {
            // Builds each start from the hour digits of STARTS, at minute zero; "14:00" gives 14.
            LocalDateTime start = today(DAYS[i]).atTime(Integer.parseInt(STARTS[i].substring(0, 2)), 0);
            if (start.isAfter(after) && (next == null || start.isBefore(next))) next = start;
        }
        // Date and time are joined with their toString forms; a 14:00 start prints as 14:00
        // because LocalTime omits zero seconds.
        assertEquals("当天没有课程\n下次上课时间：" + next.toLocalDate() + " " + next.toLocalTime(), text(tip, R.id.tv_mycourse_today_no_course_tip));
        assertEquals(View.GONE, main.findViewById(R.id.banner_mycourse_today_course).getVisibility());
        assertEquals("当天共0节课", text(main.getWindow().getDecorView(), R.id.tv_mycourse_today_course));
    }

    @Test
    public void myCoursesListAndOpenDetailOrSchedule() {
        MainActivity main = open();
        // Math is row 0, and the detail tap below relies on that row being course 1.
        assertEquals(2, count(main, R.id.rv_mycourse_all_course));
        View math = row(main, R.id.rv_mycourse_all_course, 0);
        assertEquals(Arrays.asList("数学提高班", "每周六 09:00", "李老师", "主讲老师", "王助教", "班主任", "2/5", "共5节课"), texts(math));
        assertEquals(Arrays.asList("英语阅读班", "每周日 14:00", "张老师", "主讲老师", "赵老师", "主讲老师", "0/2", "共2节课"),
                texts(row(main, R.id.rv_mycourse_all_course, 1)));

        math.findViewById(R.id.ll_adapter_selected_course).performClick();
        assertEquals(1, started(SelectedCourseDetailActivity.class).getIntExtra("courseId", -1));
        click(main, R.id.ll_mycourse_all_course);
        // The schedule screen receives today as an ISO date string, the same form
        // ScheduleClassTest passes when it opens that screen.
        assertEquals(today(0).toString(), started(ScheduleClassActivity.class).getStringExtra("date"));
    }

    @Test
    public void pullToRefreshReloadsCourses() {
        MainActivity main = open();
        // user 1 joins course 3 meanwhile
        JsonArray students = backend.db.getAsJsonArray("courses").get(2).getAsJsonObject().getAsJsonArray("students");
        // Changes the shared backend data in place after the first load, so only a reload can show
        // the third course.
        students.add(new JsonPrimitive(1));

        SmartRefreshLayout srl = main.findViewById(R.id.srl_mycourse);
        pull(srl);
        // Waits for both the third row and the refresh header's finished text, so the day count is
        // read after the refresh. Course 3 adds one lesson today, raising the count from 3 to 4.
        waitFor(() -> count(main, R.id.rv_mycourse_all_course) == 3 && texts(srl).contains("刷新完成"));
        assertEquals("当天共4节课", text(main.getWindow().getDecorView(), R.id.tv_mycourse_today_course));
    }

    @Test
    public void userWithoutCoursesSeesTips() {
        // User 3 has no courses, so the list hides and the no-course tip shows.
        signIn(3, "13800000003");
        MainActivity main = launch(MainActivity.class, null);
        View noCourse = main.findViewById(R.id.tv_mycourse_no_course_tip);
        waitFor(() -> noCourse.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rv_mycourse_all_course).getVisibility());
        // With no lessons at all the tip has no next-class line, unlike the free-day tip checked
        // above.
        assertEquals("当天没有课程", text(main.getWindow().getDecorView(), R.id.tv_mycourse_today_no_course_tip));
        // No strip day gets a marker, since the user has no lessons on any day.
        for (int i = 0; i < 7; i++) {
            assertEquals(View.GONE, row(main, R.id.rv_mycourse_date, i).findViewById(R.id.tv_adapter_date_data).getVisibility());
        }
    }
}
