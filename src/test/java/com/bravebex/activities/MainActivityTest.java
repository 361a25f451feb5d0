/*
 * Robolectric tests that open the VR host through the intent AppTransitions.openVr produces and
 * drive its scenes frame by frame. openVr checks LogoScene after the first frame, then pumps
 * frames and the main looper until the logo leaves. The tests then check the home scene, the
 * permission alert's first button leading to ExitFromVrScene, and the Daydream activity's handling
 * of a result with no data. Setup keeps network roots on loopback and registers Picasso's
 * provider. Teardown clears sticky events from the process-wide default bus.
 */
package com.bravebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.bravebex.MainApp;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.framework.SceneActivityTest;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.basevr.scenes.ExitFromVrScene;
import com.bravebex.main.scenes.LogoScene;
import com.bravebex.main.scenes.MainHomeScene;
import com.bravebex.permissions.SettingsActivity;
import com.bravebex.utils.AppTransitions;
import com.squareup.picasso.PicassoProvider;
import de.greenrobot.event.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The VR host as AppTransitions.openVr starts it: LogoScene first, then the home scene. */
@RunWith(RobolectricTestRunner.class)
// The animator reads System.currentTimeMillis: instrumented, it follows Robolectric's clock.
@Config(instrumentedPackages = "com.bravebex.basevr.framework.animation")
public class MainActivityTest {

    @Before
    public void loopbackOnly() {
        // Both roots point at loopback, so requests the host makes during these tests stay on this
        // machine.
        System.setProperty("bravebex.api.root", "http://127.0.0.1:9/v2");
        System.setProperty("bravebex.assets.root", "http://127.0.0.1:9");
        // The manifest's Picasso provider, which gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void clearBus() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void openVrShowsLogoThenHome() {
        MainActivity activity = openVr();
        assertEquals(MainHomeScene.class, activity.getSceneManager().getActiveScene().getClass());
    }

    /** The microphone permission prompt (alert dialogue on the home scene): Allow opens the exit-VR dialog. */
    @Test
    public void permissionPromptAllowOpensExitDialog() {
        // A returning user: the home tutorial was already shown, so no other dialogue is queued first.
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before MainActivity reads the
        // preferences.
        app.getSharedPreferences(app.getPackageName() + "_preference", 0).edit().putBoolean("tutorial_shell", true).commit();
        MainActivity activity = openVr();
        SceneManager scenes = activity.getSceneManager();
        // The prompt is triggered directly. The two frames that follow let the scene add the
        // dialogue and render its buttons.
        scenes.showPermissionDialog();
        SceneActivityTest.frames(activity.getGvrView(), 2);
        Scene alert = scenes.getActiveScene().getCurrentDialogue().getScene();
        firstButton(alert).click();

        // The click gets at most 20 frames to reach ExitFromVrScene. If it never arrives, the cast
        // below fails the test with ClassCastException.
        for (int i = 0; i < 20 && !(scenes.getActiveScene() instanceof ExitFromVrScene); i++) {
            SceneActivityTest.frames(activity.getGvrView(), 1);
        }
        assertEquals(1003, ((ExitFromVrScene) scenes.getActiveScene()).getExitType());
    }

    /** The Daydream host: its exit-from-VR flow answers with no data intent, and the permission settings open. */
    @Test
    public void daydreamExitFromVrWithoutDataOpensPermissions() {
        DayDreamMainActivity activity = Robolectric.buildActivity(DayDreamMainActivity.class).setup().get();
        // Called directly with null data. Request code 1003 is the same value the exit type is
        // checked against above.
        activity.onActivityResult(1003, Activity.RESULT_OK, null);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private MainActivity openVr() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        new AppTransitions().openVr(launcher);
        Intent intent = shadowOf(launcher).getNextStartedActivity();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(activity.getApplication() instanceof MainApp);
        SceneManager scenes = activity.getSceneManager();
        // After one frame the logo scene must already be the active scene.
        SceneActivityTest.frames(activity.getGvrView(), 1);
        assertEquals(LogoScene.class, scenes.getActiveScene().getClass());

        // Start delay, fade-in and wait (about 2.6 s), then the sprites load and the logo fades out.
        for (int i = 0; i < 40 && scenes.getActiveScene() instanceof LogoScene; i++) {
            SceneActivityTest.frames(activity.getGvrView(), 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** The alert's buttons are views drawn on first render; Allow is the first one added. */
    private static Control firstButton(Scene scene) {
        // Top-level controls are tried in order, so the first clickable ViewControl found depth
        // first wins.
        for (int i = 0; i < scene.getChildrenCount(); i++) {
            Control found = firstButton(scene.getControl(i));
            if (found != null) return found;
        }
        throw new AssertionError("no button");
    }

    private static Control firstButton(Control control) {
        // A clickable ViewControl is returned without looking at its children.
        if (control instanceof ViewControl && control.isClickable()) return control;
        // Only FrameLayout containers are descended into; any other control ends that branch of
        // the search.
        if (control instanceof FrameLayout) {
            for (int i = 0; i < ((FrameLayout) control).getChildrenCount(); i++) {
                Control found = firstButton(((FrameLayout) control).getControl(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
