/*
 * Makes its token locally as a random UUID, unlike Firebase, which gets it from its servers.
 */
package com.google.firebase.messaging;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

/**
 * Plain stand-in for Firebase Messaging, a push service that is not rebuilt here. It has no
 * instance-id service (iid stays null), so callers fetch the token on its executor fileIoExecutor;
 * the token is made once per run.
 */
public class FirebaseMessaging {
    public static FirebaseMessaging instance;

    public FirebaseInstanceIdInternal iid;
    public final Executor fileIoExecutor = Executors.newSingleThreadExecutor();
    public final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }
}
