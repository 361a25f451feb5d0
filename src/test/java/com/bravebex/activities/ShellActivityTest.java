/*
 * Drives ShellActivity under Robolectric as a launcher start would, with or without a
 * "bravebex_mode" extra, and checks which onboarding fragment sits in the fragment container after
 * each user action. Every test starts the screen through launch, which records its controller in a
 * shared static list, and reads the current step through shown, which idles the main looper first.
 * Sign-in moves on when a sticky AuthenticatedEvent is posted on the default EventBus, so clearBus
 * must tear down every started screen and drop sticky events after each test. Preferences stored
 * through ContextExtensionsKt before launch change what the steps show.
 */
package com.bravebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.bravebex.MainApp;
import com.bravebex.networking.events.AuthenticatedEvent;
import com.bravebex.networking.model.ProfileItem;
import com.bravebex.onboarding.dialogs.ContinueWithoutPermissionsDialog;
import com.bravebex.onboarding.fragments.OrientationFragment;
import com.bravebex.onboarding.fragments.PermissionsFragment;
import com.bravebex.onboarding.fragments.RateAppFragment;
import com.bravebex.onboarding.fragments.SignInFragment;
import de.greenrobot.event.EventBus;
import in.bravebex.launcher.ContextExtensionsKt;
import in.bravebex.shell.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The launcher as a user starts it: MainApp, then ShellActivity's onboarding steps. */
@RunWith(RobolectricTestRunner.class)
public class ShellActivityTest {

    @Before
    public void loopbackOnly() {
        // Nothing may reach the hosts the code names.
        System.setProperty("bravebex.api.root", "http://127.0.0.1:9/v2");
        // Both roots are set in @Before, ahead of every launch, so they are already in place when
        // the application and activity start.
        System.setProperty("bravebex.assets.root", "http://127.0.0.1:9");
    }

    // Started screens, stopped after each test so none stays subscribed on the shared bus.
    private static final List<ActivityController<ShellActivity>> started = new ArrayList<>();

    @After
    public void clearBus() {
        // Controllers go through pause, stop and destroy in lifecycle order, so each screen leaves
        // the resumed state before it is destroyed.
        for (ActivityController<ShellActivity> c : started) c.pause().stop().destroy();
        // The list is static, so clearing it keeps the next test from tearing down these already
        // destroyed controllers a second time.
        started.clear();
        // A sticky AuthenticatedEvent posted by one test stays on the process-wide bus until
        // removed, so a later launch could find a signed-in profile and skip the sign-in step its
        // assertions expect.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static ShellActivity launch(String mode) {
        // ACTION_MAIN with CATEGORY_LAUNCHER and the shell's component named explicitly gives
        // Robolectric the same intent a home screen would send.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("in.bravebex.shell", ShellActivity.class.getName());
        // A null mode leaves the extra out entirely, which is the default start that
        // launcherStartsAppAndShowsSignIn checks.
        if (mode != null) {
            intent.putExtra("bravebex_mode", mode);
        }
        ActivityController<ShellActivity> controller = Robolectric.buildActivity(ShellActivity.class, intent);
        // Recorded before setup, so clearBus still tears this controller down even if setup
        // throws.
        started.add(controller);
        // setup runs create, start, post-create and resume and makes the window visible, so the
        // activity is resumed when it is returned.
        return controller.setup().get();
    }

    private static Fragment shown(ShellActivity activity) {
        // Idling runs every task queued on the main looper, such as pending fragment transactions,
        // so the container holds the step committed last; without it an earlier step could still
        // be found.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if nothing has been added to R.id.fragment_container yet, which makes the
        // callers' instanceof checks fail.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void launcherStartsAppAndShowsSignIn() {
        ShellActivity activity = launch(null);
        // Robolectric creates the application named in the manifest, so this checks that a
        // launcher start brings up MainApp rather than a plain Application.
        assertTrue(activity.getApplication() instanceof MainApp);

        Fragment first = shown(activity);
        assertTrue(first instanceof SignInFragment);
        // The default start passes the mipmap logo in the fragment arguments, whereas "mobile"
        // passes ic_signin_logo, as modeExtraChoosesTheSteps checks.
        assertEquals(R.mipmap.logo_bravebex, first.requireArguments().getInt(SignInFragment.ARGUMENT_KEY_ICON_RES));
        View view = first.requireView();
        // No stored session: the sign-in choices are shown, not the progress.
        assertEquals(View.VISIBLE, view.findViewById(R.id.signinLayout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.progressLayout).getVisibility());
        // Both button texts are compared with English strings, so these checks depend on
        // Robolectric's default locale.
        assertEquals("Privacy policy", ((TextView) view.findViewById(R.id.policyButtonView)).getText().toString());
        assertEquals("Terms of use", ((TextView) view.findViewById(R.id.usageButtonView)).getText().toString());
    }

    @Test
    public void modeExtraChoosesTheSteps() {
        // "mobile" starts with the flat sign-in.
        Fragment mobile = shown(launch("mobile"));
        assertTrue(mobile instanceof SignInFragment);
        // Both the default start and "mobile" show a SignInFragment, so the icon argument is what
        // tells them apart.
        assertEquals(R.drawable.ic_signin_logo, mobile.requireArguments().getInt(SignInFragment.ARGUMENT_KEY_ICON_RES));

        // "vr_from_mobile" has the one orientation step, with its back arrow.
        Fragment vr = shown(launch("vr_from_mobile"));
        assertTrue(vr instanceof OrientationFragment);
        // In this mode the back arrow is visible and the mobile button hidden; the default path in
        // stepsRunInOrderToVr shows the mobile button instead.
        assertEquals(View.VISIBLE, vr.requireView().findViewById(R.id.arrowBackButtonView).getVisibility());
        assertEquals(View.GONE, vr.requireView().findViewById(R.id.mobileButtonView).getVisibility());
    }

