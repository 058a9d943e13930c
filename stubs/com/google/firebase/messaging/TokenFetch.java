package com.google.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Firebase's token fetch: run on the messaging executor, it hands the token to the
 * task source.
 */
public class TokenFetch implements Runnable {
    public final FirebaseMessaging messaging;
    public final TaskCompletionSource<String> source;

    public TokenFetch(FirebaseMessaging messaging, TaskCompletionSource<String> source) {
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        // Never fails: the task always gets the instance's fixed token.
        source.setResult(messaging.token);
    }
}
