/*
 * Runs the saved-pictures screen and the save screen under Robolectric and checks what each one
 * shows and which screen it starts. Each test opens MyCreationActivity through open, and what was
 * set up before that call decides the path. Without a granted permission the screen asks for it.
 * With the permission it queries the media store. One test registers OneImageMediaStore under the
 * media authority so that the query returns one row, taps that row and checks the intent handed to
 * SaveActivity. The last test checks where SaveActivity's back press leads for each isfrom_gallery
 * value.
 */
package com.evlelor.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dual.kidsphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

    /** The media store with one saved picture, id 7. */
    public static class OneImageMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as started, so Robolectric can serve queries
            // from it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns the caller projects, and addRow throws unless the
            // projection has exactly four columns. The expected URI ending in 7 relies on the
            // first of these values being read as the id.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, "KidsPhotoFrame1.png", "image/png", 1L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The tests rely only on query, so the other operations report that nothing was found
            // or changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static MyCreationActivity open() {
        // setup takes the activity through create, start and resume, so whatever the screen does
        // on opening has already happened when this returns. That includes the permission request
        // or the media query.
        return Robolectric.buildActivity(MyCreationActivity.class).setup().get();
    }

    @Test
    public void withoutPermissionItAsksWithRequestCode1() {
        MyCreationActivity activity = open();
        // No permission was granted, so the activity's opening request is recorded by the shadow,
        // with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("Permission Not Granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noSavedImagesShowsTheEmptyText() {
        // The permission is granted before open so that the screen queries instead of asking. No
        // media provider is registered in this test, so it finds no pictures.
        TestSupport.grantImagePermission();
        assertEquals(View.VISIBLE, open().findViewById(R.id.txtnotavailable).getVisibility());
    }

    @Test
    public void savedImageIsListedAndOpensInSaveActivity() {
        // The provider must be registered before open, because the screen queries on opening.
        Robolectric.setupContentProvider(OneImageMediaStore.class, MediaStore.AUTHORITY);
        TestSupport.grantImagePermission();
        MyCreationActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.rvCreation);
        assertEquals(1, grid.getAdapter().getItemCount());
        // View holders exist only after a layout pass run on the main looper, so the test waits
        // for one before clicking.
        assertTrue(TestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null));
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        // The extra is the external images URI with the row's id 7 appended. The key names must
        // match the ones SaveActivity reads.
        assertEquals(Uri.parse("content://media/external/images/media/7"), next.getParcelableExtra("filepath123"));
        assertEquals("Yes", next.getStringExtra("isfrom_gallery"));
    }

    @Test
    public void saveScreenGoesBackToTheStartAfterAFreshSave() {
        Intent fresh = new Intent().putExtra("filepath123", Uri.parse("content://media/external/images/media/7"))
                .putExtra("isfrom_gallery", "No");
        SaveActivity saved = Robolectric.buildActivity(SaveActivity.class, fresh).setup().get();
        // A picture that was just saved has isfrom_gallery set to "No", and going back starts
        // MainActivity and finishes the save screen.
        saved.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
        assertTrue(saved.isFinishing());

        // new Intent(fresh) copies the extras, and only isfrom_gallery is then replaced with
        // "Yes".
        SaveActivity opened = Robolectric.buildActivity(SaveActivity.class,
                new Intent(fresh).putExtra("isfrom_gallery", "Yes")).setup().get();
        opened.onBackPressed();
        // When the picture was opened from the gallery, back starts nothing and only finishes.
        assertNull(shadowOf(opened).getNextStartedActivity());
        assertTrue(opened.isFinishing());
    }
}
