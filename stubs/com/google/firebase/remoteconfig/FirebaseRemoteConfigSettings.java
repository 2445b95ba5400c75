// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings of the Firebase SDK.
package com.google.firebase.remoteconfig;

/**
 * The flag has no getter, unlike the real isDeveloperModeEnabled.
 */
public class FirebaseRemoteConfigSettings {

    private final boolean _developerModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        _developerModeEnabled = builder._developerModeEnabled;
    }

    public static class Builder {
        private boolean _developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            _developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
