// Stand-in for a media picker library's source of a picked file.
package mediapicker;

public enum PickSource {
    GALLERY, DOCUMENTS, CAMERA
}
