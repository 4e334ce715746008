/*
 * Turns an effect choice and an optional 0..100 strength into a configured GPUImage filter.
 * createFilter supplies the effect's own default level and hands over to createFilterWithLevel.
 * That method clamps the level, scales it to a fraction f from 0 to 1, and feeds f into one
 * constructor or setter per effect. Every branch constructs a new filter object, so callers can
 * keep or drop one without touching another.
 */
package com.evlelor.photoframe;

import android.content.Context;
import android.graphics.PointF;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/** Builds the GPUImage filter for each effect of the editors. */
public class FilterHelper {

    /** The effects; each carries the 0..100 level used when no level is given. */
    public enum FilterType {
        /**
         * Levels are stored as floats; POSTERIZE's 96 gives round(256 - 254 * 0.96) = round(12.16)
         * = 12 colour levels.
         */
        LOOKUP_AMATORKA(100), COLOR_BALANCE(50), CONTRAST(40), EMBOSS(50), EXPOSURE(30), FALSE_COLOR(100),
        GAMMA(50), HAZE(50), LEVELS_FILTER_MIN(40), HUE(50), KUWAHARA(30), MONOCHROME(100), POSTERIZE(96),
        SATURATION(100), SEPIA(100), SHARPEN(50), TONE_CURVE(50), VIGNETTE(50);

        /**
         * Read by createFilter; it is package-private, so only code in this package can read it
         * directly.
         */
        final float defaultLevel;

        FilterType(float defaultLevel) {
            this.defaultLevel = defaultLevel;
        }
    }

    /**
     * Same as createFilterWithLevel with the type's defaultLevel; for example, CONTRAST uses 40,
     * which gives a contrast of 1 + 3 * 0.4 = 2.2.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        return createFilterWithLevel(context, type, type.defaultLevel);
    }

    /**
     * Maps a 0..100 seek bar level to the filter's own range; 0 leaves the image unchanged
     * (FALSE_COLOR has no strength and ignores it). context is not needed by these filters.
     */
    public static GPUImageFilter createFilterWithLevel(Context context, FilterType type, float level) {
        // Clamps before scaling, so a level of 150 acts as 100 (f = 1) and -20 acts as 0 (f = 0);
        // f is the only input the cases below use.
        float f = Math.max(0f, Math.min(100f, level)) / 100f;
        switch (type) {
            // The first argument is the blend strength, so f = 0 keeps the colours and f = 1
            // applies the full matrix.
            case LOOKUP_AMATORKA:
                // No lookup image is bundled: a warm, soft colour matrix gives a similar look.
                return new GPUImageColorMatrixFilter(f, new float[]{
                        1.1f, 0.05f, 0f, 0f,
                        0.05f, 1.0f, 0.05f, 0f,
                        0f, 0.05f, 0.85f, 0f,
                        0f, 0f, 0f, 1f});
            case COLOR_BALANCE:
                GPUImageColorBalanceFilter balance = new GPUImageColorBalanceFilter();
                // Shifts the midtones toward red and away from blue by up to 0.3 at f = 1, with
                // green left at 0.
                balance.setMidtones(new float[]{0.3f * f, 0f, -0.3f * f});
                return balance;
            case CONTRAST:
                // A contrast of 1 is neutral; the default level 40 gives 2.2 and level 100 gives
                // 4.
                return new GPUImageContrastFilter(1f + 3f * f);
            case EMBOSS:
                return new GPUImageEmbossFilter(4f * f);
            case EXPOSURE:
                return new GPUImageExposureFilter(2f * f);
            case FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case GAMMA:
                // Gamma runs from 1 (neutral) at f = 0 to 3 at f = 1.
                return new GPUImageGammaFilter(1f + 2f * f);
            case HAZE:
                return new GPUImageHazeFilter(0.3f * f, 0f);
            case LEVELS_FILTER_MIN:
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                // Only the low input bound moves, from 0 up to 0.5; the mid and max arguments stay
                // at 1.
                levels.setMin(0.5f * f, 1f, 1f);
                return levels;
            case HUE:
                return new GPUImageHueFilter(360f * f);
            case KUWAHARA:
                // The radius rounds to a whole number from 0 to 10; the default 30 gives
                // round(3.0) = 3.
                return new GPUImageKuwaharaFilter(Math.round(10 * f));
            case MONOCHROME:
                return new GPUImageMonochromeFilter(f, new float[]{0.6f, 0.45f, 0.3f, 1f});
            case POSTERIZE:
                // The number of colour levels falls as the level rises: level 0 gives 256 and
                // level 100 gives 2.
                return new GPUImagePosterizeFilter(Math.round(256 - 254 * f));
            case SATURATION:
                // Inverted: a saturation of 1 leaves the image unchanged, so f = 1, the default,
                // gives 0 and a fully grey image.
                return new GPUImageSaturationFilter(1f - f);
            case SEPIA:
                return new GPUImageSepiaToneFilter(f);
            case SHARPEN:
                return new GPUImageSharpenFilter(4f * f);
            case TONE_CURVE:
                GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
                // Pins black and white and lifts the middle point from 0.5 to at most 0.75, which
                // brightens the midtones.
                curve.setRgbCompositeControlPoints(new PointF[]{
                        new PointF(0f, 0f), new PointF(0.5f, 0.5f + 0.25f * f), new PointF(1f, 1f)});
                return curve;
            case VIGNETTE:
                // The black vignette starts at 1 - 0.7f from the centre and fades over a further
                // 0.25; at f = 0.5 it starts at 0.65 and ends at 0.9.
                float start = 1f - 0.7f * f;
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, start, start + 0.25f);
            default:
                // Reached for a FilterType with no case above; the base filter passes the image
                // through.
                return new GPUImageFilter();
        }
    }
}
