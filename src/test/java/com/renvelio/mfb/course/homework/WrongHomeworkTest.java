/*
 * Exercises the wrong-question book against the test backend's JSON store. It covers the course
 * list on the main screen's tab, one course's question list with its lesson filter and batch
 * removal, and the analysis screen that pages through questions and removes one. Tests seed extra
 * rows into backend.db before starting an activity. They read the list back from the RecyclerView
 * and check the backend's "wrong" entries for user 1 after each removal. For user 1, the course
 * list opened here starts with Q602 and Q607, and the store also holds entry 608, which none of
 * these removals touch.
 */
package com.renvelio.mfb.course.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.ui.activity.homework.WrongHomeworkActivity;
import com.renvelio.mfb.course.ui.activity.homework.WrongHomeworkAnalysisActivity;
import com.renvelio.mfb.course.utils.UnitUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** The wrong-question book: courses, a course's questions with the lesson filter, batch delete, analysis with delete. */
public class WrongHomeworkTest extends HomeworkTestBase {
    /**
     * Question texts as the list and the analysis pages show them; rows are identified by their
     * text rather than by id.
     */
    private static final String Q602 = "下列函数中，是偶函数的有？";
    private static final String Q607 = "等差数列 1,3,5,… 的第 10 项是？";

    /**
     * Starts the list with the arguments 1 and 2 and returns only after both seeded rows are
     * shown, so callers begin from a loaded list.
     */
    private WrongHomeworkActivity openCourse1() {
        WrongHomeworkActivity a = start(WrongHomeworkActivity.class, c -> WrongHomeworkActivity.startActivity(c, 1, 2));
        waitFor(() -> questions(a).size() == 2);
        return a;
    }

    /**
     * Texts of the rows currently bound in the list, taken from each row's tv_wrong_homewrok view.
     */
    private static List<String> questions(WrongHomeworkActivity a) {
        return rows(a.findViewById(android.R.id.content), R.id.rv_wrong_homework_list, R.id.tv_wrong_homewrok);
    }

    /**
     * Question ids of a user's entries in the backend's "wrong" table, in the order entries()
     * returns them, so removals made through the UI can be checked on the server side.
     */
    private static List<Integer> wrongIds(int userId) {
        return entries("wrong", userId).stream().map(w -> w.get("questionId").getAsInt()).collect(Collectors.toList());
    }

