// Stand-in for Firebase Remote Config's settings (an AAR that Maven cannot put on a class path).
// The game builds them with no options, so they hold nothing.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
