// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdSize: width and height in dp (-1 full width, -2 auto).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int mWidth, mHeight;
    public AdSize(int width, int height) { mWidth = width; mHeight = height; }
    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }
}
