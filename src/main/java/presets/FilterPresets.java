/*
 * Three parallel arrays of 37 entries each describe the filters screen through one shared index.
 * filterViewIds gives the preview view, colors the label bar and labels the text. Adding, removing
 * or moving a filter means changing all three at the same position, and FiltersActTest expects 37
 * view ids.
 */
package presets;

import com.dual.kidsphotoframes.R;

/**
 * One entry per filter of the filters screen, index 0 being the original: the preview view, the
 * label colour and the label. Index i matches FilterEffects.filterI.
 */
public class FilterPresets {

    /**
     * These are public, non-final instance fields, so each new FilterPresets builds its own arrays
     * and a caller may change them.
     */
    public int[] filterViewIds = {
            R.id.filter0, R.id.filter1, R.id.filter2, R.id.filter3, R.id.filter4, R.id.filter5,
            R.id.filter6, R.id.filter7, R.id.filter8, R.id.filter9, R.id.filter10, R.id.filter11,
            R.id.filter12, R.id.filter13, R.id.filter14, R.id.filter15, R.id.filter16, R.id.filter17,
            R.id.filter18, R.id.filter19, R.id.filter20, R.id.filter21, R.id.filter22, R.id.filter23,
            R.id.filter24, R.id.filter25, R.id.filter26, R.id.filter27, R.id.filter28, R.id.filter29,
            R.id.filter30, R.id.filter31, R.id.filter32, R.id.filter33, R.id.filter34, R.id.filter35,
            R.id.filter36
    };

    /** Label bar colours, dark enough for white text. */
    public int[] colors = {
            0xFF7F1F1F, 0xFF7F2F1F, 0xFF7F3E1F, 0xFF7F4E1F, 0xFF7F5D1F, 0xFF7F6D1F,
            0xFF7F7C1F, 0xFF727F1F, 0xFF637F1F, 0xFF537F1F, 0xFF447F1F, 0xFF347F1F,
            0xFF257F1F, 0xFF1F7F2A, 0xFF1F7F39, 0xFF1F7F49, 0xFF1F7F58, 0xFF1F7F68,
            0xFF1F7F77, 0xFF1F777F, 0xFF1F687F, 0xFF1F587F, 0xFF1F497F, 0xFF1F397F,
            0xFF1F2A7F, 0xFF251F7F, 0xFF341F7F, 0xFF441F7F, 0xFF531F7F, 0xFF631F7F,
            0xFF721F7F, 0xFF7F1F7C, 0xFF7F1F6D, 0xFF7F1F5D, 0xFF7F1F4E, 0xFF7F1F3E,
            0xFF7F1F2F
    };

    /**
     * The labels are literal strings, not string resources, so they are the same in every locale.
     */
    public String[] labels = {
            "Original", "Sepia", "Mono", "Invert", "Vivid", "Faded", "Hue 60",
            "Hue 120", "Hue 180", "Hue 240", "Hue 300", "Warm", "Cool", "Bright",
            "Dark", "Contrast", "Soft", "BGR", "GBR", "BRG", "Red",
            "Green", "Blue", "Polaroid", "Vintage", "Night", "Rose", "Gold",
            "Cyan", "Purple", "Lomo", "Pop", "Dusk", "Noir", "Frost",
            "X-Ray", "Matte"
    };
}
