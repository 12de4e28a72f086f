// Stand-in for Firebase Messaging: only the auto-init switch the app sets.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Auto-init of push messaging: nothing to start here. */
    public void setAutoInitEnabled(boolean enabled) {
    }
}
