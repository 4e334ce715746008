package com.evlelor.photoframe.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The 36 colour effects of the filters screen. Each filterN builds a ColorMatrix and draws the
 * source through it onto a new bitmap; the input is never changed. The numbering matches the
 * labels in presets.FilterPresets.
 */
public class FilterEffects {

    /** The colour matrices need no context; the parameter keeps the caller's form. */
    public FilterEffects(Context context) { }

    /**
     * Grey first, then tint: a grey of 200 becomes (200, 190, 164).
     */
    public Bitmap filter1(Bitmap src) { return apply(src, chain(sat(0), scale(1f, 0.95f, 0.82f))); } // Sepia
    public Bitmap filter2(Bitmap src) { return apply(src, sat(0)); } // Mono
    public Bitmap filter3(Bitmap src) { return apply(src, invert()); } // Invert
    public Bitmap filter4(Bitmap src) { return apply(src, sat(1.8f)); } // Vivid
    public Bitmap filter5(Bitmap src) { return apply(src, sat(0.4f)); } // Faded
    /**
     * Filters 6 to 10 rotate the hue in steps of 60 degrees.
     */
    public Bitmap filter6(Bitmap src) { return apply(src, hue(60)); }
    public Bitmap filter7(Bitmap src) { return apply(src, hue(120)); }
    public Bitmap filter8(Bitmap src) { return apply(src, hue(180)); }
    public Bitmap filter9(Bitmap src) { return apply(src, hue(240)); }
    public Bitmap filter10(Bitmap src) { return apply(src, hue(300)); }
    public Bitmap filter11(Bitmap src) { return apply(src, scale(1.2f, 1.05f, 0.8f)); } // Warm
    public Bitmap filter12(Bitmap src) { return apply(src, scale(0.8f, 1f, 1.2f)); } // Cool
    /**
     * Adds 40 to each channel; ColorMatrixColorFilter clamps the results, so 230 becomes 255.
     */
    public Bitmap filter13(Bitmap src) { return apply(src, tint(40, 40, 40)); } // Bright
    public Bitmap filter14(Bitmap src) { return apply(src, scale(0.7f, 0.7f, 0.7f)); } // Dark
    public Bitmap filter15(Bitmap src) { return apply(src, contrast(1.5f)); } // Contrast
    public Bitmap filter16(Bitmap src) { return apply(src, contrast(0.7f)); } // Soft
    /**
     * New red comes from old blue and new blue from old red; green is unchanged.
     */
    public Bitmap filter17(Bitmap src) { return apply(src, mix(0, 0, 1, 0, 1, 0, 1, 0, 0)); } // BGR
    /**
     * New red comes from old green, new green from old blue, and new blue from old red.
     */
    public Bitmap filter18(Bitmap src) { return apply(src, mix(0, 1, 0, 0, 0, 1, 1, 0, 0)); } // GBR
    /**
     * New red comes from old blue, new green from old red, and new blue from old green.
     */
    public Bitmap filter19(Bitmap src) { return apply(src, mix(0, 0, 1, 1, 0, 0, 0, 1, 0)); } // BRG
    public Bitmap filter20(Bitmap src) { return apply(src, scale(1f, 0f, 0f)); } // Red
    public Bitmap filter21(Bitmap src) { return apply(src, scale(0f, 1f, 0f)); } // Green
    public Bitmap filter22(Bitmap src) { return apply(src, scale(0f, 0f, 1f)); } // Blue
    public Bitmap filter23(Bitmap src) { // Polaroid
        // The mix comes first, so the offsets are added afterwards and are not scaled by it.
        return apply(src, chain(mix(1.438f, -0.062f, -0.062f, -0.122f, 1.378f, -0.122f, -0.016f, -0.016f, 1.483f),
                tint(-8, 13, -5)));
    }
    public Bitmap filter24(Bitmap src) { return apply(src, chain(sat(0.5f), scale(1.1f, 1f, 0.8f), tint(20, 15, 10))); } // Vintage
    public Bitmap filter25(Bitmap src) { return apply(src, chain(sat(0), scale(0.4f, 1f, 0.4f))); } // Night
    public Bitmap filter26(Bitmap src) { return apply(src, tint(40, 0, 20)); } // Rose
    public Bitmap filter27(Bitmap src) { return apply(src, tint(40, 25, -30)); } // Gold
    public Bitmap filter28(Bitmap src) { return apply(src, tint(-30, 20, 40)); } // Cyan
    public Bitmap filter29(Bitmap src) { return apply(src, tint(30, -20, 40)); } // Purple
    public Bitmap filter30(Bitmap src) { return apply(src, chain(contrast(1.3f), sat(1.4f), scale(1.05f, 1f, 0.9f))); } // Lomo
    public Bitmap filter31(Bitmap src) { return apply(src, chain(sat(2.5f), contrast(1.2f))); } // Pop
    public Bitmap filter32(Bitmap src) { return apply(src, chain(hue(-30), scale(0.85f, 0.75f, 0.9f))); } // Dusk
    public Bitmap filter33(Bitmap src) { return apply(src, chain(sat(0), contrast(1.8f))); } // Noir
    public Bitmap filter34(Bitmap src) { return apply(src, chain(sat(0), scale(0.8f, 0.9f, 1.2f))); } // Frost
    /**
     * Grey, then inverted: a grey of 60 becomes 195.
     */
    public Bitmap filter35(Bitmap src) { return apply(src, chain(sat(0), invert())); } // X-Ray
    public Bitmap filter36(Bitmap src) { return apply(src, chain(contrast(0.8f), sat(0.8f))); } // Matte

