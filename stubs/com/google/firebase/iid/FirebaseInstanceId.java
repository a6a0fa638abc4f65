// Stand-in for the Firebase instance id service: generates one random token per process and hands it out.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private static String token;

    public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    // task completing with the instance id result; its listeners are posted to the main looper
    public Task<InstanceIdResult> getInstanceId() {
        String value;
        synchronized (FirebaseInstanceId.class) {
            if (token == null) {
                // The id is kept in memory only and the app argument is ignored, so each process
                // gets a new id, while Firebase stores it across launches.
                token = UUID.randomUUID().toString();
            }
            value = token;
        }
        Task<InstanceIdResult> task = new Task<>();
        task.complete(new InstanceIdResult(value), null);
        return task;
    }
}
