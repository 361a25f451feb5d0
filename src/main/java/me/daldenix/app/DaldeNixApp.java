/*
 * Hands the base context to AppInitializer as soon as the application receives it, before
 * Application.onCreate runs.
 */
package me.daldenix.app;

import android.app.Application;
import android.content.Context;

import qc.AppInitializer;

/**
 * Application entry point.
 */
public final class DaldeNixApp extends Application {
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Comes after the super call so the base context is already attached.
        AppInitializer.initialize(base);
    }
}
