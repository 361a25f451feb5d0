/*
 * Gives Robolectric one shared-storage directory, which has to exist before the application object
 * is created.
 */
package com.bravebex.application;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: Robolectric has no shared-storage volume, so Context.getObbDir() is null, while
 * BravebexApplication.onCreate needs one (the obb download's folder). Call from @BeforeClass,
 * before Robolectric creates the application.
 */
public final class SharedStorage {
    private SharedStorage() {
    }

    public static void mount() {
        // Adds a directory named "shared" to Robolectric's shadowed external storage.
        ShadowEnvironment.addExternalDir("shared");
    }
}
