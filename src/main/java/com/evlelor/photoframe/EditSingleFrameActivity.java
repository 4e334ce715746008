/*
 * Lets the user place one photo under a frame picture, adjust and filter it, add sticker and text
 * views on top, and pass the composed picture on to EditFrameActivity. onCreate binds the views,
 * loads the frame named by the "Drawable" extra into frameImage and the photo named by "imageUri"
 * into mainImage through loadMainImage, and fetches the frame list from Firebase. Tool taps go
 * through onClick, which recolours the toolbar with updateToolSelection and slides the matching
 * panel in or out while hiding the others. GPUImage filters read editedBitmap and change only what
 * mainImage shows, so one effect replaces the last; brightness is a colour filter on the view, and
 * flip rewrites editedBitmap itself. The Next menu item renders canvasLayout to a bitmap, caches
 * it on the application object in a background task, runs an interstitial flow and then starts
 * EditFrameActivity.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.dual.kidsphotoframes.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import photoframe.text.ColorFilterHelper;
import photoframe.text.SpacingItemDecoration;
import photoframe.text.TextEditorFragment;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import utils.AdDisplayHelper;
import utils.PhotoTouchListener;
import utils.StoragePermissions;

import loader.PickerImageLoader;

import mediapicker.ImagePickerCallback;
import mediapicker.PickSource;
import mediapicker.PickedFile;

import picker.ImagePickerBuilder;

import photoframe.sticker.StickerView;

import photoframe.textsticker.TextStickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class EditSingleFrameActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Text sticker that style edits and removal act on; set by addTextSticker, cleared by
     * removeTextView, onDestroy and the final back step. Being static, it is reachable without a
     * reference to this activity and outlives a single instance unless one of those paths resets
     * it.
     */
    public static TextStickerView selectedText;
    ProgressBar loadingProgress;
    /**
     * Sticker currently in edit mode; it stays null until the first sticker is added through
     * addStickerView.
     */
    public StickerView selectedSticker;
    ImageView mainImage;
    /**
     * Last brightness seek bar progress, written back to the seek bar when the adjust panel opens
     * and by restoreSeekBars.
     */
    int brightnessValue;
    /**
     * Last contrast seek bar progress; restored to the seek bar along with brightnessValue.
     */
    int contrastValue;
    /**
     * Working copy of the loaded photo and the input of every GPUImage filter. While it is null no
     * photo is ready, and the adjust, flip and effect tools show a toast instead of acting. A flip
     * replaces it with the flipped bitmap.
     */
    private Bitmap editedBitmap;
    /**
     * Stickers in the order they were added; onBringToFront moves the touched one to the end.
     */
    private ArrayList<View> stickerViews;
    /**
     * Bitmap exactly as Glide delivered it; it is what mainImage shows right after a load.
     */
    private Bitmap originalBitmap;
    /**
     * Set to the same object as editedBitmap when a photo loads; the "none" effect button puts it
     * back on screen.
     */
    private Bitmap previewBitmap;
    private RelativeLayout canvasLayout;
    private RecyclerView frameRecycler;
    private ImageView frameImage;
    /**
     * Frame entries read from Firebase, held in reverse key order; FrameAdapter reads the same
     * list.
     */
    private ArrayList<ModelFrame> frames;
    private HorizontalScrollView effectsScroll;
    private LinearLayout bottomLayout;
    private LinearLayout galleryLayout;
    private LinearLayout frameLayout;
    private LinearLayout filterLayout;
    private LinearLayout stickerLayout;
    private LinearLayout textLayout;
    private LinearLayout brightnessLayout;
    private LinearLayout flipLayout;
    private ImageView galleryIcon;
    private ImageView frameToolsIcon;
    private ImageView adjustIcon;
    private ImageView textIcon;
    private ImageView effectIcon;
    private ImageView stickerIcon;
    private ImageView flipIcon;
    private RelativeLayout adjustLayout;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    /**
     * Photo location as a string URI, first from the launching intent and later from either picker
     * result.
     */
    private String imageUri;
    private TextView frameText;
    private TextView galleryText;
    private TextView flipText;
    private TextView textText;
    private TextView brightnessText;
    private TextView effectText;
    private TextView stickerText;
    /**
     * Dialog shown while an effect runs; each effect click creates a new one and stores it here
     * for dismissProgressDialog.
     */
    ProgressDialog progressDialog;
    /**
     * These four fields hold a snapshot of the selected text's style taken by editText and handed
     * out by the public getters below.
     */
    int textColor;
    int backTextColor;
    String textValue;
    Typeface textTypeface;
    /**
     * URL of the frame last chosen from the frame strip.
     */
    private String frameUrl;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws at once if the toolbar did not yield an action bar, rather than
        // failing on the later calls.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Photo Frame");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        canvasLayout = findViewById(R.id.rlMain);
        frameImage = findViewById(R.id.ivFrame);
        mainImage = findViewById(R.id.ivSinglePhto);
        effectIcon = findViewById(R.id.ivEffects);
        adjustIcon = findViewById(R.id.ivbrightness);
        brightnessSeekBar = findViewById(R.id.seekbarBrightness);
        contrastSeekBar = findViewById(R.id.seekbarContast);
        textIcon = findViewById(R.id.ivText);
        frameToolsIcon = findViewById(R.id.ivframetools);
        galleryIcon = findViewById(R.id.ivgallery);
        effectsScroll = findViewById(R.id.scrollEffects);
        bottomLayout = findViewById(R.id.ll_bottomview);
        loadingProgress = findViewById(R.id.progressbarmain);
        filterLayout = findViewById(R.id.llfilter);
        textLayout = findViewById(R.id.lltext);
        stickerLayout = findViewById(R.id.llsticker);
        brightnessLayout = findViewById(R.id.llbrightness);
        flipLayout = findViewById(R.id.llflip);
        frameLayout = findViewById(R.id.llframe);
        galleryLayout = findViewById(R.id.llgallery);
        frameText = findViewById(R.id.txt_frame);
        galleryText = findViewById(R.id.txt_gallery);
        flipText = findViewById(R.id.txt_flips);
        brightnessText = findViewById(R.id.txt_brightness);
        stickerText = findViewById(R.id.txt_sticker);
        textText = findViewById(R.id.txt_text);
        effectText = findViewById(R.id.txt_effects);
        adjustLayout = findViewById(R.id.llAdjust);
        // Gestures on the photo itself are handled by PhotoTouchListener, which receives this
        // activity.
        mainImage.setOnTouchListener(new PhotoTouchListener(this));
        RecyclerView stickerRecycler = findViewById(R.id.rv_sticker);
        stickerIcon = findViewById(R.id.ivSticker);
        flipIcon = findViewById(R.id.ivFlip);
        frameRecycler = findViewById(R.id.mRecycleview);
        // A touch on the bare canvas drops sticker edit mode; onCanvasTouch returns false so the
        // event is not consumed.
        canvasLayout.setOnTouchListener(this::onCanvasTouch);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(frameLayoutManager);
        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        // Sticker thumbnails come from the names returned by StoragePermissions.getStickerNames();
        // each is resolved to a drawable resource of this package when bound.
        DrawableAdapter drawableAdapter = new DrawableAdapter(StoragePermissions.getStickerNames());
        stickerRecycler.setAdapter(drawableAdapter);
        // The same pixel spacing from the "two" dimension is used between items of both horizontal
        // strips.
        int spacing = getResources().getDimensionPixelSize(R.dimen.two);
        stickerRecycler.addItemDecoration(new SpacingItemDecoration(spacing));
        // The frame strip starts hidden and is shown only by the frame tool through
        // toggleToolPanel.
        frameRecycler.setVisibility(View.GONE);
        frameRecycler.addItemDecoration(new SpacingItemDecoration(spacing));
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Toast.makeText(EditSingleFrameActivity.this, "Processing...", Toast.LENGTH_SHORT).show();
        // Brightness is never baked into a bitmap: each move sets a colour filter on mainImage, so
        // it leaves editedBitmap alone and stays on top of whatever filter result is displayed.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightnessValue = progress;
                mainImage.setColorFilter(ColorFilterHelper.getColorFilter(brightnessValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Each contrast move reruns a full GPUImage pass from editedBitmap with the progress as
        // the level and swaps the displayed bitmap, so dragging the bar triggers one pass per
        // change.
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                contrastValue = progress;
                applyFilterWithValue(FilterHelper.FilterType.CONTRAST, contrastValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        textLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        stickerLayout.setOnClickListener(this);
        brightnessLayout.setOnClickListener(this);
        flipLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        // "Drawable" carries the frame picture source for frameImage and "imageUri" the photo for
        // mainImage.
        Intent incomingIntent = getIntent();
        String imageUrl = incomingIntent.getStringExtra("Drawable");
        imageUri = incomingIntent.getStringExtra("imageUri");
        // The photo is loaded first but kept hidden; it becomes visible when the frame picture
        // finishes loading, so the two appear together.
        loadMainImage();
        mainImage.setVisibility(View.GONE);
        // Only a successful frame load reveals the photo and hides the spinner; a failure shows a
        // toast. Returning false lets Glide still put the result into frameImage.
        Glide.with(this).load(imageUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                mainImage.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                return false;
            }
        }).into(frameImage);
        // Created after loadMainImage; the sticker callbacks that use this list only run once the
        // user adds a sticker.
        stickerViews = new ArrayList<>();
        loadFrames();
        // Writes "single" into the static editorMode field of EditDualFrameActivity for code that
        // reads it.
        EditDualFrameActivity.editorMode = "single";
    }

    /**
     * Canvas touch listener: turns off edit mode of the selected sticker and returns false so the
     * touch is not consumed.
     */
    private boolean onCanvasTouch(View v, MotionEvent event) {
        deselectSticker();
        return false;
    }

    /**
     * Handles results only when resultCode is RESULT_OK; both image picker paths are tried on the
     * same result. The StoragePermissions path reports files through the callback; the
     * ImagePickerBuilder path reads URIs from the "intent_path" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            StoragePermissions.getInstance(EditSingleFrameActivity.this).handleActivityResult(
                    requestCode,
                    resultCode,
                    data,
                    EditSingleFrameActivity.this,
                    new ImagePickerCallback() {
                        @Override
                        public void onImagesPicked(PickedFile[] imageFiles, PickSource source) {
                            // Only the first picked file is used. Setting both seek bars to 0
                            // fires their listeners when the value changes, so brightnessValue and
                            // contrastValue become 0 and the old colour filter is replaced before
                            // the new photo loads.
                            if (imageFiles.length > 0) {
                                if (requestCode == StoragePermissions.GALLERY_REQUEST) {
                                    imageUri = Uri.fromFile(imageFiles[0].getFile()).toString();
                                    if (imageUri != null) {
                                        brightnessSeekBar.setProgress(0);
                                        contrastSeekBar.setProgress(0);
                                        loadMainImage();
                                    }
                                }
                            } else {
                                Toast.makeText(EditSingleFrameActivity.this, R.string.image_not_found, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCanceled(PickSource source) {

                        }

                        @Override
                        public void onError(Throwable error, PickSource source) {
                            error.printStackTrace();
                        }
                    });
            // Multi-picker result: the first URI in "intent_path" becomes the photo. Only the
            // brightness bar is reset here, the photo goes straight into mainImage through Glide,
            // and loadMainImage then rebuilds originalBitmap, editedBitmap and previewBitmap from
            // the same URI.
            if (requestCode == ImagePickerBuilder.REQUEST_CODE && resultCode == RESULT_OK) {
                ArrayList<Uri> imageUris = data.getParcelableArrayListExtra("intent_path");
                if (imageUris.size() > 0) {
                    imageUri = imageUris.get(0).toString();
                    if (imageUri != null) {
                        brightnessSeekBar.setProgress(0);
                        Glide.with(EditSingleFrameActivity.this).load(imageUri).into(mainImage);
                        loadMainImage();
                    }
                }
            }
        }
        // Whatever the result, the gallery tool is drawn as unselected again.
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
    }

    /**
     * Creates a sticker view from a drawable resource when bitmap is null, or from the bitmap
     * otherwise. Delete removes it from both stickerViews and the canvas, bring-to-front moves it
     * to the end of stickerViews, and select swaps edit mode to it. The new sticker is appended
     * and becomes the selected one.
     */
    private void addStickerView(int drawableResId, Bitmap bitmap) {
        StickerView stickerView = new StickerView(this);
        if (bitmap == null) {
            stickerView.setImageResource(drawableResId);
        } else {
            stickerView.setBitmap(bitmap);
        }
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerView);
                canvasLayout.removeView(stickerView);
            }

            @Override
            public void onBringToFront(StickerView sticker) {
                int currentIndex = stickerViews.indexOf(sticker);
                // Already last, so there is nothing to move.
                if (currentIndex == stickerViews.size() - 1) {
                    return;
                }
                StickerView movedSticker = (StickerView) stickerViews.remove(currentIndex);
                // Adding at index size() appends; for example with three stickers, index 0 is
                // removed and re-added at position 2.
                stickerViews.add(stickerViews.size(), movedSticker);
            }

            @Override
            public void onSelected(StickerView sticker) {
                selectedSticker.setInEdit(false);
                selectedSticker = sticker;
                selectedSticker.setInEdit(true);
            }
        });
        // MATCH_PARENT for both sizes, so each sticker view covers the whole canvas and handles its
        // own position.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        canvasLayout.addView(stickerView, layoutParams);
        stickerViews.add(stickerView);
        selectSticker(stickerView);
    }

    /**
     * Builds a lookup such as "<package>:drawable/name" and returns the resource id, or 0 when no
     * drawable has that name.
     */
    private int getDrawableId(String res) {
        return getResources().getIdentifier(getPackageName() + ":drawable/" + res, null, null);
    }

    /**
     * Moves edit mode from the previous sticker, if any, to the given one and stores it as
     * selectedSticker.
     */
    private void selectSticker(StickerView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = sticker;
        selectedSticker.setInEdit(true);
    }

    /**
     * Turns off edit mode but keeps the reference, so a later onSelected or selectSticker can
     * still switch it off.
     */
    public void deselectSticker() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * Asks the selected text sticker to deselect itself; the view is passed as its own argument.
     */
    private void deselectText() {
        if (selectedText != null) {
            selectedText.deselect(selectedText);
        }
    }

    /**
     * Tool bar click handler. Sticker edit mode is dropped first; then each tool highlights
     * itself, hides the panels that belong to other tools, and opens or closes its own. Adjust and
     * flip need a loaded photo. A view id that matches no case does nothing beyond the deselect.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        deselectSticker();
        switch(v.getId()) {
            case R.id.llbrightness:
                if (editedBitmap != null) {
                    // adjustLayout is both the highlighted view and the toggled panel here;
                    // updateToolSelection matches it to the adjust icon. Setting the stored
                    // progress only fires the listeners if the bars hold a different value.
                    updateToolSelection(adjustLayout);
                    hidePanel(frameRecycler);
                    hidePanel(bottomLayout);
                    hidePanel(effectsScroll);
                    toggleToolPanel(adjustLayout, adjustIcon);
                    brightnessSeekBar.setProgress(brightnessValue);
                    contrastSeekBar.setProgress(contrastValue);
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.llfilter:
                updateToolSelection(this.filterLayout);
                hidePanel(this.frameRecycler);
                hidePanel(this.bottomLayout);
                hidePanel(this.adjustLayout);
                toggleToolPanel(this.effectsScroll, this.effectIcon);
                return;
            // Flip mirrors the bitmap currently shown, which may already carry a filter, using
            // orientation 2 (left to right). The result then becomes editedBitmap, so later
            // filters start from the flipped, filtered image. The casts rely on mainImage holding
            // a BitmapDrawable.
            case R.id.llflip:
                Bitmap bitmapOriginal;
                if (editedBitmap != null) {
                    bitmapOriginal = ((BitmapDrawable) mainImage.getDrawable()).getBitmap();
                    mainImage.setImageBitmap(flipBitmap(bitmapOriginal, 2));
                    editedBitmap = ((BitmapDrawable) mainImage.getDrawable()).getBitmap();
                    hidePanel(effectsScroll);
                    hidePanel(bottomLayout);
                    hidePanel(adjustLayout);
                    hidePanel(frameRecycler);
                    updateToolSelection(flipLayout);
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.llframe:
                updateToolSelection(this.frameLayout);
                hidePanel(this.effectsScroll);
                hidePanel(this.bottomLayout);
                hidePanel(this.adjustLayout);
                toggleToolPanel(this.frameRecycler, this.frameToolsIcon);
                return;
            // Gallery closes all four panels before asking for permission and opening the picker.
            case R.id.llgallery:
                updateToolSelection(this.galleryLayout);
                hidePanel(this.frameRecycler);
                hidePanel(this.bottomLayout);
                hidePanel(this.effectsScroll);
                hidePanel(this.adjustLayout);
                checkPermissionAndPickImage();
                return;
            case R.id.llsticker:
                updateToolSelection(this.stickerLayout);
                hidePanel(this.frameRecycler);
                hidePanel(this.effectsScroll);
                hidePanel(this.adjustLayout);
                toggleToolPanel(this.bottomLayout, this.stickerIcon);
                return;
            // The text tool opens a fresh TextEditorFragment in create mode (false), unlike
            // editText which passes true.
            case R.id.lltext:
                updateToolSelection(this.textLayout);
                hidePanel(this.frameRecycler);
                hidePanel(this.bottomLayout);
                hidePanel(this.adjustLayout);
                hidePanel(this.effectsScroll);
                showTextEditor(false);
                return;
            default:
        }
    }

    /**
     * Opens the album picker for exactly one image (minimum and maximum count 1), four columns of
     * images and two or four of albums, camera off, accent-coloured bar with white title. The
     * result is read in onActivityResult under ImagePickerBuilder.REQUEST_CODE.
     */
    private void openImagePicker() {
        ImagePickerBuilder.with(this).setImageLoader(new PickerImageLoader()).setDetailViewEnabled(false).setMaxCount(1).setMinCount(1).setSpanCount(4)
                .setActionBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                        ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), false)
                .setActionBarTitleColor(Color.parseColor("#ffffff")).setAlbumSpanCount(2, 4).setCameraEnabled(false).setGifExcluded(false).setAutoClose(false)
                .setAllViewTitle("All").setActionBarTitle("Image Library").setLimitReachedText("Do not select more then one")
                .setNothingSelectedText("Nothing Selected").startAlbum();
    }

    /**
     * Shows a hidden panel with the slide-in animation, or hides a visible one with the slide-out
     * animation. When hiding, the icons of the adjust, effect, sticker and frame tools and their
     * labels are reset to unselected; any other icon returns without change. Highlighting on open
     * is left to updateToolSelection.
     */
    private void toggleToolPanel(View panel, View imgIcon) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(createSlideOutAnimation());
            panel.setVisibility(View.GONE);
            // The 0 is only a start value; each branch that reaches setImageResource assigns a
            // real drawable first.
            int iconResId = 0;
            if (imgIcon == adjustIcon) {
                iconResId = R.drawable.unselectedadjust;
                brightnessText.setTextColor(getResources().getColor(R.color.white));
            } else if (imgIcon == effectIcon) {
                iconResId = R.drawable.unselectedeffect;
                effectText.setTextColor(getResources().getColor(R.color.white));
            } else if (imgIcon == stickerIcon) {
                iconResId = R.drawable.unselectedsticker;
                stickerText.setTextColor(getResources().getColor(R.color.white));
            } else if (imgIcon == frameToolsIcon) {
                iconResId = R.drawable.unselectedframe;
                frameText.setTextColor(getResources().getColor(R.color.white));
            } else {
                return;
            }
            ((ImageView) imgIcon).setImageResource(iconResId);
            return;
        }
        panel.startAnimation(createSlideInAnimation());
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Slides a panel out and removes it from layout; a panel that is not visible is left as is.
     */
    private void hidePanel(View panel) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(createSlideOutAnimation());
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Slide from one parent width to the right back to place; for a 1080 px wide parent the start
     * offset is 1080 px. It runs 500 ms and speeds up over time.
     */
    private Animation createSlideInAnimation() {
        Animation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
        );
        slide.setDuration(500);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    /**
     * Mirror of the slide-in: from place to one parent width to the right, 500 ms, accelerating.
     */
    private Animation createSlideOutAnimation() {
        Animation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
        );
        slide.setDuration(500);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    /**
     * Centres the canvas and fixes its pixel size. The size is also recorded on the application
     * object for later screens.
     */
    private void resizeCanvas(int newWidth, int newHeight) {
        // The cast requires the canvas to sit in a RelativeLayout; other layout params would throw
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) canvasLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        KidsPhotoFrameApplication.getInstance().setScreenSize(newWidth, newHeight);
        canvasLayout.setLayoutParams(layoutParams);
        canvasLayout.requestLayout();
    }

    /**
     * Renders the canvas into a bitmap and hands it to SaveFrameTask. Stickers and text are
     * deselected first so edit handles are not drawn. The drawing cache supplies the current size,
     * resizeCanvas pins the canvas to it, and a new ARGB_8888 bitmap of that size is drawn into.
     * Any exception is printed and nothing is saved.
     */
    private void saveFrame() {
        deselectSticker();
        deselectText();
        canvasLayout.setDrawingCacheEnabled(true);
        Bitmap cachedBitmap = canvasLayout.getDrawingCache();
        resizeCanvas(cachedBitmap.getWidth(), cachedBitmap.getHeight());
        // A hint to collect garbage before the large allocation below; the platform may ignore it.
        System.gc();
        try {
            // At 4 bytes per pixel a 1080 x 1080 canvas needs 1080 * 1080 * 4 = 4,665,600 bytes.
            // The width and height come from the params resizeCanvas just set.
            Bitmap canvasBitmap = Bitmap.createBitmap(canvasLayout.getLayoutParams().width, canvasLayout.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            // Lays the canvas out again at its current bounds so draw() works from an up-to-date
            // layout before the pending requestLayout runs.
            canvasLayout.layout(canvasLayout.getLeft(), canvasLayout.getTop(), canvasLayout.getRight(), canvasLayout.getBottom());
            canvasLayout.draw(canvas);
            new SaveFrameTask().execute(canvasBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the StoragePermissions singleton for this activity.
     */
    private boolean hasStoragePermission() {
        return StoragePermissions.getInstance(this).hasPermission();
    }

    /**
     * Ads are turned off while the permission request is open, and turned back on if no request
     * was needed. Below Q the request is made only while the permission is missing. Otherwise the
     * picker opens at once.
     */
    private void checkPermissionAndPickImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!hasStoragePermission()) {
                KidsPhotoFrameApplication.adsEnabled = false;
                // A true result ends here without opening the picker and leaves ads off; a false
                // one turns ads back on and falls through to the picker.
                if (StoragePermissions.getInstance(this).requestStoragePermission(this)) {
                    return;
                }
                KidsPhotoFrameApplication.adsEnabled = true;
            }
        } else {
            // From Q on, the request call is made without first checking hasStoragePermission.
            KidsPhotoFrameApplication.adsEnabled = false;
            if (StoragePermissions.getInstance(this).requestStoragePermission(this)) {
                return;
            }
            KidsPhotoFrameApplication.adsEnabled = true;
        }
        openImagePicker();
    }

    /**
     * Returns a full-size bitmap made through an identity matrix with filtering on; the 1.0 scales
     * leave size and orientation unchanged.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Orientation 1 scales y by -1 (top to bottom), 2 scales x by -1 (left to right), and any
     * other value returns null. For example a 400 x 300 bitmap with orientation 2 comes back 400 x
     * 300 with its columns reversed.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        if (orientation == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (orientation == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Effect button handler: picks a filter by the button's id and applies it to editedBitmap, or
     * restores previewBitmap for "none". The filter runs on the calling thread while the dialog is
     * up, and the dialog is dismissed one second later. Without a photo only a toast is shown.
     */
    public void buttonClicked(View view) {
        if (editedBitmap != null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Applying Effect");
            progressDialog.show();
            FilterHelper.FilterType filterType;
            if (view.getId() == R.id.effect_none) {
                setMainBitmap(previewBitmap);
            } else {
                if (view.getId() == R.id.e_amatorka) {
                    filterType = FilterHelper.FilterType.LOOKUP_AMATORKA;
                } else if (view.getId() == R.id.e_colorbalance) {
                    filterType = FilterHelper.FilterType.COLOR_BALANCE;
                } else if (view.getId() == R.id.e_contrast) {
                    filterType = FilterHelper.FilterType.CONTRAST;
                } else if (view.getId() == R.id.e_emboss) {
                    filterType = FilterHelper.FilterType.EMBOSS;
                } else if (view.getId() == R.id.e_exposure) {
                    filterType = FilterHelper.FilterType.EXPOSURE;
                } else if (view.getId() == R.id.e_falsecolor) {
                    filterType = FilterHelper.FilterType.FALSE_COLOR;
                } else if (view.getId() == R.id.e_gamma) {
                    filterType = FilterHelper.FilterType.GAMMA;
                } else if (view.getId() == R.id.e_haze) {
                    filterType = FilterHelper.FilterType.HAZE;
                } else if (view.getId() == R.id.e_hightlightshadow) {
                    // The highlight/shadow button maps to LEVELS_FILTER_MIN.
                    filterType = FilterHelper.FilterType.LEVELS_FILTER_MIN;
                } else if (view.getId() == R.id.e_hue) {
                    filterType = FilterHelper.FilterType.HUE;
                } else if (view.getId() == R.id.e_kuwahra) {
                    filterType = FilterHelper.FilterType.KUWAHARA;
                } else if (view.getId() == R.id.e_monochrome) {
                    filterType = FilterHelper.FilterType.MONOCHROME;
                } else if (view.getId() == R.id.e_posterize) {
                    filterType = FilterHelper.FilterType.POSTERIZE;
                } else if (view.getId() == R.id.e_saturation) {
                    filterType = FilterHelper.FilterType.SATURATION;
                } else if (view.getId() == R.id.e_sepia) {
                    filterType = FilterHelper.FilterType.SEPIA;
                } else if (view.getId() == R.id.e_sharpness) {
                    filterType = FilterHelper.FilterType.SHARPEN;
                } else if (view.getId() == R.id.e_tonecurve) {
                    filterType = FilterHelper.FilterType.TONE_CURVE;
                } else if (view.getId() == R.id.e_vintage) {
                    // The vintage button maps to VIGNETTE.
                    filterType = FilterHelper.FilterType.VIGNETTE;
                } else {
                    filterType = null;
                }
                // An unknown button still lets the dialog be dismissed below
                if (filterType != null) {
                    applyFilter(filterType);
                }
            }
            // Handler() binds to the current thread's looper, so the dismissal runs on this thread
            // 1000 ms later.
            new Handler().postDelayed(this::dismissProgressDialog, 1000);
        } else {
            Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses whichever dialog was stored last; each effect click replaces the stored dialog.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Runs one GPUImage pass of the filter at the given level over editedBitmap and displays the
     * result. editedBitmap is not replaced, so repeated calls do not compound; each starts from
     * the same input. The contrast seek bar passes its progress as the level.
     */
    public void applyFilterWithValue(FilterHelper.FilterType filterType, float value) {
        if (editedBitmap != null) {
            GPUImage gpuImage = new GPUImage(this);
            gpuImage.setImage(editedBitmap);
            gpuImage.setFilter(FilterHelper.createFilterWithLevel(this, filterType, value));
            setMainBitmap(gpuImage.getBitmapWithFilterApplied());
            return;
        }
        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads imageUri as a bitmap for a 640 x 480 target through Glide with the application
     * context. On success the result is applied on the UI thread: it becomes originalBitmap and is
     * shown, editedBitmap is built from it with copyBitmap, and previewBitmap points to that same
     * object. A failure shows a toast; exceptions from the request are caught and printed.
     */
    public void loadMainImage() {
        try {
            Glide.with(getApplicationContext()).asBitmap().load(imageUri).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Glide may deliver the listener callback off the UI thread, so the view and
                    // field updates are posted back with runOnUiThread.
                    runOnUiThread(() -> applyLoadedBitmap(resource));
                    return false;
                }

                private void applyLoadedBitmap(Bitmap bitmap) {
                    originalBitmap = bitmap;
                    // A null bitmap leaves editedBitmap and the display as they were.
                    if (originalBitmap != null) {
                        editedBitmap = copyBitmap(originalBitmap);
                        previewBitmap = editedBitmap;
                        mainImage.setImageBitmap(originalBitmap);
                    }
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                    return false;
                }
            }).submit(640, 480).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as applyFilterWithValue but with the filter's own default settings from
     * FilterHelper.createFilter.
     */
    public void applyFilter(FilterHelper.FilterType filterType) {
        if (editedBitmap != null) {
            GPUImage gpuImage = new GPUImage(this);
            gpuImage.setImage(editedBitmap);
            gpuImage.setFilter(FilterHelper.createFilter(this, filterType));
            setMainBitmap(gpuImage.getBitmapWithFilterApplied());
            return;
        }
        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
    }

    /**
     * Changes only what mainImage shows; editedBitmap and previewBitmap are untouched.
     */
    private void setMainBitmap(Bitmap bitmap) {
        mainImage.setImageBitmap(bitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Next hides every panel and then saves the canvas. Home goes through onBackPressed, so it may
     * close a panel or the text editor instead of leaving. True is returned for every item,
     * including unknown ones.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case R.id.next:
                hidePanel(frameRecycler);
                hidePanel(adjustLayout);
                hidePanel(bottomLayout);
                hidePanel(effectsScroll);
                saveFrame();
                break;
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    /**
     * Clears the static text reference so it does not keep a view of this activity after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectedText = null;
    }

    /**
     * Adds the fullscreen window flag and pops the top fragment back-stack entry, which removes
     * the text editor when onBackPressed calls this.
     */
    public void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Binds a new FrameAdapter to the current frames list; it is called from the Firebase callback
     * in loadFrames.
     */
    private void setupFrameAdapter() {
        FrameAdapter adapter = new FrameAdapter(frames);
        frameRecycler.setAdapter(adapter);
    }

    /**
     * Reads the frames node once, ordered by key, maps each child to ModelFrame and reverses the
     * list so the last key comes first; for keys a, b, c the strip shows c, b, a. The adapter is
     * set even when the node is empty. On cancellation nothing happens and the strip keeps no
     * adapter.
     */
    public void loadFrames() {
        FirebaseDatabase.getInstance().getReference().child(StoragePermissions.framesPath).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A new list is created on each callback, so the adapter bound afterwards never
                // sees entries from an earlier read.
                frames = new ArrayList<>();
                ArrayList<ModelFrame> frameList = new ArrayList<>();
                Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                while (iterator.hasNext()) {
                    frameList.add(iterator.next().getValue(ModelFrame.class));
                }
                if (frameList.size() > 0) {
                    reverseList(frameList);
                    frames.addAll(frameList);
                }
                setupFrameAdapter();
            }
        });
    }

    /**
     * Reverses in place.
     */
    private void reverseList(List<ModelFrame> list) {
        Collections.reverse(list);
    }

    /**
     * Creates a text sticker with the given text and style, makes it the selected text and adds it
     * to the canvas with default layout params. A typeface of null keeps the view's default, a
     * background colour of 0 is not applied, and a text colour of 0 becomes white. The previous
     * text is deselected first.
     */
    public void addTextSticker(int textColor, int backTextColor, Typeface typeface, String textValue) {
        TextStickerView textStickerView = new TextStickerView(this);
        textStickerView.setText(textValue);
        if (typeface != null) {
            textStickerView.setTypeFace(typeface);
        }
        if (backTextColor != 0) {
            textStickerView.setBackTextColor(backTextColor);
        }
        if (textColor == 0) {
            textStickerView.setTextColor(Color.WHITE);
        } else {
            textStickerView.setTextColor(textColor);
        }
        deselectText();
        // The view is its own touch listener, so it handles its own dragging.
        textStickerView.setOnTouchListener(textStickerView);
        canvasLayout.addView(textStickerView);
        selectedText = textStickerView;
    }

    /**
     * Sticker strip adapter: each filename is resolved to a drawable of this package, loaded with
     * Glide, and a tap adds it to the canvas through addStickerView.
     */
    public class DrawableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<String> filenames;

        class DrawableViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ProgressBar thumbnailProgress;

            DrawableViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img_display);
                thumbnailProgress = itemView.findViewById(R.id.progressbar);
                thumbnail.setOnClickListener(view -> onItemClick(view));
            }

            private void onItemClick(View view) {
                // getAdapterPosition gives the row's current position in filenames when the tap
                // happens.
                addStickerView(getDrawableId(filenames.get(getAdapterPosition())), null);
            }
        }

        @Override
        public int getItemCount() {
            return this.filenames.size();
        }

        DrawableAdapter(ArrayList<String> drawableList) {
            filenames = drawableList;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only DrawableViewHolder rows are bound; this adapter creates no other kind.
            if (holder instanceof DrawableViewHolder) {
                DrawableViewHolder drawableHolder = (DrawableViewHolder) holder;
                String filename = filenames.get(position);
                // Same name-to-id lookup as getDrawableId; an unknown name gives 0.
                int drawableId = getResources().getIdentifier(getPackageName() + ":drawable/" + filename, null, null);
                Glide.with(EditSingleFrameActivity.this).load(drawableId).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The row spinner is hidden whether the thumbnail loads or fails.
                        drawableHolder.thumbnailProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        drawableHolder.thumbnailProgress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(drawableHolder.thumbnail);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview, parent, false);
            return new DrawableViewHolder(itemView);
        }
    }

    /**
     * Frame strip adapter over the frames read from Firebase: rows show thumbnails from
     * getFthumburl, and a tap loads the frame's full URL into frameImage.
     */
    class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ModelFrame> frames;
        LayoutInflater inflater;

        private FrameAdapter(ArrayList<ModelFrame> frames) {
            this.frames = frames;
            if (inflater == null) {
                // The inflater comes from the application context's system service and is reused
                // for every row.
                inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameViewHolder viewHolder = (FrameViewHolder) holder;
            ModelFrame frame = frames.get(position);
            // Holders are recycled, so the old thumbnail is cleared and the spinner shown before
            // the next load.
            viewHolder.thumbnail.setImageBitmap(null);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(EditSingleFrameActivity.this).load(frame.getFthumburl()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The row spinner is hidden whether the thumbnail loads or fails.
                    viewHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(viewHolder.thumbnail);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.displayview, parent, false);
            return new FrameViewHolder(itemView);
        }

        class FrameViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            ImageView thumbnail;

            private FrameViewHolder(View itemView) {
                super(itemView);
                progressBar = itemView.findViewById(R.id.progressbar);
                thumbnail = itemView.findViewById(R.id.img_display);
                itemView.setOnClickListener(view -> onItemClick(view));
            }

            private void onItemClick(View view) {
                // The chosen frame's URL is kept in frameUrl. The photo is hidden until the new
                // frame is ready or has failed to load.
                frameUrl = frames.get(getAdapterPosition()).getUrl();
                loadingProgress.setVisibility(View.VISIBLE);
                mainImage.setVisibility(View.GONE);
                // Returning false in both callbacks lets Glide handle the result into frameImage
                // as usual; the callbacks only restore the spinner and the photo.
                Glide.with(EditSingleFrameActivity.this).load(frameUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingProgress.setVisibility(View.GONE);
                        mainImage.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                        loadingProgress.setVisibility(View.GONE);
                        mainImage.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(frameImage);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SaveFrameTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            try {
                // The application cache is cleared before the new bitmap is stored under the key
                // "FrameFinal"; any exception makes the task report false.
                KidsPhotoFrameApplication.getInstance().clearCache();
                KidsPhotoFrameApplication.getInstance().cacheBitmap("FrameFinal", params[0]);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result only shows a retry toast and stays on this screen.
            if (!result) {
                Toast.makeText(getApplicationContext(), R.string.please_try_again, Toast.LENGTH_LONG).show();
                return;
            }
            // Every callback except onAdLoading hides the loading dialog and opens the next
            // screen; only onAdClosed also records interstitialShown.
            AdDisplayHelper.getInstance().showInterstitial(EditSingleFrameActivity.this, new AdDisplayHelper.AdCallback() {
                @Override
                public void onAdLoading() {
                    StoragePermissions.showLoadingDialog(EditSingleFrameActivity.this, 3);
                }

                @Override
                public void onAdFailed(LoadAdError adError) {
                    StoragePermissions.hideLoadingDialog();
                    openFrameEditor();
                }

                @Override
                public void onAdClosed() {
                    StoragePermissions.hideLoadingDialog();
                    KidsPhotoFrameApplication.interstitialShown = true;
                    openFrameEditor();
                }

                @Override
                public void onAdNotShown() {
                    StoragePermissions.hideLoadingDialog();
                    openFrameEditor();
                }
            }, true, true);
        }
    }

    /**
     * Clears all tool highlights and starts EditFrameActivity without finishing this one, so Back
     * returns here.
     */
    private void openFrameEditor() {
        updateToolSelection(null);
        Intent intent = new Intent(EditSingleFrameActivity.this, EditFrameActivity.class);
        startActivity(intent);
    }

    /**
     * Applies a style to the selected text sticker; does nothing when none is selected. The
     * background colour is set even when 0, a null typeface is skipped, and the text is replaced
     * only when textColor is not 0.
     */
    public void applyTextStyle(int textColor, int backTextColor, Typeface typeface, String textValue) {
        if (selectedText != null) {
            selectedText.setTextColor(textColor);
            if (typeface != null) {
                selectedText.setTypeFace(typeface);
            }
            selectedText.setBackTextColor(backTextColor);
            if (textColor != 0) {
                selectedText.setText(textValue);
            }
        }
    }

    /**
     * Adds a new TextEditorFragment into the fl_texteditorfragment container and pushes it on the
     * back stack under its class name, so enterFullscreen's popBackStack removes it. shouldOpen is
     * passed to newInstance.
     */
    private void showTextEditor(boolean shouldOpen) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        TextEditorFragment textEditorFragment = TextEditorFragment.newInstance(shouldOpen);
        supportFragmentManager.beginTransaction().add(R.id.fl_texteditorfragment, textEditorFragment).addToBackStack(TextEditorFragment.class.getName()).commit();
    }

    /**
     * Snapshot used by the getters; it is overwritten on each editText call.
     */
    private void storeTextState(int textColor, int backTextColor, Typeface typeface, String textValue) {
        this.textColor = textColor;
        this.textValue = textValue;
        this.textTypeface = typeface;
        this.backTextColor = backTextColor;
    }

    /**
     * Copies the selected text's colours, typeface and text into the snapshot, then opens the
     * editor with true; with no selected text nothing happens.
     */
    public void editText() {
        if (selectedText != null) {
            storeTextState(selectedText.getTextColor(), selectedText.getBackTextColor(), selectedText.getTypeFace(), selectedText.getText());
            showTextEditor(true);
        }
    }

    /**
     * These getters return the last snapshot from editText; before the first call they give 0 or
     * null.
     */
    public int getTextColor() {
        return textColor;
    }

    public String getTextValue() {
        return textValue;
    }

    public Typeface getTextTypeface() {
        return textTypeface;
    }

    public int getBackTextColor() {
        return backTextColor;
    }

    /**
     * Removes the selected text sticker from the canvas and forgets it; with none selected nothing
     * changes.
     */
    public void removeTextView() {
        if (selectedText != null) {
            canvasLayout.removeView(selectedText);
            selectedText = null;
        }
    }

    /**
     * Drops sticker edit mode and, if a photo is loaded, pushes the stored values back to the seek
     * bars; a changed value fires the listeners, reapplying the brightness colour filter and a
     * contrast pass.
     */
    public void restoreSeekBars() {
        deselectSticker();
        if (editedBitmap != null) {
            brightnessSeekBar.setProgress(brightnessValue);
            contrastSeekBar.setProgress(contrastValue);
        }
    }

    /**
     * Resets all seven tool icons to their unselected drawables and all labels to white, then
     * highlights the tool matching the view. Views are compared by identity; null or an unmatched
     * view leaves every tool unselected. The adjust tool matches adjustLayout, the panel.
     */
    private void updateToolSelection(View currentView) {
        adjustIcon.setImageResource(R.drawable.unselectedadjust);
        effectIcon.setImageResource(R.drawable.unselectedeffect);
        stickerIcon.setImageResource(R.drawable.unselectedsticker);
        frameToolsIcon.setImageResource(R.drawable.unselectedframe);
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
        flipIcon.setImageResource(R.drawable.unselectedflip);
        textIcon.setImageResource(R.drawable.unselectedtext);
        frameText.setTextColor(getResources().getColor(R.color.white));
        galleryText.setTextColor(getResources().getColor(R.color.white));
        flipText.setTextColor(getResources().getColor(R.color.white));
        brightnessText.setTextColor(getResources().getColor(R.color.white));
        stickerText.setTextColor(getResources().getColor(R.color.white));
        textText.setTextColor(getResources().getColor(R.color.white));
        effectText.setTextColor(getResources().getColor(R.color.white));

        if (currentView != null) {
            if (currentView == flipLayout) {
                flipIcon.setImageResource(R.drawable.selectedflip);
                flipText.setTextColor(getResources().getColor(R.color.yellow));
            } else if (currentView == adjustLayout) {
                adjustIcon.setImageResource(R.drawable.selectedadjust);
                brightnessText.setTextColor(getResources().getColor(R.color.yellow));
            } else if (currentView == filterLayout) {
                effectIcon.setImageResource(R.drawable.selectedeffect);
                effectText.setTextColor(getResources().getColor(R.color.yellow));
            } else if (currentView == stickerLayout) {
                stickerIcon.setImageResource(R.drawable.selectedsticker);
                stickerText.setTextColor(getResources().getColor(R.color.yellow));
            } else if (currentView == frameLayout) {
                frameToolsIcon.setImageResource(R.drawable.selectedframe);
                frameText.setTextColor(getResources().getColor(R.color.yellow));
            } else if (currentView == galleryLayout) {
                galleryIcon.setImageResource(R.drawable.selectedgallery);
                galleryText.setTextColor(getResources().getColor(R.color.yellow));
            } else if (currentView == textLayout) {
                textIcon.setImageResource(R.drawable.selectedtext);
                textText.setTextColor(getResources().getColor(R.color.yellow));
            }
        }
    }

    /**
     * Clears highlights, then closes the first visible panel in the order adjust, effects,
     * stickers, frames. With no panel open, a text editor in the container is removed through
     * enterFullscreen; otherwise the text reference is cleared and the default back action runs.
     */
    @Override
    public void onBackPressed() {
        updateToolSelection(null);
        Fragment editorFragment = getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
        if (adjustLayout.getVisibility() == View.VISIBLE) {
            hidePanel(adjustLayout);
        } else if (effectsScroll.getVisibility() == View.VISIBLE) {
            hidePanel(effectsScroll);
        } else if (bottomLayout.getVisibility() == View.VISIBLE) {
            hidePanel(bottomLayout);
        } else if (frameRecycler.getVisibility() == View.VISIBLE) {
            hidePanel(frameRecycler);
        } else {
            if (editorFragment instanceof TextEditorFragment) {
                enterFullscreen();
            } else {
                selectedText = null;
                super.onBackPressed();
            }
        }
    }
}
