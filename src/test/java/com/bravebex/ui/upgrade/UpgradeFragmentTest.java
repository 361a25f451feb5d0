/*
 * Starts OnboardingActivity against a stub server whose minimum client version is 7.0. It waits
 * until the upgrade button appears and checks that the fragment under the UpgradeFragment
 * class-name tag is shown. It then checks the intent the button fires.
 */
package com.bravebex.ui.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravebex.application.BravebexApplication;
import com.bravebex.application.SharedStorage;
import com.bravebex.main.R;
import com.bravebex.ui.OnboardingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ApiServer;

/**
 * The newer version's health check at the onboarding start: a server that no longer accepts this
 * client version brings up the upgrade screen, whose button opens the app's store page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BravebexApplication.class)
public class UpgradeFragmentTest {

    @BeforeClass
    public static void mountSharedStorage() {
        SharedStorage.mount();
    }

    @Test
    public void outdatedVersionShowsUpgradeToTheStorePage() throws Exception {
        try (ApiServer server = ApiServer.start()) {
            // Set before the activity is built, so the very first health check already sees the
            // minimum version.
            server.setMinClientVersion("7.0");
            System.setProperty("bravebex.service.root", server.baseUrl() + "/");
            OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
            // Polls for the button rather than the fragment: up to 500 rounds of idle plus 20 ms;
            // if it never shows, the next assertion fails.
            for (int i = 0; i < 500 && activity.findViewById(R.id.buttonUpgrade) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.class.getName()) instanceof UpgradeFragment);

            activity.findViewById(R.id.buttonUpgrade).performClick();
            // The expected link is built from the running package name, so it follows whatever
            // package the test runs under.
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        }
    }
}
