/*
 * Hosts the frame editor. It reads the composed frame bitmap from the application cache under the
 * key "FrameFinal", scales it into the space left below the bars and the banner ad, and shows it
 * with optional border, overlay and scratches layers. Three horizontal lists, each filled once
 * from a Firebase Realtime Database path, offer layer images; selectedType, set by whichever
 * bottom-bar button opened a panel, decides which layer a tapped item fills. Flip mirrors
 * currentBitmap in place, and filter writes currentBitmap back to the cache and opens the filter
 * screen, whose result comes back through that same cache key. Save captures mainLayout as drawn,
 * writes it to the gallery as a PNG and opens SaveActivity with the new Uri.
 */
package com.evlelor.photoframe;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import photoframe.text.SpacingItemDecoration;

import com.dual.kidsphotoframes.R;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evlelor.photoframe.filters.Filters_Act;

import utils.StoragePermissions;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class EditFrameActivity extends AppCompatActivity implements View.OnClickListener {

  /**
   * The bitmap being edited, replaced by showFrame, by each flip and by the filter result, and
   * handed to the filter screen. It stays null when no cached frame was found.
   */
  Bitmap currentBitmap = null;
  ImageView flipImage;
  ImageView frameImage;
  /**
   * frameHeight and screenWidth are the bounds computeFrameSize fills for showFrame; both stay 0
   * until it runs.
   */
  int frameHeight;
  int screenWidth;
  RelativeLayout llScratchesView;
  private LinearLayout llTop;
  RecyclerView mRecycleviewScratches;
  ImageView borderImage;
  SeekBar overlaySeekBar, scratchesSeekBar;
  RecyclerView mRecycleviewBorder;
  ProgressBar progressBar;
  ImageView ivOverlay;
  RecyclerView mRecycleviewOverlay;
  ImageView ivEffects;
  ImageView overlayImage;
  ImageView scratchesImage;
  RelativeLayout llOverlayView;
  RelativeLayout mainLayout;
  ImageView ivBorder;
  ImageView ivScratches;
  private LinearLayout llBorder;
  private LinearLayout llScratches;
  private LinearLayout llflip;
  private LinearLayout llfilter;
  private LinearLayout lloverlay;
  TextView txt_border, txt_scratches, txt_overlay, txt_filters, txt_flips;

  /**
   * These three lists are built in the Firebase callbacks and stay null until their data arrives.
   */
  private ArrayList<ModelFrame> overlayFrames;
  private ArrayList<ModelFrame> borderFrames;
  private String selectedUrl;
  private ArrayList<ModelFrame> scratchesFrames;
  /**
   * Uri of the last saved PNG, passed on to SaveActivity.
   */
  private Uri savedUri;
  /**
   * Holds "border", "overlay", "scratches" or the empty string, as set by onClick;
   * FrameViewHolder.onClick uses it to pick the layer a tapped item goes into.
   */
  String selectedType = "";

  // Space left for the frame once the bars and the banner ad are taken off
  private void computeFrameSize() {

    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    // The adaptive banner's height depends on the screen width, so it is measured here and kept
    // out of the frame height.
    int adHeightPx = getBannerAdSize().getHeightInPixels(this);
    Resources r = getResources();

    int actionbarHeightInPixels = Math.round(r.getDimension(R.dimen.fivezero)) + Math.round(r.getDimension(R.dimen.fourtwo));

    // Worked example: heightPixels 2000, the two dimens rounding to 140 and 116 px, and adHeightPx
    // 150 give a frameHeight of 2000 - (256 + 150) = 1594 px.
    frameHeight = displayMetrics.heightPixels - (actionbarHeightInPixels + adHeightPx);
    screenWidth = displayMetrics.widthPixels;
  }

  /**
   * Shrinks mainLayout to exactly the scaled frame size so the layers stacked in it line up with
   * the frame; llTop is asked to lay out again as well.
   */
  private void resizeFrame(int frameWidth, int frameHeight) {
    mainLayout.getLayoutParams().height = frameHeight;
    mainLayout.getLayoutParams().width = frameWidth;
    mainLayout.requestLayout();

    llTop.requestLayout();
  }

  /**
   * Returns a mirrored copy of src: type 1 flips top to bottom, type 2 flips left to right, and
   * any other type returns null. If createBitmap throws, src itself is returned unchanged.
   */
  public static Bitmap flipBitmap(Bitmap src, int type) {
    try {
      Matrix matrix = new Matrix();
      if (type == 1) {
        matrix.preScale(1.0f, -1.0f);
      } else if (type == 2) {
        matrix.preScale(-1.0f, 1.0f);
      } else {
        return null;
      }
      return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    } catch (Exception unused) {
      return src;
    }

  }

  @SuppressLint("VisibleForTests")
  private AdSize getBannerAdSize() {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    // The width is converted from pixels to density-independent units before it goes to AdSize.
    // For example, 1080 px at density 2.75 gives 392 after truncation.
    int adWidth = (int) (widthPixels / density);

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }

  /**
   * Moves a view in from one full parent width to the right back to its laid-out place over 500
   * ms, starting slow and speeding up.
   */
  private Animation createSlideInAnimation() {
    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
        1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
        0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
    animation.setDuration(500);
    animation.setInterpolator(new AccelerateInterpolator());
    return animation;
  }

  /**
   * Opens a hidden panel or closes an open one, so a second tap on the same button closes its
   * panel.
   */
  private void toggleSlide(View view) {
    int visibility;
    if (view.getVisibility() == View.VISIBLE) {
      view.startAnimation(createSlideOutAnimation());
      visibility = View.GONE;
    } else {
      view.startAnimation(createSlideInAnimation());
      visibility = View.VISIBLE;
    }
    view.setVisibility(visibility);
  }

  /**
   * The mirror of the slide-in: the view moves from its place to one parent width to the right.
   */
  private Animation createSlideOutAnimation() {
    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
        0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
        0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
    animation.setDuration(500);
    animation.setInterpolator(new AccelerateInterpolator());

    return animation;
  }

  /**
   * Animates only a visible view, so calling it on a panel that is already hidden does nothing;
   * onClick relies on this to close the other panels without checking them first.
   */
  private void hideSlide(View view) {
    if (view.getVisibility() == View.VISIBLE) {
      view.startAnimation(createSlideOutAnimation());
      view.setVisibility(View.GONE);
    }
  }

  /**
   * Used on Android 10 and later. It creates a MediaStore image row under the DCIM relative path
   * and streams the compressed bitmap into it, then returns the row's content Uri. On an
   * IOException the row is deleted and the exception rethrown; the stream is closed in every case.
   */
  private Uri insertImageToGallery(Context c, Bitmap bmp, Bitmap.CompressFormat format, String mimeType, String displayName, String path) throws IOException {
    ContentValues values;
    // A relative path such as DCIM/folder, which is the form RELATIVE_PATH expects, not an
    // absolute file path.
    String path2 = Environment.DIRECTORY_DCIM + "/" + path;

    if ((new File(path2)).exists()) {
      (new File(path2)).mkdir();
    }
    values = new ContentValues();

    values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

    values.put(MediaStore.MediaColumns.RELATIVE_PATH, path2);

    ContentResolver resolver = c.getContentResolver();

    OutputStream stream = null;
    Uri uri = null;

    try {
      uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

      stream = resolver.openOutputStream(uri);

      // compress returns false rather than throwing when it cannot encode; turning that into an
      // IOException sends it through the cleanup below. PNG is lossless, so quality 100 has no
      // effect on the output.
      if (!bmp.compress(format, 100, stream)) {
        throw new IOException("Cannot write " + uri);
      }

    } catch (IOException e) {
      if (uri != null) {
        // Don't leave an orphan entry in the MediaStore
        resolver.delete(uri, null, null);
      }
      throw e;
    } finally {
      if (stream != null) {
        stream.close();
      }
    }
    return uri;
  }

  /**
   * Passes the saved Uri under the extra key "filepath123" and the string "No" under
   * "isfrom_gallery".
   */
  private void openSaveActivity() {
    Intent intent = new Intent(this, SaveActivity.class);
    intent.putExtra("filepath123", savedUri);
    intent.putExtra("isfrom_gallery", "No");
    startActivity(intent);
  }

  /**
   * Captures mainLayout, writes it as a PNG into the DCIM folder named by path, asks the media
   * scanner to index it and opens SaveActivity. Any exception shows a toast and returns before
   * SaveActivity opens, leaving savedUri unchanged.
   */
  private void saveFrame(String path) {
    // Turning the cache off and back on drops any earlier capture, so getDrawingCache rebuilds it
    // from what the layers show now.
    mainLayout.setDrawingCacheEnabled(false);
    mainLayout.setDrawingCacheEnabled(true);
    Bitmap bitmap = mainLayout.getDrawingCache();

    try {

      Uri uri;
      // The millisecond timestamp gives each save a distinct file name.
      String name = "KidsPhotoFrame" + System.currentTimeMillis() + ".png";

      // RELATIVE_PATH exists only from Android 10 (Q), so older versions write the file directly
      // on external storage.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        uri = insertImageToGallery(getApplicationContext(), bitmap, Bitmap.CompressFormat.PNG, "image/png", name, path);
      } else {

        String imagePath;
        File imageFile;
        OutputStream fout;

        imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/" + path;
        imageFile = new File(imagePath);
        // mkdirs creates DCIM/path and any missing parents; when they already exist it returns
        // false, and that result is ignored.
        imageFile.mkdirs();
        imageFile = new File(imageFile, name);
        // A file with the same name is replaced, not appended to.
        if (imageFile.exists())
          imageFile.delete();
        if (!imageFile.exists())
          imageFile.createNewFile();

        fout = new FileOutputStream(imageFile);
        // The finally block closes the stream whether compress succeeds, fails or throws.
        try {
          if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout))
            throw new IOException("Cannot write " + imageFile);
        } finally {
          fout.close();
        }
        uri = Uri.fromFile(imageFile);

      }

      savedUri = uri;

      // Asks the media scanner to add the saved image to the gallery index.
      Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      mediaScanIntent.setData(savedUri);
      sendBroadcast(mediaScanIntent);

    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(getApplicationContext(), R.string.please_try_again, Toast.LENGTH_LONG).show();
      return;
    }

    openSaveActivity();
  }

  /**
   * Resets all five toolbar icons and labels to their plain image and white text, then marks the
   * match for v with its alternate icon and yellow text. Matching is by identity against the view
   * onClick passes for each button: mRecycleviewBorder for border, llOverlayView for overlay,
   * llScratchesView for scratches, flipImage and ivEffects. Null or any other view only clears.
   */
  private void highlightSelected(View v) {
    ivEffects.setImageResource(R.drawable.iv_filter);
    ivOverlay.setImageResource(R.drawable.iv_overlay);
    ivScratches.setImageResource(R.drawable.iv_scratch);
    ivBorder.setImageResource(R.drawable.iv_border);
    flipImage.setImageResource(R.drawable.iv_flip);

    txt_filters.setTextColor(getResources().getColor(R.color.white));
    txt_flips.setTextColor(getResources().getColor(R.color.white));
    txt_overlay.setTextColor(getResources().getColor(R.color.white));
    txt_scratches.setTextColor(getResources().getColor(R.color.white));
    txt_border.setTextColor(getResources().getColor(R.color.white));


    if (v != null) {
      if (v == flipImage) {
        flipImage.setImageResource(R.drawable.iv_flip2);
        txt_flips.setTextColor(getResources().getColor(R.color.yellow));

      } else if (v == ivEffects) {
        ivEffects.setImageResource(R.drawable.iv_filter2);
        txt_filters.setTextColor(getResources().getColor(R.color.yellow));

      } else if (v == llOverlayView) {
        ivOverlay.setImageResource(R.drawable.iv_overlay2);
        txt_overlay.setTextColor(getResources().getColor(R.color.yellow));

      } else if (v == llScratchesView) {
        ivScratches.setImageResource(R.drawable.iv_scratch2);
        txt_scratches.setTextColor(getResources().getColor(R.color.yellow));

      } else if (v == mRecycleviewBorder) {
        ivBorder.setImageResource(R.drawable.iv_border2);
        txt_border.setTextColor(getResources().getColor(R.color.yellow));

      }
    }
  }

  /**
   * Scales the bitmap with StoragePermissions.scaleBitmap, using screenWidth and frameHeight as
   * the bounds, then sizes mainLayout to the result. computeFrameSize must run first, or both
   * bounds are 0. A null bitmap leaves the view empty and currentBitmap null.
   */
  private void showFrame(final Bitmap bitmap) {
    if (bitmap != null) {
      Bitmap frame = StoragePermissions.scaleBitmap(bitmap, screenWidth, frameHeight);
      resizeFrame(frame.getWidth(), frame.getHeight());
      frameImage.setImageBitmap(frame);
      currentBitmap = frame;

    }
  }

  /**
   * Each call sets a fresh adapter over the current list; it is called from the Firebase callback
   * once borderFrames exists.
   */
  private void showBorderList() {
    EditFrameActivity.FrameAdapter adapter = new EditFrameActivity.FrameAdapter(borderFrames);
    mRecycleviewBorder.setAdapter(adapter);
  }

  private void showOverlayList() {
    EditFrameActivity.FrameAdapter adapter = new EditFrameActivity.FrameAdapter(overlayFrames);
    mRecycleviewOverlay.setAdapter(adapter);
  }

  private void showScratchList() {
    EditFrameActivity.FrameAdapter adapter = new EditFrameActivity.FrameAdapter(scratchesFrames);
    mRecycleviewScratches.setAdapter(adapter);
  }

  /**
   * Reads the borders node once, ordered by key, and turns each child into a ModelFrame.
   * onCancelled does nothing, so if the read fails no adapter is ever set.
   */
  public void loadBorderFrames() {

    FirebaseDatabase.getInstance().getReference().child(StoragePermissions.BORDERS_PATH).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onCancelled(DatabaseError error) {

      }

      @Override
      public void onDataChange(DataSnapshot snapshot) {
        // The list is rebuilt on every delivery to onDataChange, so repeated deliveries do not pile up
        // duplicates. Until the first delivery, borderFrames stays null and no adapter is set.
        borderFrames = new ArrayList<>();

        List<ModelFrame> l = new ArrayList<>();
        Iterator<DataSnapshot> children = snapshot.getChildren().iterator();
        while (children.hasNext()) {
          DataSnapshot ds = children.next();
          l.add(ds.getValue(ModelFrame.class));
        }
        // Children are kept only when there are at least two; with zero or one child, borderFrames
        // stays empty and the list shows no items.
        if (l.size() > 1)
          borderFrames.addAll(l);

        showBorderList();
      }
    });
  }

  /**
   * Same flow as loadBorderFrames, for the overlays node.
   */
  public void loadOverlayFrames() {
    FirebaseDatabase.getInstance().getReference().child(StoragePermissions.OVERLAYS_PATH).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onCancelled(DatabaseError error) {

      }

      @Override
      public void onDataChange(DataSnapshot snapshot) {
        // Rebuilt on every delivery, so overlay entries never pile up.
        overlayFrames = new ArrayList<>();

        List<ModelFrame> l = new ArrayList<>();
        Iterator<DataSnapshot> children = snapshot.getChildren().iterator();
        while (children.hasNext()) {
          DataSnapshot ds = children.next();
          l.add(ds.getValue(ModelFrame.class));
        }
        // With fewer than two children the overlay list stays empty.
        if (l.size() > 1)
          overlayFrames.addAll(l);

        showOverlayList();
      }
    });
  }

  /**
   * Same flow as loadBorderFrames, for the scratches node.
   */
  public void loadScratchFrames() {
    FirebaseDatabase.getInstance().getReference().child(StoragePermissions.SCRATCHES_PATH).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onCancelled(DatabaseError error) {

      }

      @Override
      public void onDataChange(DataSnapshot snapshot) {
        scratchesFrames = new ArrayList<>();

        List<ModelFrame> l = new ArrayList<>();
        Iterator<DataSnapshot> children = snapshot.getChildren().iterator();
        while (children.hasNext()) {
          DataSnapshot ds = children.next();
          l.add(ds.getValue(ModelFrame.class));
        }
        // With fewer than two children the scratches list stays empty.
        if (l.size() > 1)
          scratchesFrames.addAll(l);

        showScratchList();
      }
    });
  }

  /**
   * Request code 50 is the filter screen started by SaveFrameTask. On RESULT_OK with data, the
   * filtered bitmap is read back from the same "FrameFinal" cache entry and shown as is, without
   * the scaling and resizing showFrame does. A cancelled result or a null intent keeps the current
   * bitmap.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    if ((resultCode == RESULT_OK) && (intent != null)) {
      if (requestCode == 50) {
        Bitmap bitmap = KidsPhotoFrameApplication.getInstance().getCachedBitmap("FrameFinal");
        currentBitmap = bitmap;
        frameImage.setImageBitmap(bitmap);
        highlightSelected(null);
      }
    }
  }

  /**
   * Back closes one open panel per press, checked in the order overlay, scratches, border. Only
   * when all three are hidden does the activity handle back normally and finish.
   */
  @Override
  public void onBackPressed() {
    highlightSelected(null);
    ViewGroup viewGroup;
    if (llOverlayView.getVisibility() == View.VISIBLE) {
      viewGroup = llOverlayView;
    } else if (llScratchesView.getVisibility() == View.VISIBLE) {
      viewGroup = llScratchesView;
    } else if (mRecycleviewBorder.getVisibility() != View.VISIBLE) {
      super.onBackPressed();
      return;
    } else {
      viewGroup = mRecycleviewBorder;
    }
    hideSlide(viewGroup);
  }

  /**
   * Border, scratches and overlay each toggle their own panel, close the other two and set
   * selectedType for later list taps. Filter and flip clear selectedType and close all three
   * panels.
   */
  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View v) {
    View view = null;
    switch (v.getId()) {
      case R.id.llBorder:
        selectedType = "border";
        toggleSlide(mRecycleviewBorder);
        hideSlide(llOverlayView);
        hideSlide(llScratchesView);
        view = this.mRecycleviewBorder;
        break;
      case R.id.llScratches:
        selectedType = "scratches";
        toggleSlide(llScratchesView);
        hideSlide(llOverlayView);
        hideSlide(mRecycleviewBorder);
        view = this.llScratchesView;
        break;
      case R.id.llfilter:
        selectedType = "";
        hideSlide(llScratchesView);
        hideSlide(llOverlayView);
        hideSlide(mRecycleviewBorder);
        // Caching runs in the background, and the filter screen opens from onPostExecute once it
        // is done.
        new SaveFrameTask().execute(currentBitmap);
        view = this.ivEffects;
        break;
      case R.id.llflip:
        selectedType = "";
        hideSlide(llScratchesView);
        hideSlide(llOverlayView);
        hideSlide(mRecycleviewBorder);
        highlightSelected(flipImage);
        // The flip case returns early, so the highlight at the bottom is skipped; it was already
        // applied above. When no bitmap is shown, only a toast appears.
        if (frameImage != null && frameImage.getDrawable() != null) {
          if (currentBitmap != null) {
            // Type 2 mirrors left to right, and each tap replaces currentBitmap, so two taps
            // restore the original orientation.
            currentBitmap = flipBitmap(currentBitmap, 2);
            frameImage.setImageBitmap(currentBitmap);
            return;
          }
        }
        Toast.makeText(getApplicationContext(), "please try again", Toast.LENGTH_LONG).show();
        return;
      case R.id.lloverlay:
        selectedType = "overlay";
        toggleSlide(llOverlayView);
        hideSlide(llScratchesView);
        hideSlide(mRecycleviewBorder);
        view = this.llOverlayView;
        break;
      default:
        return;
    }
    highlightSelected(view);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.editframe_activity);
    setSupportActionBar(findViewById(R.id.toolbar));
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle("Edit Frame");

    frameImage = findViewById(R.id.ivFrame);
    overlayImage = findViewById(R.id.ivFrameOverlay);
    scratchesImage = findViewById(R.id.ivFrameScratches);

    llfilter = findViewById(R.id.llfilter);
    llflip = findViewById(R.id.llflip);
    lloverlay = findViewById(R.id.lloverlay);
    llScratches = findViewById(R.id.llScratches);

    llOverlayView = findViewById(R.id.llOverlayView);

    overlaySeekBar = findViewById(R.id.seekbarOverlay);
    mRecycleviewOverlay = findViewById(R.id.mRecycleviewOverlay);
    mRecycleviewBorder = findViewById(R.id.mRecycleviewBorder);

    llScratchesView = findViewById(R.id.llScratchesView);
    scratchesSeekBar = findViewById(R.id.seekbarScratches);

    borderImage = findViewById(R.id.ivFrameBorder);
    llBorder = findViewById(R.id.llBorder);

    llTop = findViewById(R.id.ll_top);

    flipImage = findViewById(R.id.ivFlip);
    ivEffects = findViewById(R.id.ivEffects);
    ivOverlay = findViewById(R.id.ivOverlay);
    ivScratches = findViewById(R.id.ivScratches);
    ivBorder = findViewById(R.id.ivBorder);

    txt_filters = findViewById(R.id.txt_effects);
    txt_flips = findViewById(R.id.txt_flips);
    txt_overlay = findViewById(R.id.txt_overlay);
    txt_scratches = findViewById(R.id.txt_scratches);
    txt_border = findViewById(R.id.txt_border);

    AdView adView = findViewById(R.id.adView);
    adView.loadAd(new AdRequest.Builder().build());

    mRecycleviewScratches = findViewById(R.id.mRecycleviewScratches);

    mainLayout = findViewById(R.id.rlMain);
    progressBar = findViewById(R.id.progressbarmain);

    // Overlays
    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
    mRecycleviewOverlay.setLayoutManager(layoutManager);
    int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.two);
    mRecycleviewOverlay.addItemDecoration(new SpacingItemDecoration(spacingInPixels));

    LinearLayoutManager layoutManager2 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
    mRecycleviewScratches.setLayoutManager(layoutManager2);
    mRecycleviewScratches.addItemDecoration(new SpacingItemDecoration(spacingInPixels));

    LinearLayoutManager layoutManager3 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
    mRecycleviewBorder.setLayoutManager(layoutManager3);
    mRecycleviewBorder.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
    // The bounds must exist before showFrame scales the cached bitmap into them.
    computeFrameSize();
    Bitmap bitmap = KidsPhotoFrameApplication.getInstance().getCachedBitmap("FrameFinal");
    showFrame(bitmap);

    overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress to image alpha. For example, 100 gives 255 (fully opaque), and 30, the
        // value set when an overlay is picked, gives 76 after truncation.
        overlayImage.setImageAlpha((int) (progress * 2.55));
      }

      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    scratchesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Same mapping as the overlay seekbar, applied to the scratches layer.
        scratchesImage.setImageAlpha((int) (progress * 2.55));
      }

      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    // The three reads run asynchronously, and each list gets its adapter when its own data
    // arrives.
    loadBorderFrames();
    loadScratchFrames();
    loadOverlayFrames();

    // OnClick
    llfilter.setOnClickListener(this);
    llflip.setOnClickListener(this);
    llBorder.setOnClickListener(this);
    lloverlay.setOnClickListener(this);
    llScratches.setOnClickListener(this);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.menu_save, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Home acts like the back key, so it closes an open panel before leaving. Save clears the
   * highlights and closes the scratches and overlay panels, then captures the frame. Every item is
   * reported as handled.
   */
  @SuppressLint("NonConstantResourceId")
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      onBackPressed();
    } else if (itemId == R.id.save) {
      highlightSelected(null);

      hideSlide(llScratchesView);
      hideSlide(llOverlayView);

      saveFrame(StoragePermissions.SAVE_FOLDER);
    }

    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  /**
   * Shows the thumbnails of one frame list. Taps are handled in FrameViewHolder, which applies the
   * full image to the layer chosen by selectedType. The adapter uses the list it was given
   * directly.
   */
  public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<ModelFrame> frames;

    FrameAdapter(ArrayList<ModelFrame> models) {
      frames = models;
    }

    @Override
    public int getItemCount() {
      return frames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
      FrameViewHolder frameHolder = (FrameViewHolder) holder;
      ModelFrame frame = frames.get(pos);
      // The thumbnail is loaded centre-cropped. Both listener callbacks hide the item's spinner
      // and return false, so Glide still sets the image, or handles the failure, as usual.
      Glide.with(EditFrameActivity.this)
          .load(frame.getFthumburl())
          .apply(new RequestOptions().centerCrop())
          .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
              frameHolder.itemProgress.setVisibility(View.GONE);
              return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
              frameHolder.itemProgress.setVisibility(View.GONE);
              return false;
            }
          })
          .into(frameHolder.itemImage);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview, parent, false);
      return new FrameViewHolder(v);
    }


    /**
     * Each tapped item reads its frame by the holder's current adapter position, so the tap maps
     * to the item shown at that moment.
     */
    public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

      ProgressBar itemProgress;
      ImageView itemImage;

      FrameViewHolder(View itemView) {
        super(itemView);
        itemProgress = itemView.findViewById(R.id.progressbar);
        itemImage = itemView.findViewById(R.id.img_display);

        itemImage.setOnClickListener(this);
      }

      @Override
      public void onClick(View v) {
        if (v.getId() == R.id.img_display) {
          // The main spinner stays up until the chosen image loads or fails; the "0" branches hide
          // it at once.
          progressBar.setVisibility(View.VISIBLE);
          selectedUrl = frames.get(getAdapterPosition()).getUrl();
          switch (selectedType) {
            case "border": {
              // An item whose fid is "0" removes the border layer instead of loading an image.
              if (frames.get(getAdapterPosition()).getFid().equals("0")) {
                progressBar.setVisibility(View.GONE);
                borderImage.setVisibility(View.GONE);

              } else {
                borderImage.setVisibility(View.VISIBLE);

                Glide.with(EditFrameActivity.this)
                    .load(selectedUrl)
                    .apply(new RequestOptions())
                    .listener(new RequestListener<Drawable>() {
                      @Override
                      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                      }

                      @Override
                      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                      }
                    })
                    .into(borderImage);

              }

              break;
            }

            case "overlay": {
              // An fid of "0" hides the overlay, and progress 0 sets its alpha to 0 through the
              // seekbar listener.
              if (frames.get(getAdapterPosition()).getFid().equals("0")) {
                progressBar.setVisibility(View.GONE);
                overlayImage.setVisibility(View.GONE);
                overlaySeekBar.setProgress(0);

              } else {
                overlayImage.setVisibility(View.VISIBLE);

                Glide.with(EditFrameActivity.this)
                    .load(selectedUrl)
                    .apply(new RequestOptions())
                    .listener(new RequestListener<Drawable>() {
                      @Override
                      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                      }

                      @Override
                      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                      }
                    })
                    .into(overlayImage);

                // Progress 30 makes a newly picked overlay 76 of 255 opaque until the user moves
                // the seekbar.
                overlaySeekBar.setProgress(30);

              }

              break;
            }

            case "scratches": {
              // An fid of "0" hides the scratches layer and sets its alpha to 0 through the
              // seekbar listener.
              if (frames.get(getAdapterPosition()).getFid().equals("0")) {
                progressBar.setVisibility(View.GONE);
                scratchesImage.setVisibility(View.GONE);
                scratchesSeekBar.setProgress(0);

              } else {
                scratchesImage.setVisibility(View.VISIBLE);

                Glide.with(EditFrameActivity.this)
                    .load(selectedUrl)
                    .apply(new RequestOptions())
                    .listener(new RequestListener<Drawable>() {
                      @Override
                      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                      }

                      @Override
                      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                      }
                    })
                    .into(scratchesImage);
                // As with overlays, a new scratches image starts at progress 30, which is an alpha
                // of 76.
                scratchesSeekBar.setProgress(30);

              }

              break;
            }
          }
        }
      }
    }
  }

  /**
   * Stores the bitmap under the "FrameFinal" cache key off the main thread, then opens the filter
   * screen with request code 50, which onActivityResult matches. The Boolean result records
   * whether caching threw.
   */
  private class SaveFrameTask extends AsyncTask<Bitmap, Void, Boolean> {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Bitmap... params) {
      try {
        KidsPhotoFrameApplication.getInstance().cacheBitmap("FrameFinal", params[0]);
        return true;
      } catch (Exception e) {
        return false;
      }
    }

    @Override
    protected void onPostExecute(final Boolean uploaded) {
      Intent filterIntent = new Intent(EditFrameActivity.this, Filters_Act.class);
      EditFrameActivity.this.startActivityForResult(filterIntent, 50);
    }

  }

}
