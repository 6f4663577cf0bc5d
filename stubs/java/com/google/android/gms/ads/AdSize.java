// Stand-in for Google Mobile Ads' ad size (not served): a width and height in dp, and the anchored
// adaptive banner size worked out as the game's own code worked it out.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /** The size used when the screen's size cannot be read. */
    public static final AdSize INVALID = new AdSize(0, 0);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Anchored adaptive banner size: height depends on the width, capped at 15% of the screen height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int adWidth) {
        Resources resources = (context.getApplicationContext() != null ? context.getApplicationContext() : context).getResources();
        DisplayMetrics displayMetrics = resources != null ? resources.getDisplayMetrics() : null;
        // -1 means the resources or metrics were unavailable.
        int screenHeightDp = resources != null && displayMetrics != null && resources.getConfiguration() != null
                ? Math.round(displayMetrics.heightPixels / displayMetrics.density)
                : -1;
        if (screenHeightDp == -1) {
            return INVALID;
        }
        // Worked example: a 360 dp wide, 640 dp tall screen gives maxHeight
        // min(90, 96) = 90 and bannerHeight round(360 / 320 * 50) = 56, so the
        // size is 360 x 56. The result never drops below 50, even when maxHeight
        // is smaller.
        int maxHeight = Math.min(90, Math.round(screenHeightDp * 0.15f));
        int bannerHeight;
        if (adWidth > 655) {
            bannerHeight = Math.round(adWidth / 728.0f * 90.0f);
        } else if (adWidth > 632) {
            bannerHeight = 81;
        } else if (adWidth > 526) {
            bannerHeight = Math.round(adWidth / 468.0f * 60.0f);
        } else if (adWidth > 432) {
            bannerHeight = 68;
        } else {
            bannerHeight = Math.round(adWidth / 320.0f * 50.0f);
        }
        return new AdSize(adWidth, Math.max(Math.min(bannerHeight, maxHeight), 50));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
