/*
 * Opens the month schedule on today's date and checks the month title, today's lesson rows, the
 * class-day dots, day taps on the calendar, the month arrows, and a round trip through TimeUtils'
 * month-day format. Day taps and dot counts work on the calendar's month view directly. tapDay
 * turns a date into touch coordinates on the month view's seven-column grid, and drawnMarks counts
 * the filled circles of one colour drawn in a single pass.
 */
package com.renvelio.mfb.course.course;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.ui.activity.LessonDetailActivity;
import com.renvelio.mfb.course.ui.activity.ScheduleClassActivity;
import com.renvelio.mfb.course.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The month schedule: class days marked, a tapped day's classes, a row opens the lesson. */
public class ScheduleClassTest extends CourseTestBase {

    private ScheduleClassActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleClassActivity.class).putExtra("date", today(0).toString());
        ScheduleClassActivity a = launch(ScheduleClassActivity.class, intent);
        // Today has three lessons, so three rows mean the opening date's schedule has loaded.
        waitFor(() -> count(a, R.id.rv_class) == 3);
        return a;
    }

    /** The month view is the calendar's second child, its cells a 7-column grid starting on Sunday. */
    private static View monthView(ScheduleClassActivity a) {
        return ((ViewGroup) a.findViewById(R.id.cv_class)).getChildAt(1);
    }

    private static void tapDay(View month, LocalDate day) {
        // getValue runs from Monday 1 to Sunday 7, so % 7 gives the Sunday-first column of the
        // 1st. A month starting on a Wednesday has offset 3, and one starting on a Sunday has
        // offset 0.
        int offset = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        int cell = offset + day.getDayOfMonth() - 1;
        // The number of rows the month needs, rounded up. A 31-day month starting on a Saturday
        // (offset 6) needs (6+31+6)/7 = 6 rows, and a 28-day month starting on a Sunday needs 4.
        int rows = (offset + day.lengthOfMonth() + 6) / 7;
        // Aims at the centre of the cell, assuming the view splits its width into 7 equal columns
        // and its height equally among those rows.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7, y = (cell / 7 + 0.5f) * month.getHeight() / rows;
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point make one tap.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The marked days as drawn: the filled orange dots of CustomMonthView. */
    private static int drawnMarks(View month) {
        int[] marks = {0};
        Canvas canvas = new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // Overriding drawCircle records each draw call instead of reading pixels. Only
                // filled circles of this exact colour are counted, so other circles the view draws
                // are ignored.
                if (paint.getStyle() == Paint.Style.FILL && paint.getColor() == 0xFFFB4B09) marks[0]++;
            }
        };
        month.draw(canvas);
        return marks[0];
    }

    @Test
    public void monthMarksClassDaysAndADayListsItsClasses() {
        ScheduleClassActivity a = open();
        assertEquals(String.format("%d年%02d月", today(0).getYear(), today(0).getMonthValue()), text(a.getWindow().getDecorView(), R.id.tv_class_time));
        // Today's three lessons appear in start order. The 19:00 lesson shows a different status
        // text from the two earlier ones.
        assertEquals(Arrays.asList("数学提高班", "09:00-10:30 | 第3节", "上课中"), texts(row(a, R.id.rv_class, 0)));
        assertEquals(Arrays.asList("英语阅读班", "14:00-15:00 | 第1节", "上课中"), texts(row(a, R.id.rv_class, 1)));
        assertEquals(Arrays.asList("数学提高班", "19:00-20:30 | 第4节", "预热中"), texts(row(a, R.id.rv_class, 2)));

        Set<LocalDate> classDays = new HashSet<>();
        // Offsets of lessons on distinct days, with today's duplicates dropped. Only dates in the
        // current month get a dot; today(-7) on the 3rd, for example, falls in the previous month.
        for (int d : new int[]{-7, -1, 0, 3, 7}) {
            if (today(d).getMonth() == today(0).getMonth()) classDays.add(today(d));
        }
        View month = monthView(a);
        // Polls until a draw shows exactly one dot per class day in this month.
        waitFor(() -> drawnMarks(month) == classDays.size());

        // Steps from the 1st to the first day without a class. With at most five class days, such
        // a day always exists in the month.
        LocalDate free = today(0).withDayOfMonth(1);
        while (classDays.contains(free)) free = free.plusDays(1);
        tapDay(month, free);
        View noData = a.findViewById(R.id.rl_class_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.rv_class).getVisibility());
        // Only the first line is compared, since the no-data text may carry further lines after a
        // line break.
        assertEquals("当天没有课程", text(noData, R.id.tv_class_no_data).split("\n")[0]);

        tapDay(month, today(0));
        waitFor(() -> a.findViewById(R.id.rv_class).getVisibility() == View.VISIBLE);
        // Row 1 is today's 14:00 lesson. Its intent carries lesson 201, assistant 0 and type 2,
        // compared with 103, 21 and 1 for the math lesson in MyCourseTest.
        row(a, R.id.rv_class, 1).performClick();
        Intent lesson = started(LessonDetailActivity.class);
        assertEquals(201, lesson.getIntExtra("lessonId", -1));
        assertEquals(0, lesson.getIntExtra("assistantId", -1));
        assertEquals(2, lesson.getIntExtra("lessonType", -1));
    }

    @Test
    public void arrowsChangeTheMonth() {
        ScheduleClassActivity a = open();
        click(a, R.id.iv_class_right);
        LocalDate next = today(0).plusMonths(1);
        assertEquals(String.format("%d年%02d月", next.getYear(), next.getMonthValue()), text(a.getWindow().getDecorView(), R.id.tv_class_time));
        click(a, R.id.iv_class_left);
        // Two left taps from next month land on the month before today's.
        click(a, R.id.iv_class_left);
        LocalDate prev = today(0).minusMonths(1);
        assertEquals(String.format("%d年%02d月", prev.getYear(), prev.getMonthValue()), text(a.getWindow().getDecorView(), R.id.tv_class_time));
    }

    @Test
    public void plainMonthDayFormatsAndParsesWithADash() {
        // Formatting the parsed value must give back the same zero-padded, dash-separated
        // month-day.
        assertEquals("03-05", TimeUtils.formatMMdd(TimeUtils.parseMMdd("03-05")));
    }
}
