// Stand-in for the Google Mobile Ads SDK's AdView: a plain, empty View. There is no ad server, so
// loadAd only keeps and logs the request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs no ad size or unit id, unlike the real AdView, which throws without them.
     */
    public void loadAd(AdRequest adRequest) {
        lastRequest = adRequest;
        Log.i("Ads", "AdView.loadAd: no ad server, nothing shown");
    }
}
