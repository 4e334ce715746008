// Stand-in for a media picker library's result callback.
package mediapicker;

public interface ImagePickerCallback {

    void onImagesPicked(PickedFile[] imageFiles, PickSource source);

    void onCanceled(PickSource source);

    void onError(Throwable error, PickSource source);
}
