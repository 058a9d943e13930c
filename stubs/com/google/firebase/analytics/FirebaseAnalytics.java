/*
 * The context is ignored here, unlike Firebase, which uses it.
 */
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Plain stand-in for Firebase Analytics, a service that is not rebuilt here: it records nothing.
 */
public class FirebaseAnalytics {
    public static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }
}
