// Stand-in for Firebase Messaging: only the auto-init switch the app sets.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private boolean autoInit;

    public static FirebaseMessaging d() {
        return INSTANCE;
    }

    public void i(boolean enabled) {
        autoInit = enabled;
    }
}
