package pl.torvavik.os.android.ads.black;

/**
 * Helper class to determine banner state
 */
enum BannerState {
	/**
	 * Banner moves from HIDDEN to SCHEDULED when its window becomes visible.
	 */
	HIDDEN,
	SCHEDULED,
	ON_SCREEN
}
