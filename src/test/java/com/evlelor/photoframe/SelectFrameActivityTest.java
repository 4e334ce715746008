/*
 * Opens the frame-list screen with a category extra and checks the list and the editor its first
 * frame opens. tapFirst lays out the list by hand so the first row gets a view holder, clicks that
 * row's image, and returns the intent the click started.
 */
package com.evlelor.photoframe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dual.kidsphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import utils.StoragePermissions;

@RunWith(RobolectricTestRunner.class)
public class SelectFrameActivityTest {

    private SelectFrameActivity open(String category) {
        Intent intent = new Intent().putExtra("category", category);
        return Robolectric.buildActivity(SelectFrameActivity.class, intent).setup().get();
    }

    private static Intent tapFirst(SelectFrameActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rvFrames);
        // RecyclerView creates view holders only during layout. Without this fixed 480 by 800
        // layout, findViewHolderForAdapterPosition(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void singleListsSingleFramesAndOpensTheSingleEditor() {
        SelectFrameActivity activity = open("single");
        // Opening with "single" sets the shared static framesPath, which selects the frame data to
        // list.
        assertEquals("SingleFrames", StoragePermissions.framesPath);
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvFrames)).getAdapter().getItemCount());
        Intent next = tapFirst(activity);
        assertEquals(EditSingleFrameActivity.class.getName(), next.getComponent().getClassName());
        // The Drawable extra is the path of the tapped frame, the first of the three listed.
        assertEquals("stubs/data/images/single1.png", next.getStringExtra("Drawable"));
    }

    @Test
    public void dualOpensTheDualEditorWithTheFrameDir() {
        Intent next = tapFirst(open("dual"));
        assertEquals(EditDualFrameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("stubs/data/images/dual1.png", next.getStringExtra("Drawable"));
        // The dual editor also gets the frame's direction, here "lr".
        assertEquals("lr", next.getStringExtra("dir"));
    }
}
