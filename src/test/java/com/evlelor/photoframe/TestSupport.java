package com.evlelor.photoframe;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Waits for work that Glide and AsyncTask finish on other threads, and grants permissions. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; false after about five seconds. */
    static boolean waitFor(BooleanSupplier condition) {
        // 250 polls with a 20 ms sleep each make about 5000 ms, plus the time spent idling.
        for (int i = 0; i < 250; i++) {
            // Idle first, so main-looper work runs before each check. The sleep gives other
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restore the interrupt flag and stop waiting.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the step as on Android P, below Q, where the editors ask for storage themselves. */
    static void belowQ(Runnable step) {
        int sdk = Build.VERSION.SDK_INT;
        // ReflectionHelpers overwrites the static final SDK_INT. finally restores it so later
        // steps see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            step.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    static void grantImagePermission() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }
}
