// Stand-in for an album image picker library's builder. Its settings shape the library's own album
// screen, which the system chooser replaces here, so the setters only chain. startAlbum opens
// PickerActivity, which hands off to the system image chooser and returns the chosen Uri as an
// ArrayList<Uri> extra "intent_path" for request code 27.
package picker;

import android.app.Activity;
import android.content.Intent;

import loader.PickerImageLoader;

public class ImagePickerBuilder {

    public static final int REQUEST_CODE = 27;

    private final Activity activity;

    private ImagePickerBuilder(Activity activity) {
        this.activity = activity;
    }

    public static ImagePickerBuilder with(Activity activity) {
        return new ImagePickerBuilder(activity);
    }

    public ImagePickerBuilder setImageLoader(PickerImageLoader imageLoader) {
        return this;
    }

    public ImagePickerBuilder setDetailViewEnabled(boolean enabled) {
        return this;
    }

    public ImagePickerBuilder setMaxCount(int count) {
        return this;
    }

    public ImagePickerBuilder setMinCount(int count) {
        return this;
    }

    public ImagePickerBuilder setSpanCount(int count) {
        return this;
    }

    public ImagePickerBuilder setActionBarColor(int actionBarColor, int statusBarColor, boolean light) {
        return this;
    }

    public ImagePickerBuilder setActionBarTitleColor(int color) {
        return this;
    }

    public ImagePickerBuilder setAlbumSpanCount(int portrait, int landscape) {
        return this;
    }

    public ImagePickerBuilder setCameraEnabled(boolean enabled) {
        return this;
    }

    public ImagePickerBuilder setGifExcluded(boolean excluded) {
        return this;
    }

    public ImagePickerBuilder setAutoClose(boolean autoClose) {
        return this;
    }

    public ImagePickerBuilder setAllViewTitle(String title) {
        return this;
    }

    public ImagePickerBuilder setActionBarTitle(String title) {
        return this;
    }

    public ImagePickerBuilder setLimitReachedText(String text) {
        return this;
    }

    public ImagePickerBuilder setNothingSelectedText(String text) {
        return this;
    }

    public void startAlbum() {
        // At most one image comes back, whatever setMaxCount or setMinCount were given.
        activity.startActivityForResult(new Intent(activity, PickerActivity.class), REQUEST_CODE);
    }
}
