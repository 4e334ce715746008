package photoframe.text;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/** Brightness filter for the adjust seek bar. */
public class ColorFilterHelper {

    /** Adds value * 1.275 to red, green and blue (0 leaves the image unchanged, 100 adds half of 255). */
    public static ColorFilter getColorFilter(int value) {
        // 100 adds 127.5; negative values subtract, so -100 takes 127.5 away. Results are clamped
        // to 0..255.
        float offset = value * 1.275f;
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(matrix);
    }
}
