// Plain stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging),
// which cannot start here. Only the members the app calls. There is no messaging server, so the
// token task always fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IllegalStateException("no messaging server"));
    }
}
