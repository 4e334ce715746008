/*
 * Robolectric tests of the filters screen, each starting with a red 120 by 90 frame in the
 * FrameFinal cache. Done puts a new bitmap there and finishes with RESULT_OK. Effect and preview
 * work runs on AsyncTask's serial executor, so queue is used either to wait for that work or to
 * hold it back. The tests cover the previews, choosing and saving, saving before an effect has
 * run, both back paths and the preview view's touch handling before it has an image.
 */
package com.evlelor.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.dual.kidsphotoframes.R;
import com.evlelor.photoframe.filters.Filters_Act;
import com.evlelor.photoframe.filters.ImgView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import presets.FilterPresets;

/**
 * Native graphics: the label sizing loop needs real text measuring, and the saved frame is checked
 * by its pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiltersActTest {
    private final Bitmap frame = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
    private final int[] ids = new FilterPresets().filterViewIds;
    private Filters_Act activity;

    @Before
    public void open() {
        // The frame is erased to red so pixel checks can tell the original from a filtered result.
        frame.eraseColor(Color.RED);
        KidsPhotoFrameApplication.getInstance().cacheBitmap("FrameFinal", frame);
        activity = Robolectric.buildActivity(Filters_Act.class).setup().get();
    }

    /**
     * Clicks the preview for the filter index and waits until the progress bar is hidden before
     * checking that the view has an image.
     */
    private void choose(int index) {
        ImageView view = activity.findViewById(ids[index]);
        view.performClick();
        // The progress bar shows while the effect is applied.
        View progress = activity.findViewById(R.id.progressbar);
        assertTrue(TestSupport.waitFor(() -> progress.getVisibility() != View.VISIBLE));
        assertNotNull(view.getDrawable());
    }

    @Test
    public void showsTheOriginalAndThirtySixLabelledFilters() {
        assertEquals(37, ids.length);
        assertTrue(TestSupport.waitFor(() -> {
            for (int id : ids) {
                // A preview counts as ready once its background is a BitmapDrawable, and all 37
                // must be ready.
                if (!(activity.findViewById(id).getBackground() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        }));
    }

    @Test
    public void chosenFilterSetsItsOpacityAndDoneReturnsTheFilteredFrame() {
        choose(5);
        assertEquals(127, ((ImgView) activity.findViewById(R.id.Filters_imageV)).getOpacity());
        activity.findViewById(R.id.Filters_True_Btn).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cached = KidsPhotoFrameApplication.getInstance().getCachedBitmap("FrameFinal");
        assertNotNull(cached);
        // Done caches a new bitmap rather than handing back the input frame.
        assertNotSame(frame, cached);
    }

    /** Runs the given step on AsyncTask's serial executor, after the tasks already queued. */
    private static CountDownLatch queue(Runnable step) {
        // The latch is counted down only after step runs. Because the serial executor runs one
        // task at a time in order, this also means every task queued earlier has finished, and a
        // step that blocks holds back all tasks queued after it.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            step.run();
            done.countDown();
        });
        return done;
    }

    @Test
    public void doneRightAfterAChoiceSavesThatFilterAtTheChosenOpacity() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // This task occupies the serial executor until release is counted down.
        queue(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The filter's effect task waits behind the held executor while done is pressed.
        activity.findViewById(ids[2]).performClick();
        ((SeekBar) activity.findViewById(R.id.Filter_Opacity_Seek)).setProgress(0);
        // Done is pressed while the effect for filter 2 has not yet run.
        activity.findViewById(R.id.Filters_True_Btn).performClick();
        release.countDown();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // At opacity 0 the saved frame is the original, as the preview shows it.
        Bitmap cached = KidsPhotoFrameApplication.getInstance().getCachedBitmap("FrameFinal");
        assertNotSame(frame, cached);
        // The centre of the 120 by 90 frame is still pure red, so the saved frame uses the opacity
        // of 0 set before Done, even though the effect ran afterwards.
        assertEquals(Color.RED, cached.getPixel(60, 45));
    }

    @Test
    public void backWithNothingChosenLeavesAtOnceAfterThePreviews() throws Exception {
        // An empty task finishing within 10 seconds shows that the preview tasks queued during
        // setup are done. Back with nothing chosen then finishes at once, without asking.
        assertTrue(queue(() -> { }).await(10, TimeUnit.SECONDS));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewSurvivesAPinchBeforeItsImageAndADragAfterACancelledPinch() {
        // The view is built directly, with no attributes and no image, and laid out 200 by 200 so
        // it has a size. The test passes if no touch throws.
        ImgView view = new ImgView(activity, null);
        view.layout(0, 0, 200, 200);
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        // Pointer index 1 goes in the action's index bits, which start at bit 8, so this is a
        // second finger landing at x 110.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 10, 110));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 150));
        view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 150));
        // This checks that a fresh drag goes through after the pinch was cancelled.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 40));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 40));
    }

    /** One pointer per x, all at y 10. */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 10;
        }
        // After the coords come no meta or button state, a precision of 1 on both axes, and a
        // device, edge flags, source and flags of 0. Both times are 0.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void backAfterAChangeAsksAndYesLeavesWithoutAResult() {
        choose(3);
        activity.onBackPressed();
        // With a filter chosen, back opens a confirmation dialog instead of finishing.
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        // Yes leaves with RESULT_CANCELED rather than with a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
