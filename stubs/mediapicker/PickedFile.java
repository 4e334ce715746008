// Stand-in for a media picker library's picked file: a file on the device.
package mediapicker;

import java.io.File;

public class PickedFile {

    private final File file;

    public PickedFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
