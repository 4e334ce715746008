/*
 * Home screen: the two frame buttons record which kind was picked and then go through an
 * interstitial ad, while the creation, rate and more-apps buttons open their targets directly. The
 * ad callbacks hide the loading dialog and call openSelectedFrame, which reads and clears the
 * single or dual flag and starts SelectFrameActivity with the matching category extra. Because the
 * flags are cleared on use, a second callback for the same tap finds both false and opens nothing.
 * Back sends the user to the home launcher instead of finishing this activity.
 */
package com.evlelor.photoframe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dual.kidsphotoframes.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

import utils.AdDisplayHelper;
import utils.StoragePermissions;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    ImageView creationView;
    /**
     * A frame tap sets one of dualSelected and singleSelected and clears the other;
     * openSelectedFrame clears whichever it reads.
     */
    private boolean dualSelected = false;
    ImageView dualFrameView;
    ImageView moreAppView;
    ImageView rateAppView;
    private boolean singleSelected = false;
    ImageView singleFrameView;


    private void onSingleFrameClick(View v) {
        singleSelected = true;
        dualSelected = false;
        // The flag must be set before the ad starts, because openSelectedFrame, run from the ad
        // callbacks, reads it to pick the category.
        showInterstitialAd();
    }

    private void onDualFrameClick(View v) {
        dualSelected = true;
        singleSelected = false;
        showInterstitialAd();
    }

    private void onRateAppClick(View v) {
        try {
            // Opens the store page for this app's own package; if no installed app can handle the
            // link, a toast is shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
        }
    }

    private void onMoreAppClick(View v) {
        try {
            // Opens a store search for the publisher's apps, falling back to a toast when nothing
            // can handle the link.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=pub:Wallpaper+Collection&c=apps")));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
        }
    }

    private void onCreationClick(View v) {
        openMyCreation();
    }

    private void openSelectedFrame() {
        String value = "dual";
        // Dual is checked first, and each flag is cleared as it is read, so one tap opens the
        // frame screen at most once.
        if (dualSelected) {
            dualSelected = false;
            value = "dual";
        } else if (singleSelected) {
            singleSelected = false;
            value = "single";
        } else {
            // Neither flag is set, for example on a callback after the screen was already opened,
            // so nothing starts.
            return;
        }
        openSelectFrame(value);
    }

    public void openMyCreation() {
        startActivity(new Intent(this, MyCreationActivity.class));
    }

    public void openSelectFrame(String frameDestination) {
        Intent selectFrameIntent = new Intent(this, SelectFrameActivity.class);
        // The "category" extra carries "single" or "dual" to SelectFrameActivity.
        selectFrameIntent.putExtra("category", frameDestination);
        startActivity(selectFrameIntent);
    }

    /**
     * Frame selection opens once the ad has closed, and also when it failed to load or to show, so
     * the frames can be reached without an ad.
     */
    public void showInterstitialAd() {
        AdDisplayHelper.getInstance().showInterstitial(MainActivity.this,
                new AdDisplayHelper.AdCallback() {
                    @Override
                    public void onAdLoading() {
                        // Each later callback hides this dialog before moving on, so the dialog
                        // does not stay up whatever the ad outcome.
                        StoragePermissions.showLoadingDialog(MainActivity.this, 3);
                    }
                    @Override
                    public void onAdFailed(LoadAdError adError) {
                        StoragePermissions.hideLoadingDialog();
                        openSelectedFrame();
                    }
                    @Override
                    public void onAdClosed() {
                        StoragePermissions.hideLoadingDialog();
                        // Only a closed ad sets interstitialShown; a failed or unshown ad leaves
                        // it unchanged.
                        KidsPhotoFrameApplication.interstitialShown = true;
                        openSelectedFrame();
                    }
                    @Override
                    public void onAdNotShown() {
                        StoragePermissions.hideLoadingDialog();
                        openSelectedFrame();
                    }
                }, true, true);
    }

    @Override
    public void onBackPressed() {
        // Starting the home launcher as a new task puts the app in the background instead of
        // finishing this activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if the toolbar did not become the action bar, and the calls
        // that follow rely on that check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(" Kids Dual Photo Frame");

        dualFrameView = findViewById(R.id.ivDualFrame);
        singleFrameView = findViewById(R.id.ivSingleFrame);
        creationView = findViewById(R.id.ivCreation);
        rateAppView = findViewById(R.id.ivRateApp);
        moreAppView = findViewById(R.id.ivMoreApp);
        // Logs a select_content analytics event with item_id "a" every time this screen is
        // created.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "a");
        firebaseAnalytics.logEvent("select_content", bundle);
        singleFrameView.setOnClickListener(view -> onSingleFrameClick(view));
        dualFrameView.setOnClickListener(view -> onDualFrameClick(view));
        rateAppView.setOnClickListener(view -> onRateAppClick(view));
        moreAppView.setOnClickListener(view -> onMoreAppClick(view));
        creationView.setOnClickListener(view -> onCreationClick(view));
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }
}
