/*
 * Runs Facebook sign-in, account linking and logout against the ServerRig rule, reading the
 * outcome from the sticky AuthenticatedEvent on the default EventBus and from AccessTokenHolder.
 * The Facebook login screen never runs: answerFacebook takes the login intent a screen has started
 * for a result and feeds back RESULT_OK with an access_token or error extra. signInAnonymously
 * gives a test a signed-in account first, waitFor polls for the asynchronous steps, and tests that
 * start from an earlier account clear sticky events so they wait for the new one.
 */
package com.bravebex.auth;

import static com.bravebex.ServerRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.bravebex.MainApp;
import com.bravebex.ServerRig;
import com.bravebex.auth.linking.LinkAccountsActivity;
import com.bravebex.auth.preferences.AccessTokenHolder;
import com.bravebex.authentication.facebook.activities.LinkFacebookActivity;
import com.bravebex.authentication.facebook.activities.LoginFacebookActivity;
import com.bravebex.fulldiveauth.interactors.BravebexAuthInteractor;
import com.bravebex.networking.events.AuthenticatedEvent;
import com.bravebex.networking.services.FacebookSecurityContext;
import com.bravebex.networking.services.events.LogoutRequestEvent;
import com.bravebex.utils.AuthTransitions;
import com.facebook.login.LoginManager;
import de.greenrobot.event.EventBus;
import in.bravebex.shell.R;
import io.michaelrocks.lightsaber.Injector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Facebook sign-in, linking accounts and logout, each from where the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Rule
    public final ServerRig rig = new ServerRig();

    /**
     * Taken from the running MainApp, so tokens is the same holder that the screens write to.
     */
    private final Injector injector = ((MainApp) RuntimeEnvironment.getApplication()).getInjector();
    private final AccessTokenHolder tokens = injector.getInstance(AccessTokenHolder.class);

    private static AuthenticatedEvent signedIn() {
        return waitFor(() -> {
            // An event with status 0 is treated as not yet, so this waits for a nonzero status;
            // logoutForgetsTheSession later expects 2.
            AuthenticatedEvent e = EventBus.getDefault().getStickyEvent(AuthenticatedEvent.class);
            return e != null && e.getStatus() != 0 ? e : null;
        });
    }

    /** The sign-in screen's skip: BravebexAuthInteractor makes a new account and loads its profile. */
    private AuthenticatedEvent signInAnonymously() {
        BravebexAuthInteractor auth = injector.getInstance(BravebexAuthInteractor.class);
        // The interactor is set up, asked for an account, and disposed only after the event shows
        // up, so it stays live while the request is answered.
        auth.initialize();
        auth.requestBravebexAuth();
        AuthenticatedEvent event = signedIn();
        auth.dispose();
        return event;
    }

    /** The Facebook screen asks the login screen; the user answers with this account's token. */
    private static void answerFacebook(Activity screen, String facebookToken) {
        // The Facebook screen must already have started its login for a result; this takes that
        // request off the queue.
        IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        // The result goes to the screen's onActivityResult as if the login screen had returned,
        // and the token string stands for this user's Facebook account.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", facebookToken));
    }

    @Test
    public void facebookSignInStoresTheSession() {
        // A bare Activity is the starting screen, since only the intent that openFacebookAuth
        // starts is needed.
        Activity signIn = Robolectric.buildActivity(Activity.class).setup().get();
        new AuthTransitions().openFacebookAuth(signIn);
        LoginFacebookActivity screen = Robolectric.buildActivity(LoginFacebookActivity.class,
                shadowOf(signIn).getNextStartedActivity()).setup().get();
        answerFacebook(screen, "fb-ann");
        // The screen finishing marks the end of sign-in, and only then is the stored token
        // checked.
        waitFor(screen::isFinishing);
        assertNotNull(tokens.getBraveBexAccessToken());
    }

    @Test
    public void facebookErrorRetriesTheLogin() {
        LoginFacebookActivity screen = Robolectric.buildActivity(LoginFacebookActivity.class).setup().get();
        IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        // An error extra instead of access_token makes the screen show the retry dialog.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("error", "Network down"));
        // The cast also applies to null, so waitFor keeps polling until a fragment with that tag
        // exists.
        DialogFragment retry = waitFor(() -> (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TRY_AGAIN_DIALOG"));
        ((AlertDialog) retry.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the retry, so a new login request is queued before answerFacebook takes it.
        shadowOf(Looper.getMainLooper()).idle();

        // Retry opens the Facebook login again; this time it answers.
        answerFacebook(screen, "fb-bob");
        waitFor(screen::isFinishing);
        assertNotNull(tokens.getBraveBexAccessToken());
    }

    @Test
    public void linkFacebookFromLinkedAccounts() {
        // Linking needs an existing account to link to, so an anonymous one is created first.
        signInAnonymously();
        // MainActivity.showLinking starts the screen; its one row here is Facebook.
        LinkAccountsActivity accounts = Robolectric.buildActivity(LinkAccountsActivity.class).setup().get();
        // Rows appear only after the list has loaded, so this polls until the RecyclerView has a
        // child.
        RecyclerView rows = waitFor(() -> {
            RecyclerView list = accounts.findViewById(R.id.recyclerView);
            return list.getChildCount() > 0 ? list : null;
        });
        assertEquals("Facebook", ((TextView) rows.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        // Clicking the Facebook row starts LinkFacebookActivity for a result.
        rows.getChildAt(0).performClick();

        IntentForResult link = shadowOf(accounts).getNextStartedActivityForResult();
        LinkFacebookActivity facebook = Robolectric.buildActivity(LinkFacebookActivity.class, link.intent).setup().get();
        answerFacebook(facebook, "fb-bob");
        waitFor(facebook::isFinishing);
        // The linking screen finishes with result code 0, and that same code is passed back to the
        // list below.
        assertEquals(0, shadowOf(facebook).getResultCode());

        // The linked result reloads the profile, now with its Facebook identity, and closes the list.
        shadowOf(accounts).receiveResult(link.intent, 0, null);
        // The list finishes itself after it receives that result.
        waitFor(accounts::isFinishing);
        AuthenticatedEvent auth = signedIn();
        // The reloaded profile carries a FacebookSecurityContext among its security contexts.
        assertTrue(auth.getSecurityContexts().stream().anyMatch(c -> c instanceof FacebookSecurityContext));
        // The stored token is the one the reloaded event carries.
        assertEquals(auth.getBravebexToken(), tokens.getBraveBexAccessToken());
    }

    @Test
    public void facebookOfAnotherUserIsNotLinked() {
        // The first user signs in with "fb-ann", so that Facebook token already belongs to an
        // account.
        facebookSignInStoresTheSession();
        // Without this, signedIn would return the first user's sticky event instead of waiting for
        // the anonymous account.
        EventBus.getDefault().removeAllStickyEvents();
        signInAnonymously();
        Activity accounts = Robolectric.buildActivity(Activity.class).setup().get();
        // 105 is the request code and the empty list holds the already linked accounts; the screen
        // is then built from the intent this starts.
        new AuthTransitions().openFacebookLinking(accounts, 105, new java.util.ArrayList<>());
        LinkFacebookActivity facebook = Robolectric.buildActivity(LinkFacebookActivity.class,
                shadowOf(accounts).getNextStartedActivityForResult().intent).setup().get();
        // This is the same Facebook token the first user signed in with, so linking it to the
        // second account is refused.
        answerFacebook(facebook, "fb-ann");

        DialogFragment error = waitFor(() -> (DialogFragment) facebook.getSupportFragmentManager().findFragmentByTag("ERROR_DIALOG"));
        AlertDialog dialog = (AlertDialog) error.getDialog();
        assertEquals(facebook.getString(R.string.facebook_another_account_already_linked_error_on_linking),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(facebook::isFinishing);
        // After the error dialog is dismissed, the screen finishes with code 1, unlike the 0 of a
        // successful link.
        assertEquals(1, shadowOf(facebook).getResultCode());
    }

    @Test
    public void logoutForgetsTheSession() {
        signInAnonymously();
        // The profile screen's logout button posts this.
        EventBus.getDefault().post(new LogoutRequestEvent());
        // The token is checked straight after post, so the logout has already cleared it by the
        // time post returns.
        assertNull(tokens.getBraveBexAccessToken());
        // After logout the sticky AuthenticatedEvent is replaced by one with status 2.
        assertEquals(2, EventBus.getDefault().getStickyEvent(AuthenticatedEvent.class).getStatus());
    }
}
