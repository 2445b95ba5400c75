package pl.torvavik.projects.android.datezone;

/**
 * class <code>Permissions</code> holds definitions of App Permissions
 */
public final class Permissions {
    public final static class C2dMessagePermission {
        /**
         * Starts with BuildConfig.APPLICATION_ID; keep the two in step.
         */
        public static final String C2D_MESSAGE_PERMISSION =
                "place.datezone.lite.v1.permission.C2D_MESSAGE";
    }
}
