/*
 * Checks the course detail screen for user 1 against the seeded backend: the header, the five
 * lesson rows with their status labels, and the row click that opens a lesson with its lessonId,
 * assistantId and lessonType. The contact-teacher button opens a QR dialog fragment, and closing
 * it removes that fragment. Course 2 has no assistant, so the button shows nothing. Course 3 loads
 * nothing and shows no toast. Lesson dates in the seed are counted in days from today, so the
 * expected texts are built with today().
 */
package com.renvelio.mfb.course.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.ui.activity.LessonDetailActivity;
import com.renvelio.mfb.course.ui.activity.SelectedCourseDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/** A course's detail: its lessons, a lesson row, and the contact-teacher QR code. */
public class CourseDetailTest extends CourseTestBase {
    /**
     * Tag of the QR dialog fragment in the activity's fragment manager.
     */
    private static final String QR_TAG = "SelectedCourseDetailActivityQrDialog";

    private SelectedCourseDetailActivity open(int courseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedCourseDetailActivity.class).putExtra("courseId", courseId);
        return launch(SelectedCourseDetailActivity.class, intent);
    }

    /**
     * Formats a date as yyyy.MM.dd, the style used in the course time line.
     */
    private static String dot(LocalDate d) {
        return d.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
    }

    @Test
    public void detailListsLessonsAndARowOpensTheLesson() {
        SelectedCourseDetailActivity a = open(1);
        // The list fills in after the request returns, so the test waits for course 1's five rows
        // before reading any views.
        waitFor(() -> count(a, R.id.rv_course_detail) == 5);
        View root = a.getWindow().getDecorView();
        assertEquals("课程详情", text(root, R.id.title));
        assertEquals("数学提高班", text(root, R.id.tv_course_detail_title));
        // The course runs from seven days before today to seven days after, shown as start-end in
        // dotted form.
        assertEquals("上课时间：" + dot(today(-7)) + "-" + dot(today(7)), text(root, R.id.tv_course_detail_course_time));
        assertEquals("共5节课", text(root, R.id.tv_course_detail_course_count));

        // Lesson 102 was yesterday, and its row shows the date as MM.dd.
        String day = today(-1).format(DateTimeFormatter.ofPattern("MM.dd"));
        // lesson 101 is over and its homework is done; 102 is over with homework to do
        assertEquals(View.VISIBLE, row(a, R.id.rv_course_detail, 0).findViewById(R.id.iv_my_lesson_adapter_status).getVisibility());
        assertEquals(Arrays.asList("2", "函数的性质", day + "  09:00-10:30 | 第2节", "未完成", "去完成"), texts(row(a, R.id.rv_course_detail, 1)));
        // Row 2 is lesson 103, which is in class now.
        assertEquals("上课中", text(row(a, R.id.rv_course_detail, 2), R.id.tv_my_lesson_adapter_status));
        assertEquals("预热中", text(row(a, R.id.rv_course_detail, 3), R.id.tv_my_lesson_adapter_status));
        // The last row has no status label at all.
        assertEquals(View.GONE, row(a, R.id.rv_course_detail, 4).findViewById(R.id.tv_my_lesson_adapter_status).getVisibility());

        // Row 2 opens lesson 103, and the lesson screen gets the course's assistant 21 and lesson
        // type 1.
        row(a, R.id.rv_course_detail, 2).performClick();
        Intent lesson = started(LessonDetailActivity.class);
        assertEquals(103, lesson.getIntExtra("lessonId", -1));
        assertEquals(21, lesson.getIntExtra("assistantId", -1));
        assertEquals(1, lesson.getIntExtra("lessonType", -1));
    }

    @Test
    public void contactTeacherShowsTheQrCode() {
        SelectedCourseDetailActivity a = open(1);
        waitFor(() -> count(a, R.id.rv_course_detail) == 5);
        click(a, R.id.ll_course_activity_contacts_teacher);
        DialogFragment qr = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(QR_TAG);
        assertTrue(qr.getDialog().isShowing());
        assertTrue(texts(qr.getView()).contains("长按识别二维码，添加班主任"));
        qr.getView().findViewById(R.id.tv_dialog_qrcode_close).performClick();
        // Dismissing the dialog removes its fragment in a posted transaction, so idle() must run
        // before the tag lookup returns null.
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag(QR_TAG));
    }

    @Test
    public void courseWithoutAssistantOrNotMineShowsNothing() {
        SelectedCourseDetailActivity english = open(2);
        waitFor(() -> count(english, R.id.rv_course_detail) == 2);
        // Course 2 has no assistant, so the button adds no QR fragment.
        click(english, R.id.ll_course_activity_contacts_teacher);
        assertNull(english.getSupportFragmentManager().findFragmentByTag(QR_TAG));

        SelectedCourseDetailActivity physics = open(3);
        // Waits for the loading dialog to close before asserting that the screen stayed empty.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(physics.getWindow().getDecorView(), R.id.tv_course_detail_title));
        assertEquals(0, count(physics, R.id.rv_course_detail));
        // The failed load is silent: no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
