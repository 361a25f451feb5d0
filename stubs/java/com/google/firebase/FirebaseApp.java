// Stand-in for Firebase: FirebaseApp, which holds the application context for the other stand-ins.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) { this.context = context; }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    /**
     * Null before initializeApp, where Firebase throws IllegalStateException.
     */
    public static synchronized FirebaseApp getInstance() { return instance; }

    public Context getApplicationContext() { return context; }
}
