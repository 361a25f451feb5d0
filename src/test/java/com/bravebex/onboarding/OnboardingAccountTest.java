/*
 * Runs ShellActivity's onboarding under Robolectric against the API server of the ServerRig rule.
 * Each test launches it as a launcher intent, with an optional bravebex_mode extra that picks the
 * flow variant. Each step waits with shown for the fragment in the container, then clicks through
 * it. The checks cover sticky EventBus events, stored tokens and properties, feedback the server
 * recorded, or the next started activity. Several flows end by handing over to another activity,
 * checked through its market details intent, and system properties set here change where the app
 * reaches the server or which remote config values it sees.
 */
package com.bravebex.onboarding;

import static com.bravebex.ServerRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.google.gson.JsonObject;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.bravebex.ServerRig;
import com.bravebex.activities.ShellActivity;
import com.bravebex.auth.preferences.AccessTokenHolder;
import com.bravebex.networking.events.AuthenticatedEvent;
import com.bravebex.onboarding.fragments.OnboardingFragment;
import com.bravebex.onboarding.dialogs.CommentDialogFragment;
import com.bravebex.onboarding.fragments.PermissionsFragment;
import com.bravebex.onboarding.fragments.RateAppFragment;
import com.bravebex.onboarding.fragments.VoyagerEnjoyingFragment;
import com.bravebex.onboarding.fragments.SignInFragment;
import com.bravebex.onboarding.fragments.VoyagerFirstTimeFragment;
import de.greenrobot.event.EventBus;
import in.bravebex.activities.PhoneAuthActivity;
import in.bravebex.launcher.events.ReferralUrlReadyEvent;
import in.bravebex.launcher.ContextExtensionsKt;
import in.bravebex.shell.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.server.ApiServer;

