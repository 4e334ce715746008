/*
 * Process-wide Application that stores itself as a static singleton when created, holds an
 * in-memory bitmap cache keyed by URL, and keeps static flags that screens read and write, such as
 * whether storage permission was granted and whether an interstitial was shown. The cache and the
 * instance are set only in onCreate, so getInstance, cacheBitmap, getCachedBitmap and clearCache
 * depend on that having run. It also supplies a fixed color palette and stores a screen size.
 */
package com.evlelor.photoframe;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.util.LruCache;

import java.util.ArrayList;

public class KidsPhotoFrameApplication extends Application {

    private static LruCache<String, Bitmap> bitmapCache;

    private static KidsPhotoFrameApplication instance;

    /**
     * Starts true; MainActivity sets it to true again when an interstitial closes.
     */
    public static boolean interstitialShown = true;

    /**
     * Starts false; MyCreationActivity.loadImages reads it to decide whether to load saved
     * pictures or show a toast.
     */
    public static boolean permissionGranted = false;

    public static boolean adsEnabled = true;

    int screenHeight = 0;

    int screenWidth = 0;

    int reservedSize = 0;

    public static KidsPhotoFrameApplication getInstance() {
        return instance;
    }

    public void cacheBitmap(String url, Bitmap bitmap) {
        bitmapCache.put(url, bitmap);
    }

    public void clearCache() {
        bitmapCache.evictAll();
    }

    /**
     * Builds a new list on each call, holding 23 colors in the order added, so a caller can index
     * into it or change it without affecting other callers.
     */
    public ArrayList<Integer> getColorPalette() {
        ArrayList<Integer> palList = new ArrayList<>();
        palList.add(Color.parseColor("#FFFFFF"));
        palList.add(Color.parseColor("#5D5D5D"));
        palList.add(Color.parseColor("#000000"));
        palList.add(Color.parseColor("#007CF9"));
        palList.add(Color.parseColor("#00C04E"));

        palList.add(Color.parseColor("#ffC939"));
        palList.add(Color.parseColor("#ff7527"));
        palList.add(Color.parseColor("#EC1A25"));
        palList.add(Color.parseColor("#FF127A"));
        palList.add(Color.parseColor("#C800F6"));


        palList.add(Color.parseColor("#DDACFA"));
        palList.add(Color.parseColor("#FF8BC1"));
        palList.add(Color.parseColor("#FF9499"));
        palList.add(Color.parseColor("#FFC08F"));
        palList.add(Color.parseColor("#FFDE6F"));

        palList.add(Color.parseColor("#5AFFC1"));
        palList.add(Color.parseColor("#8EC9FC"));
        palList.add(Color.parseColor("#00458A"));
        palList.add(Color.parseColor("#006333"));
        palList.add(Color.parseColor("#614D12"));

        palList.add(Color.parseColor("#823A0F"));
        palList.add(Color.parseColor("#690509"));
        palList.add(Color.parseColor("#6D0230"));
        return  palList;
    }

    public Bitmap getCachedBitmap(String url) {
        return bitmapCache.get(url);
    }

    /**
     * The parameters come height first, then width.
     */
    public void setScreenSize(int h, int w) {
        this.screenHeight = h;
        this.screenWidth = w;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Allow file:// URIs to be passed to other apps
            try {
                // The StrictMode method is looked up by reflection, so if the lookup or call
                // fails, only a stack trace is printed and startup continues.
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The byte limit is divided by 1024 before use; for example, a 268435456-byte heap gives
        // 262144 here and a cacheSize of 32768, which is passed to LruCache as its maximum size.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        try {
            bitmapCache = new LruCache<>(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
