/*
 * Finishes a frame load started from the frame list: on failure it shows a toast, and in both
 * cases it hides the activity's loading bar and shows both photo views again. On success it also
 * shows the add-photo markers for the frame's layout code, but only while either slot's needsLoad
 * flag is set; the pairs match those chosen in EditDualFrameActivity.onCreate. It reaches the
 * activity and frame list through the view holder that started the load.
 */
package com.evlelor.photoframe;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class FrameDirListener implements RequestListener<Drawable> {
    /**
     * Holder of the tapped row; its adapter gives access to the frame list and the activity.
     */
    final EditDualFrameActivity.FrameAdapter.FrameViewHolder holder;

    FrameDirListener(EditDualFrameActivity.FrameAdapter.FrameViewHolder frameViewHolder) {
        this.holder = frameViewHolder;
    }

    @Override
    public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
        Toast.makeText(holder.getAdapter().getActivity().getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
        EditDualFrameActivity activity = holder.getAdapter().getActivity();
        activity.loadingBar.setVisibility(View.GONE);
        activity.firstPhotoView.setVisibility(View.VISIBLE);
        activity.secondPhotoView.setVisibility(View.VISIBLE);
        // Returning false lets Glide go on with its normal failure handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        EditDualFrameActivity activity = holder.getAdapter().getActivity();
        activity.loadingBar.setVisibility(View.GONE);
        activity.firstPhotoView.setVisibility(View.VISIBLE);
        activity.secondPhotoView.setVisibility(View.VISIBLE);
        // The layout code comes from the model at the holder's position when the load finishes.
        String frameDir = holder.getAdapter().frames.get(holder.getAdapterPosition()).getDir();
        // Markers are only shown while one of the two photos is still missing
        if (activity.firstNeedsLoad || activity.secondNeedsLoad) {
            // onFrameClick hid all ten markers, so only this pair appears. Trace: with
            // secondNeedsLoad true, code "cl" shows the first slot's center marker and the second
            // slot's right marker; a code not listed shows none.
            switch (frameDir) {
                case "c":
                    activity.firstBorderCenter.setVisibility(View.VISIBLE);
                    activity.secondBorderCenter.setVisibility(View.VISIBLE);
                    break;
                case "tc":
                    activity.firstBorderTop.setVisibility(View.VISIBLE);
                    activity.secondBorderCenter.setVisibility(View.VISIBLE);
                    break;
                case "bc":
                    activity.firstBorderBottom.setVisibility(View.VISIBLE);
                    activity.secondBorderCenter.setVisibility(View.VISIBLE);
                    break;
                case "rl":
                    activity.firstBorderRight.setVisibility(View.VISIBLE);
                    activity.secondBorderRight.setVisibility(View.VISIBLE);
                    break;
                case "lr":
                    activity.firstBorderLeft.setVisibility(View.VISIBLE);
                    activity.secondBorderLeft.setVisibility(View.VISIBLE);
                    break;
                case "tb":
                    activity.firstBorderTop.setVisibility(View.VISIBLE);
                    activity.secondBorderBottom.setVisibility(View.VISIBLE);
                    break;
                case "bt":
                    activity.firstBorderBottom.setVisibility(View.VISIBLE);
                    activity.secondBorderTop.setVisibility(View.VISIBLE);
                    break;
                case "ct":
                    activity.firstBorderCenter.setVisibility(View.VISIBLE);
                    activity.secondBorderTop.setVisibility(View.VISIBLE);
                    break;
                case "cb":
                    activity.firstBorderCenter.setVisibility(View.VISIBLE);
                    activity.secondBorderBottom.setVisibility(View.VISIBLE);
                    break;
                case "cl":
                    activity.firstBorderCenter.setVisibility(View.VISIBLE);
                    activity.secondBorderRight.setVisibility(View.VISIBLE);
                    break;
                case "cr":
                    activity.firstBorderCenter.setVisibility(View.VISIBLE);
                    activity.secondBorderLeft.setVisibility(View.VISIBLE);
                    break;
                case "bb":
                    activity.firstBorderBottom.setVisibility(View.VISIBLE);
                    activity.secondBorderBottom.setVisibility(View.VISIBLE);
                    break;
                case "tt":
                    activity.firstBorderTop.setVisibility(View.VISIBLE);
                    activity.secondBorderTop.setVisibility(View.VISIBLE);
                    break;
                case "lc":
                    activity.firstBorderLeft.setVisibility(View.VISIBLE);
                    activity.secondBorderCenter.setVisibility(View.VISIBLE);
                    break;
                default:
            }
        }
        // false lets Glide set the drawable on the frame image as usual.
        return false;
    }
}