/** Onboarding steps that talk to the API server: sign-in by skipping or by phone, the referral invite, interests. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingAccountTest {
    @Rule
    public final ServerRig rig = new ServerRig();

    /**
     * setup() takes the activity through create, start and resume to visible, so the first
     * fragment is attached when this returns.
     */
    private static ActivityController<ShellActivity> start(String mode) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("in.bravebex.shell", ShellActivity.class.getName());
        // A null mode leaves the extra out and gives the default flow; mobile_login and mobile
        // pick the variants used below.
        if (mode != null) intent.putExtra("bravebex_mode", mode);
        return Robolectric.buildActivity(ShellActivity.class, intent).setup();
    }

    /**
     * Drops the controller; a test that must tear the activity down calls start instead.
     */
    private static ShellActivity launch(String mode) {
        return start(mode).get();
    }

    /**
     * The supplier returns null until the container holds a fragment of the type, and only then
     * hands back that fragment's view.
     */
    private static View shown(ShellActivity activity, Class<? extends Fragment> type) {
        return waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return type.isInstance(f) ? f.requireView() : null;
        });
    }

    @Test
    public void skipSignsInWithANewAccount() {
        ShellActivity activity = launch(null);
        View signIn = shown(activity, SignInFragment.class);
        signIn.findViewById(R.id.startupSkipView).performClick();
        // While signing in, a progress bar stands in the sign-in buttons' place.
        assertTrue(((ViewGroup) signIn.findViewById(R.id.progressLayout)).getChildAt(0) instanceof ProgressBar);
        // isShown also requires every parent to be visible, so this proves the progress layout is
        // on screen, not just inflated.
        assertTrue(signIn.findViewById(R.id.progressLayout).isShown());

        // Reaching the permissions step means sign-in completed.
        shown(activity, PermissionsFragment.class);
        AuthenticatedEvent auth = EventBus.getDefault().getStickyEvent(AuthenticatedEvent.class);
        assertEquals(1, auth.getStatus());
        // The token posted with the event is the one stored in AccessTokenHolder, so later
        // requests use the new account.
        assertEquals(auth.getBravebexToken(),
                activity.getAppInjector().getInstance(AccessTokenHolder.class).getBraveBexAccessToken());
    }

    @Test
    public void phoneButtonShowsForAListedSimCountryAndOpensPhoneSignIn() {
        // The remote config lists the SIM's country (a setting stands for the console's value).
        System.setProperty("bravebex.remoteconfig.phone_auth_country", "de,gb");
        // gb is among the listed countries de and gb, so the phone button is expected to show.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("gb");
        ActivityController<ShellActivity> shell = start(null);
        try {
            ShellActivity activity = shell.get();
            TextView phone = shown(activity, SignInFragment.class).findViewById(R.id.phoneNumberAuthButtonView);
            // The button is waited for before its text is read, since it shows only after the
            // sign-in screen has read the config.
            waitFor(phone::isShown);
            assertEquals("Sign in with phone number", phone.getText().toString());
            phone.performClick();
            assertEquals(PhoneAuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            shell.pause().stop().destroy(); // the sign-in screen's listeners go with it
            // Cleared in finally so later tests never see the listed countries, even after a
            // failed assert.
            System.clearProperty("bravebex.remoteconfig.phone_auth_country");
        }
    }

    @Test
    public void mobileLoginSharesTheReferralLinkThenOpensInterests() {
        ShellActivity activity = launch("mobile_login");
        // Skipping sign-in and then the intro reaches the invite step.
        shown(activity, SignInFragment.class).findViewById(R.id.startupSkipView).performClick();
        shown(activity, OnboardingFragment.class).findViewById(R.id.skipButtonView).performClick();

        // A new user is invited: the referral link comes from the server, then the invite shows.
        View invite = shown(activity, VoyagerFirstTimeFragment.class);
        // The invite content stays hidden until the referral link has arrived.
        waitFor(() -> invite.findViewById(R.id.contentContainer).getVisibility() == View.VISIBLE);
        String uid = EventBus.getDefault().getStickyEvent(AuthenticatedEvent.class).getProfile().getUid();
        // The link ends with /r/ and the new account's uid, which ties it to this user.
        assertTrue(EventBus.getDefault().getStickyEvent(ReferralUrlReadyEvent.class).getUrl().endsWith("/r/" + uid));
        View next = invite.findViewById(R.id.nextButtonView);
        // Next stays disabled until the link has been shared.
        assertFalse(next.isEnabled());
        invite.findViewById(R.id.shareLinkButton).performClick();
        next.performClick();

        // No interests chosen yet: the interests step hands over to the mobile app (its store page here).
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.bravebex.mobile", started.getDataString());
    }

    /**
     * Waits for the dialog fragment by tag and clicks its positive button; the dialog must be an
     * AlertDialog or the cast fails.
     */
    private static void press(FragmentManager fm, String tag) {
        DialogFragment dialog = waitFor(() -> (DialogFragment) fm.findFragmentByTag(tag));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void mobileStepsRateIntroduceAndInvite() {
        // The sixth start: the rating is due, the invite is not.
        ContextExtensionsKt.setProperty(RuntimeEnvironment.getApplication(), "executecount", 4);
        ShellActivity first = launch("mobile");
        FragmentManager fm = first.getSupportFragmentManager();
        shown(first, SignInFragment.class).findViewById(R.id.startupSkipView).performClick();
        shown(first, RateAppFragment.class);
        // The rating bar lives in the dialog's own view, not in the fragment container.
        RatingBar bar = waitFor(() -> (DialogFragment) fm.findFragmentByTag("rateapp")).getDialog().findViewById(R.id.ratingBar);
        // Calls the listener directly with fromUser true, as a user's two-star tap would.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 2f, true);

        // Two stars ask for a comment; both go to the server.
        CommentDialogFragment comment = waitFor(() -> fm.findFragmentByTag("rateapp") instanceof CommentDialogFragment
                ? (CommentDialogFragment) fm.findFragmentByTag("rateapp") : null);
        ((EditText) comment.getDialog().findViewById(R.id.commentView)).setText("Too slow");
        press(fm, "rateapp");
        // Feedback reaches the server asynchronously, so its first entry is waited for.
        JsonObject feedback = waitFor(() -> rig.server.feedbacks().isEmpty() ? null : rig.server.feedbacks().get(0));
        assertEquals(2, feedback.get("rating").getAsInt());
        assertEquals("Too slow", feedback.get("message").getAsString());

        // The three intro pages, then the interests hand over to the mobile app.
        View pages = shown(first, OnboardingFragment.class);
        // Three next clicks pass the three intro pages, the last one moving on to interests.
        for (int i = 0; i < 3; i++) pages.findViewById(R.id.nextButtonView).performClick();
        assertEquals("market://details?id=com.bravebex.mobile", waitFor(() -> shadowOf(first).getNextStartedActivity()).getDataString());

        // The seventh start: signed in and intro seen, so the "enjoying" invite comes first.
        ShellActivity second = launch("mobile");
        View invite = shown(second, VoyagerEnjoyingFragment.class);
        waitFor(() -> invite.findViewById(R.id.contentContainer).getVisibility() == View.VISIBLE);
        // The subtitle counts the invites still left, two here.
        assertEquals("2 invites left", ((TextView) invite.findViewById(R.id.subTitleTextView)).getText().toString());
        // Invite later skips the invite and goes straight on to the hand-over.
        invite.findViewById(R.id.inviteLaterView).performClick();
        assertEquals("market://details?id=com.bravebex.mobile", waitFor(() -> shadowOf(second).getNextStartedActivity()).getDataString());
    }

    @Test
    public void signInErrorRetries() {
        System.setProperty(ApiServer.ROOT_PROPERTY, "http://127.0.0.1:9/v2"); // nothing answers there
        ShellActivity activity = launch(null);
        shown(activity, SignInFragment.class).findViewById(R.id.startupSkipView).performClick();
        // Sign-in fails against that root, so the try-again dialog shows under the
        // TRY_AGAIN_DIALOG tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TRY_AGAIN_DIALOG"));

        // The server is back: retry signs in and the steps go on.
        System.setProperty(ApiServer.ROOT_PROPERTY, rig.server.rootUrl());
        // The retry uses the root property as reset just above, which is why it is set before the
        // press.
        press(activity.getSupportFragmentManager(), "TRY_AGAIN_DIALOG");
        shown(activity, PermissionsFragment.class);
    }
}
