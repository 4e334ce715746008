package utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.evlelor.photoframe.KidsPhotoFrameApplication;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import mediapicker.ImagePickerCallback;
import mediapicker.PickSource;
import mediapicker.PickedFile;

/**
 * Storage permission, gallery results, the ad loading dialog and the shared paths and names the
 * editors use.
 */
public class StoragePermissions {
    /** Request code of the gallery pick started by the image picker. */
    public static final int GALLERY_REQUEST = 34962;
    public static final String BORDERS_PATH = "Borders";
    public static final String OVERLAYS_PATH = "Overlays";
    public static final String SCRATCHES_PATH = "Scratches";
    /** DCIM subfolder where finished frames are saved and listed. */
    public static final String SAVE_FOLDER = "KidsPhotoFrame";
    /** Frame category read by the editors; SelectFrameActivity sets it. */
    public static String framesPath = "SingleFrames";

    private static StoragePermissions instance;
    private static ProgressDialog loadingDialog;
    private Context context;

    private StoragePermissions(Context context) {
        this.context = context;
    }

    public static StoragePermissions getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so this static singleton never holds an
            // activity.
            instance = new StoragePermissions(context.getApplicationContext());
        }
        // The context follows the caller, so a recreated application is the one asked.
        instance.context = context.getApplicationContext();
        return instance;
    }

    private static String[] imagePermissions() {
        // From API 33 image reading needs READ_MEDIA_IMAGES. Earlier versions use
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /** Whether images can be read; the answer is also kept in permissionGranted. */
    public boolean hasPermission() {
        // Only the first entry is checked, and both arrays hold a single permission.
        boolean granted = ContextCompat.checkSelfPermission(context, imagePermissions()[0])
                == PackageManager.PERMISSION_GRANTED;
        KidsPhotoFrameApplication.permissionGranted = granted;
        return granted;
    }

    /** Asks for the permission with request code 1 when missing; true when a request was made. */
    public boolean requestStoragePermission(Activity activity) {
        if (hasPermission()) {
            return false;
        }
        // The activity that receives the result has to match request code 1, and the tests assert
        // that code.
        ActivityCompat.requestPermissions(activity, imagePermissions(), 1);
        return true;
    }

    /** Hands a gallery pick (request 34962) to the callback as a file copied into the cache. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                     ImagePickerCallback callback) {
        if (requestCode != GALLERY_REQUEST) {
            return;
        }
        // With no data or no URI, the callback gets an empty array instead of an error.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            callback.onImagesPicked(new PickedFile[0], PickSource.GALLERY);
            return;
        }
        // The timestamp keeps each pick's copy distinct. The name always ends in .jpg, whatever
        // the source format.
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null, which is treated here like any other read failure.
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            callback.onError(e, PickSource.GALLERY);
            return;
        }
        callback.onImagesPicked(new PickedFile[]{new PickedFile(file)}, PickSource.GALLERY);
    }

    /**
     * Shows the non-cancelable "Loading Ad..." dialog. The int is passed on as the dialog theme
     * (ProgressDialog(Context, int)); callers pass 3, AlertDialog.THEME_HOLO_LIGHT.
     */
    public static void showLoadingDialog(Activity activity, int theme) {
        // Hiding first keeps a single dialog in the static field, so an earlier one never stays on
        // screen with nothing to hide it.
        hideLoadingDialog();
        loadingDialog = new ProgressDialog(activity, theme);
        loadingDialog.setMessage("Loading Ad...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a later hide does nothing.
        loadingDialog = null;
    }

    /** Drawable names of the stickers offered in the editors. */
    public static ArrayList<String> getStickerNames() {
        ArrayList<String> names = new ArrayList<>();
        // The names run from sticker1 to sticker6.
        for (int i = 1; i <= 6; i++) {
            names.add("sticker" + i);
        }
        return names;
    }

    /** Scales to fit inside maxWidth x maxHeight, keeping the aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Example: 1000x500 fitted into 400x400 takes the smaller factor, 0.4, and gives 400x200.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // The floor of 1 stops extreme ratios from rounding a side to 0, which createScaledBitmap
        // rejects.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