    /** Draws src through the matrix onto a new ARGB_8888 bitmap of the same size. */
    private Bitmap apply(Bitmap src, ColorMatrix matrix) {
        // The output is always ARGB_8888 whatever src's config; alpha passes through every matrix
        // here unchanged.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    /** Applies the matrices in order, first to last. */
    private static ColorMatrix chain(ColorMatrix... matrices) {
        ColorMatrix m = new ColorMatrix();
        // postConcat applies next after what is already built, so chain(a, b) applies a first. An
        // empty chain is the identity.
        for (ColorMatrix next : matrices) m.postConcat(next);
        return m;
    }

    private static ColorMatrix sat(float s) {
        ColorMatrix m = new ColorMatrix();
        // 0 gives grey, 1 gives no change, and values above 1 boost colour.
        m.setSaturation(s);
        return m;
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        // An alpha scale of 1 keeps transparency as it is.
        m.setScale(r, g, b, 1f);
        return m;
    }

    /** Adds the offsets (0..255 scale) to each channel. */
    private static ColorMatrix tint(float r, float g, float b) {
        // The matrix is 4x5 row-major; the fifth entry of each row is the offset.
        return new ColorMatrix(new float[] {1, 0, 0, 0, r, 0, 1, 0, 0, g, 0, 0, 1, 0, b, 0, 0, 0, 1, 0});
    }

    /** Scales each channel around mid grey. */
    private static ColorMatrix contrast(float c) {
        // The offset keeps 128 fixed: c = 1.5 gives t = -64, so 128 stays 128 and 200 becomes 236.
        float t = 128f * (1f - c);
        return new ColorMatrix(new float[] {c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
    }

    private static ColorMatrix invert() {
        // Each channel becomes 255 minus itself, so 0 and 255 swap.
        return new ColorMatrix(new float[] {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
    }

    /** A 3x3 channel mix, rows giving the new red, green and blue from the old red, green, blue. */
    private static ColorMatrix mix(float rr, float rg, float rb, float gr, float gg, float gb, float br, float bg, float bb) {
        return new ColorMatrix(new float[] {rr, rg, rb, 0, 0, gr, gg, gb, 0, 0, br, bg, bb, 0, 0, 0, 0, 0, 1, 0});
    }

    /** Rotates the hue by the given degrees around the luminance axis, keeping brightness. */
    private static ColorMatrix hue(float degrees) {
        double a = Math.toRadians(degrees);
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        // The weights sum to 1, so each row sums to 1 at every angle and greys stay grey. At 0
        // degrees the matrix is the identity.
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return mix(
                lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb),
                lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f,
                lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb);
    }
}
