/*
 * Lets the user pick a filter for the frame bitmap cached under "FrameFinal", preview it over the
 * original at an adjustable opacity, and write the blended result back to that cache key. onCreate
 * crops a square icon from the frame and starts FilterPreviewTask, which renders one labelled
 * thumbnail per filter view and shows each as it finishes. Clicking a view records selectedFilter,
 * redraws the highlighted icon and runs EffectApplyTask, which filters the full-size original for
 * the ImgView preview; the slider only changes preview alpha. Done runs SaveFrameTask, which
 * blends effectedBitmap at the slider opacity and returns RESULT_OK.
 */
package com.evlelor.photoframe.filters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import presets.FilterPresets;
import com.dual.kidsphotoframes.R;
import com.evlelor.photoframe.EditFrameActivity;
import com.evlelor.photoframe.KidsPhotoFrameApplication;

import java.util.ArrayList;

public class Filters_Act extends Activity {

    private ImgView previewView;
    private ImageView backgroundView;
    private Bitmap iconSource, originalBitmap;
    /**
     * Index into filterTable and the filter views; 0 means the unfiltered original, which Done
     * treats as nothing to save.
     */
    private int selectedFilter = 0;
    private FilterEffects effects;
    /**
     * Full-size filtered frame written by EffectApplyTask and read by SaveFrameTask when saving.
     */
    private Bitmap effectedBitmap;
    /**
     * Alpha from 0 to 255 derived from the slider; it is applied both to the preview and to the
     * saved overlay.
     */
    private int opacity = 255;
    /**
     * Corner and stroke sizes read from integer resources in onCreate and passed to every
     * roundWithStroke call.
     */
    private int iconRoundSize, iconStrokeSize;
    private IconStyler iconStyler;

    /**
     * Filled in view order by FilterPreviewTask, so entry i belongs to filterViews[i]; it is
     * emptied once the task finishes, because each view then holds its own drawable.
     */
    private ArrayList<Bitmap> previewBitmaps = new ArrayList<>();
    private ProgressBar progressBar;

    private SeekBarCompat opacitySeek;
    int pendingCount = 0;
    /**
     * Declared before filterViews because that field's initializer reads filterViewIds; Java runs
     * field initializers in declaration order, so swapping the two would reach a null filterTable.
     */
    private FilterPresets filterTable = new FilterPresets();

