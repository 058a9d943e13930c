package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plain stand-in for Firebase's messaging service: a started intent with the action NEW_TOKEN hands
 * its "token" extra to onNewToken; any other started intent is a push message whose extras are the
 * data that onMessageReceived receives.
 */
public class FirebaseMessagingService extends Service {
    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Routes every started intent itself, unlike Firebase, whose service acts only on its own
        // delivery intents.
        if (NEW_TOKEN.equals(intent.getAction())) onNewToken(intent.getStringExtra("token"));
        else onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
