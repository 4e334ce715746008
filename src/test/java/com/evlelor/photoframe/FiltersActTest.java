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
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.dual.kidsphotoframes.R;
import com.evlelor.photoframe.filters.Filters_Act;
import com.evlelor.photoframe.filters.ImgView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowDialog;

import presets.FilterPresets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FiltersActTest.SizedTextPaint.class)
public class FiltersActTest {
    /**
     * The host's legacy Paint measures text by its length alone, so the label sizing loop would
     * never end; here a letter is half the text size wide, as with a real font.
     */
    @Implements(Paint.class)
    public static class SizedTextPaint extends ShadowPaint {
        @Override
        @Implementation
        protected float measureText(String text) {
            return text.length() * getTextSize() / 2;
        }
    }

    private final Bitmap frame = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
    private final int[] ids = new FilterPresets().filterViewIds;
    private Filters_Act activity;

    @Before
    public void open() {
        KidsPhotoFrameApplication.getInstance().cacheBitmap("FrameFinal", frame);
        activity = Robolectric.buildActivity(Filters_Act.class).setup().get();
    }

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
        assertNotSame(frame, cached);
    }

    @Test
    public void backAfterAChangeAsksAndYesLeavesWithoutAResult() {
        choose(3);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
