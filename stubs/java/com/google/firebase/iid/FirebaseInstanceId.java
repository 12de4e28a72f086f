// Stand-in for Firebase's push-messaging instance id: gives this install one token, and j() a
// task that has already completed with it. No push server is reached.
package com.google.firebase.iid;

import java.util.UUID;

import v2.h_2;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId i() {
        return INSTANCE;
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String n() {
        return token;
    }

    public h_2<p_2> j() {
        return new h_2<>(new p_2(token));
    }
}
