package com.google.firebase.messaging;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import c.b.b.q.a.a_2;

/**
 * Plain stand-in for Firebase Messaging, a push service that is not rebuilt here. It has no
 * instance-id service (b stays null), so callers fetch the token on its executor h; the token is
 * made once per run.
 */
public class FirebaseMessaging {
    public static FirebaseMessaging instance;

    public a_2 b;
    public final Executor h = Executors.newSingleThreadExecutor();
    public final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging e() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }
}
