/* Stand-in for Firebase (Google's cloud services cannot be reached here): keeps what it is told, sends nothing. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings mSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return mSettings;
    }
}
