package pl.torvavik.os.android.ads.black;

/**
 * Banner sizes in dp; the XML "size" attribute picks one by ordinal, so the order must match the
 * enum values declared for that attribute.
 */
enum BannerSize {
    BANNER_320x50(320, 50),
    MEDIUM_RECTANGLE_300x250(300, 250),
    LEADERBOARD_728x90(728, 90);

    final int width;
    final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
