/*
 * Runs the homework screens against the test backend. HomeworkTestBase copies the backend's
 * homework, submissions and wrong-question data before each test and puts them back afterwards, so
 * tests may edit that data freely. Most tests open homework 502 of lesson 102, whose three pages
 * are a single choice, a multiple choice and a short answer, either through its starter or from
 * the lesson's homework list. Photo answers go through pickPhoto, which opens the add-photo sheet
 * and returns the intent the screen started for a result; the test then writes a JPEG and feeds it
 * back as that result. Checks are made on the pager page on screen, on local drafts in
 * HomeworkDao, and on the submissions the backend stores.
 */
package com.renvelio.mfb.course.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.db.dao.HomeworkDao;
import com.renvelio.mfb.course.ui.activity.homework.HomeworkActivity;
import com.renvelio.mfb.course.ui.activity.homework.HomeworkAnalysisActivity;
import com.renvelio.mfb.course.ui.activity.homework.HomeworkListActivity;
import com.renvelio.mfb.course.ui.activity.homework.HomeworkScoreActivity;
import com.renvelio.mfb.course.utils.FileUtil;
import com.renvelio.mfb.course.utils.JumpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** Doing a homework (choices, a photo answer, drafts, submit), its score and analysis, a lesson's homework list. */
public class HomeworkTest extends HomeworkTestBase {
    /**
     * page() finds the page on screen inside this pager by its position tag.
     */
    private static final int PAGER = R.id.svp_homework_activity;

    private HomeworkActivity open502() {
        HomeworkActivity a = start(HomeworkActivity.class, c -> HomeworkActivity.startActivity(c, 502, 102));
        // The total label reads /3 only once the three questions have loaded.
        waitFor(() -> text(a, R.id.tv_homework_activity_total).equals("/3"));
        return a;
    }

