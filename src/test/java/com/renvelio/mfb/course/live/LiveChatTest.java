/*
 * Covers the live room's chat and its mute handling. A pull down loads older messages; the input
 * sends a line that the server relays back; the teacher deletes a line; a picture line opens the
 * image preview; and room info and socket events decide whether speaking is allowed. Views are
 * driven by raw touch events and clicks, with await polling until the adapter or a view reaches
 * the expected state. LiveApi.Room changes room state on the backend, and the test that mutes the
 * room during a send lifts the mute again in finally.
 */
package com.renvelio.mfb.course.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.LiveApi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.LiveChatAdapter;
import com.renvelio.mfb.course.ui.activity.ClassLiveActivity;
import com.renvelio.mfb.course.ui.activity.NewImagePreviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LiveChatTest extends LiveTest {

    /** A pull down on the chat, as a finger would do it. */
    private static void pull(View v) {
        // Every event reuses one time stamp. The moves run from y 50 to 1000 in steps of 50, a
        // drag of about 995 px down from y 5, enough for the refresh layout to start loading.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
        for (int y = 50; y <= 1000; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 1000, 0));
    }

    /** The view of the chat line at a position (the list is laid out first). */
    private static View line(RecyclerView list, int position) {
        // Lays the list out at 600 by 2000 px so the positions asked for, up to 6 here, have bound
        // view holders; without a layout, findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void chatPagesBackSendsDeletesAndOpensImages() {
        LiveApi.Room room = LiveApi.Room.of(103, 1);
        ClassLiveActivity a = enter(103);
        RecyclerView list = a.findViewById(R.id.rv_live);
        LiveChatAdapter chat = (LiveChatAdapter) list.getAdapter();
        // The newest page of this room's chat holds five lines.
        await(() -> chat.getItemCount() == 5);

        // older messages on a pull down, oldest first
        pull(a.findViewById(R.id.srl_liv));
        await(() -> chat.getItemCount() == 6);
        // The pull adds a single older message, id 1, at position 0.
        assertEquals(1, chat.getOldestMsgId());
        assertEquals("Han Meimei 进入了直播间", text(line(list, 0), R.id.tv_adapter_live_chat_name));

        // a line is sent, and shown when the server relays it
        click(a, R.id.tv_live_speak);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_live_input).getVisibility());
        ((EditText) a.findViewById(R.id.et_live_input)).setText("老师，我懂了");
        click(a, R.id.tv_live_input_btn);
        // the relay and the send's own answer may come in either order
        await(() -> chat.getItemCount() == 7 && text(a, R.id.et_live_input).isEmpty());
        // The relayed line is appended at position 6, with the sender's name before the text.
        assertEquals("Li Lei：老师，我懂了", text(line(list, 6), R.id.tv_adapter_live_chat_name));
        // The last stored message is the one just sent; its id is used to delete it.
        JsonArray stored = backend.db.getAsJsonArray("messages");
        JsonObject sent = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("老师，我懂了", sent.get("message").getAsString());

        // the teacher deletes it
        room.deleteMsg(sent.get("id").getAsInt());
        // Deleting it brings the count back from 7 to 6.
        await(() -> chat.getItemCount() == 6);

        // the teacher's picture opens the image preview
        View picture = line(list, 3).findViewById(R.id.iv_adapter_live_chat_img);
        assertEquals(View.VISIBLE, picture.getVisibility());
        picture.performClick();
        assertEquals(NewImagePreviewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(View v, int id) {
        // Text of a TextView found under the given view, such as one chat line's view.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void muteFlagsComeFromTheRoomAndTheSocket() {
        // Room 201 has this user muted in its room info, so speaking starts disabled, with the
        // personal-mute label.
        LiveApi.Room room = LiveApi.Room.of(201, 1);
        ClassLiveActivity a = enter(201);
        View speak = a.findViewById(R.id.tv_live_speak);
        // no chat yet; this user is muted in the room info
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_live_no_comment).getVisibility());
        assertFalse(speak.isEnabled());
        assertEquals(a.getString(R.string.live_activity_speak_black), text(a, R.id.tv_live_speak));

        // muteAll(false, true) switches to the all-muted label. After the next three calls, ending
        // with (true, false), the personal-mute label returns and speaking stays disabled.
        room.muteAll(false, true);
        await(() -> a.getString(R.string.live_activity_speak_black_all).equals(text(a, R.id.tv_live_speak)));
        room.muteAll(true, true);
        room.muteAll(false, false);
        room.muteAll(true, false);
        await(() -> a.getString(R.string.live_activity_speak_black).equals(text(a, R.id.tv_live_speak)));
        assertFalse(speak.isEnabled());
        // mute(1, false) enables the speak control with its hint text, and mute(1, true) disables
        // it again.
        room.mute(1, false);
        await(speak::isEnabled);
        assertEquals(a.getString(R.string.live_activity_speak_hint), text(a, R.id.tv_live_speak));
        room.mute(1, true);
        await(() -> !speak.isEnabled());
    }

    @Test
    public void sendingWhileMutedFailsAndKeepsTheText() {
        LiveApi.Room room = LiveApi.Room.of(103, 1);
        ClassLiveActivity a = enter(103);
        try {
            click(a, R.id.tv_live_speak);
            ((EditText) a.findViewById(R.id.et_live_input)).setText("还有问题");
            // The text is typed before the mute arrives; after the failed send it must still be in
            // the field.
            room.muteAll(false, true);
            await(() -> !a.findViewById(R.id.tv_live_speak).isEnabled());
            click(a, R.id.tv_live_input_btn);
            await(() -> a.getString(R.string.live_activity_send_comment_fail).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("还有问题", text(a, R.id.et_live_input));
        } finally {
            // Lifts the mute even when an assertion fails, so the room is not left muted.
            room.muteAll(false, false);
        }
    }
}
