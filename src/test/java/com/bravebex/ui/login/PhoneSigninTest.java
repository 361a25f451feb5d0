package com.bravebex.ui.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;
import toothpick.Toothpick;

/**
 * The newer version's phone sign-in in the onboarding activity: the number gets an SMS code, the
 * code signs a new user in to Firebase, and the new account is registered with the auth server
 * before the libraries' loading screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BravebexApplication.class)
public class PhoneSigninTest {

    @BeforeClass
    public static void mountSharedStorage() {
        SharedStorage.mount();
    }

    private static Fragment shown(OnboardingActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("not reached", condition.getAsBoolean());
    }

    @Test
    public void newPhoneUserGetsAnAccountAndGoesOnToLoading() throws Exception {
        try (ApiServer server = ApiServer.start()) {
            System.setProperty("bravebex.service.root", server.baseUrl() + "/");
            System.setProperty("bravebex.auth.root", server.baseUrl() + "/v2/");
            OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
            activity.replaceFragment(new SigninFragment(), false, null, null, null);
            shown(activity);
            activity.findViewById(R.id.buttonSigninPhone).performClick();
            assertTrue(shown(activity) instanceof EnterPhoneFragment);

            EditText number = activity.findViewById(R.id.numberEdit);
            number.setText("+16502530000");
            String typed = number.getText().toString();
            activity.findViewById(R.id.buttonNext).performClick();
            until(() -> shown(activity) instanceof EnterCodeFragment);

            String code = PhoneAuthProvider.sentCode(typed);
            assertNotNull(code);
            ((EditText) activity.findViewById(R.id.numberEdit)).setText(code);
            activity.findViewById(R.id.buttonNext).performClick();
            until(() -> shown(activity) instanceof NewAccountFragment);

            ((EditText) activity.findViewById(R.id.numberEdit)).setText("Robin");
            activity.findViewById(R.id.buttonNext).performClick();
            until(() -> shown(activity) instanceof LoadingFragment);
            assertTrue(Toothpick.openScopes(ApplicationScope.class).getInstance(ICommonRepository.class).isUserAuthorized());
        }
    }
}
