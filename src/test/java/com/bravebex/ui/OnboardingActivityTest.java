/*
 * Checks the onboarding order. A fresh OnboardingActivity shows WelcomeFragment, and three button
 * clicks move it to PermissionFragment. A second activity built in the same test opens straight on
 * the permission step, so the welcome's completion outlives the first activity.
 */
package com.bravebex.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.bravebex.application.BravebexApplication;
import com.bravebex.application.SharedStorage;
import com.bravebex.main.R;
import com.bravebex.ui.permission.PermissionFragment;
import com.bravebex.ui.welcome.WelcomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ApiServer;

/**
 * The newer version's onboarding, as BravebexApplication starts it: the welcome pages end in the
 * permission step, and a later start skips the finished welcome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BravebexApplication.class)
public class OnboardingActivityTest {

    @BeforeClass
    public static void mountSharedStorage() {
        SharedStorage.mount();
    }

    /**
     * Runs pending main-looper work first, so committed fragment transactions are applied before
     * the container is read.
     */
    private static Fragment shown(OnboardingActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void welcomePagesLeadToPermissionsAndAreNotShownAgain() throws Exception {
        try (ApiServer server = ApiServer.start()) {
            // Set inside the try block because the server's port is only known once it has
            // started; the server closes at the end of the block.
            System.setProperty("bravebex.service.root", server.baseUrl() + "/"); // the health check
            OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
            assertTrue(shown(activity) instanceof WelcomeFragment);
            // Three clicks, each followed by an idle so the page change is applied before the next
            // click.
            for (int page = 0; page < 3; page++) {
                activity.findViewById(R.id.buttonAskPermissions).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(shown(activity) instanceof PermissionFragment);

            OnboardingActivity later = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
            assertTrue(shown(later) instanceof PermissionFragment);
        }
    }
}
