/*
 * Checks that each input path clicks the control that the gaze or the controller ray rests on: the
 * headset trigger, a headphone media-button key, a pull on the magnetic sensor and the
 * controller's click button. It also checks how scale and the enabled state change a button's
 * drawing. Each test builds a fresh activity in setUp, and most go through showButton, which puts
 * one button straight ahead and waits until the scene is active and the button has focus. Frames
 * are drawn by hand through frames, which moves the Robolectric clock on before each draw so
 * time-based code in the render loop advances.
 */
package com.bravebex.basevr.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.receivers.OnHeadphoneReceiver;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.controller.Controller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The VR host's scene engine: the scene stack, gaze focus, and clicks by trigger, headphone, magnet and controller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneActivityTest {
    private ActivityController<SceneActivity> controller;
    private SceneActivity activity;
    private GvrView gvrView;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the GvrView exists and
        // anything the host starts on resume is already running.
        controller = Robolectric.buildActivity(SceneActivity.class).setup();
        activity = controller.get();
        gvrView = activity.getGvrView();
    }

    /**
     * Public and static so other scene tests can drive the render loop too. Each frame first moves
     * the Robolectric system clock by 250 ms, so a count of 4 covers one second of virtual time.
     */
    public static void frames(GvrView gvrView, int count) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(250));
            gvrView.drawFrame();
        }
    }

    /** Shows a scene with one button straight ahead; returns its click counter. */
    private int[] showButton() {
        // A one-element array lets the lambda below change the count while the captured variable
        // stays effectively final.
        final int[] clicks = {0};
        final ButtonControl button = ControlsBuilder.createButton(0, 0, 0, 0.5f, 0.5f, 4, 4, null, null, 7,
                control -> clicks[0]++);
        // The GL frustum test (android.opengl.Visibility) is native and answers "invisible" here.
        button.setVisibilityChecking(false);
        // The button is added inside onCreate after super.onCreate, so it becomes a child when the
        // scene manager creates the scene.
        Scene scene = new Scene(activity.getBravebexContext()) {
            @Override
            public void onCreate() {
                super.onCreate();
                addControl(button);
            }
        };
        activity.getSceneManager().show(scene);
        // The asserts below need the scene to be shown and a gaze test to have run on the button.
        // One frame is not counted on for both.
        frames(gvrView, 2);

        assertSame(scene, activity.getSceneManager().getActiveScene());
        assertTrue(button.isFocused());
        return clicks;
    }

    @Test
    public void gazeAndTriggerClickTheControlLookedAt() {
        int[] clicks = showButton();
        // The trigger alone is not checked; the next frame is drawn before the count is read.
        activity.onCardboardTrigger();
        frames(gvrView, 1);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void headphoneKeyClicksOnKeyDownOnly() {
        int[] clicks = showButton();
        // A key-up alone must leave the count at 0. Only the key-down that follows counts as the
        // click.
        press(KeyEvent.ACTION_UP);
        assertEquals(0, clicks[0]);
        press(KeyEvent.ACTION_DOWN);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void magnetPullClicksTheControlLookedAt() throws InterruptedException {
        // The shadow sensor manager lets the test register a sensor and push readings to whatever
        // listeners the host added.
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(magnet);
        // Magnet click switched on in the settings; the host starts the sensor when it resumes.
        activity.getResourcesManager().setProperty("PREFERENCE_MAGNET_CLICK", true);
        controller.pause().resume();
        int[] clicks = showButton();
        // Polls for up to 200 × 10 ms = 2 s of wall time until the host has registered its sensor
        // listener. If the time runs out, the events below reach no one and the assert fails.
        for (int i = 0; i < 200 && sensors.getListeners().isEmpty(); i++) Thread.sleep(10);

        // The field leaves and comes back within 300 ms: one pull.
        float[][] fields = {{10, 10, 10}, {10, 10, 90}, {10, 10, 10}};
        // Timestamps are in nanoseconds, 150 ms apart: 1.00 s at rest, 1.15 s pulled, 1.30 s back
        // at rest, so the return comes 300 ms after the first reading.
        for (int i = 0; i < fields.length; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnet)
                    .setValues(fields[i]).setTimestamp(1_000_000_000L + i * 150_000_000L).build());
        }
        frames(gvrView, 1);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void controllerClickButtonClicksTheControlPointedAt() throws Exception {
        int[] clicks = showButton();
        // The Daydream controller connects, at rest it points straight ahead, and its click button
        // is pressed, then released; the buttons are read about every 100 ms.
        Controller device = (Controller) field(SceneActivity.class, activity, "controller");
        ((Controller.EventListener) field(Controller.class, device, "listener"))
                .onConnectionStateChanged(Controller.ConnectionStates.CONNECTED);
        // Each state is set, shown to one frame, held for 120 ms of wall time (longer than the
        // reading period) and shown to another frame. The sequence false, true, false is one press
        // and one release, and it must give exactly one click.
        for (boolean pressed : new boolean[]{false, true, false}) {
            device.clickButtonState = pressed;
            frames(gvrView, 1);
            Thread.sleep(120);
            frames(gvrView, 1);
        }
        assertEquals(1, clicks[0]);
    }

    @Test
    public void controlShrunkToNothingIsDrawnAtNoSize() {
        // No click listener is needed; only the model matrix is checked.
        ButtonControl button = ControlsBuilder.createButton(0, 0, 0, 0.5f, 0.5f, 4, 4, null, null, 7, null);
        button.setScale(0);
        // Element 0 of the column-major model matrix holds the x scale of an unrotated control, so
        // a scale of 0 must leave it exactly 0 (delta 0).
        assertEquals(0, button.getMatrix()[0], 0);
    }

    @Test
    public void disabledButtonLookedAtDropsItsHighlight() {
        final ButtonControl button = ControlsBuilder.createButton(0, 0, 0, 0.5f, 0.5f, 4, 4, null, null, 7, control -> { });
        button.setVisibilityChecking(false);
        // Tiny 1×1 bitmaps are enough, because only the identity of the mesh is compared below.
        button.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        activity.getSceneManager().show(new Scene(activity.getBravebexContext()) {
            @Override
            public void onCreate() {
                super.onCreate();
                addControl(button);
            }
        });
        frames(gvrView, 2);
        assertTrue(button.isFocused());
        // The mesh drawn while the button has focus is kept. After the button is disabled, one
        // frame must swap it for a different instance.
        Mesh highlighted = button.getMesh();

        button.setEnabled(false);
        frames(gvrView, 1);

        assertNotSame(highlighted, button.getMesh());
    }

    /**
     * getDeclaredField looks only at the class it is given, so the caller names the class that
     * declares the field. Reflection errors are passed up to the test.
     */
    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Builds the media-button intent that a headset hook key produces and hands it straight to the
     * receiver, with no broadcast in between. One frame is then drawn so any click the key queued
     * takes effect before the caller checks the count.
     */
    private void press(int action) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
        new OnHeadphoneReceiver().onReceive(activity, intent);
        frames(gvrView, 1);
    }
}
