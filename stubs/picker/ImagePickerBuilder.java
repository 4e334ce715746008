// Stand-in for an album image picker library's builder: it keeps the settings it is given, and
// startAlbum opens PickerActivity, which hands off to the system image chooser and returns the
// chosen Uri as an ArrayList<Uri> extra "intent_path" for request code 27.
package picker;

import android.app.Activity;
import android.content.Intent;

import loader.PickerImageLoader;

public class ImagePickerBuilder {

    public static final int REQUEST_CODE = 27;
    public static final String EXTRA_MAX_COUNT = "max_count";

    private final Activity activity;
    private PickerImageLoader imageLoader;
    private boolean detailViewEnabled;
    private int maxCount = 1;
    private int minCount = 1;
    private int spanCount;
    private int actionBarColor;
    private int statusBarColor;
    private boolean statusBarLight;
    private int actionBarTitleColor;
    private int albumPortraitSpanCount;
    private int albumLandscapeSpanCount;
    private boolean cameraEnabled;
    private boolean gifExcluded;
    private boolean autoClose;
    private String allViewTitle;
    private String actionBarTitle;
    private String limitReachedText;
    private String nothingSelectedText;

    private ImagePickerBuilder(Activity activity) {
        this.activity = activity;
    }

    public static ImagePickerBuilder with(Activity activity) {
        return new ImagePickerBuilder(activity);
    }

    public ImagePickerBuilder setImageLoader(PickerImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImagePickerBuilder setDetailViewEnabled(boolean enabled) {
        detailViewEnabled = enabled;
        return this;
    }

    public ImagePickerBuilder setMaxCount(int count) {
        maxCount = count;
        return this;
    }

    public ImagePickerBuilder setMinCount(int count) {
        minCount = count;
        return this;
    }

    public ImagePickerBuilder setSpanCount(int count) {
        spanCount = count;
        return this;
    }

    public ImagePickerBuilder setActionBarColor(int actionBarColor, int statusBarColor, boolean light) {
        this.actionBarColor = actionBarColor;
        this.statusBarColor = statusBarColor;
        statusBarLight = light;
        return this;
    }

    public ImagePickerBuilder setActionBarTitleColor(int color) {
        actionBarTitleColor = color;
        return this;
    }

    public ImagePickerBuilder setAlbumSpanCount(int portrait, int landscape) {
        albumPortraitSpanCount = portrait;
        albumLandscapeSpanCount = landscape;
        return this;
    }

    public ImagePickerBuilder setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
        return this;
    }

    public ImagePickerBuilder setGifExcluded(boolean excluded) {
        gifExcluded = excluded;
        return this;
    }

    public ImagePickerBuilder setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
        return this;
    }

    public ImagePickerBuilder setAllViewTitle(String title) {
        allViewTitle = title;
        return this;
    }

    public ImagePickerBuilder setActionBarTitle(String title) {
        actionBarTitle = title;
        return this;
    }

    public ImagePickerBuilder setLimitReachedText(String text) {
        limitReachedText = text;
        return this;
    }

    public ImagePickerBuilder setNothingSelectedText(String text) {
        nothingSelectedText = text;
        return this;
    }

    public void startAlbum() {
        Intent intent = new Intent(activity, PickerActivity.class).putExtra(EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
