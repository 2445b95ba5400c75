package pl.torvavik.base.common.parsers.jsoup;

/**
 * Holder for jsoup R
 */
public final class R {
    public static final class string {
        public static final int app_name = 2131363020;
    }
}
