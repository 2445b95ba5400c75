// Stand-in for com.google.android.gms.appinvite.AppInviteInvitation of Google Play services (App
// Invites): builds the intent for the invitation screen and reads the sent invitation ids back from
// its result.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {

    public static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    private static final String EXTRA_TITLE = "com.google.android.gms.appinvite.TITLE";
    private static final String EXTRA_MESSAGE = "com.google.android.gms.appinvite.MESSAGE";
    private static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";
    private static final String EXTRA_CUSTOM_IMAGE = "com.google.android.gms.appinvite.CUSTOM_IMAGE";
    private static final String EXTRA_CALL_TO_ACTION = "com.google.android.gms.appinvite.CALL_TO_ACTION";
    private static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    /** The ids of the invitations sent, empty when there are none. */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = result != null ? result.getStringArrayExtra(EXTRA_INVITATION_IDS) : null;
        return ids != null ? ids : new String[0];
    }

    public static final class IntentBuilder {
        private final Intent _intent = new Intent(ACTION_APP_INVITE).setPackage("com.google.android.gms");

        public IntentBuilder(CharSequence title) {
            _intent.putExtra(EXTRA_TITLE, title);
        }

        /**
         * Any length is accepted here, while Google Play services rejects a message over 100
         * characters with IllegalArgumentException.
         */
        public IntentBuilder setMessage(CharSequence message) {
            _intent.putExtra(EXTRA_MESSAGE, message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            _intent.putExtra(EXTRA_DEEP_LINK, deepLink);
            return this;
        }

        public IntentBuilder setCustomImage(Uri imageUri) {
            _intent.putExtra(EXTRA_CUSTOM_IMAGE, imageUri);
            return this;
        }

        /**
         * No length check here, unlike Play services, which takes 2 to 20 characters.
         */
        public IntentBuilder setCallToActionText(CharSequence text) {
            _intent.putExtra(EXTRA_CALL_TO_ACTION, text);
            return this;
        }

        public Intent build() {
            return new Intent(_intent);
        }
    }
}