    /**
     * One view per id in filterTable.filterViewIds; the same index selects the colour, the label
     * and the applyEffect case for that view.
     */
    private ImageView[] filterViews = new ImageView[filterTable.filterViewIds.length];
    /**
     * True while a filter other than the original is selected; it makes a back press ask before
     * leaving.
     */
    private boolean hasChanges = false;
    private String labelText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout. activity_filters);

        previewView = findViewById( R.id.Filters_imageV);
        backgroundView =  findViewById( R.id.Filters_BGImgv);
        opacitySeek = findViewById( R.id.Filter_Opacity_Seek);
        ImageView backBtn = findViewById( R.id.Filters_Back_Btn);
        ImageView trueBtn = findViewById( R.id.Filters_True_Btn);
        progressBar = findViewById( R.id.progressbar);
        progressBar.setVisibility(View.INVISIBLE);

        iconRoundSize = getResources().getInteger( R.integer.Filters_View_Icon_Round_Size);
        iconStrokeSize = getResources().getInteger( R.integer.Filters_View_Icon_Stroke_Size);

        effects = new FilterEffects( this);
        iconStyler = new IconStyler();


        for (int i = 0; i < filterTable.filterViewIds.length; i++)
            filterViews[i] = findViewById(filterTable.filterViewIds[i]);

        // Frame handed over through the application's bitmap cache; everything below depends on
        // it, so when it is missing only a toast shows and no listener or task is set up.
        originalBitmap = KidsPhotoFrameApplication.getInstance().getCachedBitmap("FrameFinal");

        if (originalBitmap != null) {
            // Centre square crop, then scaled to the fixed icon size, so every thumbnail is
            // filtered from a small bitmap instead of the full frame.
            iconSource = cropSquare( originalBitmap);
            iconSource = Bitmap.createScaledBitmap(
                    iconSource,
                    getResources().getInteger( R.integer.Filters_View_Icon_Size),
                    getResources().getInteger( R.integer.Filters_View_Icon_Size),
                    false);



            backgroundView.setImageDrawable(
                    new BitmapDrawable( Resources.getSystem(), originalBitmap));
            // The preview is sized from the background view's measured size, which is only known
            // after layout, so that work waits for the first pre-draw.
            ViewTreeObserver observer = backgroundView.getViewTreeObserver();
            observer.addOnPreDrawListener(new PreDrawLayoutListener());

            bindFilterClicks();

            opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps slider progress 0–100 to alpha 0–255, truncating: 100 gives 255, 75
                    // gives 191, 50 gives 127.
                    opacity = (int) (progress * 2.55);
                    previewView.setOpacity(opacity);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            backBtn.setOnClickListener(v -> onBackClicked(v));
            trueBtn.setOnClickListener(v -> onDoneClicked(v));

            // iconSource is already square, so this crop keeps it whole; the rounded copy is a
            // placeholder background for every filter view until FilterPreviewTask replaces each
            // one.
            Bitmap bg = cropSquare(iconSource);
            bg = iconStyler.roundWithStroke(bg, iconRoundSize, iconStrokeSize);

            for (int i = 0; i < filterTable.filterViewIds.length; i++)
                filterViews[i].setBackground(new BitmapDrawable( getResources(), bg));

            // Runs off the main thread; thumbnails appear one by one through onProgressUpdate.
            new FilterPreviewTask().execute();
        }
        else
            Toast.makeText(getApplicationContext(),
                    getResources().getString( R.string.image_not_found), Toast.LENGTH_LONG).show();
    }

    private void onFilterClicked(int index, View view) {
        selectedFilter = index;
        // Only a chosen filter counts as a change; the original (0) does not.
        hasChanges = index != 0;
        // selectedFilter must already hold the new index here, because updateSeekBar reads it to
        // pick the default opacity and EffectApplyTask reads it to choose the filter.
        updateIcons(index);
        updateSeekBar();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onDoneClicked(View view) {
        // With the original (filter 0) chosen, the screen closes without caching or setting a
        // result.
        if (selectedFilter == 0) {
            overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else
            new SaveFrameTask().execute();
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Cleared before calling onBackPressed, so that call takes the finish branch instead of
        // opening the dialog again.
        hasChanges = false;
        onBackPressed();
    }

    private static void onDiscardCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void returnToEditor() {
        // RESULT_OK tells the caller that a new "FrameFinal" bitmap has been cached; the intent
        // carries no extras.
        setResult(RESULT_OK, new Intent( Filters_Act.this, EditFrameActivity.class));
        finish();
    }

    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder( Filters_Act.this);
        builder.setMessage( R.string.alert_changes_dialog);
        builder.setPositiveButton( R.string.yes, (dialog, which) -> onDiscardConfirmed(dialog, which));
        builder.setNegativeButton( R.string.no, (dialog, which) -> onDiscardCancelled(dialog, which));
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws the label as a filled circle and is used for the selected view's foreground;
     * renderIcon below draws a bottom bar for thumbnails instead. Both crop to a square before
     * rounding.
     */
    public Bitmap renderCircleIcon(Bitmap src, int color, String label) {
        return iconStyler.roundWithStroke(cropSquare(drawLabelCircle(src, color, label)), iconRoundSize, iconStrokeSize);
    }

    public Bitmap renderIcon(Bitmap src, int color, String label) {
        return iconStyler.roundWithStroke(cropSquare(drawLabelBar(src, color, label)), iconRoundSize, iconStrokeSize);
    }

    /**
     * Thumbnail for a filter index: a bar label with that filter's colour and text from
     * filterTable.
     */
    private Bitmap renderFilter(Bitmap src, int index) {
        return renderIcon(src, filterTable.colors[index], filterTable.labels[index]);
    }

    // Smallest text size whose rendered width reaches the given width
    private int textSizeFor(String text, float availableWidth) {
        // Counts up from size 1, one step at a time; if the text measures 2.5 px per unit of size
        // and the target is 40 px, size 15 gives 37.5 and the loop stops at 16, which gives 40.
        Paint paint = new Paint();
        int size = 0;

        do {
            size++;
            paint.setTextSize(size);
        } while (paint.measureText(text) < availableWidth);

        return size;
    }

    /**
     * Id 0 ignores src and returns the full-size original,
     * so callers that want an icon for 0 must not call this. An unknown id yields null. If a
     * filter throws, src is returned unchanged.
     */
    public Bitmap applyEffect(Bitmap src, int id) {
        Bitmap result = null;

        try {
            result = src;
            // Cases cover ids 0 to 36; any higher id falls to default and gets null.
            switch (id) {
                case 0:
                    // index 0 is the unfiltered original
                    result = originalBitmap;
                    break;
                case 1:
                    result = effects.filter1(src);
                    break;
                case 2:
                    result = effects.filter2(src);
                    break;
                case 3:
                    result = effects.filter3(src);
                    break;
                case 4:
                    result = effects.filter4(src);
                    break;
                case 5:
                    result = effects.filter5(src);
                    break;
                case 6:
                    result = effects.filter6(src);
                    break;
                case 7:
                    result = effects.filter7(src);
                    break;
                case 8:
                    result = effects.filter8(src);
                    break;
                case 9:
                    result = effects.filter9(src);
                    break;
                case 10:
                    result = effects.filter10(src);
                    break;
                case 11:
                    result = effects.filter11(src);
                    break;
                case 12:
                    result = effects.filter12(src);
                    break;
                case 13:
                    result = effects.filter13(src);
                    break;
                case 14:
                    result = effects.filter14(src);
                    break;
                case 15:
                    result = effects.filter15(src);
                    break;
                case 16:
                    result = effects.filter16(src);
                    break;
                case 17:
                    result = effects.filter17(src);
                    break;
                case 18:
                    result = effects.filter18(src);
                    break;
                case 19:
                    result = effects.filter19(src);
                    break;
                case 20:
                    result = effects.filter20(src);
                    break;
                case 21:
                    result = effects.filter21(src);
                    break;
                case 22:
                    result = effects.filter22(src);
                    break;
                case 23:
                    result = effects.filter23(src);
                    break;
                case 24:
                    result = effects.filter24(src);
                    break;
                case 25:
                    result = effects.filter25(src);
                    break;
                case 26:
                    result = effects.filter26(src);
                    break;
                case 27:
                    result = effects.filter27(src);
                    break;
                case 28:
                    result = effects.filter28(src);
                    break;
                case 29:
                    result = effects.filter29(src);
                    break;
                case 30:
                    result = effects.filter30(src);
                    break;
                case 31:
                    result = effects.filter31(src);
                    break;
                case 32:
                    result = effects.filter32(src);
                    break;
                case 33:
                    result = effects.filter33(src);
                    break;
                case 34:
                    result = effects.filter34(src);
                    break;
                case 35:
                    result = effects.filter35(src);
                    break;
                case 36:
                    result = effects.filter36(src);
                    break;
                default:
                    result = null;
                    break;
            }
        }
        catch (Exception e) { }

        return result;
    }


    /**
     * Blends and caches the chosen filter on a background thread with the progress bar shown, then
     * closes the screen with RESULT_OK.
     */
    private class SaveFrameTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            // Overwrites the frame read in onCreate, so a later reopen starts from the filtered
            // image. AsyncTasks run one at a time, so the selected filter's EffectApplyTask has set
            // effectedBitmap by now; it is laid over the original at the slider's opacity, as the
            // preview shows it.
            KidsPhotoFrameApplication.getInstance().cacheBitmap("FrameFinal",
                    overlayCenter(originalBitmap, withAlpha(effectedBitmap, opacity)));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.INVISIBLE);
            // Runs on the main thread only after caching has finished, so the editor resumes with
            // the new bitmap already in the cache.
            returnToEditor();
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Reached from the back button, the system back key and the dialog's yes button.
        if (hasChanges) showDiscardDialog();
        else {
            overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    public void applyPreview() {
        // Each task reads selectedFilter when its background step runs, not when it is queued, so
        // tasks queued by quick clicks all render the latest choice.
        new EffectApplyTask().execute();
    }

    public void updateIcons(int selectedIndex) {
        // Clears every view's foreground so only the selected one carries the circle label; the
        // backgrounds keep the thumbnails.
        for (ImageView view : filterViews)
            view.setImageBitmap(null);

        ImageView selectedView = filterViews[selectedIndex];
        // The background is the thumbnail set by FilterPreviewTask, or the onCreate placeholder if
        // that view is not done yet; both are BitmapDrawables, which this cast needs.
        Bitmap bg = ((BitmapDrawable) selectedView.getBackground()).getBitmap();
        selectedView.setImageBitmap(renderCircleIcon(bg, filterTable.colors[selectedIndex], filterTable.labels[selectedIndex]));
    }

    /**
     * Returns a copy of src drawn with the given alpha: 255 gives an opaque copy, 0 a fully
     * transparent one. If creating the copy throws, src itself comes back.
     */
    public Bitmap withAlpha(Bitmap src, int alpha) {
        Bitmap resp;

        try {
            resp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
            Canvas canvas = new Canvas(resp);
            Paint paint = new Paint();

            paint.setAlpha(alpha);
            canvas.drawBitmap(src, 0, 0, paint);

            return resp;
        }
        catch (Exception e) { }

        return src;
    }

    public void updateSeekBar() {
        // The preview task starts before the slider moves; each setProgress reaches
        // onProgressChanged, which sets opacity for both the preview and a later save.
        pendingCount = 0;
        applyPreview();
        // Default opacity is 75 percent (alpha 191); filters 31 and 33 start at 100 (255), and
        // filters 5 and 14 at 50 (127).
        opacitySeek.setProgress(75);

        if (selectedFilter == 33)
            opacitySeek.setProgress(100);

        if (selectedFilter == 14)
            opacitySeek.setProgress(50);

        if (selectedFilter == 31)
            opacitySeek.setProgress(100);

        if (selectedFilter == 5)
            opacitySeek.setProgress(50);
    }

    /**
     * Crops foreground to background's size around foreground's centre and draws it over
     * background, returning a new bitmap the size of background.
     */
    public Bitmap overlayCenter(Bitmap background, Bitmap foreground) {
        try {
            // Horizontal offset of the centred crop: a 1200-wide foreground on a 1000-wide
            // background gives 600 - 500 = 100, keeping columns 100 to 1099. A narrower foreground
            // gives a negative value, which is clamped to 0.
            int diff = foreground.getWidth() / 2 - background.getWidth() / 2;

            // The vertical offset is computed the same way but without the clamp; a crop window
            // that does not fit inside foreground throws, and the method then returns background
            // as is.
            foreground = Bitmap.createBitmap(
                    foreground,
                    diff <= -1 ? 0 : diff,
                    foreground.getHeight() / 2 - background.getHeight() / 2,
                    background.getWidth(),
                    background.getHeight());

            Bitmap bmOverlay = Bitmap.createBitmap(
                    background.getWidth(),
                    background.getHeight(),
                    background.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(background, 0, 0, null);

            Paint paint = new Paint();
            // SRC_OVER blends foreground by its own alpha over the already drawn background, so a
            // foreground made by withAlpha at 127 shows roughly half of each.
            paint.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.SRC_OVER));
            paint.setShader(new BitmapShader(
                    foreground,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP));

            // The rect matches the cropped foreground, which has background's size, so the shader
            // covers the whole output and CLAMP never extends edge pixels.
            canvas.drawRect(0, 0, foreground.getWidth(), foreground.getHeight(), paint);
            return bmOverlay;
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString( R.string.please_try_again), Toast.LENGTH_LONG).show();
        }

        return background;
    }

    /**
     * Centre square crop by the shorter side: 1600x900 keeps x 350 to 1249 at full height, and
     * 900x1600 keeps y 350 to 1249. On any exception the input is returned unchanged.
     */
    public Bitmap cropSquare(Bitmap bitmap) {
        try {
            if (bitmap.getWidth() >= bitmap.getHeight())
                bitmap = Bitmap.createBitmap(
                        bitmap,
                        bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                        0,
                        bitmap.getHeight(),
                        bitmap.getHeight());
            else
                bitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                        bitmap.getWidth(),
                        bitmap.getWidth());
        }
        catch (Exception e) { }

        return bitmap;
    }

    public Bitmap drawLabelBar(Bitmap bitmap, int color, String text) {
        // Mutable copy, so the label is painted without touching the caller's bitmap.
        Bitmap resp = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(resp);
        Paint paint = new Paint();

        paint.setColor(color);
        // After setColor, this forces the bar fully opaque whatever alpha the preset colour has.
        paint.setAlpha(255);
        // The bar covers the bottom third: for a 150-pixel icon it spans y 100 to 150, and the
        // text baseline at 150 - 25 = 125 sits in its middle.
        canvas.drawRect(
                0,
                bitmap.getHeight() - (bitmap.getHeight() / 3),
                bitmap.getWidth(),
                bitmap.getHeight(),
                paint);

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is sized to about a quarter of the icon width; the circle label uses half.
        paint.setTextSize(textSizeFor( text, (float)(bitmap.getWidth() * 0.25)));
        canvas.drawText(
                text,
                bitmap.getWidth() / 2,
                bitmap.getHeight() - (bitmap.getHeight() / 6),
                paint);

        return resp;
    }

    public Bitmap drawLabelCircle(Bitmap bitmap, int color, String text) {
        Bitmap resp = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(resp);
        Paint paint = new Paint();

        paint.setColor(color);
        // The radius equals the full width, which is larger than the half-diagonal, so the circle
        // covers the whole bitmap and tints it with the colour at that colour's own alpha.
        canvas.drawCircle(
                bitmap.getWidth() / 2,
                bitmap.getHeight() / 2,
                bitmap.getWidth(),
                paint);

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSizeFor( text, (float)(bitmap.getWidth() * 0.5)));
        // The baseline sits one sixth of the height below the centre, for example 75 + 25 = 100 on
        // a 150-pixel icon.
        canvas.drawText(
                text,
                bitmap.getWidth() / 2,
                bitmap.getHeight() / 2 + (bitmap.getHeight() / 6),
                paint);

        return resp;
    }

    /**
     * One-shot listener that sizes and fills the preview once the background view has been
     * measured.
     */
    class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            // Removed first so it runs for the first frame only; returning true lets that frame
            // draw.
            backgroundView.getViewTreeObserver().removeOnPreDrawListener(this);

            int w = backgroundView.getMeasuredWidth();
            int h = backgroundView.getMeasuredHeight();

            // Falls back to 0x0 only when both measured sizes are negative.
            if (w < 0 && h < 0) w = h = 0;

            // The preview is centred in its FrameLayout at exactly the background view's size, so
            // the two views stack.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    w,
                    h,
                    Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            previewView.setLayoutParams(params);
            // setImage resets the preview's matrix and shows the unfiltered original before any
            // filter is chosen.
            previewView.setImage(originalBitmap);
            previewView.setAvailability(true);

            return true;
        }
    }

    /**
     * Builds one thumbnail per filter view on a background thread and hands each to the main
     * thread as soon as it is ready.
     */
    private class FilterPreviewTask extends AsyncTask<Bitmap, Integer, Void> {

        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            for (int i = 0; i < filterViews.length; i++) {
                // Index 0 is labelled on the plain icon, because applyEffect with id 0 would
                // return the full-size original instead of the icon.
                previewBitmaps.add(i == 0
                        ? renderIcon(iconSource, filterTable.colors[i], filterTable.labels[i])
                        : renderFilter(applyEffect(iconSource, i), i));
                // Triggers onProgressUpdate on the main thread with i, which reads
                // previewBitmaps.get(i); the add just before guarantees that entry exists.
                publishProgress(i);
            }

            return null;
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Each view keeps its own BitmapDrawable, so emptying the list removes no thumbnail.
            previewBitmaps.clear();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Set as the background, not the image, so updateIcons can later read the thumbnail
            // back through getBackground.
            filterViews[values[0]].setBackground(
                    new BitmapDrawable( getResources(), previewBitmaps.get(values[0])));
        }
    }

    private class EffectApplyTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Filter first, then alpha, then overlay onto the original; the result is stored
                // at full strength for the preview, and SaveFrameTask applies the opacity.
                effectedBitmap = overlayCenter(
                        originalBitmap,
                        withAlpha( applyEffect( originalBitmap, selectedFilter), 255));
                return effectedBitmap;
            }
            catch (Exception e) { }

            // Returned when filtering or blending throws; effectedBitmap then keeps its previous
            // value.
            return originalBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result leaves the preview's current effect image in place; the progress bar
            // is hidden either way.
            if (result != null) {
                previewView.setEffectedImage(result);
            }
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives each view a listener bound to its own position in filterViews.
     */
    public void bindFilterClicks() {
        for (int i = 0; i < filterViews.length; i++) {
            // Copies the loop counter into an effectively final local so the lambda can capture
            // it.
            int index = i;
            filterViews[i].setOnClickListener(v -> onFilterClicked(index, v));
        }
    }
}
