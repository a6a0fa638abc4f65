// Stand-in for the Firebase instance id result: holds the token.
package com.google.firebase.iid;

public class a_2 {

    private final String token;

    public a_2(String token) {
        this.token = token;
    }

    // token
    public String a() {
        return token;
    }
}