    @Test
    public void storedControllerChoiceShowsTheControllerHint() {
        // The user ticked "using a controller" on an earlier start.
        ContextExtensionsKt.setProperty(RuntimeEnvironment.getApplication(), "PREFERENCE_QR_CONTROLLERS", true);
        // The preference was stored on the application before launch, so it is already there when
        // the orientation fragment builds its view.
        View orientation = shown(launch("vr_from_mobile")).requireView();
        assertEquals(View.VISIBLE, orientation.findViewById(R.id.usingControllerContainer).getVisibility());
        assertEquals(View.VISIBLE, orientation.findViewById(R.id.usingControllerHint).getVisibility());
    }

    @Test
    public void stepsRunInOrderToVr() {
        ShellActivity activity = launch(null);
        assertTrue(shown(activity) instanceof SignInFragment);

        // A signed-in profile arrives: sign-in moves on to the permissions step.
        EventBus.getDefault().postSticky(new AuthenticatedEvent(1, null, new ProfileItem(), null, "token"));
        // The step change is read only after shown idles the looper, so a transaction committed in
        // response to the event has been applied.
        Fragment permissions = shown(activity);
        assertTrue(permissions instanceof PermissionsFragment);

        // Skip: the rate step is not due on the first start, so the orientation step follows.
        permissions.requireView().findViewById(R.id.skipButton).performClick();
        // Skipping permissions goes straight to orientation because no "executecount" preference
        // was set; vrStepsRateTheAppWhenDue sets it and gets the rate step in between.
        Fragment orientation = shown(activity);
        assertTrue(orientation instanceof OrientationFragment);
        assertEquals(View.VISIBLE, orientation.requireView().findViewById(R.id.mobileButtonView).getVisibility());

        // Skip the rotation: the VR host starts and the launcher closes.
        orientation.requireView().findViewById(R.id.startupSkipView).performClick();
        // getNextStartedActivity takes the oldest recorded start off the queue, so this is the
        // first activity the launcher started after the skip.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // isFinishing shows that the launcher finished itself after starting MainActivity instead
        // of staying underneath it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vrStepsRateTheAppWhenDue() {
        // The third start: the rate step is due.
        ContextExtensionsKt.setProperty(RuntimeEnvironment.getApplication(), "executecount", 1);
        // Mode "vr" follows the same sign-in, permissions and orientation order as the default
        // start, with the rate step inserted because "executecount" was set to 1 beforehand.
        ShellActivity activity = launch("vr");
        assertTrue(shown(activity) instanceof SignInFragment);
        EventBus.getDefault().postSticky(new AuthenticatedEvent(1, null, new ProfileItem(), null, "token"));
        shown(activity).requireView().findViewById(R.id.skipButton).performClick();

        // The rate step opens its dialog; five stars go to the store page and on to orientation.
        assertTrue(shown(activity) instanceof RateAppFragment);
        // The rate UI is a DialogFragment registered on the activity's fragment manager under the
        // tag "rateapp", separate from the RateAppFragment in the container.
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rateapp");
        RatingBar bar = rate.getDialog().findViewById(R.id.ratingBar);
        // Calling the listener directly with fromUser true takes the same path as a user's drag,
        // without any touch events; a rating of 5f takes the store branch.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5f, true);
        // The store intent is the first start after the rating, queued before the MainActivity
        // start that comes later.
        assertEquals("market://details?id=in.bravebex.shell", shadowOf(activity).getNextStartedActivity().getDataString());
        // The container moves on to orientation only after the store intent, once the looper is
        // idled.
        Fragment orientation = shown(activity);
        assertTrue(orientation instanceof OrientationFragment);

        orientation.requireView().findViewById(R.id.startupSkipView).performClick();
        // MainActivity is now the next recorded start because the store intent was already taken
        // off the queue above.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsLeftOffAskToContinue() {
        ShellActivity activity = launch(null);
        shown(activity);
        EventBus.getDefault().postSticky(new AuthenticatedEvent(1, null, new ProfileItem(), null, "token"));
        Fragment permissions = shown(activity);
        // The request button makes the activity request its permissions, which Robolectric records
        // instead of showing a system prompt.
        permissions.requireView().findViewById(R.id.requestButton).performClick();

        // The user allows the camera only.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant is also made on the application's shadow, so later permission checks agree
        // with the result array built below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // One result per requested permission, in request order: CAMERA gets PERMISSION_GRANTED
        // and every other entry PERMISSION_DENIED, so a request with CAMERA first and one other
        // permission yields {GRANTED, DENIED}.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = request.requestedPermissions[i].equals(Manifest.permission.CAMERA)
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The result is handed to the activity as the system would deliver it, carrying the
        // recorded request code so the activity can match it to its own request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shown(activity);

        // The dialog lives in the permissions fragment's child fragment manager under its class's
        // canonical name, not in the activity's manager.
        DialogFragment dialog = (DialogFragment) permissions.getChildFragmentManager()
                .findFragmentByTag(ContinueWithoutPermissionsDialog.class.getCanonicalName());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog continues with the camera alone, and the steps go on to
        // orientation.
        assertTrue(shown(activity) instanceof OrientationFragment);
    }
}
