// Stand-in for Facebook Audience Network com.facebook.ads.AdSize: width (-1 full width) and height in dp.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(-1, 50), BANNER_HEIGHT_90(-1, 90), RECTANGLE_HEIGHT_250(-1, 250);

    private final int mWidth, mHeight;
    AdSize(int width, int height) { mWidth = width; mHeight = height; }
    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }
}
