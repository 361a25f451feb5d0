package com.bravebex.basevr.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.receivers.OnHeadphoneReceiver;
import com.google.vr.sdk.base.GvrView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The VR host's scene engine: the scene stack, gaze focus, trigger clicks and keyboard input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneActivityTest {
    private SceneActivity activity;
    private GvrView gvrView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        gvrView = activity.getGvrView();
    }

    public static void frames(GvrView gvrView, int count) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(250));
            gvrView.drawFrame();
        }
    }

    /** Shows a scene with one button straight ahead; returns its click counter. */
    private int[] showButton() {
        final int[] clicks = {0};
        final ButtonControl button = ControlsBuilder.createButton(0, 0, 0, 0.5f, 0.5f, 4, 4, null, null, 7,
                control -> clicks[0]++);
        // The GL frustum test (android.opengl.Visibility) is native and answers "invisible" here.
        button.setVisibilityChecking(false);
        Scene scene = new Scene(activity.getBravebexContext()) {
            @Override
            public void onCreate() {
                super.onCreate();
                addControl(button);
            }
        };
        activity.getSceneManager().show(scene);
        frames(gvrView, 2);

        assertSame(scene, activity.getSceneManager().getActiveScene());
        assertTrue(button.isFocused());
        return clicks;
    }

    @Test
    public void gazeAndTriggerClickTheControlLookedAt() {
        int[] clicks = showButton();
        activity.onCardboardTrigger();
        frames(gvrView, 1);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void headphoneKeyClicksOnKeyDownOnly() {
        int[] clicks = showButton();
        press(KeyEvent.ACTION_UP);
        assertEquals(0, clicks[0]);
        press(KeyEvent.ACTION_DOWN);
        assertEquals(1, clicks[0]);
    }

    private void press(int action) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
        new OnHeadphoneReceiver().onReceive(activity, intent);
        frames(gvrView, 1);
    }
}
