// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging, not served here):
// getToken answers this installation's registration token, made once as a random id.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    /**
     * Made anew each run; a real token outlives restarts.
     */
    private final String token = "fcm-" + UUID.randomUUID();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
