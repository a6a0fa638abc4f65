// Stand-in for the Firebase instance id service: generates one random token per process and hands it out.
package com.google.firebase.iid;

import b.d.a.b.i.h;
import b.d.b.d_2;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private static String token;

    public static synchronized FirebaseInstanceId getInstance(d_2 app) {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    // task completing with the instance id result
    public h<a_2> c() {
        String value;
        synchronized (FirebaseInstanceId.class) {
            if (token == null) {
                token = UUID.randomUUID().toString();
            }
            value = token;
        }
        h<a_2> task = new h<>();
        task.complete(new a_2(value), null);
        return task;
    }
}
