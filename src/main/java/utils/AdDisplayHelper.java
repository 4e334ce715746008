package utils;

import android.app.Activity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** Loads an interstitial ad, shows it and reports each step to the caller. */
public class AdDisplayHelper {
    /** Google's public test interstitial unit. */
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static AdDisplayHelper instance;

    /**
     * onAdLoading comes first, and only when asked for. After that, one of three methods reports
     * the outcome: onAdFailed when the load fails, onAdNotShown when the ad loads but cannot show,
     * and onAdClosed once it is dismissed.
     */
    public interface AdCallback {
        void onAdLoading();

        void onAdFailed(LoadAdError adError);

        void onAdClosed();

        void onAdNotShown();
    }

    public static AdDisplayHelper getInstance() {
        if (instance == null) {
            instance = new AdDisplayHelper();
        }
        return instance;
    }

    /**
     * showLoading: tell the caller (onAdLoading) before the load starts, so it can show its
     * dialog. The last flag is passed as true by every caller and has no use here.
     */
    public void showInterstitial(Activity activity, AdCallback callback, boolean showLoading, boolean unused) {
        if (showLoading) {
            callback.onAdLoading();
        }
        // Every call loads a new ad and keeps none of them, so each call waits for its own load.
        InterstitialAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The callback is set before show() so that a dismissal or a show failure reaches
                // the caller.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        callback.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        callback.onAdNotShown();
                    }
                });
                ad.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                callback.onAdFailed(adError);
            }
        });
    }
}
