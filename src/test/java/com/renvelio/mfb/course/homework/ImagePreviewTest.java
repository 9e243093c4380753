/*
 * Drives the two image preview screens under Robolectric against the test backend. One test seeds
 * a question image and opens it from a homework page; the others hand a list of MediaInfoBean
 * images to MediaJumpUtils and follow the activity it starts. Rotation is checked by reading the
 * angle back out of the PhotoView's display matrix. Gestures are raw touch events with the paused
 * main looper's clock advanced between them, so long-press and tap timing comes from the looper
 * rather than real time. The save test also reads the public pictures directory and the broadcasts
 * the application sent.
 */
package com.renvelio.mfb.course.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.bean.MediaInfoBean;
import com.renvelio.mfb.course.ui.activity.ImagePreviewActivity;
import com.renvelio.mfb.course.ui.activity.NewImagePreviewActivity;
import com.renvelio.mfb.course.ui.activity.homework.HomeworkActivity;
import com.renvelio.mfb.course.utils.MediaJumpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/** The two image previews: open from a question, rotate; a long press saves a chat image to the gallery, a tap closes. */
public class ImagePreviewTest extends HomeworkTestBase {

    /**
     * For a rotation by θ with scale s, MSCALE_X holds s·cosθ and MSKEW_Y holds s·sinθ, so atan2
     * recovers θ whatever the zoom. A quarter turn gives atan2(s, 0) = 90. Rounding lets a float
     * result such as 89.9999 compare equal to 90. The result lies in -180..180, so four quarter
     * turns (360) read back as 0.
     */
    private static int degrees(PhotoView v) {
        float[] m = new float[9];
        v.getDisplayMatrix().getValues(m);
        return (int) Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])));
    }

    /** A touch held for the given time (a long press when long, a tap when short), then time for the tap to be confirmed. */
    private static void touch(View v, long holdMs) {
        // Down and up share the down time t, while the up event's own time is read after the
        // looper moved on, so the gesture detector sees a hold of holdMs.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the looper by holdMs runs any callback the view scheduled at the down event
        // and due within that time, which is how the 700 ms touches below become long presses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // The extra 400 ms also runs callbacks scheduled at the up event, so a 10 ms touch ends as
        // a confirmed single tap before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void aQuestionImageOpensInThePreviewAndRotates() {
        // Gives the first question of the homework at index 1 in the backend store an image served
        // from the backend's files, so that question's page shows its title image.
        backend.db.getAsJsonArray("homework").get(1).getAsJsonObject().getAsJsonArray("questions").get(0)
                .getAsJsonObject().addProperty("img", backend.url("/files/live_p1.png"));
        HomeworkActivity hw = start(HomeworkActivity.class, c -> HomeworkActivity.startActivity(c, 502, 102));
        // The total reading "/3" means the questions have loaded, so the pager page exists before
        // it is searched for the title image.
        waitFor(() -> text(hw, R.id.tv_homework_activity_total).equals("/3"));
        View title = page(hw, R.id.svp_homework_activity).findViewById(R.id.iv_homework_pager_adapter_title_iv);
        assertEquals(View.VISIBLE, title.getVisibility());
        title.performClick();
        ImagePreviewActivity a = follow(ImagePreviewActivity.class);
        PhotoView pv = a.findViewById(R.id.pv_image_preview_pager_adapter);
        // The rotation is applied only after the bitmap drawable is in place, so the angle is read
        // from the image actually shown.
        waitFor(() -> pv.getDrawable() instanceof BitmapDrawable);
        click(a, R.id.ll_image_preview_activity_rotate);
        // One press turns the image by 90; three more bring the total to 360, which degrees()
        // reports as 0.
        assertEquals(90, degrees(pv));
        click(a, R.id.ll_image_preview_activity_rotate);
        click(a, R.id.ll_image_preview_activity_rotate);
        click(a, R.id.ll_image_preview_activity_rotate);
        assertEquals(0, degrees(pv));
        click(a, R.id.ll_image_preview_activity_return);
        assertTrue(a.isFinishing());
    }

    /** The image of the page on screen (its left edge is at the pager's scroll position). */
    private static PhotoView shown(ViewPager pager) {
        // Only the current page has its left edge equal to the pager's scroll offset; for item 1
        // both equal one page width. Neighbour pages kept by the pager sit at other offsets. If no
        // child matches, the layout has not settled, and the method throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) return page.findViewById(R.id.pv_image_preview_pager_adapter);
        }
        throw new AssertionError("no page on screen");
    }

    /**
     * Returns true only when every page the pager currently holds has a bitmap drawable. A pager
     * with no children counts as loaded.
     */
    private static boolean loaded(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!(((PhotoView) pager.getChildAt(i).findViewById(R.id.pv_image_preview_pager_adapter)).getDrawable() instanceof BitmapDrawable)) return false;
        }
        return true;
    }

    @Test
    public void withSeveralImagesTheShownOneRotatesAndALongPressHandsOnItsOwnImage() {
        // Three backend images, so the pager holds neighbour pages beside the one on screen and
        // their loads can finish in any order.
        List<MediaInfoBean> images = new ArrayList<>();
        for (String name : new String[]{"qr21", "live_chat", "live_p1"}) {
            MediaInfoBean image = new MediaInfoBean();
            image.setRemotePath(backend.url("/files/" + name + ".png"));
            images.add(image);
        }
        // A BaseActivity is launched first; the jump calls below take no context argument.
        launch(BaseActivity.class, null);
        MediaJumpUtils.jump2ImagePreview(images, 0);
        ImagePreviewActivity a = follow(ImagePreviewActivity.class);
        ViewPager first = a.findViewById(R.id.vp_image_preview_activity);
        waitFor(() -> loaded(first));   // an image that loads later would undo the rotation
        click(a, R.id.ll_image_preview_activity_rotate);
        assertEquals(90, degrees(shown(first)));

        MediaJumpUtils.jump2NewImagePreview(images, 0);
        NewImagePreviewActivity b = follow(NewImagePreviewActivity.class);
        ViewPager pager = b.findViewById(R.id.vp_new_image_preview_activity);
        waitFor(() -> loaded(pager));
        // Jumping straight to index 2 and then back to 1, without animation, makes the pager drop
        // and rebuild pages, so images finish loading in an order different from the page order.
        pager.setCurrentItem(2, false);
        waitFor(() -> loaded(pager));
        pager.setCurrentItem(1, false);   // the first page is built again, so its image is the last one loaded
        waitFor(() -> loaded(pager));
        PhotoView pv = shown(pager);
        // The long press is retried on each poll until the bottom sheet's root view becomes
        // visible.
        waitFor(() -> {
            touch(pv, 700);
            return b.findViewById(R.id.ll_root).getVisibility() == View.VISIBLE;
        });
        // The activity's private bitmap field, read by reflection, must be the very bitmap of the
        // page on screen, not the one of whichever page finished loading last.
        assertSame(((BitmapDrawable) pv.getDrawable()).getBitmap(), ReflectionHelpers.getField(b, "bitmap"));
    }

    @Test
    public void aLongPressSavesTheImageToTheGalleryAndATapCloses() {
        List<MediaInfoBean> images = new ArrayList<>();
        MediaInfoBean chat = new MediaInfoBean();
        chat.setRemotePath(backend.url("/files/live_chat.png"));
        images.add(chat);
        // Started through MediaJumpUtils with a single image, so the preview holds exactly one
        // page.
        NewImagePreviewActivity a = start(NewImagePreviewActivity.class, c -> {
            launch(BaseActivity.class, null);
            MediaJumpUtils.jump2NewImagePreview(images, 0);
        });
        // With one page, findViewById on the activity reaches that page's PhotoView directly.
        PhotoView pv = a.findViewById(R.id.pv_image_preview_pager_adapter);
        View sheet = a.findViewById(R.id.ll_root);
        waitFor(() -> {
            touch(pv, 700);
            return sheet.getVisibility() == View.VISIBLE;
        });
        // Download is judged by four signs: the success toast, the sheet hiding, one file in the
        // public pictures directory, and a media-scanner broadcast as the first broadcast sent.
        click(a, R.id.tv_download);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sheet.getVisibility());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // Without this scan request the saved file would not be added to the gallery's media
        // index.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());

        // A 10 ms hold ends long before the 700 ms used for a long press, so it counts as a single
        // tap, which closes the preview.
        touch(pv, 10);
        assertTrue(a.isFinishing());
    }
}
