/*
 * Turns touches on an ImageView into a new image matrix. A first touch saves the current matrix
 * and start point. Every move then rebuilds the matrix from that saved copy plus the drag offset
 * or the pinch ratio, so changes never pile up across events. A first touch also tells the hosting
 * single or dual editor, so it can update its tools for the touched photo.
 */
package utils;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.dual.kidsphotoframes.R;
import com.evlelor.photoframe.EditDualFrameActivity;
import com.evlelor.photoframe.EditSingleFrameActivity;

/** Pans (one finger) and pinch-zooms (two fingers) a photo through its image matrix. */
public class PhotoTouchListener implements View.OnTouchListener {
    private final Activity activity;
    private final Matrix savedMatrix = new Matrix();
    private float startX;
    private float startY;
    /**
     * This is the finger gap when the pinch began, and it divides every zoom step.
     */
    private float startDistance;
    private float midX;
    private float midY;
    private boolean zooming;

    public PhotoTouchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageView.getImageMatrix());
                startX = event.getX();
                startY = event.getY();
                zooming = false;
                notifyEditor(view);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // A second finger landing 10 px or less from the first leaves zoom mode off, so
                // the gesture keeps panning from the saved matrix.
                if (startDistance > 10f) {
                    savedMatrix.set(imageView.getImageMatrix());
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    zooming = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Matrix matrix = new Matrix(savedMatrix);
                if (zooming && event.getPointerCount() >= 2) {
                    // For example, fingers 100 px apart at the start and 150 px apart now give a
                    // scale of 1.5, applied about the midpoint taken when the pinch began.
                    float scale = distance(event) / startDistance;
                    matrix.postScale(scale, scale, midX, midY);
                } else if (!zooming) {
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                imageView.setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends the zoom; the fingers must lift before a new pan starts.
                savedMatrix.set(imageView.getImageMatrix());
                break;
            default:
                break;
        }
        // Consuming every event keeps the later events of the gesture coming and stops the view's
        // own click handling.
        return true;
    }

    private void notifyEditor(View view) {
        if (activity instanceof EditSingleFrameActivity) {
            ((EditSingleFrameActivity) activity).restoreSeekBars();
        } else if (activity instanceof EditDualFrameActivity) {
            // Only ivPhto counts as the first photo, and any other view touched in the dual editor
            // shows the second photo's tools.
            if (view.getId() == R.id.ivPhto) {
                ((EditDualFrameActivity) activity).showFirstImageTools();
            } else {
                ((EditDualFrameActivity) activity).showSecondImageTools();
            }
        }
    }

    private static float distance(MotionEvent event) {
        // This reads pointers 0 and 1 only, and both callers reach it only with at least two
        // pointers down. A gap of 30 by 40 px gives 50.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