    @Test
    public void theWrongTabListsCoursesAndOpensOne() {
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.rb_main_wrong_homework_tab);
        View root = main.findViewById(android.R.id.content);
        // The course list loads asynchronously; the wait holds until both course names appear, in
        // this order.
        waitFor(() -> rows(root, R.id.rv_wrong_course, R.id.tv_wrong_homework_course).equals(List.of("数学提高班", "英语阅读班")));
        clickRow(root, R.id.rv_wrong_course, 0);
        WrongHomeworkActivity a = follow(WrongHomeworkActivity.class);
        assertEquals("数学错题本", text(a, R.id.title));
        // Opening the first course shows its two wrong questions in stored order.
        waitFor(() -> questions(a).equals(List.of(Q602, Q607)));
    }

    @Test
    public void aUserWithoutWrongQuestionsSeesTheEmptyBook() {
        // User 3 has no wrong entries, so the tab shows its no-data view instead of a course list.
        signIn(3, "13800000003");
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.rb_main_wrong_homework_tab);
        waitFor(() -> main.findViewById(R.id.rl_wrong_course_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theQuestionsAreFilteredByLesson() {
        WrongHomeworkActivity a = openCourse1();
        click(a, R.id.rl_wrong_homework_list_screen);
        // The filter opens as a dialog fragment tagged WrongHomeworkScreenDialog, and its view
        // holds one row per lesson.
        View sheet = a.getSupportFragmentManager().findFragmentByTag("WrongHomeworkScreenDialog").getView();
        assertEquals(List.of("集合与函数", "等差数列"), rows(sheet, R.id.rv_screen_adapter, R.id.tv_wrong_homework_screen));
        // Choosing the second lesson narrows the list to the one question from that lesson, Q607.
        clickRow(sheet, R.id.rv_screen_adapter, 1);
        waitFor(() -> questions(a).equals(List.of(Q607)));
        click(a, R.id.rl_wrong_homework_list_screen);
        // Tapping rl_screen_adapter in the reopened dialog brings both questions back.
        clickInDialog(a, "WrongHomeworkScreenDialog", R.id.rl_screen_adapter);
        waitFor(() -> questions(a).equals(List.of(Q602, Q607)));
    }

    @Test
    public void oneOrAllSelectedQuestionsAreRemoved() {
        WrongHomeworkActivity a = openCourse1();
        // Batch mode reveals the bottom bar rl_wrong_homework, which holds the select-all and
        // remove controls.
        click(a, R.id.rl_wrong_homework_list_batch);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_wrong_homework).getVisibility());
        // Selects row 1 (Q607). Removal goes through a confirmation dialog, and its right button
        // confirms.
        clickRow(a.findViewById(android.R.id.content), R.id.rv_wrong_homework_list, 1);
        click(a, R.id.tv_wrong_homework_remove);
        clickInDialog(a, "showRemoveWrongHomeworkDialog", R.id.ll_bdialog_rbtn);
        waitFor(() -> questions(a).equals(List.of(Q602)));
        // Only 607 left the backend; 608 is not in this list and stays.
        assertEquals(List.of(602, 608), wrongIds(1));

        // Select-all followed by remove empties the list and ends batch mode, so the bar is hidden
        // again.
        click(a, R.id.ll_wrong_homework_all);
        click(a, R.id.tv_wrong_homework_remove);
        clickInDialog(a, "showRemoveWrongHomeworkDialog", R.id.ll_bdialog_rbtn);
        waitFor(() -> questions(a).isEmpty());
        assertEquals(List.of(608), wrongIds(1));
        assertEquals(View.GONE, a.findViewById(R.id.rl_wrong_homework).getVisibility());
    }

    private static void addWrong(int homeworkId, int questionId) {
        // Appends a "wrong" entry for user 1 straight into the backend store. It has to run before
        // the activity requests its list for the new entry to be served.
        JsonObject w = new JsonObject();
        w.addProperty("userId", 1);
        w.addProperty("homeworkId", homeworkId);
        w.addProperty("questionId", questionId);
        backend.db.getAsJsonArray("wrong").add(w);
    }

    private static JsonArray questionsOf(int homeworkIndex) {
        // The questions array of the homework at this index in the backend store; editing it
        // changes what the backend serves.
        return backend.db.getAsJsonArray("homework").get(homeworkIndex).getAsJsonObject().getAsJsonArray("questions");
    }

    @Test
    public void inALongListAChosenRowStaysChosenWhenScrolledAndSelectAllTakesEveryRow() {
        // Adds twenty copies of the first question of the homework at index 2, with ids 900 to
        // 919, each recorded wrong under homework 503. Together with the two seeded rows the list
        // holds 22, long enough to scroll rows out of view.
        JsonArray hw503 = questionsOf(2);
        for (int id = 900; id < 920; id++) {
            JsonObject q = hw503.get(0).getAsJsonObject().deepCopy();
            q.addProperty("id", id);
            hw503.add(q);
            addWrong(503, id);
        }
        WrongHomeworkActivity a = start(WrongHomeworkActivity.class, c -> WrongHomeworkActivity.startActivity(c, 1, 2));
        RecyclerView rv = a.findViewById(R.id.rv_wrong_homework_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 22);
        click(a, R.id.rl_wrong_homework_list_batch);
        clickRow(a.findViewById(android.R.id.content), R.id.rv_wrong_homework_list, 0);
        // Scrolling to row 21 and back recycles row 0's view, so the removal below shows whether
        // the choice of row 0 outlived the recycling.
        rv.scrollToPosition(21);
        idle();
        rv.scrollToPosition(0);
        idle();
        click(a, R.id.tv_wrong_homework_remove);
        clickInDialog(a, "showRemoveWrongHomeworkDialog", R.id.ll_bdialog_rbtn);
        waitFor(() -> rv.getAdapter().getItemCount() == 21);   // the list reloaded after the removal
        // Row 0 was Q602's entry, so only 602 may be gone.
        assertFalse(wrongIds(1).contains(602));

        // Select-all has to include rows that were never bound to a view; only 608, outside this
        // list, may remain afterwards.
        click(a, R.id.ll_wrong_homework_all);
        click(a, R.id.tv_wrong_homework_remove);
        clickInDialog(a, "showRemoveWrongHomeworkDialog", R.id.ll_bdialog_rbtn);
        waitFor(() -> wrongIds(1).equals(List.of(608)));
    }

    @Test
    public void aShortAnswerAnalysisSizesItsAnswerImage() {
        // Gives the first option of the third question of the homework at index 0 an image with
        // imgWidth 60 and imgHeigh 120, the key names this store uses.
        JsonObject option = questionsOf(0).get(2).getAsJsonObject().getAsJsonArray("options").get(0).getAsJsonObject();
        option.addProperty("img", backend.url("/files/live_p1.png"));
        option.addProperty("imgWidth", 60);
        option.addProperty("imgHeigh", 120);
        // Marks question 603 of homework 501 wrong, so the list gains a third row, which the test
        // then opens.
        addWrong(501, 603);
        WrongHomeworkActivity list = start(WrongHomeworkActivity.class, c -> WrongHomeworkActivity.startActivity(c, 1, 2));
        waitFor(() -> questions(list).size() == 3);
        clickRow(list.findViewById(android.R.id.content), R.id.rv_wrong_homework_list, 2);
        WrongHomeworkAnalysisActivity a = follow(WrongHomeworkAnalysisActivity.class);
        View p = page(a, R.id.svp_wrong_homework_analysis_activity);
        // The answer image's layout width must equal 90 dp in pixels for an image stored as 60 by
        // 120.
        assertEquals((int) UnitUtil.dp2px(90), p.findViewById(R.id.iv_homework_analysis_pager_adapter_right).getLayoutParams().width);
    }

    @Test
    public void theAnalysisShowsEachQuestionAndRemovesOne() {
        WrongHomeworkActivity list = openCourse1();
        clickRow(list.findViewById(android.R.id.content), R.id.rv_wrong_homework_list, 1);
        // The started intent is taken and launched here, while the test keeps its reference to the
        // list activity, whose reload is checked at the end.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WrongHomeworkAnalysisActivity a = launch(WrongHomeworkAnalysisActivity.class, next);
        int pager = R.id.svp_wrong_homework_analysis_activity;
        assertEquals("数学错题本", text(a, R.id.title));
        // The analysis opens on the tapped row, Q607; "last" steps back to Q602.
        assertEquals(Q607, text(page(a, pager), R.id.tv_homework_pager_adapter_title));
        click(a, R.id.tv_wrong_homework_analysis_activity_last);
        View p = page(a, pager);
        assertEquals(Q602, text(p, R.id.tv_homework_pager_adapter_title));
        // The analysis block stays hidden until the show-analysis control is tapped.
        assertEquals(View.GONE, visibility(p, R.id.v_homework_pager_analysis));
        p.findViewById(R.id.tv_homework_pager_adapter_cq_show_analysis).performClick();
        assertEquals(View.VISIBLE, visibility(p, R.id.v_homework_pager_analysis));
        assertEquals("正确答案：A，C", text(p, R.id.tv_homework_analysis_pager_adapter));

        // Removing from the analysis page uses the same confirmation dialog as the list; idle()
        // lets the dialog be shown before its button is clicked.
        p.findViewById(R.id.ll_remove_wrong_homework).performClick();
        idle();
        clickInDialog(a, "showRemoveWrongHomeworkDialog", R.id.ll_bdialog_rbtn);
        // After the removal the pager shows the one remaining question, Q607.
        waitFor(() -> text(page(a, pager), R.id.tv_homework_pager_adapter_title).equals(Q607));
        assertEquals(List.of(607, 608), wrongIds(1));
        assertEquals(1, childCount(a.findViewById(android.R.id.content), pager));   // no page left from before
        waitFor(() -> questions(list).equals(List.of(Q607)));   // the list reloads after the removal
        assertTrue(((androidx.viewpager.widget.ViewPager) a.findViewById(pager)).getAdapter().getCount() == 1);
    }
}
