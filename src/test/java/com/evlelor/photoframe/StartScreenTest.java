/*
 * Opens the start screen under Robolectric for each test and checks its title and what each button
 * starts. A frame choice leads on through the ad helper. In one test the helper's static instance
 * is swapped for one whose ad fails to load, then cleared afterwards. Another test shows that the
 * pending choice is used only once.
 */
package com.evlelor.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.dual.kidsphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import utils.AdDisplayHelper;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * JUnit creates a new instance of the test class for each test method, so every test gets a
     * freshly set-up activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void startScreenShowsTitle() {
        // The title starts with a space.
        assertEquals(" Kids Dual Photo Frame", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void singleFrameOpensSingleListAfterTheAdCloses() {
        activity.findViewById(R.id.ivSingleFrame).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectFrameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("single", next.getStringExtra("category"));
    }

    @Test
    public void singleFrameOpensTheListWhenNoAdLoads() {
        // This helper reports loading and then a failure with a null error, so the click must
        // still open the list when no ad shows.
        ReflectionHelpers.setStaticField(AdDisplayHelper.class, "instance", new AdDisplayHelper() {
            @Override
            public void showInterstitial(Activity activity, AdCallback callback, boolean showLoading, boolean unused) {
                callback.onAdLoading();
                callback.onAdFailed(null);
            }
        });
        try {
            activity.findViewById(R.id.ivSingleFrame).performClick();
        } finally {
            // The instance is cleared in finally, so a failing click cannot leave the replacement
            // helper in place for other tests.
            ReflectionHelpers.setStaticField(AdDisplayHelper.class, "instance", null);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectFrameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("single", next.getStringExtra("category"));
    }

    @Test
    public void dualFrameOpensDualList() {
        activity.findViewById(R.id.ivDualFrame).performClick();
        assertEquals("dual", shadowOf(activity).getNextStartedActivity().getStringExtra("category"));
    }

    @Test
    public void choiceIsConsumedOnceSoARepeatedCloseOpensNothing() {
        activity.findViewById(R.id.ivSingleFrame).performClick();
        // This reads off the intent started by the first choice.
        shadowOf(activity).getNextStartedActivity();
        // A second close of the ad finds no pending choice and starts nothing.
        activity.showInterstitialAd();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateAppOpensTheStorePage() {
        activity.findViewById(R.id.ivRateApp).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The store page's URL carries the app's package id.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.dual.kidsphotoframes"), next.getData());
    }

    @Test
    public void moreAppsWithoutAHandlerSaysActivityNotFound() {
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity resolves the intent, and the screen turns that into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.ivMoreApp).performClick();
        assertEquals("Activity not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCreationOpensTheGallery() {
        activity.findViewById(R.id.ivCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
