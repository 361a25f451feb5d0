/*
 * Starts BravebexApplication under Robolectric and waits until ApplicationConfiguration reports it
 * is initialised. It then calls the host-facing helpers for connectivity, permissions and music
 * volume, in the order a host would. SharedStorage.mount runs once before the class, so a
 * shared-storage folder exists when Robolectric creates the application.
 */
package com.bravebex.android_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.bravebex.android_core.network_connectivity.NetworkConnectivityDetector;
import com.bravebex.android_core.permissions.PermissionsHelper;
import com.bravebex.android_core.volume.VolumeManager;
import com.bravebex.application.ApplicationConfiguration;
import com.bravebex.application.BravebexApplication;
import com.bravebex.application.SharedStorage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An example of the game-engine host's part (the host is not here): once BravebexApplication has
 * configured itself, the host asks for connectivity and a permission, and sets the music volume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BravebexApplication.class)
public class HostExampleTest {

    @BeforeClass
    public static void mountSharedStorage() {
        // This must run in @BeforeClass, because Robolectric creates the configured application
        // before each test method starts.
        SharedStorage.mount();
    }

    @Test
    public void hostAsksConnectivityPermissionAndVolume() throws Exception {
        // Each round runs the queued main-looper work and then sleeps 10 ms, so setup needing the
        // main thread or elapsed time can both finish; the loop stops after 200 rounds, about 2 s,
        // without failing.
        for (int i = 0; i < 200 && !ApplicationConfiguration.INSTANCE.isInit(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(new NetworkConnectivityDetector().checkInternetConnectivity());

        // Before the grant, id 2 is refused; after RECORD_AUDIO is granted on the application's
        // shadow it passes, which shows that id 2 checks that permission.
        assertFalse(PermissionsHelper.ensurePermission(2));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionsHelper.ensurePermission(2));
        assertFalse(PermissionsHelper.ensurePermission(3)); // only 1 (storage) and 2 (microphone) exist

        VolumeManager.setVolume(0.5f);
        // The 0.1 tolerance accepts any read-back value from 0.4 to 0.6, so a volume rounded to a
        // nearby step, such as 0.45, still passes.
        assertEquals(0.5f, VolumeManager.getVolume(), 0.1f);
    }
}
