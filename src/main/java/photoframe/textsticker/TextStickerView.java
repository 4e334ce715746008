/*
 * Draws a string, possibly of several lines, inside a padded box whose top-left corner (left, top)
 * is its only position state, and lets the user drag it or use its corner handles. bounds()
 * measures the text on each call and, the first time the view has a width, centres the box; onDraw
 * and onTouch both work from that rectangle. Taps go through select(), which records this view in
 * the host editor's static current-text field and takes the previous one out of edit mode. The
 * handles call back into EditSingleFrameActivity or EditDualFrameActivity to remove or edit the
 * text. Touches arrive through onTouch, so the host has to set this view as a touch listener.
 */
package photoframe.textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import com.evlelor.photoframe.EditDualFrameActivity;
import com.evlelor.photoframe.EditSingleFrameActivity;

/**
 * A movable text on the canvas. The view is added with default (wrap content) params, which a
 * plain View measures to the parent's full size, so the text is drawn at an offset inside it.
 * When selected it shows a frame, a delete handle (top left) and an edit handle (top right).
 */
public class TextStickerView extends View implements View.OnTouchListener {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8 dp of space around the text, also used as the corner radius of the background.
     */
    private final float padding;
    private final float handleRadius;
    private String text = "";
    private Typeface typeface;
    private int backTextColor;
    /**
     * Starts true, so a newly added text shows its frame and handles until it is deselected.
     */
    private boolean inEdit = true;
    /**
     * Set once bounds() has centred the box; after that only drags change left and top.
     */
    private boolean placed;
    /**
     * The top-left of the padded box in view coordinates; the text is drawn padding in from this
     * point.
     */
    private float left;
    private float top;
    private float lastX;
    private float lastY;

    public TextStickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        padding = 8 * density;
        handleRadius = 12 * density;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
    }

    public void setText(String text) {
        // Null is stored as "", so split and measureText are never given null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public Typeface getTypeFace() {
        return typeface;
    }

    /** 0 means no background behind the text. */
    public void setBackTextColor(int color) {
        // Kept separately from backPaint so that getBackTextColor returns exactly the value that
        // was set.
        backTextColor = color;
        backPaint.setColor(color);
        invalidate();
    }

    public int getBackTextColor() {
        return backTextColor;
    }

    /** Takes the given text out of edit mode, so no frame or handles are drawn. */
    public void deselect(TextStickerView view) {
        // Acts on the view passed in, not on this one; select() uses it on the previous selection.
        view.inEdit = false;
        view.invalidate();
    }

    /** Fixes the given text in place (leaves edit mode) before another is captured or added. */
    public void applyText(TextStickerView view) {
        // Has the same effect as deselect; the text stays on the canvas as it is.
        deselect(view);
    }

    private RectF bounds() {
        // The limit of -1 keeps trailing empty lines, so "Hi\n" counts as two lines and makes the
        // box taller.
        String[] lines = text.split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, textPaint.measureText(line));
        }
        // The height uses the font spacing for each line, so the box fits the baselines that
        // onDraw steps through.
        float height = lines.length * textPaint.getFontSpacing();
        // Centres once, on the first call with a real width; for example, width 1080, text 300
        // wide and padding 24 give left = (1080 - 300) / 2 - 24 = 366.
        if (!placed && getWidth() > 0) {
            left = (getWidth() - width) / 2 - padding;
            top = (getHeight() - height) / 2 - padding;
            placed = true;
        }
        // Width and height are measured again on each call, so a change of text, font or size
        // resizes the box around the same top-left.
        return new RectF(left, top, left + width + 2 * padding, top + height + 2 * padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = bounds();
        // Only the value 0 skips the background box.
        if (backTextColor != 0) {
            canvas.drawRoundRect(rect, padding, padding, backPaint);
        }
        // ascent() is negative, so subtracting it places the first baseline below the padded top
        // by the text's ascent.
        float baseline = rect.top + padding - textPaint.ascent();
        for (String line : text.split("\n", -1)) {
            canvas.drawText(line, rect.left + padding, baseline, textPaint);
            baseline += textPaint.getFontSpacing();
        }
        if (inEdit) {
            canvas.drawRect(rect, framePaint);
            float arm = handleRadius / 2;
            // handlePaint is shared, so its colour is switched before each handle: red for delete,
            // blue for edit.
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(rect.left, rect.top, handleRadius, handlePaint);
            canvas.drawLine(rect.left - arm, rect.top - arm, rect.left + arm, rect.top + arm, markPaint);
            canvas.drawLine(rect.left - arm, rect.top + arm, rect.left + arm, rect.top - arm, markPaint);
            handlePaint.setColor(Color.BLUE);
            canvas.drawCircle(rect.right, rect.top, handleRadius, handlePaint);
            // The edit handle gets a single diagonal, unlike the two-line cross on the delete
            // handle.
            canvas.drawLine(rect.right - arm, rect.top + arm, rect.right + arm, rect.top - arm, markPaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF rect = bounds();
                // Handles are tested only in edit mode and before the box, so a tap on the delete
                // circle takes priority over starting a drag.
                if (inEdit && Math.hypot(x - rect.left, y - rect.top) <= handleRadius) {
                    select();
                    // Selects first, so the host's current-text field points at this view when the
                    // host removes or edits the text.
                    removeFromHost();
                    return true;
                }
                if (inEdit && Math.hypot(x - rect.right, y - rect.top) <= handleRadius) {
                    select();
                    editInHost();
                    return true;
                }
                if (!rect.contains(x, y)) {
                    // Returning false passes a down outside the box on to other listeners and
                    // views, and no drag begins.
                    return false;
                }
                select();
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag moves the box by the finger's step since the last event, using the first
                // pointer's position.
                left += x - lastX;
                top += y - lastY;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Makes this the host editor's current text; the previous one leaves edit mode. */
    private void select() {
        // Only the two editor activities are recognised; in any other context the view simply
        // enters edit mode.
        Context context = getContext();
        if (context instanceof EditSingleFrameActivity) {
            // The host's field is static and shared by every text in that editor; the earlier text
            // leaves edit mode, so it stops showing handles.
            if (EditSingleFrameActivity.selectedText != null && EditSingleFrameActivity.selectedText != this) {
                deselect(EditSingleFrameActivity.selectedText);
            }
            EditSingleFrameActivity.selectedText = this;
        } else if (context instanceof EditDualFrameActivity) {
            if (EditDualFrameActivity.activeTextSticker != null && EditDualFrameActivity.activeTextSticker != this) {
                deselect(EditDualFrameActivity.activeTextSticker);
            }
            EditDualFrameActivity.activeTextSticker = this;
        }
        inEdit = true;
        invalidate();
    }

    private void editInHost() {
        // Dispatches by host type; select() has just made this view the host's current text.
        if (getContext() instanceof EditSingleFrameActivity) {
            ((EditSingleFrameActivity) getContext()).editText();
        } else if (getContext() instanceof EditDualFrameActivity) {
            ((EditDualFrameActivity) getContext()).editSelectedText();
        }
    }

    private void removeFromHost() {
        // Removal is also handled by the host, chosen by the type of the context.
        if (getContext() instanceof EditSingleFrameActivity) {
            ((EditSingleFrameActivity) getContext()).removeTextView();
        } else if (getContext() instanceof EditDualFrameActivity) {
            ((EditDualFrameActivity) getContext()).removeSelectedText();
        }
    }
}
