/*
 * Draws one bitmap sticker through a Matrix that holds its position and scale, and turns touches
 * into changes of that matrix. The first draw or touch after a bitmap is set centres it, once the
 * view has a size. bounds() maps the bitmap rectangle through the matrix and serves drawing, hit
 * tests and the scale pivot alike. A down inside the sticker starts a drag; a second finger
 * records a span that later moves turn into scale steps. A down on the corner handle in edit mode
 * reports a delete, and the owner hears of these events through StickerOperationListener.
 */
package photoframe.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture sticker drawn through a matrix over the whole canvas. It can be dragged with one
 * finger and scaled with two; in edit mode it shows a frame and a delete handle at the top left.
 */
public class StickerView extends View {
    /**
     * Only setScale, postTranslate and postScale change it, with no rotation or skew, so the
     * mapped bounds stay the exact sticker rectangle.
     */
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels; it sets both the drawn handle size and the touch radius for a delete.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * Cleared by each setBitmap so a new image is centred again; set once placeIfNeeded has real
     * view sizes.
     */
    private boolean placed;
    private boolean inEdit;
    private StickerOperationListener listener;
    private float lastX;
    private float lastY;
    /**
     * The finger span at the last scale step; 0 means no pinch is under way, which blocks scaling
     * in ACTION_MOVE.
     */
    private float lastDistance;

    public interface StickerOperationListener {
        void onDelete();

        void onBringToFront(StickerView sticker);

        void onSelected(StickerView sticker);
    }

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.RED);
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(2 * density);
    }

    public void setImageResource(int resId) {
        // BitmapFactory returns null for a resource it cannot decode, and with a null bitmap
        // onDraw and onTouchEvent do nothing.
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /** Centres the sticker with its longer side a third of the view's shorter side. */
    private void placeIfNeeded() {
        // Waits for layout: with a zero width or height the scale would be 0 and the sticker would
        // vanish.
        if (placed || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For example, a 1080x1920 view and a 600x300 bitmap give 1080 / 3 / 600 = 0.6, so the
        // sticker becomes 360x180.
        float scale = Math.min(getWidth(), getHeight()) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Translating after scaling centres the scaled size: (1080 - 360) / 2 = 360 across and
        // (1920 - 180) / 2 = 870 down.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    private RectF bounds() {
        // A new RectF on each call, so callers may keep or change it.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        placeIfNeeded();
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            RectF rect = bounds();
            canvas.drawRect(rect, framePaint);
            // The delete handle sits on the top-left corner of the mapped bounds, the same point
            // the hit test in onTouchEvent uses.
            canvas.drawCircle(rect.left, rect.top, handleRadius, handlePaint);
            float arm = handleRadius / 2;
            canvas.drawLine(rect.left - arm, rect.top - arm, rect.left + arm, rect.top + arm, crossPaint);
            canvas.drawLine(rect.left - arm, rect.top + arm, rect.left + arm, rect.top - arm, crossPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Placing here as well means a touch that comes before the first draw still tests against
        // the centred position.
        placeIfNeeded();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF rect = bounds();
                // The handle is checked before the bounds because its circle reaches past the
                // corner, outside the rectangle.
                if (inEdit && Math.hypot(x - rect.left, y - rect.top) <= handleRadius) {
                    if (listener != null) {
                        listener.onDelete();
                    }
                    return true;
                }
                if (!rect.contains(x, y)) {
                    // Returning false for a down outside the sticker lets the touch go to views
                    // below, and this view then gets no moves for that gesture.
                    return false;
                }
                if (listener != null) {
                    listener.onSelected(this);
                    // Selection is reported before the bring-to-front request.
                    listener.onBringToFront(this);
                }
                lastX = x;
                lastY = y;
                // Reset so that a pinch must begin with ACTION_POINTER_DOWN before any scaling
                // happens.
                lastDistance = 0;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The starting span of a pinch, measured between pointers 0 and 1 only; any
                // further fingers are ignored.
                lastDistance = distance(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && lastDistance > 0) {
                    float current = distance(event);
                    RectF box = bounds();
                    float scale = current / lastDistance;
                    // Scales by the ratio of the spans about the sticker's centre, so it grows in
                    // place; a span going from 200 to 220 gives 1.1.
                    matrix.postScale(scale, scale, box.centerX(), box.centerY());
                    lastDistance = current;
                } else if (event.getPointerCount() == 1) {
                    // With one finger, the sticker moves by the finger's step since the last
                    // event.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue dragging from the finger that stays down, without a jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                // Ends the pinch; a later scale needs a new pointer-down to record a span.
                lastDistance = 0;
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
