/*
 * Drives a live class through the backend's LiveApi.Room controls and checks what the student's
 * ClassLiveActivity shows: the whiteboard replaying the teacher's drawing commands, and the answer
 * card and praise dialog. Room commands reach the app asynchronously, so each check polls with
 * await until a SketchView's stroke list or a view reaches the expected state. Whiteboard state is
 * read from the page SketchView's curSketchData.strokeRecordList, and pages are told apart by
 * object identity.
 */
package com.renvelio.mfb.course.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import backend.LiveApi;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.ui.activity.ClassLiveActivity;
import com.renvelio.mfb.course.widget.whiteboard.function.BaseSketch;
import com.renvelio.mfb.course.widget.whiteboard.function.DrawAndEraser;
import com.renvelio.mfb.course.widget.whiteboard.function.Rectangle;
import com.renvelio.mfb.course.widget.whiteboard.function.Text;
import com.renvelio.mfb.course.widget.whiteboard.view.SketchView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LiveBoardTest extends LiveTest {

    /**
     * Returns the field itself rather than a snapshot, so every call reflects the strokes present
     * at that moment.
     */
    private static List<BaseSketch> strokes(SketchView v) {
        return v.curSketchData.strokeRecordList;
    }

    @Test
    public void whiteboardFollowsTheTeacher() {
        LiveApi.Room room = LiveApi.Room.of(103, 1);
        ClassLiveActivity a = enter(103);
        // The finally block turns the room back to page 0, so the room is not left on the second
        // page after this test.
        try {
            SketchView first = page(a);
            // the page's history: the rectangle drawn before this student came in
            assertEquals(1, strokes(first).size());
            assertTrue(strokes(first).get(0) instanceof Rectangle);

            // Two pencil points and a mouseup make one freehand stroke. setstyle sets red, width
            // 4, for the next shape. Then come a rectangle and a text. The page therefore holds
            // four strokes: the earlier rectangle, the line, the red rectangle and the text.
            room.draw("pencil", 10, 10);
            room.draw("pencil", 40, 60);
            room.draw("mouseup");
            room.draw("setstyle", "#FF0000", 4, "20", 0);
            room.draw("rect", 10, 10, 50, 50);
            room.draw("text", "a+b", 30, 30);
            await(() -> strokes(first).size() == 4);
            assertTrue(strokes(first).get(1) instanceof DrawAndEraser);
            assertTrue(strokes(first).get(3) instanceof Text);
            // The rectangle's colour is captured by drawing it onto a Canvas subclass whose
            // drawRect records the paint's colour; it has to match the red from setstyle.
            int[] color = new int[1];
            strokes(first).get(2).drawSketch(new Canvas() {
                @Override
                public void drawRect(RectF rect, Paint paint) {
                    color[0] = paint.getColor();
                }
            });
            assertEquals(Color.RED, color[0]);

            // "back" removes the newest stroke (4 down to 3), and "clear" empties the page.
            room.draw("back");
            await(() -> strokes(first).size() == 3);
            room.draw("clear");
            await(() -> strokes(first).isEmpty());

            // next page: its own (empty) history, then the teacher's circle on it
            room.turnPage(1);
            // A different SketchView takes over once it has obtained the next page's history,
            // which the isObtianData flag marks. The old view is hidden and keeps its cleared
            // list.
            await(() -> page(a) != first && page(a).curSketchData.isObtianData);
            assertEquals(View.GONE, first.getVisibility());
            room.draw("circle", 100, 100, 200, 200);
            await(() -> strokes(page(a)).size() == 1);
            // The circle is drawn on the current page only, so the old page stays empty.
            assertTrue(strokes(first).isEmpty());
        } finally {
            room.turnPage(0);
        }
    }

    @Test
    public void questionsAreAnsweredAndPraised() {
        LiveApi.Room room = LiveApi.Room.of(103, 1);
        ClassLiveActivity a = enter(103);
        View card = a.findViewById(R.id.cqv_live_answer);

        // Question 7 is single choice, as the card title shows. Submitting with nothing chosen
        // gives a toast and keeps the card open.
        room.ask(7, 1, true);
        await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.srl_liv).getVisibility());
        assertEquals(a.getString(R.string.live_activity_answer_sigle), text(a, R.id.tv_choice_question_title));
        click(a, R.id.tv_choice_question_submit);
        assertEquals(a.getString(R.string.live_activity_please_option), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, card.getVisibility());
        click(a, R.id.tv_choice_question_answer_b);
        click(a, R.id.tv_choice_question_submit);
        assertEquals(View.GONE, card.getVisibility());
        // Option B is sent as vote "2", with options counted from 1.
        await(() -> "2".equals(room.vote(7, 1)));

        // multiple choice needs two answers
        room.ask(8, 2, true);
        await(() -> card.getVisibility() == View.VISIBLE);
        // A single option is refused with the multiple-choice toast; A and C together are sent as
        // "1,3".
        click(a, R.id.tv_choice_question_answer_a);
        click(a, R.id.tv_choice_question_submit);
        assertEquals(a.getString(R.string.live_activity_answer_mutlie_tip), ShadowToast.getTextOfLatestToast());
        click(a, R.id.tv_choice_question_answer_c);
        click(a, R.id.tv_choice_question_submit);
        await(() -> "1,3".equals(room.vote(8, 1)));

        // praise with two arguments shows the praise text, and with one argument the no-praise
        // text, both in the dialog tagged "LiveActivity".
        room.praise(2, 1);
        await(() -> a.getString(R.string.live_answer_praise).equals(praise(a)));
        room.praise(2);
        await(() -> a.getString(R.string.live_answer_no_praise).equals(praise(a)));
    }

    /** The text of the praise dialog shown, or null. */
    private static String praise(ClassLiveActivity a) {
        // Returns null while the fragment is absent, has no view yet or its dialog is not showing,
        // so await keeps polling rather than failing.
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("LiveActivity");
        if (d == null || d.getView() == null || !d.getDialog().isShowing()) return null;
        return ((TextView) d.getView().findViewById(R.id.tv_live_answer)).getText().toString();
    }
}
