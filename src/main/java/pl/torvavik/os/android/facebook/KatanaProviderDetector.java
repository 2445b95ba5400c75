package pl.torvavik.os.android.facebook;

public class KatanaProviderDetector {

    /**
     * Detect if Katana Is Present
     * @return - katana detected
     */
    public static boolean isKatanaProviderPresent() {
        boolean res = false;
        try {
            // forName uses this class's loader, so only a class bundled with this app counts. Any
            // loading failure other than ClassNotFoundException propagates to the caller.
            Class clazz = Class.forName("com.facebook.katana.provider.AttributionIdProvider");
            if (clazz != null) {
                res = true;
            }
        } catch (ClassNotFoundException e) {
            // no such class...
        }
        return res;
    }
}