    /** Adds a photo to the short-answer page on screen: the add button, then the sheet's camera (0) or gallery (1) row. */
    private static Intent pickPhoto(HomeworkActivity a, View saq, int row) {
        // Robolectric reports permissions as denied until they are granted on the shadow
        // application, so they are granted before the sheet is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        saq.findViewById(R.id.rl_homework_pager_adapter_saq_camera).performClick();
        idle();
        clickInDialog(a, "showBottomSelectDialog", row == 0 ? R.id.tv_bottom_dialog_camera : R.id.tv_bottom_dialog_album);
        // getNextStartedActivityForResult removes the entry it returns, so each pick reads its own
        // request.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static void writeJpeg(File f) throws Exception {
        // mkdirs creates missing parent folders, such as the camera target folder under
        // FileUtil.PICS_PATH.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 40x30 bitmap compressed at quality 90 gives a real JPEG file that the screen can
            // decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void aHomeworkIsAnsweredWithAPhotoSubmittedAndGradedAndTheListReloads() throws Exception {
        // Lesson 102's list, opened through its own starter. Its single row must show the
        // unfinished status before the tap.
        HomeworkListActivity list = start(HomeworkListActivity.class, c -> HomeworkListActivity.startActivity(c, 102, "函数的性质", 1));
        View rows = list.findViewById(android.R.id.content);
        waitFor(() -> rows(rows, R.id.rv_homework_list, R.id.tv_homework_list_adapter_status).equals(List.of("未完成")));
        clickRow(rows, R.id.rv_homework_list, 0);
        // Builds the screen the list started from the captured intent. Keeping the controller lets
        // the test run its pause, stop and destroy itself later.
        ActivityController<HomeworkActivity> hw = Robolectric.buildActivity(HomeworkActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        HomeworkActivity a = hw.get();
        waitFor(() -> text(a, R.id.tv_homework_activity_total).equals("/3"));
        View p = page(a, PAGER);
        assertEquals("单选题", text(p, R.id.tv_homework_pager_adapter_type));
        assertEquals("函数 y=2x+1 在 R 上是？", text(p, R.id.tv_homework_pager_adapter_title));
        // Taps row 1 and then row 0 on the single-choice page, so label A is the one left chosen.
        choose(a, PAGER, 1, 0);                         // single choice: the last tap wins
        assertEquals("A", chosen(page(a, PAGER)));
        click(a, R.id.tv_homework_activity_next);
        assertEquals("多选题", text(page(a, PAGER), R.id.tv_homework_pager_adapter_type));
        choose(a, PAGER, 0);                            // y=x only: half of the right options
        click(a, R.id.tv_homework_activity_next);
        // Submit shows only on the last page, here the short answer.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_homework_activity_submit).getVisibility());
        View saq = page(a, PAGER);
        ((EditText) saq.findViewById(R.id.et_homework_pager_adapter_saq)).setText("看 f(-x) 与 f(x)");

        // a photo from the gallery: compressed, uploaded, shown on the page
        Intent pick = pickPhoto(a, saq, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = File.createTempFile("answer", ".jpg");
        writeJpeg(photo);
        // Returns the picker result with a file URI of the written photo as its data.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // One photo cell means the photo was accepted and shown, and the delete tip appears with
        // it.
        waitFor(() -> childCount(saq, R.id.rv_homework_pager_adapter_saq) == 1);
        assertEquals(View.VISIBLE, visibility(saq, R.id.tv_homework_pager_adapter_saq_delet_img_tip));

        click(a, R.id.tv_homework_activity_submit);
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.homework_submit_success), ShadowToast.getTextOfLatestToast());
        // The submission is found among user 1's entries by homework id.
        JsonObject sub = entries("submissions", 1).stream()
                .filter(s -> s.get("homeworkId").getAsInt() == 502).findFirst().get();
        assertEquals(50, sub.get("score").getAsInt());
        // Answers are stored in question order, so index 2 is the short answer, holding both its
        // text and its photo URL.
        JsonObject photoAnswer = sub.getAsJsonArray("answers").get(2).getAsJsonObject();
        assertEquals("看 f(-x) 与 f(x)", photoAnswer.get("answer").getAsString());
        String url = photoAnswer.getAsJsonArray("answerImg").get(0).getAsString();
        // The URL points under the backend's /files/ path, so the photo was uploaded rather than
        // stored as a local path.
        assertTrue(url, url.startsWith(backend.url("/files/")));
        assertTrue(entries("wrong", 1).stream().anyMatch(w -> w.get("questionId").getAsInt() == 605));
        // After submission no local draft is left for user 1, lesson 102 and homework 502.
        assertTrue(HomeworkDao.queryAll(1, 102, 502).isEmpty());

        hw.pause().stop().destroy();                    // closing posts loadPage_homework: the list shows the score
        RecyclerView rv = list.findViewById(R.id.rv_homework_list);
        // The first row's image turning visible shows that the list has reloaded after the screen
        // closed.
        waitFor(() -> rv.getChildAt(0).findViewById(R.id.iv_homework_list_adapter).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCameraPhotoIsTakenThroughTheFileProvider() throws Exception {
        // open502 starts on the first question, and two next taps reach the short answer.
        HomeworkActivity a = open502();
        click(a, R.id.tv_homework_activity_next);
        click(a, R.id.tv_homework_activity_next);
        View saq = page(a, PAGER);
        Intent camera = pickPhoto(a, saq, 0);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera output is a content URI from the app's file provider. Its last path segment
        // names the file under FileUtil.PICS_PATH, which the test writes before returning the
        // result.
        assertEquals("com.renvelio.mfb.course.fileprovider", out.getAuthority());
        writeJpeg(new File(FileUtil.PICS_PATH + out.getLastPathSegment()));
        // The camera result carries no data, so the photo can only come from the output location
        // the screen passed.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> childCount(saq, R.id.rv_homework_pager_adapter_saq) == 1);
    }

    @Test
    public void aPhotoIsDeletedFromTheShortAnswerThatWasLongPressed() throws Exception {
        JsonArray questions = backend.db.getAsJsonArray("homework").get(1).getAsJsonObject().getAsJsonArray("questions");
        // Moving the first question to the end twice turns the order into short answer, single
        // choice, multiple choice. The short answer becomes page 0 and the single choice page 1.
        questions.add(questions.remove(0));
        questions.add(questions.remove(0));             // the short answer first, then the two choice questions
        HomeworkActivity a = open502();
        View saq = page(a, PAGER);
        // Page 1 is taken by its position tag before any photo is added, and is checked at the
        // end.
        View next = ((ViewGroup) a.findViewById(PAGER)).findViewWithTag(1);
        Intent pick = pickPhoto(a, saq, 1);
        File photo = File.createTempFile("answer", ".jpg");
        writeJpeg(photo);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> childCount(saq, R.id.rv_homework_pager_adapter_saq) == 1);

        RecyclerView photos = saq.findViewById(R.id.rv_homework_pager_adapter_saq);
        photos.getChildAt(0).findViewById(R.id.iv_homework_saq_adapter).performLongClick();
        idle();
        // The dialog's right button confirms the delete, which empties the photo list and hides
        // the tip.
        clickInDialog(a, "showDeletImgDialog", R.id.ll_bdialog_rbtn);
        assertEquals(0, photos.getAdapter().getItemCount());
        assertEquals(View.GONE, visibility(saq, R.id.tv_homework_pager_adapter_saq_delet_img_tip));
        // The neighbouring choice page keeps both its option rows.
        assertEquals(2, childCount(next, R.id.rv_homework_pager_adapter_cq));
    }

    @Test
    public void answersAreKeptAsDraftsAndTheHomeworkResumesFromThem() {
        HomeworkActivity a = open502();
        // Answers B on the first question and A and C on the second, then leaves through the
        // unfinished dialog's right button, which finishes the screen.
        choose(a, PAGER, 1);
        click(a, R.id.tv_homework_activity_next);
        choose(a, PAGER, 0, 2);
        click(a, R.id.iv_homework_activity_close);
        clickInDialog(a, "showIncompletDialog", R.id.ll_bdialog_rbtn);
        assertTrue(a.isFinishing());

        HomeworkActivity again = open502();
        // Reopening resumes from the drafts: position 1 with A and C chosen, and the previous page
        // still shows B.
        assertEquals(1, again.getCurrentPosition());       // the last saved question
        assertEquals("AC", chosen(page(again, PAGER)));
        click(again, R.id.tv_homework_activity_last);
        assertEquals("B", chosen(page(again, PAGER)));
        // Two drafts are stored, one per answered question.
        assertEquals(2, HomeworkDao.queryAll(UserCache.getInstance().getUserId(), 102, 502).size());
    }

    @Test
    public void aHomeworkWithoutQuestionsLeavesNoLoadingAndCloses() {
        // Replaces homework 502's questions with an empty array. The restore after the test puts
        // the seed data back.
        backend.db.getAsJsonArray("homework").get(1).getAsJsonObject().add("questions", new JsonArray());
        HomeworkActivity a = start(HomeworkActivity.class, c -> HomeworkActivity.startActivity(c, 502, 102));
        waitFor(() -> text(a, R.id.tv_homework_activity_total).equals("/0"));
        // The latest dialog must not be showing even though no page was built.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(a, R.id.iv_homework_activity_close);
        clickInDialog(a, "showIncompletDialog", R.id.ll_bdialog_rbtn);
        assertTrue(a.isFinishing());
    }

    @Test
    public void submitIsRefusedWhileAQuestionIsUnanswered() {
        HomeworkActivity a = open502();
        // Answers only the two choice questions and leaves the short answer empty. Submit then
        // shows the incomplete tip, keeps the screen open and stores no submission for 502.
        choose(a, PAGER, 0);
        click(a, R.id.tv_homework_activity_next);
        choose(a, PAGER, 0);
        click(a, R.id.tv_homework_activity_next);
        click(a, R.id.tv_homework_activity_submit);
        waitFor(() -> a.getString(R.string.homework_no_complete_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(entries("submissions", 1).stream().noneMatch(s -> s.get("homeworkId").getAsInt() == 502));
    }

    @Test
    public void theScoreShowsItsStarsAndOpensTheAnalysis() {
        // Opens the score of homework 501 at 50 points. The star image checked for that score is
        // the three-star mipmap.
        HomeworkScoreActivity score = start(HomeworkScoreActivity.class, c -> HomeworkScoreActivity.startActivity(c, 501, 50));
        assertEquals("50", text(score, R.id.tv_homework_score_score));
        assertEquals(R.mipmap.ic_homework_stars_3,
                shadowOf(((android.widget.ImageView) score.findViewById(R.id.iv_homework_score)).getDrawable()).getCreatedFromResId());

        // The button finishes the score screen, and follow picks up the analysis screen it
        // started.
        click(score, R.id.tv_homework_score_btn);
        assertTrue(score.isFinishing());
        HomeworkAnalysisActivity a = follow(HomeworkAnalysisActivity.class);
        int pager = R.id.svp_homework_analysis_activity;
        waitFor(() -> text(a, R.id.tv_homework_analysis_activity_total).equals("/3"));
        assertEquals("1", text(a, R.id.tv_homework_analysis_activity_current));
        // Each analysis page shows the correct answer next to the user's chosen option: C on the
        // first page, A against A and C on the second.
        assertEquals("正确答案：C", text(page(a, pager), R.id.tv_homework_analysis_pager_adapter));
        assertEquals("C", chosen(page(a, pager)));
        click(a, R.id.tv_homework_analysis_activity_next);
        assertEquals("正确答案：A，C", text(page(a, pager), R.id.tv_homework_analysis_pager_adapter));
        assertEquals("A", chosen(page(a, pager)));
        click(a, R.id.tv_homework_analysis_activity_next);
        View saq = page(a, pager);
        assertEquals("先有两个非空数集，再有对应关系。", text(saq, R.id.tv_homework_analysis_pager_adapter_answer));
        assertEquals("定义里要写出“唯一”。", text(saq, R.id.tv_homework_analysis_pager_adapter_teacher));
        assertEquals(View.VISIBLE, visibility(saq, R.id.tv_homework_analysis_pager_adapter_right));
        // On the last page the back button is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_homework_analysis_activity_back).getVisibility());
    }

    @Test
    public void theHomeworkListOfALessonOpensTheScoreOrTheHomework() {
        // Opened through JumpUtil rather than the list's own starter. The title puts the lecture
        // number before the name, and the index 0 passed here shows as 1.
        HomeworkListActivity list = start(HomeworkListActivity.class, c -> JumpUtil.jump2HomeworkList(c, 101, "集合与函数", 0));
        assertEquals("第1讲 集合与函数", text(list, R.id.tv_homework_list_name));
        View root = list.findViewById(android.R.id.content);
        waitFor(() -> rows(root, R.id.rv_homework_list, R.id.tv_homework_list_adapter_title).equals(List.of("集合与函数 课后作业")));
        // Homework 501 already has a score, so its row opens the score screen with the homework id
        // and current score instead of the homework itself.
        clickRow(root, R.id.rv_homework_list, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeworkScoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(501, 50), Arrays.asList(next.getIntExtra("homeworkId", 0), next.getIntExtra("currentScore", 0)));
    }

    @Test
    public void anOverdueOrForeignHomeworkIsRefusedByTheBackend() {
        // An expireDay of -1 makes homework 502 overdue, so tapping its row only shows the overdue
        // toast.
        backend.db.getAsJsonArray("homework").get(1).getAsJsonObject().addProperty("expireDay", -1);
        HomeworkListActivity list = start(HomeworkListActivity.class, c -> HomeworkListActivity.startActivity(c, 102, "函数的性质", 1));
        View root = list.findViewById(android.R.id.content);
        waitFor(() -> rows(root, R.id.rv_homework_list, R.id.tv_homework_list_adapter_title).size() == 1);
        clickRow(root, R.id.rv_homework_list, 0);
        assertEquals(list.getString(R.string.homework_status_overdue_tip), ShadowToast.getTextOfLatestToast());

        signIn(3, "13800000003");                        // not in the course
        HomeworkActivity a = start(HomeworkActivity.class, c -> HomeworkActivity.startActivity(c, 502, 102));
        // The backend refuses user 3, which shows as the generic net error toast, and the total
        // label stays empty because no questions were loaded.
        waitFor(() -> a.getString(R.string.base_net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(a, R.id.tv_homework_activity_total));
    }
}
