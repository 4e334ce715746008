/*
 * Drives the single-photo editor under Robolectric. It covers picking a photo through the gallery
 * tool, adjusting and panning it, the frame, sticker and text strips, the Next action and the flip
 * helper. open sets framesPath and starts the editor on a bundled frame. The photo tests then
 * grant the image permission, click a tool and answer the picker request through pickFromAlbum.
 * Work that ends after layout or on other threads is awaited with TestSupport.waitFor. A test can
 * point the frame data at its own JSON file through the firebase.database.file property, and
 * resetDataFile clears it after each test.
 */
package com.evlelor.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dual.kidsphotoframes.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import photoframe.sticker.StickerView;
import photoframe.textsticker.TextStickerView;
import utils.StoragePermissions;

@RunWith(RobolectricTestRunner.class)
public class SingleEditorTest {
    /**
     * Set by open and read by the test bodies and their lambdas.
     */
    private EditSingleFrameActivity activity;

    @After
    public void resetDataFile() {
        // Clearing the property stops a later test's open from reading a leftover temporary file
        // instead of the default three frames.
        System.clearProperty("firebase.database.file");
    }

    private EditSingleFrameActivity open() {
        // framesPath is a shared static that other tests also set, so it is fixed here before
        // opening.
        StoragePermissions.framesPath = "SingleFrames";
        activity = Robolectric.buildActivity(EditSingleFrameActivity.class,
                new Intent().putExtra("Drawable", "stubs/data/images/single1.png")).setup().get();
        return activity;
    }

    /** Picks the given image through the gallery tool, as the picker hands it back. */
    static void pickPhoto(Activity activity, int toolId) {
        // The grant comes before the click so that the tool goes straight to the picker instead of
        // requesting permission.
        TestSupport.grantImagePermission();
        activity.findViewById(toolId).performClick();
        pickFromAlbum(activity);
    }

    static void pickFromAlbum(Activity activity) {
        // The picker request is the one the gallery tool started, and 27 is the request code the
        // result must carry.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(27, pick.requestCode);
        ArrayList<Uri> uris = new ArrayList<>();
        // The result is a list of one absolute file URI to a bundled image, under the intent_path
        // key.
        uris.add(Uri.fromFile(new File("stubs/data/images/single2.png").getAbsoluteFile()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("intent_path", uris));
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are equal, and the meta state is 0. Each call obtains a new
        // event.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void galleryAsksForThePermissionFirst() {
        // No permission is granted in this test, so the click requests READ_MEDIA_IMAGES at the
        // SDK the tests run on.
        open().findViewById(R.id.llgallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
    }

    @Test
    public void belowQTheGalleryAsksForStorageBeforeThePicker() {
        open();
        // belowQ makes SDK_INT read as P only during the click, which makes the editor ask for
        // READ_EXTERNAL_STORAGE instead.
        TestSupport.belowQ(() -> activity.findViewById(R.id.llgallery).performClick());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }

    @Test
    public void pickedPhotoEnablesTheAdjustToolAndBrightnessTintsIt() {
        // Until a photo is set, the brightness tool only shows a toast.
        open().findViewById(R.id.llbrightness).performClick();
        assertEquals("Set Image First", ShadowToast.getTextOfLatestToast());
        pickPhoto(activity, R.id.llgallery);
        View adjust = activity.findViewById(R.id.llAdjust);
        // The photo loads asynchronously, so the click is repeated inside the wait. Clicks before
        // it is set only toast, and polling stops once the adjust panel shows.
        assertTrue(TestSupport.waitFor(() -> {
            activity.findViewById(R.id.llbrightness).performClick();
            return adjust.getVisibility() == View.VISIBLE;
        }));
        ImageView photo = activity.findViewById(R.id.ivSinglePhto);
        ((SeekBar) activity.findViewById(R.id.seekbarBrightness)).setProgress(40);
        // Moving the brightness bar sets a colour filter on the photo.
        assertNotNull(photo.getColorFilter());
    }

    @Test
    public void dragPansThePhoto() {
        ImageView photo = open().findViewById(R.id.ivSinglePhto);
        pickPhoto(activity, R.id.llgallery);
        // Panning needs both a laid-out view and a loaded drawable.
        assertTrue(TestSupport.waitFor(() -> photo.getWidth() > 0 && photo.getDrawable() != null));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 25));
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        // The drag from (10, 10) to (30, 25) moves the image matrix by 30 - 10 = 20 on x and 25 -
        // 10 = 15 on y, which assumes the matrix starts untranslated.
        assertEquals(20f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(15f, values[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void emptyPickedListSaysImageNotFound() {
        // An OK result whose intent has no intent_path list makes the editor report that the image
        // was not found.
        open().onActivityResult(34962, Activity.RESULT_OK, new Intent());
        assertEquals("Image not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frameStripShowsTheStoredFrames() {
        RecyclerView strip = open().findViewById(R.id.mRecycleview);
        // With no data file set, the strip lists the three default single frames.
        assertEquals(3, strip.getAdapter().getItemCount());
    }

    @Test
    public void singleStoredFrameIsListedAndAFailedLoadShowsThePhotoAgain() throws Exception {
        File data = File.createTempFile("frames", ".json");
        try (FileWriter out = new FileWriter(data)) {
            // One node under SingleFrames with key "1". Its fid, furl and fthumburl become the
            // public fields of the frame object.
            out.write("{\"SingleFrames\":{\"1\":{\"fid\":\"1\",\"furl\":\"a.png\",\"fthumburl\":\"a.png\"}}}");
        }
        // The property must be set before open, since the frames are read when the editor starts.
        System.setProperty("firebase.database.file", data.getPath());
        RecyclerView strip = open().findViewById(R.id.mRecycleview);
        assertEquals(1, strip.getAdapter().getItemCount());
        activity.findViewById(R.id.llframe).performClick();
        assertTrue(TestSupport.waitFor(() -> strip.findViewHolderForAdapterPosition(0) != null));
        // a.png does not exist: the frame fails to load.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        View photo = activity.findViewById(R.id.ivSinglePhto);
        // After the frame fails to load, the photo shows again and the progress bar is hidden.
        assertTrue(TestSupport.waitFor(() -> photo.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.progressbarmain).getVisibility());
    }

    @Test
    public void stickerIsAddedFromTheStripAndDeletedByItsHandle() {
        open().findViewById(R.id.llsticker).performClick();
        RecyclerView stickers = activity.findViewById(R.id.rv_sticker);
        assertTrue(TestSupport.waitFor(() -> stickers.findViewHolderForAdapterPosition(0) != null));
        stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_display).performClick();
        RelativeLayout canvas = activity.findViewById(R.id.rlMain);
        // The new sticker is appended as the last child of the canvas.
        View sticker = canvas.getChildAt(canvas.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView);
        assertTrue(TestSupport.waitFor(() -> sticker.getWidth() > 0));
        // The sticker starts centred, its longer side a third of the shorter canvas side.
        float side = Math.min(sticker.getWidth(), sticker.getHeight()) / 3f;
        // For example, a 480 by 800 view gives side 160, left (480 - 160) / 2 = 160 and top (800 -
        // 160) / 2 = 320. The touch lands on the sticker's top-left corner, where the delete
        // handle is.
        float left = (sticker.getWidth() - side) / 2;
        float top = (sticker.getHeight() - side) / 2;
        sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, left, top));
        // An index of -1 means the sticker was removed from the canvas.
        assertEquals(-1, canvas.indexOfChild(sticker));
    }

    @Test
    public void textEditorAddsAndUpdatesATextSticker() {
        open().findViewById(R.id.lltext).performClick();
        // The text editor appears only after the main looper runs.
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.etForText) != null));
        ((EditText) activity.findViewById(R.id.etForText)).setText("Hello");
        activity.findViewById(R.id.ivAddTextSticker).performClick();
        RelativeLayout canvas = activity.findViewById(R.id.rlMain);
        View text = canvas.getChildAt(canvas.getChildCount() - 1);
        assertTrue(text instanceof TextStickerView);
        assertEquals("Hello", ((TextStickerView) text).getText());
        // The static selectedText now points at the new sticker, which editText later reuses.
        assertEquals(text, EditSingleFrameActivity.selectedText);

