/*
 * Robolectric tests of the dual-photo editor, each opened through open with a frame drawable and a
 * dir extra that decides which add-photo markers show. They cover the markers for a given dir,
 * switching frames from the strip, picking into the first photo, the storage request on older
 * SDKs, and adding stickers and text to the canvas.
 */
package com.evlelor.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dual.kidsphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import photoframe.sticker.StickerView;
import photoframe.textsticker.TextStickerView;
import utils.StoragePermissions;

@RunWith(RobolectricTestRunner.class)
public class DualEditorTest {
    private EditDualFrameActivity activity;

    /**
     * framesPath is static and shared by every test, so it is set on each open rather than once.
     */
    private EditDualFrameActivity open(String dir) {
        // As SelectFrameActivity sets it before opening this editor.
        StoragePermissions.framesPath = "DualFrames";
        // setup() takes the activity through creation to a resumed, visible state before any
        // assertion runs.
        activity = Robolectric.buildActivity(EditDualFrameActivity.class, new Intent()
                .putExtra("Drawable", "stubs/data/images/dual1.png").putExtra("dir", dir)).setup().get();
        return activity;
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void frameDirShowsItsAddPhotoMarkers() {
        open("lr");
        // Dir lr shows both left markers and hides ivaad1.
        assertTrue(TestSupport.waitFor(() -> visible(R.id.ivaadLeft1) && visible(R.id.ivaadLeft2)));
        assertEquals(View.GONE, activity.findViewById(R.id.ivaad1).getVisibility());
    }

    @Test
    public void frameStripShowsTheLastFrameFirstWithItsDir() {
        open("c").findViewById(R.id.llframe).performClick();
        RecyclerView strip = activity.findViewById(R.id.mRecycleview);
        // Three frames are stored for the dual category, and position 0 holds the last of them.
        assertEquals(3, strip.getAdapter().getItemCount());
        assertTrue(TestSupport.waitFor(() -> strip.findViewHolderForAdapterPosition(0) != null));
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The last stored frame has dir "rl": both right markers.
        assertTrue(TestSupport.waitFor(() -> visible(R.id.ivaadRight1) && visible(R.id.ivaadRight2)));
        assertEquals(View.GONE, activity.findViewById(R.id.ivaad1).getVisibility());
    }

    @Test
    public void touchingThefirstPhotoPicksIntoItAndHidesItsMarkers() {
        open("lr");
        assertTrue(TestSupport.waitFor(() -> visible(R.id.ivaadLeft1)));
        TestSupport.grantImagePermission();
        activity.findViewById(R.id.ivPhto).dispatchTouchEvent(SingleEditorTest.touch(MotionEvent.ACTION_DOWN, 5, 5));
        SingleEditorTest.pickFromAlbum(activity);
        // Only the first photo's marker goes once that photo is filled, and the second photo keeps
        // its marker.
        assertTrue(TestSupport.waitFor(() -> !visible(R.id.ivaadLeft1)));
        assertTrue(visible(R.id.ivaadLeft2));
    }

    @Test
    public void belowQTouchingAnEmptyPhotoAsksForStorageBeforeThePicker() {
        open("lr");
        assertTrue(TestSupport.waitFor(() -> visible(R.id.ivaadLeft1)));
        // The permission is not granted and the SDK is older, which matches
        // StoragePermissions.requestStoragePermission: it asks with code 1 and, below Tiramisu,
        // for READ_EXTERNAL_STORAGE.
        TestSupport.belowQ(() -> activity.findViewById(R.id.ivPhto)
                .dispatchTouchEvent(SingleEditorTest.touch(MotionEvent.ACTION_DOWN, 5, 5)));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }

    @Test
    public void stickerAndTextGoOnTheCanvas() {
        open("c").findViewById(R.id.llsticker).performClick();
        RecyclerView stickers = activity.findViewById(R.id.rv_sticker);
        assertTrue(TestSupport.waitFor(() -> stickers.findViewHolderForAdapterPosition(0) != null));
        // The click goes to img_display inside the item, not to the item view.
        stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_display).performClick();
        RelativeLayout canvas = activity.findViewById(R.id.rlMain);
        // A new sticker is appended as the last child of rlMain, on top of the others.
        assertTrue(canvas.getChildAt(canvas.getChildCount() - 1) instanceof StickerView);

        activity.findViewById(R.id.lltext).performClick();
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.etForText) != null));
        ((EditText) activity.findViewById(R.id.etForText)).setText("Hi");
        activity.findViewById(R.id.ivAddTextSticker).performClick();
        View text = canvas.getChildAt(canvas.getChildCount() - 1);
        assertEquals("Hi", ((TextStickerView) text).getText());
        // The new text sticker also becomes the static activeTextSticker.
        assertEquals(text, EditDualFrameActivity.activeTextSticker);
    }
}
