package c.b.b.u;

import c.b.a.b.i.i;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Stand-in for Firebase's token fetch: run on the messaging executor, it hands the token to the
 * task source.
 */
public class t implements Runnable {
    public final FirebaseMessaging messaging;
    public final i<String> source;

    public t(FirebaseMessaging messaging, i<String> source) {
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        source.a(messaging.token);
    }
}
