/*
 * Robolectric tests of phone sign-in, each run against ServerRig's loopback server and service.
 * open follows the intent AuthTransitions.openFirebaseAuth starts. screen polls until the fragment
 * container holds a given fragment type. verify types the number, then either the code sent or one
 * altered in its first digit. The tests cover three cases: a new user naming themselves and ending
 * with a sticky AuthenticatedEvent; a short number and a wrong code being refused; and the friends
 * box uploading the Contacts provider's rows to the server.
 */
package com.bravebex.activities;

import static com.bravebex.ServerRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.bravebex.ServerRig;
import com.bravebex.auth.preferences.AccessTokenHolder;
import com.bravebex.networking.events.AuthenticatedEvent;
import com.bravebex.utils.AuthTransitions;
import com.google.firebase.auth.PhoneAuthProvider;
import de.greenrobot.event.EventBus;
import in.bravebex.activities.PhoneAuthActivity;
import in.bravebex.fragments.EnterNameFragment;
import in.bravebex.fragments.PhoneCodeFragment;
import in.bravebex.shell.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone sign-in as the sign-in screen starts it (AuthTransitions.openFirebaseAuth): number, SMS code, name. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAuthActivityTest {
    /**
     * As a rule, the server and service are set up before every test and torn down after it.
     */
    @Rule
    public final ServerRig rig = new ServerRig();

    private static PhoneAuthActivity open() {
        Activity signIn = Robolectric.buildActivity(Activity.class).setup().get();
        new AuthTransitions().openFirebaseAuth(signIn);
        // The intent the sign-in activity started becomes PhoneAuthActivity's launch intent.
        return Robolectric.buildActivity(PhoneAuthActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
    }

    private static View screen(PhoneAuthActivity activity, Class<? extends Fragment> type) {
        return waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Null keeps waitFor polling while the container holds no fragment or one of another
            // type. requireView throws if a matching fragment has no view yet.
            return type.isInstance(f) ? f.requireView() : null;
        });
    }

    /** Types the number and asks for the code; then types the code the "SMS" brought, or a wrong one
     * (friends: the "find my friends" box, which shares the contacts). */
    private static View verify(PhoneAuthActivity activity, String number, boolean rightCode, boolean friends) {
        // The phone screen must already be in the container when verify is called.
        View phone = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        EditText field = phone.findViewById(R.id.phoneNumberEditText);
        field.setText(number);
        phone.findViewById(R.id.verifyButton).performClick();
        View codeScreen = screen(activity, PhoneCodeFragment.class);
        assertFalse(codeScreen.findViewById(R.id.verifyingTextView).isShown()); // idle until the code is typed
        // The code the provider recorded as sent for the number exactly as typed in the field.
        String sent = PhoneAuthProvider.sentCode(field.getText().toString());
        // Adds one to the first digit modulo 10 and keeps the rest. "123456" becomes "223456", and
        // a leading 9 becomes 0, so the first digit always differs.
        String wrong = (char) ('0' + (sent.charAt(0) - '0' + 1) % 10) + sent.substring(1);
        ((EditText) codeScreen.findViewById(R.id.codeEditTextView)).setText(rightCode ? sent : wrong);
        ((CheckBox) codeScreen.findViewById(R.id.friendsCheckBox)).setChecked(friends);
        codeScreen.findViewById(R.id.verifyButton).performClick();
        return codeScreen;
    }

    @Test
    public void numberCodeAndNameSignIn() {
        PhoneAuthActivity activity = open();
        // The number starts with the dialing code of the device's country (en-US here).
        View phone = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        assertTrue(((EditText) phone.findViewById(R.id.phoneNumberEditText)).getText().toString().startsWith("+1"));
        assertFalse(phone.findViewById(R.id.verifyingTextView).isShown());
        verify(activity, "+16502530000", true, false);

        // A number the server doesn't know yet asks for a name and registers it.
        View name = screen(activity, EnterNameFragment.class);
        ((EditText) name.findViewById(R.id.nameEditText)).setText("Ann");
        name.findViewById(R.id.okButton).performClick();

        // Reading the sticky event still works if it was posted before this line ran.
        AuthenticatedEvent auth = waitFor(() -> EventBus.getDefault().getStickyEvent(AuthenticatedEvent.class));
        assertEquals(1, auth.getStatus());
        assertEquals("Ann", auth.getProfile().getUsername());
        assertTrue(activity.isFinishing());
        // The registration's session and the one the Firebase link answers with are both Ann's;
        // which of them is stored last depends on which answer comes first.
        assertNotNull(activity.getAppInjector().getInstance(AccessTokenHolder.class).getBraveBexAccessToken());
    }

    @Test
    public void badNumberAndWrongCodeAreRefused() {
        PhoneAuthActivity activity = open();
        // Fragment.class matches whatever fragment is shown first, here the number screen.
        View phone = screen(activity, Fragment.class);
        ((EditText) phone.findViewById(R.id.phoneNumberEditText)).setText("+1 123");
        // A number this short leaves the verify button disabled, so no code can be requested.
        assertFalse(phone.findViewById(R.id.verifyButton).isEnabled());

        View code = verify(activity, "+16502530001", false, false);
        // The error is polled for, since the check answers on another thread.
        TextView error = waitFor(() -> {
            TextView e = code.findViewById(R.id.errorTextView);
            return e.getVisibility() == View.VISIBLE ? e : null;
        });
        assertEquals(activity.getString(R.string.firebase_auth_wrong_code_error), error.getText().toString());
        // After a wrong code, the code screen stays in the container for another attempt.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PhoneCodeFragment);
    }

    /** The device's contacts: contact 7 with one phone and one email. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{"7", uri.getPath().endsWith("phones") ? "+16505550100" : "bo@example.org"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes change nothing and report that nothing changed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void newUserWithFriendsBoxSharesContacts() {
        // Permission is granted before the activity opens, so the friends step can read contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under the contacts authority, so ContactsContract queries reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        PhoneAuthActivity activity = open();
        verify(activity, "+16502530002", true, true);
        View name = screen(activity, EnterNameFragment.class);
        ((EditText) name.findViewById(R.id.nameEditText)).setText("Bo");
        name.findViewById(R.id.okButton).performClick();

        // The uid of the signed-in profile, which keys the contacts stored on the server; waitFor
        // returns once a profile exists.
        String me = waitFor(() -> {
            AuthenticatedEvent auth = EventBus.getDefault().getStickyEvent(AuthenticatedEvent.class);
            return auth == null ? null : auth.getProfile();
        }).getUid();
        // The server must hold one entry for this uid with the provider's phone and email. waitFor
        // retries while contacts returns null.
        assertEquals("[{\"phones\":[\"+16505550100\"],\"emails\":[\"bo@example.org\"]}]",
                waitFor(() -> rig.server.contacts(me)).toString());
    }
}
