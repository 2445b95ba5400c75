// Stand-in for com.facebook.CallbackManager of the Facebook Android SDK: the object a login button's
// callback is registered with. The stand-in login starts no Facebook activity, so there are no activity
// results for it to route.
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
