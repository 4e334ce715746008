// Stand-in for an album image picker library's image loader: the picker only keeps it, since the
// system chooser draws its own thumbnails.
package loader;

public class PickerImageLoader {
}
