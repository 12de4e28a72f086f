// Stand-in for Firebase's instance-id result: a() gives the token.
package com.google.firebase.iid;

public class p_2 {

    private final String token;

    p_2(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
