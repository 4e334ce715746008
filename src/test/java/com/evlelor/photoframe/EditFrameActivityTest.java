/*
 * Robolectric tests of the single-frame editor, which takes its picture from the application
 * bitmap cache under FrameFinal. @Before caches a blank 300 by 200 bitmap there and builds the
 * activity. The tests cover overlays, borders, flipping, the round trip through Filters_Act and
 * both outcomes of saving.
 */
package com.evlelor.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dual.kidsphotoframes.R;
import com.evlelor.photoframe.filters.Filters_Act;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditFrameActivityTest {
    private EditFrameActivity activity;
    private final Bitmap frame = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);

    @Before
    public void open() {
        // The bitmap is cached before building, so the frame is in place when the activity is
        // created.
        KidsPhotoFrameApplication.getInstance().cacheBitmap("FrameFinal", frame);
        activity = Robolectric.buildActivity(EditFrameActivity.class).setup().get();
    }

    /**
     * Waits until the item at position is bound, then clicks its img_display child.
     */
    private void tapItem(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_display).performClick();
    }

    @Test
    public void overlayIsSetWithItsAlphaAndRemovedByTheNoneEntry() {
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.mRecycleviewBorder)).getAdapter().getItemCount());
        activity.findViewById(R.id.lloverlay).performClick();
        ImageView overlay = activity.findViewById(R.id.ivFrameOverlay);
        SeekBar alpha = activity.findViewById(R.id.seekbarOverlay);
        tapItem(R.id.mRecycleviewOverlay, 1);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay starts at 30 on the seek bar and 76 in image alpha, which is 30 percent of
        // 255 (76.5) rounded down.
        assertEquals(30, alpha.getProgress());
        assertEquals(76, overlay.getImageAlpha());
        // Position 0 is the no-overlay entry: it hides the layer and puts the seek bar back to 0.
        tapItem(R.id.mRecycleviewOverlay, 0);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(0, alpha.getProgress());
    }

    @Test
    public void borderTabSetsTheBorderLayer() {
        activity.findViewById(R.id.llBorder).performClick();
        tapItem(R.id.mRecycleviewBorder, 2);
        ImageView border = activity.findViewById(R.id.ivFrameBorder);
        assertEquals(View.VISIBLE, border.getVisibility());
        // The border image may be set after the click returns, hence the wait.
        assertTrue(TestSupport.waitFor(() -> border.getDrawable() != null));
    }

    @Test
    public void flipMirrorsTheFrame() {
        activity.findViewById(R.id.llflip).performClick();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivFrame)).getDrawable()).getBitmap();
        // Without native graphics mode the shadow bitmap records how it was made, and a scale of
        // -1 on x and 1 on y is a horizontal mirror.
        assertTrue(shadowOf(shown).getDescription().contains("scale -1.0 1.0"));
    }

    @Test
    public void filterTabOpensFiltersAndShowsTheirResult() {
        activity.findViewById(R.id.llfilter).performClick();
        // The start is waited for because it may happen after the click returns.
        assertTrue(TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult filters = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(50, filters.requestCode);
        assertEquals(Filters_Act.class.getName(), filters.intent.getComponent().getClassName());
        Bitmap filtered = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The bitmap Filters_Act would leave is put in FrameFinal, and after RESULT_OK the editor
        // must show that very instance.
        KidsPhotoFrameApplication.getInstance().cacheBitmap("FrameFinal", filtered);
        shadowOf(activity).receiveResult(filters.intent, Activity.RESULT_OK, new Intent());
        ImageView shown = activity.findViewById(R.id.ivFrame);
        assertEquals(filtered, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void failedSaveSaysSoAndOpensNothing() {
        // This media store refuses new entries.
        Robolectric.setupContentProvider(MyCreationActivityTest.OneImageMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(activity).clickMenuItem(R.id.save);
        // A refused insert starts no activity and shows the retry toast instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesThePictureAndOpensIt() {
        shadowOf(activity).clickMenuItem(R.id.save);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        // The default media store accepts the insert, so SaveActivity opens marked as not from the
        // gallery and with the saved picture under filepath123.
        assertEquals("No", next.getStringExtra("isfrom_gallery"));
        assertNotNull(next.getParcelableExtra("filepath123"));
    }
}
