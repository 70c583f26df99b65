// Stand-in for Google Mobile Ads' AdSize (an AAR from Google's repository, not reachable here): a
// banner size in dp. The anchored adaptive size keeps the width and takes the height the SDK gives
// by width class (50, 60 or 90 dp).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Here the context goes unused and the width alone picks the height; the SDK's method
        // reads the device's screen through the context.
        return new AdSize(width, width < 468 ? 50 : width < 728 ? 60 : 90);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    public boolean isFullWidth() {
        return false;
    }

    public boolean isAutoHeight() {
        return false;
    }

    public boolean isFluid() {
        return false;
    }
}
