// Stand-in for Firebase Remote Config: there is no config server, so a fetch always fails and no value is ever activated.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    /**
     * Needs no FirebaseApp here; the library's getInstance throws IllegalStateException if none is
     * initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The default settings change nothing here. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** Defaults from an XML resource: without a Context the stand-in cannot read it, so it keeps no defaults. */
    public void setDefaults(int xmlResId) {
    }

    /** Nothing can be fetched without a server: the task completes unsuccessfully. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>(false);
    }

    /** No fetch ever succeeds, so there is nothing to activate. */
    public boolean activateFetched() {
        return false;
    }

    /** No value is ever fetched and no defaults are kept, so every key has the value of an unknown key, 0. */
    public long getLong(String key) {
        return 0;
    }
}