        // The sticker's edit handle calls editText: the editor reopens on its text and updates it.
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.etForText) == null));
        activity.editText();
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.etForText) != null));
        EditText field = activity.findViewById(R.id.etForText);
        assertEquals("Hello", field.getText().toString());
        field.setText("Bye");
        activity.findViewById(R.id.ivAddTextSticker).performClick();
        assertEquals("Bye", ((TextStickerView) text).getText());
        // The sticker is still the last child, so the text was updated in place and no second
        // sticker was added.
        assertEquals(text, canvas.getChildAt(canvas.getChildCount() - 1));
    }

    @Test
    public void textEditorListsTheFontsInTheirOwnFace() {
        open().findViewById(R.id.lltext).performClick();
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.ivFont) != null));
        activity.findViewById(R.id.ivFont).performClick();
        RecyclerView fonts = activity.findViewById(R.id.rvAssestText);
        // The font strip lists four fonts, and each label is drawn in its own typeface.
        assertEquals(4, fonts.getAdapter().getItemCount());
        assertTrue(TestSupport.waitFor(() -> fonts.findViewHolderForAdapterPosition(0) != null));
        TextView label = fonts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvOffline);
        assertEquals("Font_Sans", label.getText().toString());
        assertNotNull(label.getTypeface());
    }

    @Test
    public void nextCachesTheCanvasAndOpensTheFinishingScreen() {
        open();
        shadowOf(activity).clickMenuItem(R.id.next);
        // The next screen starts only after work that the looper has to run.
        assertTrue(TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(EditFrameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Next stores the rendered canvas in the application cache under the key "FrameFinal".
        Bitmap cached = KidsPhotoFrameApplication.getInstance().getCachedBitmap("FrameFinal");
        assertNotNull(cached);
    }

    @Test
    public void flipMirrorsByOrientation() {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // The shadow bitmap's description records the transform. Orientation 1 mirrors vertically
        // with scale 1, -1, and orientation 2 mirrors horizontally with scale -1, 1.
        assertTrue(shadowOf(EditSingleFrameActivity.flipBitmap(bitmap, 1)).getDescription().contains("scale 1.0 -1.0"));
        assertTrue(shadowOf(EditSingleFrameActivity.flipBitmap(bitmap, 2)).getDescription().contains("scale -1.0 1.0"));
        // Any other orientation gives null.
        assertNull(EditSingleFrameActivity.flipBitmap(bitmap, 3));
    }
}
