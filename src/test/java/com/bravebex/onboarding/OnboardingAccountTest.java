package com.bravebex.onboarding;

import static com.bravebex.ServerRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.bravebex.ServerRig;
import com.bravebex.activities.ShellActivity;
import com.bravebex.auth.preferences.AccessTokenHolder;
import com.bravebex.networking.events.AuthenticatedEvent;
import com.bravebex.onboarding.fragments.OnboardingFragment;
import com.bravebex.onboarding.fragments.PermissionsFragment;
import com.bravebex.onboarding.fragments.SignInFragment;
import com.bravebex.onboarding.fragments.VoyagerFirstTimeFragment;
import de.greenrobot.event.EventBus;
import in.bravebex.launcher.events.ReferralUrlReadyEvent;
import in.bravebex.shell.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Onboarding steps that talk to the API server: sign-in by skipping, the referral invite, interests. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingAccountTest {
    @Rule
    public final ServerRig rig = new ServerRig();

    private static ShellActivity launch(String mode) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("in.bravebex.shell", ShellActivity.class.getName());
        if (mode != null) intent.putExtra("bravebex_mode", mode);
        return Robolectric.buildActivity(ShellActivity.class, intent).setup().get();
    }

    private static View shown(ShellActivity activity, Class<? extends Fragment> type) {
        return waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return type.isInstance(f) ? f.requireView() : null;
        });
    }

    @Test
    public void skipSignsInWithANewAccount() {
        ShellActivity activity = launch(null);
        shown(activity, SignInFragment.class).findViewById(R.id.startupSkipView).performClick();

        shown(activity, PermissionsFragment.class);
        AuthenticatedEvent auth = EventBus.getDefault().getStickyEvent(AuthenticatedEvent.class);
        assertEquals(1, auth.getStatus());
        assertEquals(auth.getBravebexToken(),
                activity.getAppInjector().getInstance(AccessTokenHolder.class).getBraveBexAccessToken());
    }

    @Test
    public void mobileLoginSharesTheReferralLinkThenOpensInterests() {
        ShellActivity activity = launch("mobile_login");
        shown(activity, SignInFragment.class).findViewById(R.id.startupSkipView).performClick();
        shown(activity, OnboardingFragment.class).findViewById(R.id.skipButtonView).performClick();

        // A new user is invited: the referral link comes from the server, then the invite shows.
        View invite = shown(activity, VoyagerFirstTimeFragment.class);
        waitFor(() -> invite.findViewById(R.id.contentContainer).getVisibility() == View.VISIBLE);
        String uid = EventBus.getDefault().getStickyEvent(AuthenticatedEvent.class).getProfile().getUid();
        assertTrue(EventBus.getDefault().getStickyEvent(ReferralUrlReadyEvent.class).getUrl().endsWith("/r/" + uid));
        View next = invite.findViewById(R.id.nextButtonView);
        assertFalse(next.isEnabled());
        invite.findViewById(R.id.shareLinkButton).performClick();
        next.performClick();

        // No interests chosen yet: the interests step hands over to the mobile app (its store page here).
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.bravebex.mobile", started.getDataString());
    }
}
