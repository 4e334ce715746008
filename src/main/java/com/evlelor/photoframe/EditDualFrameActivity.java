/*
 * Runs the two-photo frame editor: a frame image loaded with Glide sits over two photo views, each
 * filled from an image picker, and the user can adjust, filter, flip, add stickers and add text
 * before the whole canvas is rendered to one bitmap. selectedPhoto, set when a slot is tapped,
 * decides which slot every later edit, picked image and seek bar change goes to. Each slot keeps
 * its own working bitmap, base bitmap, brightness and contrast. Saving caches the render in the
 * application object off the main thread, shows an interstitial, then opens EditFrameActivity.
 */
package com.evlelor.photoframe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dual.kidsphotoframes.R;
import com.evlelor.photoframe.FilterHelper.FilterType;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import utils.AdDisplayHelper;
import utils.PhotoTouchListener;
import utils.StoragePermissions;
import photoframe.sticker.StickerView;
import photoframe.text.ColorFilterHelper;
import photoframe.text.SpacingItemDecoration;
import photoframe.text.TextEditorFragment;
import photoframe.textsticker.TextStickerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import loader.PickerImageLoader;
import mediapicker.ImagePickerCallback;
import mediapicker.PickSource;
import mediapicker.PickedFile;
import picker.ImagePickerBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class EditDualFrameActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this instance unless cleared; addTextSticker sets it, and
     * removeSelectedText, the final back press and onDestroy set it back to null.
     */
    public static TextStickerView activeTextSticker;
    private RecyclerView frameRecycler;
    private RelativeLayout canvasLayout;
    private ImageView frameImage;
    /**
     * FrameDirListener reads and toggles the photo views and markers directly, so these stay
     * package-private.
     */
    ImageView firstPhotoView;
    ImageView secondPhotoView;
    /**
     * Add-photo markers, five per slot (center, top, bottom, left, right); each known layout code
     * shows one marker of each slot, and loading a photo into a slot hides all five of that slot.
     */
    ImageView firstBorderCenter;
    ImageView secondBorderCenter;
    ImageView firstBorderTop;
    ImageView secondBorderTop;
    ImageView firstBorderBottom;
    ImageView secondBorderBottom;
    ImageView firstBorderLeft;
    ImageView secondBorderLeft;
    ImageView firstBorderRight;
    ImageView secondBorderRight;
    /**
     * Sticker currently in edit mode; it is null until the first sticker is added, which
     * setActiveSticker and clearActiveSticker both allow for.
     */
    private StickerView activeSticker;
    private RelativeLayout adjustLayout;
    private HorizontalScrollView effectsScroll;
    private LinearLayout bottomLayout;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private ImageView effectsIcon;
    private ImageView brightnessIcon;
    private TextView textLabel;
    /**
     * Frames from the last database read, in reverse key order; replaced on every successful read.
     */
    private ArrayList<ModelFrame> frameModels;
    private String selectedFrameUrl;
    /**
     * Last bitmap delivered by the photo load; the view shows it as it is, while a copy of it
     * becomes the working image.
     */
    private Bitmap originalBitmap;
    /**
     * Image stickers in stacking order, the last being the front one; created in onCreate, so
     * addFrameView must not run before that.
     */
    private ArrayList<View> stickerViews;
    private ImageView stickerIcon;
    private ImageView flipIcon;
    private LinearLayout filterButton;
    private LinearLayout textButton;
    private LinearLayout stickerButton;
    private LinearLayout brightnessButton;
    private LinearLayout flipButton;
    private LinearLayout frameButton;
    private LinearLayout galleryButton;
    private TextView frameLabel;
    private TextView galleryLabel;
    private TextView flipLabel;
    private TextView brightnessLabel;
    private TextView stickerLabel;
    private TextView effectsLabel;
    ProgressBar loadingBar;
    private ImageView frameIcon;
    private ImageView galleryIcon;
    private ImageView textIcon;
    /**
     * Working bitmaps of the two slots: filters and the contrast bar start from these, and a flip
     * replaces them.
     */
    private Bitmap firstImage;
    private Bitmap secondImage;
    /**
     * Bitmaps the "no effect" button goes back to; each load sets them to the same object as the
     * working bitmap, and flips leave them alone.
     */
    private Bitmap firstBaseImage;
    private Bitmap secondBaseImage;
    /**
     * URI string of the photo just picked; loadPhotoFromUri loads it into whichever slot
     * selectedPhoto names.
     */
    private String framePhotoUrl;
    /**
     * 1 for the first slot, 2 for the second, -1 before any slot is tapped; most slot choices test
     * only for 1, so -1 acts as the second slot. Trace: with selectedPhoto at -1, a picked image
     * lands in secondImage.
     */
    private int selectedPhoto = -1;
    /**
     * Layout code of the opening frame, replaced in onCreate by the "dir" intent extra.
     */
    private String frameDir = "c";
    /**
     * True while a tap on the slot should open the picker; cleared on that first tap, and set
     * again if the pick is not completed while the slot still has no bitmap.
     */
    boolean firstNeedsLoad = true;
    boolean secondNeedsLoad = true;
    /**
     * Last brightness and contrast bar values per slot, put back on the bars when the slot is
     * selected again.
     */
    int firstBrightness;
    int secondBrightness;
    int firstContrast;
    int secondContrast;
    /**
     * Text settings copied from the active text sticker by editSelectedText and read back through
     * the getters.
     */
    int textColor;
    int textBackColor;
    String textContent;
    Typeface textTypeface;
    ProgressDialog progressDialog;
    /**
     * Set to "dual" at the end of onCreate; being static, it keeps the mode of the last editor
     * created.
     */
    public static String editorMode;

    /**
     * Centers the canvas and fixes it at w by h pixels, recording the same size in the application
     * object; saveFrame relies on this so the output bitmap takes the drawing cache's size.
     */
    private void setPreviewSize(int w, int h) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) canvasLayout.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lp.width = w;
        lp.height = h;
        KidsPhotoFrameApplication.getInstance().setScreenSize(w, h);
        canvasLayout.setLayoutParams(lp);
        canvasLayout.requestLayout();
    }

    /**
     * Adds an image sticker covering the canvas, built from the drawable when bitmap is null and
     * from the bitmap otherwise, and makes it the sticker being edited. Its listener keeps
     * stickerViews in step with deletes and front moves, and hands edit mode to whichever sticker
     * is selected.
     */
    private void addFrameView(int drawableId, Bitmap bitmap) {
        final StickerView sticker = new StickerView(this);
        if (bitmap == null) {
            sticker.setImageResource(drawableId);
        } else {
            sticker.setBitmap(bitmap);
        }

        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(sticker);
                canvasLayout.removeView(sticker);
            }

            @Override
            public void onBringToFront(StickerView sticker) {
                // Moves the sticker to the end of the list, the front position; one already last
                // is left alone. Trace: [A, B, C] with B gives index 1, removed and appended, so
                // [A, C, B].
                int index = stickerViews.indexOf(sticker);
                if (index == stickerViews.size() - 1) {
                    return;
                }
                StickerView removed = (StickerView) stickerViews.remove(index);
                stickerViews.add(stickerViews.size(), removed);
            }

            @Override
            public void onSelected(StickerView sticker) {
                // Only one sticker is in edit mode at a time: the old one leaves it before the new
                // one takes it.
                activeSticker.setInEdit(false);
                activeSticker = sticker;
                activeSticker.setInEdit(true);
            }
        });

        // The sticker view covers the whole canvas and, being added last, is drawn above
        // everything already there.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        canvasLayout.addView(sticker, lp);
        stickerViews.add(sticker);
        setActiveSticker(sticker);
    }

    private boolean hasStoragePermission() {
        return StoragePermissions.getInstance(this).hasPermission();
    }

    private void reverseList(List<ModelFrame> frames) {
        Collections.reverse(frames);
    }

    /**
     * Makes a bitmap of the full source through an identity scale with filtering on, so the pixels
     * come out unchanged.
     */
    public static Bitmap copyBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, 1.0f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Mirrors the whole source: direction 1 flips top to bottom (y scale -1), 2 flips left to
     * right (x scale -1), and any other value returns null without creating a bitmap.
     */
    public static Bitmap flipBitmap(Bitmap source, int direction) {
        Matrix matrix = new Matrix();
        if (direction == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (direction != 2) {
            return null;
        } else {
            matrix.preScale(-1.0f, 1.0f);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Looks up a drawable of this package by resource name; getIdentifier returns 0 when no such
     * name exists.
     */
    private int getDrawableId(String name) {
        return getResources().getIdentifier(getPackageName() + ":drawable/" + name, null, null);
    }

    /**
     * Slides a view in from one parent width to the right to its place over 500 ms, speeding up as
     * it goes.
     */
    private Animation createSlideInAnimation() {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    private void dismissProgress() {
        this.progressDialog.dismiss();
    }

    /**
     * Any touch on the canvas takes edit mode off the active sticker; returning false leaves the
     * event unconsumed for other handlers.
     */
    private boolean onCanvasTouch(View view, MotionEvent event) {
        clearActiveSticker();
        return false;
    }

    /**
     * Clears every tool highlight before leaving for EditFrameActivity.
     */
    private void openEditFrame() {
        resetMenuIcons(null);
        startActivity(new Intent(this, EditFrameActivity.class));
    }

    private void setTextParams(int textColor, int backColor, Typeface typeface, String text) {
        this.textColor = textColor;
        this.textContent = text;
        this.textTypeface = typeface;
        this.textBackColor = backColor;
    }

    /**
     * Slides the panel out and hides it if shown, else slides it in; on hide it also un-highlights
     * the button, but only for the brightness, filter, sticker and frame buttons. So a second tap
     * on the same tool closes its panel and clears the highlight that onClick had just set.
     */
    private void toggleMenu(final View panel, View button) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(createSlideOutAnimation());
            panel.setVisibility(View.GONE);
            if (button == brightnessButton) {
                brightnessIcon.setImageResource(R.drawable.unselectedadjust);
                brightnessLabel.setTextColor(getResources().getColor(R.color.white));
            } else if (button == filterButton) {
                effectsIcon.setImageResource(R.drawable.unselectedeffect);
                effectsLabel.setTextColor(getResources().getColor(R.color.white));
            } else if (button == stickerButton) {
                stickerIcon.setImageResource(R.drawable.unselectedsticker);
                stickerLabel.setTextColor(getResources().getColor(R.color.white));
            } else if (button == frameButton) {
                frameIcon.setImageResource(R.drawable.unselectedframe);
                frameLabel.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            panel.startAnimation(createSlideInAnimation());
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the album picker for exactly one image (min and max count 1) with the camera off; its
     * result returns through onActivityResult under ImagePickerBuilder.REQUEST_CODE.
     */
    private void openImagePicker() {
        ImagePickerBuilder.with(this)
                .setImageLoader(new PickerImageLoader())
                .setDetailViewEnabled(false)
                .setMaxCount(1)
                .setMinCount(1)
                .setSpanCount(4)
                .setActionBarColor(
                        ContextCompat.getColor(this.getApplicationContext(), R.color.colorAccent),
                        ContextCompat.getColor(this.getApplicationContext(), R.color.colorAccent),
                        false
                )
                .setActionBarTitleColor(Color.parseColor("#ffffff"))
                .setAlbumSpanCount(2, 4)
                .setCameraEnabled(false)
                .setGifExcluded(false)
                .setAutoClose(false)
                .setAllViewTitle("All")
                .setActionBarTitle("Image Library")
                .setLimitReachedText("Do not select more then one")
                .setNothingSelectedText("Nothing Selected")
                .startAlbum();
    }

    /**
     * Adds the text editor fragment to its container and puts it on the back stack, so back pops
     * it; fromEditing is true when an existing sticker is being edited.
     */
    private void showTextEditor(boolean fromEditing) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_texteditorfragment, TextEditorFragment.newInstance(fromEditing))
                .addToBackStack(TextEditorFragment.class.getName())
                .commit();
    }

    private Animation createSlideOutAnimation() {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    /**
     * Asks for storage permission before opening the picker: below Android Q only when permission
     * is missing, from Q on every time. adsEnabled is cleared for the request; when
     * requestStoragePermission returns true the method stops there with the flag still cleared and
     * no picker, otherwise the flag is set back and the picker opens.
     */
    private void checkPermissionThenPick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!hasStoragePermission()) {
                KidsPhotoFrameApplication.adsEnabled = false;
                if (StoragePermissions.getInstance(this).requestStoragePermission(this)) {
                    return;
                }
                KidsPhotoFrameApplication.adsEnabled = true;
            }
        } else {
            KidsPhotoFrameApplication.adsEnabled = false;
            if (StoragePermissions.getInstance(this).requestStoragePermission(this)) {
                return;
            }
            KidsPhotoFrameApplication.adsEnabled = true;
        }
        openImagePicker();
    }

    /**
     * Slides a view out only when it is visible, so it can be called on every panel regardless of
     * state.
     */
    private void hideView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Calls applyText on the active text sticker with itself as argument; does nothing when there
     * is none.
     */
    private void applyCurrentText() {
        if (activeTextSticker != null) {
            activeTextSticker.applyText(activeTextSticker);
        }
    }

    /**
     * Shows a bitmap in the first photo view when selectedPhoto is 1 and in the second for any
     * other value, without touching the stored working bitmaps.
     */
    private void setPreviewBitmap(Bitmap bitmap) {
        ImageView target = selectedPhoto == 1 ? firstPhotoView : secondPhotoView;
        target.setImageBitmap(bitmap);
    }

    /**
     * Renders the canvas to a bitmap and hands it to SaveFrameTask. Edit mode is cleared and
     * pending text applied first, so the render captures stickers as they look outside editing.
     * The canvas is sized to its drawing cache, then drawn into a new ARGB_8888 bitmap of the
     * layout params' size; an exception while creating or drawing is printed and nothing is saved.
     */
    private void saveFrame() {
        clearActiveSticker();
        applyCurrentText();
        canvasLayout.setDrawingCacheEnabled(true);
        Bitmap cache = canvasLayout.getDrawingCache();
        setPreviewSize(cache.getWidth(), cache.getHeight());
        System.gc();
        try {
            Bitmap finalBitmap = Bitmap.createBitmap(
                    canvasLayout.getLayoutParams().width,
                    canvasLayout.getLayoutParams().height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBitmap);
            canvasLayout.layout(canvasLayout.getLeft(), canvasLayout.getTop(), canvasLayout.getRight(), canvasLayout.getBottom());
            canvasLayout.draw(canvas);
            new SaveFrameTask().execute(finalBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets every tool icon and label to the unselected, white look, then highlights the one
     * matching activeItem in yellow; null leaves all unselected. The brightness tool is matched by
     * adjustLayout, not brightnessButton, so callers must pass adjustLayout to highlight it.
     */
    private void resetMenuIcons(View activeItem) {
        brightnessIcon.setImageResource(R.drawable.unselectedadjust);
        effectsIcon.setImageResource(R.drawable.unselectedeffect);
        stickerIcon.setImageResource(R.drawable.unselectedsticker);
        frameIcon.setImageResource(R.drawable.unselectedframe);
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
        flipIcon.setImageResource(R.drawable.unselectedflip);
        textIcon.setImageResource(R.drawable.unselectedtext);
        frameLabel.setTextColor(getResources().getColor(R.color.white));
        galleryLabel.setTextColor(getResources().getColor(R.color.white));
        flipLabel.setTextColor(getResources().getColor(R.color.white));
        brightnessLabel.setTextColor(getResources().getColor(R.color.white));
        stickerLabel.setTextColor(getResources().getColor(R.color.white));
        textLabel.setTextColor(getResources().getColor(R.color.white));
        effectsLabel.setTextColor(getResources().getColor(R.color.white));
        if (activeItem != null) {
            if (activeItem == flipButton) {
                flipIcon.setImageResource(R.drawable.selectedflip);
                flipLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (activeItem == adjustLayout) {
                brightnessIcon.setImageResource(R.drawable.selectedadjust);
                brightnessLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (activeItem == filterButton) {
                effectsIcon.setImageResource(R.drawable.selectedeffect);
                effectsLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (activeItem == stickerButton) {
                stickerIcon.setImageResource(R.drawable.selectedsticker);
                stickerLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (activeItem == frameButton) {
                frameIcon.setImageResource(R.drawable.selectedframe);
                frameLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (activeItem == galleryButton) {
                galleryIcon.setImageResource(R.drawable.selectedgallery);
                galleryLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (activeItem == textButton) {
                textIcon.setImageResource(R.drawable.selectedtext);
                textLabel.setTextColor(getResources().getColor(R.color.yellow));
            }
        }
    }
/**
 * Caches the rendered bitmap as "FrameFinal" in the application object on a background thread,
 * after clearing that cache, then shows an interstitial and moves on.
 */
@SuppressLint("StaticFieldLeak")
private class SaveFrameTask extends AsyncTask<Bitmap, Void, Boolean> {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Bitmap... bitmaps) {
        try {
            KidsPhotoFrameApplication.getInstance().clearCache();

            KidsPhotoFrameApplication.getInstance().cacheBitmap(
                    "FrameFinal",
                    bitmaps[0]
            );
            // Any exception from the cache calls yields false, which onPostExecute reports with a
            // toast and no navigation.
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (!success) {
            Toast.makeText(getApplicationContext(), R.string.please_try_again, Toast.LENGTH_LONG).show();
            return;
        }

        // Every outcome except onAdLoading ends in openEditFrame, so the next screen opens whether
        // the ad closes, fails or is not shown; only a closed ad sets interstitialShown.
        AdDisplayHelper.getInstance().showInterstitial(
                EditDualFrameActivity.this,
                new AdDisplayHelper.AdCallback() {
                    @Override
                    public void onAdLoading() {
                        // A loading dialog covers the ad load; each of the other callbacks hides
                        // it.
                        StoragePermissions.showLoadingDialog(EditDualFrameActivity.this, 3);
                    }

                    @Override
                    public void onAdFailed(LoadAdError adError) {
                        StoragePermissions.hideLoadingDialog();
                        openEditFrame();
                    }

                    @Override
                    public void onAdClosed() {
                        StoragePermissions.hideLoadingDialog();
                        KidsPhotoFrameApplication.interstitialShown = true;
                        openEditFrame();
                    }

                    @Override
                    public void onAdNotShown() {
                        StoragePermissions.hideLoadingDialog();
                        openEditFrame();
                    }
                },
                true,
                true
        );
    }
}

    /**
     * Takes edit mode off the previous sticker, if any, and gives it to sticker, which must not be
     * null.
     */
    private void setActiveSticker(StickerView sticker) {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        this.activeSticker = sticker;
        this.activeSticker.setInEdit(true);
    }

    /**
     * Builds a new adapter over frameModels after each database read.
     */
    private void loadFrameList() {
        FrameAdapter adapter = new FrameAdapter(this.frameModels);
        this.frameRecycler.setAdapter(adapter);
    }

    /**
     * Restyles the active text sticker: color and background always, typeface only when not null,
     * and text only when txtColor is not 0.
     */
    public void updateTextStyle(int txtColor, int backColor, Typeface typeface, String textValue) {
        if (activeTextSticker != null) {
            activeTextSticker.setTextColor(txtColor);
            if (typeface != null) {
                activeTextSticker.setTypeFace(typeface);
            }
            activeTextSticker.setBackTextColor(backColor);
            if (txtColor != 0) {
                activeTextSticker.setText(textValue);
            }
        }
    }

    /**
     * Creates a text sticker on the canvas and makes it the active one. A txtColor of 0 becomes
     * white; a backColor of 0 keeps the sticker's own background and a null typeface its own font.
     * applyCurrentText runs while activeTextSticker still names the previous sticker, so that one
     * is committed before it is replaced.
     */
    public void addTextSticker(int txtColor, int backColor, Typeface typeface, String textValue) {
        final TextStickerView txtSticker = new TextStickerView(this);
        txtSticker.setText(textValue);
        if (typeface != null) {
            txtSticker.setTypeFace(typeface);
        }
        if (backColor != 0) {
            txtSticker.setBackTextColor(backColor);
        }

        if (txtColor == 0) {
            txtColor = Color.WHITE;
        }
        txtSticker.setTextColor(txtColor);
        applyCurrentText();
        // The sticker handles its own touch events.
        txtSticker.setOnTouchListener(txtSticker);
        canvasLayout.addView(txtSticker);
        activeTextSticker = txtSticker;
    }

    /**
     * Runs one GPUImage filter at the given level over source and shows the result in the selected
     * photo view; source is not replaced, so each call starts from the same working bitmap. A null
     * source gives a toast instead.
     */
    public void applyFilterWithLevel(FilterType type, float level, Bitmap source) {
        if (source != null) {
            GPUImage gpuImage = new GPUImage(this);
            gpuImage.setImage(source);
            gpuImage.setFilter(FilterHelper.createFilterWithLevel(this, type, level));
            setPreviewBitmap(gpuImage.getBitmapWithFilterApplied());
            return;
        }
        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
    }

    /**
     * Like applyFilterWithLevel but with the filter from FilterHelper.createFilter, and the source
     * picked by selectedPhoto: the first working bitmap for 1, the second for any other value.
     * Only the view changes, so filters never stack; picking SEPIA after EMBOSS shows sepia alone.
     */
    public void applyFilter(FilterType type) {
        GPUImage gpuImage;
        if (selectedPhoto == 1) {
            if (firstImage != null) {
                gpuImage = new GPUImage(this);
                gpuImage.setImage(firstImage);
                gpuImage.setFilter(FilterHelper.createFilter(this,type));
                setPreviewBitmap(gpuImage.getBitmapWithFilterApplied());
                return;
            }
        } else if (secondImage != null) {
            gpuImage = new GPUImage(this);
            gpuImage.setImage(secondImage);
            gpuImage.setFilter(FilterHelper.createFilter(this,type));
            setPreviewBitmap(gpuImage.getBitmapWithFilterApplied());
            return;
        }
        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the first slot the target of later edits and, if it has a bitmap, puts its saved
     * levels back on the bars, which runs their change listeners when the value differs. While
     * firstNeedsLoad is set it closes all panels and starts the picker, clearing the flag at once
     * so later taps only select.
     */
    public void showFirstImageTools() {
        selectedPhoto = 1;
        clearActiveSticker();
        if (firstImage != null) {
            brightnessSeekBar.setProgress(firstBrightness);
            contrastSeekBar.setProgress(firstContrast);
        }
        if (firstNeedsLoad) {
            hideView(frameRecycler);
            hideView(effectsScroll);
            hideView(bottomLayout);
            hideView(adjustLayout);
            resetMenuIcons(null);
            checkPermissionThenPick();
            firstNeedsLoad = false;
        }
    }

    /**
     * Second-slot twin of showFirstImageTools, setting selectedPhoto to 2 and using the second
     * slot's levels and flag.
     */
    public void showSecondImageTools() {
        selectedPhoto = 2;
        clearActiveSticker();
        if (secondImage != null) {
            brightnessSeekBar.setProgress(secondBrightness);
            contrastSeekBar.setProgress(secondContrast);
        }
        if (secondNeedsLoad) {
            hideView(frameRecycler);
            hideView(effectsScroll);
            hideView(bottomLayout);
            hideView(adjustLayout);
            resetMenuIcons(null);
            checkPermissionThenPick();
            secondNeedsLoad = false;
        }
    }

    /**
     * Getters for the text settings stored by editSelectedText.
     */
    public int getTextBackColor() {
        return textBackColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTextContent() {
        return textContent;
    }

    /**
     * Reads the frame list once from StoragePermissions.framesPath ordered by key, and rebuilds
     * the frame adapter. The list is reversed so the last key comes first; trace: keys a, b, c
     * give frames c, b, a. A cancelled read does nothing, leaving the adapter as it was.
     */
    public void loadFrames() {
        FirebaseDatabase.getInstance()
                .getReference()
                .child(StoragePermissions.framesPath)
                .orderByKey()
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onCancelled(DatabaseError error) {
                    }

                    public void onDataChange(DataSnapshot snapshot) {
                        EditDualFrameActivity.this.frameModels = new ArrayList<>();
                        List<ModelFrame> frames = new ArrayList<>();
                        Iterator<DataSnapshot> it = snapshot.getChildren().iterator();
                        while (it.hasNext()) {
                            frames.add(it.next().getValue(ModelFrame.class));
                        }
                        if (frames.size() > 0) {
                            EditDualFrameActivity.this.reverseList(frames);
                            EditDualFrameActivity.this.frameModels.addAll(frames);
                        }
                        EditDualFrameActivity.this.loadFrameList();
                    }
                });
    }

    /**
     * Handles taps on the effect buttons. A slot must be selected and at least one slot must hold
     * a photo; then the chosen filter, or for effect_none the slot's base bitmap, is shown in the
     * selected view. A handler dismisses the progress dialog 1000 ms later, however long the
     * filter took.
     */
    public void buttonClicked(View v) {
        if (this.selectedPhoto == 1 || this.selectedPhoto == 2) {
            if (this.firstImage != null || this.secondImage != null) {
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setMessage("Applying Effect");
                this.progressDialog.show();
                if (v.getId() == R.id.effect_none) {
                    Bitmap original;
                    if (this.selectedPhoto == 1) {
                        original = this.firstBaseImage;
                    } else {
                        original = this.secondBaseImage;
                    }
                    // Shows the base bitmap, which carries no filter or flip, without changing the
                    // slot's working bitmap.
                    setPreviewBitmap(original);
                } else if (v.getId() == R.id.e_amatorka) {
                    applyFilter(FilterType.LOOKUP_AMATORKA);
                } else if (v.getId() == R.id.e_colorbalance) {
                    applyFilter(FilterType.COLOR_BALANCE);
                } else if (v.getId() == R.id.e_contrast) {
                    applyFilter(FilterType.CONTRAST);
                } else if (v.getId() == R.id.e_emboss) {
                    applyFilter(FilterType.EMBOSS);
                } else if (v.getId() == R.id.e_exposure) {
                    applyFilter(FilterType.EXPOSURE);
                } else if (v.getId() == R.id.e_falsecolor) {
                    applyFilter(FilterType.FALSE_COLOR);
                } else if (v.getId() == R.id.e_gamma) {
                    applyFilter(FilterType.GAMMA);
                } else if (v.getId() == R.id.e_haze) {
                    applyFilter(FilterType.HAZE);
                } else if (v.getId() == R.id.e_hightlightshadow) {
                    applyFilter(FilterType.LEVELS_FILTER_MIN);
                } else if (v.getId() == R.id.e_hue) {
                    applyFilter(FilterType.HUE);
                } else if (v.getId() == R.id.e_kuwahra) {
                    applyFilter(FilterType.KUWAHARA);
                } else if (v.getId() == R.id.e_monochrome) {
                    applyFilter(FilterType.MONOCHROME);
                } else if (v.getId() == R.id.e_posterize) {
                    applyFilter(FilterType.POSTERIZE);
                } else if (v.getId() == R.id.e_saturation) {
                    applyFilter(FilterType.SATURATION);
                } else if (v.getId() == R.id.e_sepia) {
                    applyFilter(FilterType.SEPIA);
                } else if (v.getId() == R.id.e_sharpness) {
                    applyFilter(FilterType.SHARPEN);
                } else if (v.getId() == R.id.e_tonecurve) {
                    applyFilter(FilterType.TONE_CURVE);
                } else if (v.getId() == R.id.e_vintage) {
                    applyFilter(FilterType.VIGNETTE);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dismissProgress();
                    }
                }, 1000);
                return;
            }
        }
        Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
    }

    public Typeface getTextTypeface() {
        return this.textTypeface;
    }

    /**
     * Handles picker results. On RESULT_OK the result goes to
     * StoragePermissions.handleActivityResult, whose callback loads a picked file for
     * GALLERY_REQUEST, and to the ImagePickerBuilder.REQUEST_CODE check, which loads the first URI
     * of "intent_path". Otherwise a selected slot still lacking a bitmap gets its needsLoad flag
     * back, so its next tap opens the picker again. The gallery highlight is cleared in every
     * case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == RESULT_OK) {
            StoragePermissions.getInstance(this).handleActivityResult(requestCode, resultCode, result, this, new ImagePickerCallback() {
                @Override
                public void onCanceled(PickSource imageSource) {
                }

                @Override
                public void onImagesPicked(PickedFile[] imageFiles, PickSource imageSource) {
                    if (imageFiles.length > 0) {
                        if (requestCode == StoragePermissions.GALLERY_REQUEST) {
                            EditDualFrameActivity.this.framePhotoUrl = Uri.fromFile(imageFiles[0].getFile()).toString();
                            if (EditDualFrameActivity.this.framePhotoUrl != null) {
                                // Zeroing the bars runs their listeners, which zero the selected
                                // slot's stored levels before the new photo arrives.
                                EditDualFrameActivity.this.brightnessSeekBar.setProgress(0);
                                EditDualFrameActivity.this.contrastSeekBar.setProgress(0);
                                if (EditDualFrameActivity.this.selectedPhoto == 1) {
                                }
                                EditDualFrameActivity.this.loadPhotoFromUri();
                            }
                        }
                        return;
                    }
                    Toast.makeText(EditDualFrameActivity.this, R.string.image_not_found, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable e, PickSource imageSource) {
                    e.printStackTrace();
                }
            });
            if (requestCode == ImagePickerBuilder.REQUEST_CODE && resultCode == RESULT_OK) {
                // The picker allows one image, so only the first URI is used.
                ArrayList<Uri> array = result.getParcelableArrayListExtra("intent_path");
                if (array.size() > 0) {
                    this.framePhotoUrl = array.get(0).toString();
                    if (this.framePhotoUrl != null) {
                        this.brightnessSeekBar.setProgress(0);
                        this.contrastSeekBar.setProgress(0);
                        if (this.selectedPhoto == 1) {
                        }
                        loadPhotoFromUri();
                    }
                }
            }

        } else if (this.selectedPhoto == 1 && this.firstImage == null) {
            this.firstNeedsLoad = true;
        } else if (this.selectedPhoto == 2 && this.secondImage == null) {
            this.secondNeedsLoad = true;
        }
        this.galleryIcon.setImageResource(R.drawable.unselectedgallery);
        this.galleryLabel.setTextColor(getResources().getColor(R.color.white));

    }

    /**
     * Back closes the first open panel, checked in the order adjust, effects, stickers, frames,
     * one per press. With none open it pops the text editor when that fragment is in the
     * container, and otherwise clears activeTextSticker and leaves the activity.
     */
    @Override
    public void onBackPressed() {
        resetMenuIcons(null);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
        View visibleView = null;
        if (this.adjustLayout.getVisibility() == View.VISIBLE) {
            visibleView = this.adjustLayout;
        } else if (this.effectsScroll.getVisibility() == View.VISIBLE) {
            visibleView = this.effectsScroll;
        } else if (this.bottomLayout.getVisibility() == View.VISIBLE) {
            visibleView = this.bottomLayout;
        } else if (this.frameRecycler.getVisibility() == View.VISIBLE) {
            visibleView = this.frameRecycler;
        }
        if (visibleView != null) {
            hideView(visibleView);
        } else if (fragment instanceof TextEditorFragment) {
            showEditorFragmentBack();
        } else {
            activeTextSticker = null;
            super.onBackPressed();
        }
    }

    /**
     * Dispatches the tool buttons. The filter, frame and sticker tools record a target panel and
     * its button, highlight the button, hide the other panels, and toggle the target after the
     * switch. Brightness, flip, gallery and text do their work inside the switch instead.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        clearActiveSticker();
        View targetView = null;
        View buttonView = null;
        switch (v.getId()) {
            case R.id.llbrightness:
                // Brightness needs a photo in the selected slot. Trace: selectedPhoto 1 with no
                // first bitmap gives the toast; selectedPhoto -1 or 2 with a second bitmap opens
                // the panel for the second slot.
                if (this.selectedPhoto == 1 && this.firstImage != null) {
                    this.brightnessSeekBar.setProgress(this.firstBrightness);
                    this.contrastSeekBar.setProgress(this.firstContrast);
                    // Toggles with brightnessButton, whose hide branch clears the highlight, but
                    // highlights through adjustLayout, the key resetMenuIcons matches.
                    toggleMenu(this.adjustLayout, this.brightnessButton);
                    resetMenuIcons(this.adjustLayout);
                } else if (this.selectedPhoto == 1 || this.secondImage == null) {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                } else {
                    this.brightnessSeekBar.setProgress(this.secondBrightness);
                    this.contrastSeekBar.setProgress(this.secondContrast);
                    toggleMenu(this.adjustLayout, this.brightnessButton);
                    resetMenuIcons(this.adjustLayout);
                }
                hideView(this.frameRecycler);
                hideView(this.bottomLayout);
                hideView(this.effectsScroll);
                return;
            case R.id.llfilter:
                targetView = this.effectsScroll;
                buttonView = this.filterButton;
                resetMenuIcons(buttonView);
                hideView(this.frameRecycler);
                hideView(this.bottomLayout);
                hideView(this.adjustLayout);
                break;
            case R.id.llflip:
                if (this.selectedPhoto == 1 && this.firstImage != null) {
                    // Flips the bitmap the view shows, which may already carry a filter or
                    // contrast level, and stores the flip as the working bitmap, so later filters
                    // start from it; the base bitmap keeps the unflipped photo.
                    Bitmap b = ((BitmapDrawable) this.firstPhotoView.getDrawable()).getBitmap();
                    this.firstPhotoView.setImageBitmap(flipBitmap(b, 2));
                    this.firstImage = ((BitmapDrawable) this.firstPhotoView.getDrawable()).getBitmap();
                } else if (this.selectedPhoto == 1 || this.secondImage == null) {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Bitmap b2 = ((BitmapDrawable) this.secondPhotoView.getDrawable()).getBitmap();
                    this.secondPhotoView.setImageBitmap(flipBitmap(b2, 2));
                    this.secondImage = ((BitmapDrawable) this.secondPhotoView.getDrawable()).getBitmap();
                }
                hideView(this.effectsScroll);
                hideView(this.bottomLayout);
                hideView(this.adjustLayout);
                hideView(this.frameRecycler);
                resetMenuIcons(this.flipButton);
                break;
            case R.id.llframe:
                targetView = this.frameRecycler;
                buttonView = this.frameButton;
                resetMenuIcons(buttonView);
                hideView(this.effectsScroll);
                hideView(this.bottomLayout);
                hideView(this.adjustLayout);
                break;
            case R.id.llgallery:
                resetMenuIcons(this.galleryButton);
                hideView(this.frameRecycler);
                hideView(this.bottomLayout);
                hideView(this.effectsScroll);
                hideView(this.adjustLayout);
                // The picked photo loads into whichever slot selectedPhoto names when the result
                // returns.
                checkPermissionThenPick();
                break;
            case R.id.llsticker:
                targetView = this.bottomLayout;
                buttonView = this.stickerButton;
                resetMenuIcons(buttonView);
                hideView(this.frameRecycler);
                hideView(this.effectsScroll);
                hideView(this.adjustLayout);
                break;
            case R.id.lltext:
                resetMenuIcons(this.textButton);
                hideView(this.frameRecycler);
                hideView(this.bottomLayout);
                hideView(this.adjustLayout);
                hideView(this.effectsScroll);
                // false opens the editor for a new text sticker.
                showTextEditor(false);
                break;
        }
        if (targetView != null) {
            toggleMenu(targetView, buttonView);
        }
    }

    /**
     * Binds the views, loads the opening frame from the "Drawable" extra with its layout code from
     * "dir", wires the touch, seek bar and click listeners, and starts the frame list read.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Photo Frame");

        // Lets file:// URIs be passed to other apps without a FileUriExposedException
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.canvasLayout = findViewById(R.id.rlMain);
        this.frameImage = findViewById(R.id.ivFrame);
        this.firstPhotoView = findViewById(R.id.ivPhto);
        this.secondPhotoView = findViewById(R.id.ivPhto2);
        this.firstBorderCenter = findViewById(R.id.ivaad1);
        this.secondBorderCenter = findViewById(R.id.ivadd2);
        this.firstBorderTop = findViewById(R.id.ivaadTop1);
        this.secondBorderTop = findViewById(R.id.ivaddTop2);
        this.firstBorderBottom = findViewById(R.id.ivaadBottom1);
        this.secondBorderBottom = findViewById(R.id.ivaddBottom2);
        this.firstBorderLeft = findViewById(R.id.ivaadLeft1);
        this.secondBorderLeft = findViewById(R.id.ivaadLeft2);
        this.firstBorderRight = findViewById(R.id.ivaadRight1);
        this.secondBorderRight = findViewById(R.id.ivaadRight2);
        this.effectsIcon = findViewById(R.id.ivEffects);
        this.brightnessIcon = findViewById(R.id.ivbrightness);
        this.brightnessSeekBar = findViewById(R.id.seekbarBrightness);
        this.contrastSeekBar = findViewById(R.id.seekbarContast);
        this.textIcon = findViewById(R.id.ivText);
        this.frameIcon = findViewById(R.id.ivframetools);
        this.galleryIcon = findViewById(R.id.ivgallery);
        this.filterButton = findViewById(R.id.llfilter);
        this.textButton = findViewById(R.id.lltext);
        this.stickerButton = findViewById(R.id.llsticker);
        this.brightnessButton = findViewById(R.id.llbrightness);
        this.flipButton = findViewById(R.id.llflip);
        this.frameButton = findViewById(R.id.llframe);
        this.galleryButton = findViewById(R.id.llgallery);
        this.frameLabel = findViewById(R.id.txt_frame);
        this.galleryLabel = findViewById(R.id.txt_gallery);
        this.flipLabel = findViewById(R.id.txt_flips);
        this.brightnessLabel = findViewById(R.id.txt_brightness);
        this.stickerLabel = findViewById(R.id.txt_sticker);
        this.textLabel = findViewById(R.id.txt_text);
        this.effectsLabel = findViewById(R.id.txt_effects);
        this.adjustLayout = findViewById(R.id.llAdjust);
        this.effectsScroll = findViewById(R.id.scrollEffects);
        this.bottomLayout = findViewById(R.id.ll_bottomview);
        this.loadingBar = findViewById(R.id.progressbarmain);
        Intent intent = getIntent();
        String framePath = intent.getStringExtra("Drawable");
        this.frameDir = intent.getStringExtra("dir");
        // On success the loading bar is hidden and the markers for frameDir are shown; on failure
        // only a toast appears.
        Glide.with(this).load(framePath).listener(new RequestListener<Drawable>() {
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Toast.makeText(EditDualFrameActivity.this.getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                return false;
            }

            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                char c;
                EditDualFrameActivity.this.loadingBar.setVisibility(View.GONE);
                String dir = EditDualFrameActivity.this.frameDir;
                // Map the frame's layout code to the pair of add-photo markers to show
                switch (dir) {
                    case "c":
                        c = 0;
                        break;
                    case "bb":
                        c = 1;
                        break;
                    case "bc":
                        c = 2;
                        break;
                    case "bt":
                        c = 3;
                        break;
                    case "cb":
                        c = 4;
                        break;
                    case "cl":
                        c = 5;
                        break;
                    case "cr":
                        c = 6;
                        break;
                    case "ct":
                        c = 7;
                        break;
                    case "lc":
                        c = 8;
                        break;
                    case "lr":
                        c = 9;
                        break;
                    case "rl":
                        c = 10;
                        break;
                    case "tb":
                        c = 11;
                        break;
                    case "tc":
                        c = 12;
                        break;
                    case "tt":
                        c = 13;
                        break;
                    default:
                        // Unknown codes get 65535, which no case below matches, so no marker is
                        // shown. These pairs must stay in step with those in FrameDirListener,
                        // which handles frames picked from the list.
                        c = 65535;
                        break;
                }
                // Trace: "tb" gives 11, so the first slot's top marker and the second slot's
                // bottom marker become visible.
                switch (c) {
                    case 0:
                        EditDualFrameActivity.this.firstBorderCenter.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderCenter.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        EditDualFrameActivity.this.firstBorderBottom.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderBottom.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        EditDualFrameActivity.this.firstBorderBottom.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderCenter.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        EditDualFrameActivity.this.firstBorderBottom.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderTop.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        EditDualFrameActivity.this.firstBorderCenter.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderBottom.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        EditDualFrameActivity.this.firstBorderCenter.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderRight.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        EditDualFrameActivity.this.firstBorderCenter.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderLeft.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        EditDualFrameActivity.this.firstBorderCenter.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderTop.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        EditDualFrameActivity.this.firstBorderLeft.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderCenter.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        EditDualFrameActivity.this.firstBorderLeft.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderLeft.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        EditDualFrameActivity.this.firstBorderRight.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderRight.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        EditDualFrameActivity.this.firstBorderTop.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderBottom.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        EditDualFrameActivity.this.firstBorderTop.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderCenter.setVisibility(View.VISIBLE);
                        break;
                    case 13:
                        EditDualFrameActivity.this.firstBorderTop.setVisibility(View.VISIBLE);
                        EditDualFrameActivity.this.secondBorderTop.setVisibility(View.VISIBLE);
                        break;
                }
                return false;
            }
        }).into(this.frameImage);
        this.firstPhotoView.setOnTouchListener(new PhotoTouchListener(this));
        this.secondPhotoView.setOnTouchListener(new PhotoTouchListener(this));
        RecyclerView stickerRecycler = findViewById(R.id.rv_sticker);
        this.stickerIcon = findViewById(R.id.ivSticker);
        this.flipIcon = findViewById(R.id.ivFlip);
        this.frameRecycler = findViewById(R.id.mRecycleview);
        this.canvasLayout.setOnTouchListener(this::onCanvasTouch);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        this.frameRecycler.setLayoutManager(layoutManager);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        // Sticker thumbnails come from the drawable names in StoragePermissions.getStickerNames; a
        // tap adds that drawable to the canvas.
        stickerRecycler.setAdapter(new StickerAdapter(StoragePermissions.getStickerNames()));
        int offset = getResources().getDimensionPixelSize(R.dimen.two);
        stickerRecycler.addItemDecoration(new SpacingItemDecoration(offset));
        // The frame list starts hidden and opens through the frame tool's toggle.
        this.frameRecycler.setVisibility(View.GONE);
        this.frameRecycler.addItemDecoration(new SpacingItemDecoration(offset));
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        Toast.makeText(this, "Processing...", Toast.LENGTH_SHORT).show();
        this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar sBar) {
            }

            // Stores the level for the selected slot and tints its view through ColorFilterHelper;
            // the bitmap is untouched, so the tint stays over later filters. Any value other than
            // 1 counts as the second slot.
            @Override
            public void onProgressChanged(SeekBar sBar, int progress, boolean fromUser) {
                if (EditDualFrameActivity.this.selectedPhoto == 1) {
                    EditDualFrameActivity.this.firstBrightness = progress;
                    EditDualFrameActivity.this.firstPhotoView.setColorFilter(ColorFilterHelper.getColorFilter(progress));
                    return;
                }
                EditDualFrameActivity.this.secondBrightness = progress;
                EditDualFrameActivity.this.secondPhotoView.setColorFilter(ColorFilterHelper.getColorFilter(progress));
            }
        });
        this.contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar sBar) {
            }

            // Stores the level and re-runs CONTRAST at that level from the slot's working bitmap,
            // replacing what the view shows, including any effect applied before.
            @Override
            public void onProgressChanged(SeekBar sBar, int progress, boolean fromUser) {
                FilterType type;
                Bitmap source;
                if (EditDualFrameActivity.this.selectedPhoto == 1) {
                    EditDualFrameActivity.this.firstContrast = progress;
                    type = FilterType.CONTRAST;
                    source = EditDualFrameActivity.this.firstImage;
                } else {
                    EditDualFrameActivity.this.secondContrast = progress;
                    type = FilterType.CONTRAST;
                    source = EditDualFrameActivity.this.secondImage;
                }
                EditDualFrameActivity.this.applyFilterWithLevel(type, progress, source);
            }
        });
        this.textButton.setOnClickListener(this);
        this.filterButton.setOnClickListener(this);
        this.stickerButton.setOnClickListener(this);
        this.brightnessButton.setOnClickListener(this);
        this.flipButton.setOnClickListener(this);
        this.frameButton.setOnClickListener(this);
        this.galleryButton.setOnClickListener(this);
        // Created before loadFrames and before any sticker tap can reach addFrameView.
        this.stickerViews = new ArrayList<>();
        loadFrames();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "1");
        bundle.putString("item_name", "Dual");
        mFirebaseAnalytics.logEvent("select_content", bundle);
        editorMode="dual";
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears the static text sticker so it no longer holds a view of this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activeTextSticker = null;
    }

    /**
     * The next item closes all panels and then saves; home behaves as back. true is returned for
     * every item.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.next:
                hideView(this.frameRecycler);
                hideView(this.adjustLayout);
                hideView(this.bottomLayout);
                hideView(this.effectsScroll);
                saveFrame();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Removes the active text sticker from the canvas and forgets it; does nothing when there is
     * none.
     */
    public void removeSelectedText() {
        if (activeTextSticker != null) {
            this.canvasLayout.removeView(activeTextSticker);
            activeTextSticker = null;
        }
    }

    /**
     * Pops the text editor off the back stack and sets the window to fullscreen.
     */
    public void showEditorFragmentBack() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Loads framePhotoUrl with Glide as a bitmap requested at 640 by 480, and fills the selected
     * slot from the listener. get() waits for the request; an exception it throws is printed and
     * swallowed, while the listener's onLoadFailed shows a toast.
     */
    public void loadPhotoFromUri() {
        try {
            Glide.with(getApplicationContext()).asBitmap().load(this.framePhotoUrl).listener(new RequestListener<Bitmap>() {
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Toast.makeText(EditDualFrameActivity.this.getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                    return false;
                }

                public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // The slot update touches views, so it is posted to the UI thread.
                    EditDualFrameActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            EditDualFrameActivity.this.originalBitmap = resource;
                            if (EditDualFrameActivity.this.originalBitmap != null) {
                                if (EditDualFrameActivity.this.selectedPhoto == 1) {
                                    // The working bitmap is a copy and the base is that same copy
                                    // object, while the view shows the delivered bitmap itself.
                                    // All five markers of the slot are hidden and the flag
                                    // cleared, so later taps only select the slot.
                                    EditDualFrameActivity.this.firstImage = EditDualFrameActivity.copyBitmap(EditDualFrameActivity.this.originalBitmap);
                                    EditDualFrameActivity.this.firstBaseImage = EditDualFrameActivity.this.firstImage;
                                    EditDualFrameActivity.this.firstPhotoView.setImageBitmap(EditDualFrameActivity.this.originalBitmap);
                                    EditDualFrameActivity.this.firstBorderCenter.setVisibility(View.GONE);
                                    EditDualFrameActivity.this.firstBorderTop.setVisibility(View.GONE);
                                    EditDualFrameActivity.this.firstBorderBottom.setVisibility(View.GONE);
                                    EditDualFrameActivity.this.firstBorderLeft.setVisibility(View.GONE);
                                    EditDualFrameActivity.this.firstBorderRight.setVisibility(View.GONE);
                                    EditDualFrameActivity.this.firstNeedsLoad = false;
                                    return;
                                }
                                EditDualFrameActivity.this.secondImage = EditDualFrameActivity.copyBitmap(EditDualFrameActivity.this.originalBitmap);
                                EditDualFrameActivity.this.secondBaseImage = EditDualFrameActivity.this.secondImage;
                                EditDualFrameActivity.this.secondPhotoView.setImageBitmap(EditDualFrameActivity.this.originalBitmap);
                                EditDualFrameActivity.this.secondBorderCenter.setVisibility(View.GONE);
                                EditDualFrameActivity.this.secondBorderTop.setVisibility(View.GONE);
                                EditDualFrameActivity.this.secondBorderBottom.setVisibility(View.GONE);
                                EditDualFrameActivity.this.secondBorderLeft.setVisibility(View.GONE);
                                EditDualFrameActivity.this.secondBorderRight.setVisibility(View.GONE);
                                EditDualFrameActivity.this.secondNeedsLoad = false;
                            }
                        }
                    });
                    return false;
                }
            }).submit(640, 480).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes edit mode off the active sticker but keeps it as activeSticker, so the next selection
     * still switches from it.
     */
    public void clearActiveSticker() {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
    }

    /**
     * Copies the active text sticker's colors, typeface and text into the fields the editor reads
     * through the getters, then opens the editor in editing mode.
     */
    public void editSelectedText() {
        if (activeTextSticker != null) {
            setTextParams(activeTextSticker.getTextColor(), activeTextSticker.getBackTextColor(), activeTextSticker.getTypeFace(), activeTextSticker.getText());
            showTextEditor(true);
        }
    }

    /**
     * Frame list adapter: each row shows a thumbnail, and a tap swaps the large frame image for
     * that row's frame.
     */
    class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<ModelFrame> frames;
        LayoutInflater inflater;

        class FrameViewHolder extends RecyclerView.ViewHolder {
            ProgressBar frameProgress;
            ImageView frameThumbnail;

            /**
             * Records the frame URL, shows the loading bar and hides all ten markers and both
             * photo views while the frame loads; FrameDirListener shows the photos and this
             * frame's markers again when Glide finishes.
             */
            private void onFrameClick(View view) {
                EditDualFrameActivity.this.selectedFrameUrl = FrameAdapter.this.frames.get(getAdapterPosition()).getUrl();
                EditDualFrameActivity.this.loadingBar.setVisibility(View.VISIBLE);
                EditDualFrameActivity.this.firstBorderTop.setVisibility(View.GONE);
                EditDualFrameActivity.this.secondBorderTop.setVisibility(View.GONE);
                EditDualFrameActivity.this.firstBorderCenter.setVisibility(View.GONE);
                EditDualFrameActivity.this.secondBorderCenter.setVisibility(View.GONE);
                EditDualFrameActivity.this.firstBorderBottom.setVisibility(View.GONE);
                EditDualFrameActivity.this.secondBorderBottom.setVisibility(View.GONE);
                EditDualFrameActivity.this.firstBorderLeft.setVisibility(View.GONE);
                EditDualFrameActivity.this.secondBorderLeft.setVisibility(View.GONE);
                EditDualFrameActivity.this.firstBorderRight.setVisibility(View.GONE);
                EditDualFrameActivity.this.secondBorderRight.setVisibility(View.GONE);
                EditDualFrameActivity.this.firstPhotoView.setVisibility(View.GONE);
                EditDualFrameActivity.this.secondPhotoView.setVisibility(View.GONE);
                Glide.with(EditDualFrameActivity.this).load(EditDualFrameActivity.this.selectedFrameUrl).listener(new FrameDirListener(this)).into(EditDualFrameActivity.this.frameImage);
            }

            private FrameViewHolder(View view) {
                super(view);
                this.frameProgress = view.findViewById(R.id.progressbar);
                this.frameThumbnail = view.findViewById(R.id.img_display);
                view.setOnClickListener(v -> FrameViewHolder.this.onFrameClick(v));
            }

            /**
             * Lets FrameDirListener reach the adapter, its frame list and the activity.
             */
            FrameAdapter getAdapter() {
                return FrameAdapter.this;
            }
        }

        private FrameAdapter(ArrayList<ModelFrame> arrayList) {
            this.frames = arrayList;
            if (this.inflater == null) {
                this.inflater = (LayoutInflater) EditDualFrameActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        @Override
        public int getItemCount() {
            return this.frames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FrameViewHolder holder = (FrameViewHolder) viewHolder;
            ModelFrame model = this.frames.get(position);
            // Clears the recycled thumbnail and shows the row spinner until Glide reports success
            // or failure.
            holder.frameThumbnail.setImageBitmap(null);
            holder.frameProgress.setVisibility(View.VISIBLE);
            Glide.with(EditDualFrameActivity.this)
                    .load(model.getFthumburl()).listener(new RequestListener<Drawable>() {
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.frameProgress.setVisibility(View.GONE);
                            return false;
                        }

                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.frameProgress.setVisibility(View.GONE);
                            return false;
                        }
            }).into(holder.frameThumbnail);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(this.inflater.inflate(R.layout.displayview, parent, false));
        }

        final EditDualFrameActivity getActivity() {
            return EditDualFrameActivity.this;
        }
    }

    /**
     * Lists bundled sticker drawables by name; a tap adds that drawable to the canvas as a
     * sticker.
     */
    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<String> stickerNames;

        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ProgressBar thumbProgress;

            private void onStickerClick(View view) {
                // Resolves the tapped name to a drawable id and passes no bitmap, so addFrameView
                // builds the sticker from the resource.
                EditDualFrameActivity.this.addFrameView(EditDualFrameActivity.this.getDrawableId(StickerAdapter.this.stickerNames.get(getAdapterPosition())), null);
            }

            StickerViewHolder(View itemView) {
                super(itemView);
                this.thumbnail = itemView.findViewById(R.id.img_display);
                this.thumbProgress = itemView.findViewById(R.id.progressbar);
                this.thumbnail.setOnClickListener(v -> StickerViewHolder.this.onStickerClick(v));
            }
        }

        StickerAdapter(ArrayList<String> stickers) {
            this.stickerNames = stickers;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview, parent, false));
        }

        @Override
        public int getItemCount() {
            return this.stickerNames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof StickerViewHolder) {
                final StickerViewHolder stickerHolder = (StickerViewHolder)  holder;
                // Same name lookup as getDrawableId; a name with no drawable gives 0.
                int resId = EditDualFrameActivity.this.getResources().getIdentifier(EditDualFrameActivity.this.getPackageName() + ":drawable/" + stickerNames.get(position), null, null);
                Glide.with(EditDualFrameActivity.this).load(resId).listener(new RequestListener<Drawable>() {
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        stickerHolder.thumbProgress.setVisibility(View.GONE);
                        return false;
                    }

                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        stickerHolder.thumbProgress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(stickerHolder.thumbnail);
            }
        }

    }

}
