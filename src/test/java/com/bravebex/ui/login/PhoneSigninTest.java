/*
 * Walks SigninFragment through phone and Facebook sign-in against a stub server started fresh for
 * each test. Each test builds OnboardingActivity, swaps in the sign-in screen and drives it by
 * clicking buttons and typing into R.id.numberEdit, the id every step's text field uses. The until
 * helper waits out the asynchronous answers. Success is judged by the fragment filling the main
 * container and by the repository's authorization flag. The application is created lazily, so the
 * storage mount and the root properties set in serve take effect before it is first touched.
 */
package com.bravebex.ui.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.bravebex.application.BravebexApplication;
import com.bravebex.application.SharedStorage;
import com.bravebex.data.repository.ICommonRepository;
import com.bravebex.di.ApplicationScope;
import com.bravebex.main.R;
import com.bravebex.ui.OnboardingActivity;
import com.bravebex.ui.loading.LoadingFragment;
import com.bravebex.ui.login.code.EnterCodeFragment;
import com.bravebex.ui.login.newaccount.NewAccountFragment;
import com.bravebex.ui.login.phone.EnterPhoneFragment;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;
import toothpick.Toothpick;

/**
 * The newer version's sign-in screen in the onboarding activity. Phone: the number gets an SMS
 * code, the code signs the user in to Firebase, and a new user's account is registered with the
 * auth server before the libraries' loading screen. Facebook: the login's token signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BravebexApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneSigninTest {

    /**
     * Idles the main looper before reading the container, so fragment changes posted by callbacks
     * are visible.
     */
    private static Fragment shown(OnboardingActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * At most 500 rounds of idle plus a 20 ms sleep, then a failing assertion if the condition
     * never held.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("not reached", condition.getAsBoolean());
    }

    private ApiServer server;

    @Before
    public void serve() throws Exception {
        SharedStorage.mount(); // before the (lazily made) application, in each test
        server = ApiServer.start();
        // Both roots point at the same stub server; the auth root adds a /v2/ path segment.
        System.setProperty("bravebex.service.root", server.baseUrl() + "/");
        System.setProperty("bravebex.auth.root", server.baseUrl() + "/v2/");
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    /**
     * Replaces whatever fragment the onboarding start put up with SigninFragment, then idles so
     * the swap is applied before any button is looked up.
     */
    private static OnboardingActivity signinScreen() {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        activity.replaceFragment(new SigninFragment(), false, null, null, null);
        shown(activity);
        return activity;
    }

    /** From the sign-in screen: the phone button, the number, then the code the "SMS" brought. */
    private static void phoneAndCode(OnboardingActivity activity, String phone) throws InterruptedException {
        activity.findViewById(R.id.buttonSigninPhone).performClick();
        assertTrue(shown(activity) instanceof EnterPhoneFragment);

        EditText number = activity.findViewById(R.id.numberEdit);
        number.setText(phone);
        // Reads back what the field holds, so the code lookup uses the number as the field stored
        // it.
        String typed = number.getText().toString();
        activity.findViewById(R.id.buttonNext).performClick();
        until(() -> shown(activity) instanceof EnterCodeFragment);

        // sentCode gives the code recorded for the typed number; the code screen's field carries
        // the same numberEdit id.
        String code = PhoneAuthProvider.sentCode(typed);
        assertNotNull(code);
        ((EditText) activity.findViewById(R.id.numberEdit)).setText(code);
        activity.findViewById(R.id.buttonNext).performClick();
    }

    private static boolean authorized() {
        return Toothpick.openScopes(ApplicationScope.class).getInstance(ICommonRepository.class).isUserAuthorized();
    }

    @Test
    public void newPhoneUserGetsAnAccountAndGoesOnToLoading() throws Exception {
        OnboardingActivity activity = signinScreen();
        phoneAndCode(activity, "+16502530000");
        // A number the auth server has not seen leads to NewAccountFragment, whose name field also
        // carries the numberEdit id.
        until(() -> shown(activity) instanceof NewAccountFragment);

        ((EditText) activity.findViewById(R.id.numberEdit)).setText("Robin");
        activity.findViewById(R.id.buttonNext).performClick();
        until(() -> shown(activity) instanceof LoadingFragment);
        // Authorization is read from the application-scoped repository only after the loading
        // screen appears.
        assertTrue(authorized());
    }

    @Test
    public void knownNumberSignsInWithoutANewAccount() throws Exception {
        OnboardingActivity activity = signinScreen();
        // This first pass registers the number under the name Sam, so the server already holds it
        // for the second pass.
        phoneAndCode(activity, "+16502530001");
        until(() -> shown(activity) instanceof NewAccountFragment);
        ((EditText) activity.findViewById(R.id.numberEdit)).setText("Sam");
        activity.findViewById(R.id.buttonNext).performClick();
        until(() -> shown(activity) instanceof LoadingFragment);

        // The same number at a later start: the server knows it, so no name is asked.
        OnboardingActivity again = signinScreen();
        phoneAndCode(again, "+16502530001");
        // Waits for either screen, so a wrongly shown NewAccountFragment fails on the next
        // assertion instead of timing out after about 10 seconds.
        until(() -> shown(again) instanceof LoadingFragment || shown(again) instanceof NewAccountFragment);
        assertTrue(shown(again) instanceof LoadingFragment);
    }

    @Test
    public void facebookLoginSignsInAndGoesOnToLoading() throws Exception {
        OnboardingActivity activity = signinScreen();
        activity.findViewById(R.id.buttonSigninFacebook).performClick();
        shown(activity);
        // The Facebook button starts an activity for a result; the test answers that intent
        // directly with RESULT_OK and an access_token extra.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token-7"));
        until(() -> shown(activity) instanceof LoadingFragment);
        assertTrue(authorized());
    }
}
