package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import c.b.b.u.g0;

/**
 * Plain stand-in for Firebase's messaging service: a started intent with the action NEW_TOKEN hands
 * its "token" extra to a(String); any other started intent is a push message whose extras are the
 * data that a(g0) receives.
 */
public class FirebaseMessagingService extends Service {
    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void a(g0 message) {
    }

    public void a(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (NEW_TOKEN.equals(intent.getAction())) a(intent.getStringExtra("token"));
        else a(new g0(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
