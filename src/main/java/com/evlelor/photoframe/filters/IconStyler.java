package com.evlelor.photoframe.filters;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** Rounds the corners of the filter icons and outlines them. */
public class IconStyler {

    /**
     * Returns a new bitmap of src's size with corners of radius roundSize (transparent outside)
     * and a white stroke of width strokeSize along the rounded border. src is left as it is.
     */
    public Bitmap roundWithStroke(Bitmap src, int roundSize, int strokeSize) {
        int w = src.getWidth(), h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP draws src at its own size; the rect below matches that size, so nothing is
        // stretched.
        fill.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is in pixels; 0 gives square corners.
        canvas.drawRoundRect(new RectF(0, 0, w, h), roundSize, roundSize, fill);

        // A width of 0 would draw a hairline, so no stroke is drawn then.
        if (strokeSize > 0) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(Color.WHITE);
            stroke.setStrokeWidth(strokeSize);
            // Inset by half the width so the whole stroke lies inside the bitmap.
            float half = strokeSize / 2f;
            // Strokes are centred on the path. With strokeSize 4 the rect runs from 2 to w - 2, so
            // all 4 pixels are drawn.
            canvas.drawRoundRect(new RectF(half, half, w - half, h - half), roundSize, roundSize, stroke);
        }
        return out;
    }
}
