/*
 * Draws a base bitmap with a filtered bitmap laid over it at an adjustable alpha, and lets a
 * two-finger pinch zoom and shift both through one shared matrix. The hosting activity calls
 * setImage once the view is sized, then setEffectedImage for each filter result and setOpacity as
 * the slider moves; each setter invalidates, so onDraw repaints. Touch input is ignored while
 * available is false.
 */
package com.evlelor.photoframe.filters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImgView extends View {

    /**
     * Filtered image drawn over the base with bitmapPaint, whose alpha follows opacity.
     */
    private Bitmap effectBitmap;
    private int opacity = 255;
    /**
     * Only bitmapPaint is created here; guidePaint and borderPaint are assigned in the
     * constructor.
     */
    public Paint guidePaint, borderPaint, bitmapPaint = new Paint( Paint.ANTI_ALIAS_FLAG);
    private Canvas drawCanvas;
    private Bitmap contentBitmap, viewBitmap;
    private Bitmap baseBitmap;

    private boolean available = true;

    /**
     * imageMatrix maps both the base and the effect bitmap to the screen; savedMatrix holds it
     * from the start of the gesture, so each pinch step scales from that state instead of
     * compounding.
     */
    private Matrix imageMatrix = new Matrix(), savedMatrix = new Matrix();
    public Paint imagePaint;
    float minScale = 1.0f, panY, panX;
    /**
     * 0 for no pinch and 2 while a two-finger pinch is active; only 2 lets moves change the
     * matrix.
     */
    private int touchMode = 0;
    private PointF touchStart = new PointF(), midPoint = new PointF();
    private float startDistance = 1f;

    private float[] matrixValues = new float[9];
    float scaleX = 0, scaleY = 0;

    /**
     * Set to 1 after any matrix change in a gesture; ACTION_UP checks it to decide whether to run
     * the move logic once more.
     */
    private int moved = 0;

    Context context;
    private boolean showEffect = false;

    public ImgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setShadowLayer(50, 0, 0, Color.GREEN);
        borderPaint.setStrokeWidth(0);

        imagePaint = new Paint(Paint.DITHER_FLAG);

        guidePaint = new Paint();
        guidePaint.setAntiAlias(true);
        guidePaint.setColor(Color.parseColor("#00c8ff"));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeJoin(Paint.Join.MITER);
        guidePaint.setStrokeWidth(1);
        guidePaint.setTextSize(40f);

        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Reads pointers 0 and 1, so this method and spacingOf are only called while at least two
     * fingers are down.
     */
    private void midpointOf(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private float spacingOf(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance: fingers at (0,0) and (30,40) give 50.
        return (float) Math.sqrt(x * x + y * y);
    }

    public int getOpacity() {
        return opacity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set on each draw, so the alpha always matches the latest setOpacity value.
        bitmapPaint.setAlpha(opacity);

        if (baseBitmap != null)
            canvas.drawBitmap(baseBitmap, imageMatrix, null);

        // While unavailable, only the base is shown.
        if (!available)
            return;

        if (showEffect) {
            if (contentBitmap != null)
                canvas.drawBitmap(contentBitmap, 0, 0, bitmapPaint);
        } else if (effectBitmap != null)
            canvas.drawBitmap(effectBitmap, imageMatrix, bitmapPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Buffers match the view size; drawCanvas writes into contentBitmap, and panX and panY
        // start at the view centre.
        viewBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        contentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        drawCanvas = new Canvas(contentBitmap);
        panX = viewBitmap.getWidth() / 2;
        panY = viewBitmap.getHeight() / 2;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (!available)
            return true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                moved = 0;
                // A new gesture starts without a pinch, also when the last one was cancelled.
                touchMode = 0;
                savedMatrix.set(imageMatrix);
                touchStart.set(event.getX(), event.getY());
                borderPaint.setAlpha(255);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = spacingOf(event);
                // A pinch starts only when the fingers are more than 30 px apart, which keeps the
                // later distance / startDistance ratio from jumping on a tiny start distance.
                if (startDistance > 30f) {
                    savedMatrix.set(imageMatrix);
                    midpointOf(midPoint, event);
                    touchMode = 2;
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (moved == 0)
                    break;
                invalidate();
                // after a drag, the release is handled like one more move
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 2) {
                    float distance = spacingOf(event);
                    // Ratio to the spacing at pinch start: 100 px growing to 150 px gives 1.5,
                    // applied to savedMatrix around the view centre.
                    float scale = (distance / startDistance);

                    if (distance > 30f) {
                        imageMatrix.set(savedMatrix);
                        imageMatrix.postScale(
                                scale,
                                scale,
                                viewBitmap.getWidth() / 2,
                                viewBitmap.getHeight() / 2);

                        float[] values = new float[9];
                        imageMatrix.getValues(values);

                        float sx = values[Matrix.MSCALE_X];
                        float sy = values[Matrix.MSCALE_Y];

                        // keep the zoom between minScale and 4x
                        if (sx <= minScale || sx >= 4.0f) {
                            // Rescales back to the bound: a scale of 5 gets 4 / 5 and lands on 4,
                            // and a scale of 0.8 with minScale 1 gets 1.25 and lands on 1.
                            float x = minScale;
                            if (sx <= minScale)
                                x = minScale;
                            else if (sx >= 4.0f)
                                x = 4.0f;

                            imageMatrix.postScale(
                                    x / sx,
                                    x / sy,
                                    viewBitmap.getWidth() / 2,
                                    viewBitmap.getHeight() / 2);
                        }
                    }

                    imageMatrix.getValues(matrixValues);
                    panX = matrixValues[Matrix.MTRANS_X];
                    panY = matrixValues[Matrix.MTRANS_Y];
                    scaleX = matrixValues[Matrix.MSCALE_X];
                    scaleY = matrixValues[Matrix.MSCALE_Y];

                    // Translation is kept between view size times (1 - zoom) and 0 on each axis:
                    // with a 1000-pixel width at zoom 2, panX must stay in -1000..0, so panX -900
                    // with dx -200 becomes a shift of -100.
                    float clampedDx = 0, clampedDy = 0;
                    float dx = event.getX() - touchStart.x;
                    float dy = event.getY() - touchStart.y;
                    float m00 = matrixValues[Matrix.MSCALE_X];
                    float m10 = matrixValues[Matrix.MSKEW_Y];
                    // Length of the matrix's first column, which equals the zoom when there is no
                    // rotation or skew.
                    float scalingFactor = (float) Math.sqrt(m00 * m00 + m10 * m10);

                    // clamp the translation so the image stays within the view
                    if (panX + dx < viewBitmap.getWidth() - viewBitmap.getWidth() * scalingFactor)
                        clampedDx = viewBitmap.getWidth() - viewBitmap.getWidth() * scalingFactor - panX;
                    else
                        clampedDx = dx;
                    // A shift that would move the left or top edge past 0 is cut to exactly -panX,
                    // so that edge lines up with the view.
                    if (panX + clampedDx > 0)
                        clampedDx = -panX;

                    if (panY + dy < viewBitmap.getHeight() - viewBitmap.getHeight() * scalingFactor)
                        clampedDy = viewBitmap.getHeight() - viewBitmap.getHeight() * scalingFactor - panY;
                    else
                        clampedDy = dy;
                    if (panY + clampedDy > 0)
                        clampedDy = -panY;

                    imageMatrix.postTranslate(clampedDx, clampedDy);
                    // Keeps contentBitmap, which is drawn unscaled when showEffect is set, in step
                    // with the transformed effect image.
                    if (effectBitmap != null)
                        drawCanvas.drawBitmap(effectBitmap, imageMatrix, imagePaint);
                    moved = 1;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Ends the pinch, so later moves leave the matrix alone until the next
                // ACTION_DOWN; it returns without invalidating.
                touchMode = 0;
                return true;

            default:
                return true;
        }

        invalidate();
        return true;
    }

    public void setAvailability(boolean value) {
        available = value;
        invalidate();
    }

    public void setEffectedImage(Bitmap bm) {
        effectBitmap = bm;
        invalidate();
    }

    public void setImage(Bitmap bm) {
        // All three layers take the same bitmap and the matrix returns to identity, so the image
        // starts at its own pixel size from the top-left corner.
        baseBitmap = bm;
        contentBitmap = bm;
        effectBitmap = bm;
        imageMatrix.reset();
        invalidate();
    }

    public void setOpacity(int value) {
        opacity = value;
        invalidate();
    }
}
