/*
 * Checks the lesson detail screen for user 1 against the seeded backend, opened with assistant 21
 * and lesson type 1. The timeline shows before-class, main and after-class rows plus a homework
 * row. Tapping a row runs an entry check that decides between the live room, a replay or nothing.
 * Homework rows open homework or its score, or show an overdue toast. Editing the backend's lesson
 * and posting an EventBus event reloads the page in place. A handout button downloads a file,
 * fails on a missing file, and opens the saved copy in the PDF viewer once it is present.
 */
package com.renvelio.mfb.course.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.ui.activity.ClassLiveActivity;
import com.renvelio.mfb.course.ui.activity.ClassPlayActivity;
import com.renvelio.mfb.course.ui.activity.LessonDetailActivity;
import com.renvelio.mfb.course.ui.activity.PdfViewActivity;
import com.renvelio.mfb.course.ui.activity.homework.HomeworkActivity;
import com.renvelio.mfb.course.ui.activity.homework.HomeworkScoreActivity;
import com.renvelio.mfb.course.utils.FileUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** A lesson's detail: the before/main/after timeline, entering a class, its homework, reloads and the handout. */
public class LessonDetailTest extends CourseTestBase {

    /**
     * Waits until the timeline has rows, so every test starts from a loaded page.
     */
    private LessonDetailActivity open(int lessonId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonDetailActivity.class)
                .putExtra("lessonId", lessonId).putExtra("assistantId", 21).putExtra("lessonType", 1);
        LessonDetailActivity a = launch(LessonDetailActivity.class, intent);
        waitFor(() -> timeline(a).getChildCount() > 0);
        return a;
    }

    private static ViewGroup timeline(LessonDetailActivity a) {
        return a.findViewById(R.id.ll_lesson_detail);
    }

    /** Taps the status button of a timeline row. */
    private static void tapRow(LessonDetailActivity a, int row) {
        // The click goes to the row's status button, not to the row itself, and idle() lets the
        // click's work run.
        timeline(a).getChildAt(row).findViewById(R.id.ll_lesson_detail_lesson_btn).performClick();
        idle();
    }

    /**
     * Polls with peek, which does not consume, then takes the intent and checks its class; this
     * allows for starts that happen only after the backend check replies.
     */
    private static Intent waitStarted(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void timelineShowsBeforeMainAfterAndHomework() {
        LessonDetailActivity a = open(103);
        View root = a.getWindow().getDecorView();
        assertEquals("第3讲 等差数列", text(root, R.id.tv_lesson_detail_title));
        // Shows today's date as MM.dd, two spaces, then the teacher's name.
        assertEquals(today(0).format(DateTimeFormatter.ofPattern("MM.dd")) + " 李老师", text(root, R.id.tv_lesson_detail_name));
        assertEquals(4, timeline(a).getChildCount());
        // the assistant's lessons show their own times; finished rows show the done mark instead of a number
        assertEquals(Arrays.asList("课前预习", "08:30-08:50", "已结束"), texts(timeline(a).getChildAt(0)));
        assertEquals(Arrays.asList("2", "等差数列", "09:00-10:30", "上课中"), texts(timeline(a).getChildAt(1)));
        assertEquals(Arrays.asList("3", "课后答疑", "10:40-11:10", "即将开始"), texts(timeline(a).getChildAt(2)));
        assertEquals(Arrays.asList("课后作业"), texts(timeline(a).getChildAt(3)));
        // The deadline is today plus seven days in LocalDate's default yyyy-MM-dd form.
        assertEquals(Arrays.asList("等差数列 课后作业", "截止时间：" + today(7)), texts(row(a, R.id.rv_lesson_detail, 0)));
    }

    @Test
    public void rowsEnterLiveOrReplayAfterTheCheck() {
        LessonDetailActivity a = open(103);
        // Row 1, the main lesson, is in class, so after the check it opens the live room as type 1
        // with classId 103.
        tapRow(a, 1);
        Intent live = waitStarted(ClassLiveActivity.class);
        assertEquals(103, live.getIntExtra("classId", -1));
        assertEquals(1, live.getIntExtra("type", -1));
        assertEquals(1, live.getIntExtra("lessonType", -1));

        // Row 0, the finished preview, opens a replay as type 2 under its own id, 111.
        tapRow(a, 0);
        Intent replay = waitStarted(ClassPlayActivity.class);
        assertEquals(111, replay.getIntExtra("classId", -1));
        assertEquals(2, replay.getIntExtra("type", -1));

        // Row 2 has not started, so tapping it opens nothing.
        tapRow(a, 2);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusedCheckShowsError() {
        LessonDetailActivity a = open(102);
        // The backend record changes only after the page has loaded, so only the check made on tap
        // sees status 1 and refuses entry.
        lesson(102).addProperty("status", 1);
        tapRow(a, 0);
        waitFor(() -> "暂时无法进入该课程".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void homeworkRowsOpenHomeworkScoreOrSayOverdue() {
        // Lesson 102's homework is still to do, so it opens HomeworkActivity with homework 502 and
        // its lesson id.
        row(open(102), R.id.rv_lesson_detail, 0).performClick();
        Intent todo = started(HomeworkActivity.class);
        assertEquals(502, todo.getIntExtra("id", -1));
        assertEquals(102, todo.getIntExtra("lessonId", -1));

        // Lesson 103's homework is done, so it opens the score screen for homework 503.
        row(open(103), R.id.rv_lesson_detail, 0).performClick();
        assertEquals(503, started(HomeworkScoreActivity.class).getIntExtra("homeworkId", -1));

        // Signed in as user 2, lesson 101's homework is overdue and only a toast shows.
        signIn(2, "13800000002");
        row(open(101), R.id.rv_lesson_detail, 0).performClick();
        assertEquals("作业已过期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadsOnHomeworkAndLiveEvents() {
        LessonDetailActivity a = open(103);
        // Ends the lesson in the backend, then posts the live event that makes the page reload.
        lesson(103).addProperty("status", 3);
        BaseEvent<Object> live = new BaseEvent<>();
        live.setFlag("liveLoadPage");
        EventBus.getDefault().post(live);
        waitFor(() -> texts(timeline(a).getChildAt(1)).contains("已结束"));

        // A title change shows up only after a reload, which proves the homework event reloads the
        // page too.
        lesson(103).addProperty("title", "等差数列（回放）");
        BaseEvent<Object> homework = new BaseEvent<>();
        homework.setFlag("loadPage_homework");
        EventBus.getDefault().post(homework);
        waitFor(() -> texts(timeline(a).getChildAt(1)).contains("等差数列（回放）"));
        // The reload replaces the rows instead of adding to them, so there are still four.
        assertEquals(4, timeline(a).getChildCount());
    }

    /** One test: the downloader keeps its service binding for the whole JVM, and Robolectric gives each test a new app. */
    @Test
    public void handoutDownloadFailsThenDownloadsAndOpensInTheViewer() throws Exception {
        // The file and its folder are deleted first, so the download starts from nothing; the
        // folder is deleted only if it is empty.
        File saved = new File(FileUtil.DOWNLOAD_PATH + "h103.pdf");
        saved.delete();
        saved.getParentFile().delete();
        bindDownloader();
        // free space for the downloader's check (Robolectric reports none)
        ShadowStatFs.registerStats(saved.getParentFile(), 1024, 1024, 1024);
        // A name the backend has no file for, so the first download fails.
        lesson(103).addProperty("handout", "missing.pdf");
        LessonDetailActivity a = open(103);
        View button = a.findViewById(R.id.pdb_lesson_detail);
        assertEquals("下载讲义", text(button, R.id.tv_download_ppt));
        button.performClick();
        // The label switches to 0% as soon as the button is clicked, before any data arrives.
        assertEquals("下载0%", text(button, R.id.tv_download_ppt));
        waitTicking(() -> "讲义下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button offers the download again.
        assertEquals("下载讲义", text(button, R.id.tv_download_ppt));

        // The new handout name reaches the page only through a refresh, so the layout is pulled
        // and the test waits for the refresh to finish.
        lesson(103).addProperty("handout", "h103.pdf");
        SmartRefreshLayout srl = a.findViewById(R.id.srl_lesson_detail);
        pull(srl);
        waitFor(() -> texts(srl).contains("刷新完成"));
        button.performClick();
        // When the download finishes, the label changes to the view action.
        waitTicking(() -> "查看讲义".equals(text(button, R.id.tv_download_ppt)));
        assertEquals("讲义下载完成", ShadowToast.getTextOfLatestToast());
        // The saved file must match the backend's stub file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/h103.pdf").toPath()), Files.readAllBytes(saved.toPath()));

        // A third click opens the viewer on the local file path, not on the server's name.
        button.performClick();
        PdfViewActivity pdf = follow(PdfViewActivity.class);
        assertEquals(saved.getPath(), pdf.getIntent().getStringExtra("url"));
    }

    /** Like waitFor, with the main looper's clock running: the downloader hands its events to the UI with a delay. */
    private static void waitTicking(BooleanSupplier condition) {
        // Each poll moves the main looper's clock on by 20 ms, so events the downloader has posted
        // with a delay get delivered.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Robolectric does not start services: the downloader's service is created here and handed to its binding. */
    private static void bindDownloader() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The service is built, created and bound by hand, and the binder it returns is registered
        // as the answer to bindService for its component.
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
    }
}
