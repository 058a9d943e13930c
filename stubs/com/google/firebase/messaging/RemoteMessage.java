package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: getData() is the message's data.
 */
public class RemoteMessage {
    public final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras == null) return;
        // Keeps every key, unlike Firebase, which drops reserved ones from getData.
        for (String key : extras.keySet()) data.put(key, extras.getString(key));
    }

    public Map<String, String> getData() {
        return data;
    }
}
