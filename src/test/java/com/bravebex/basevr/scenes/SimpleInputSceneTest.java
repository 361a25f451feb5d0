package com.bravebex.basevr.scenes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.fragments.keyboard.KeyboardLayoutFragment;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.framework.SceneActivity;
import com.bravebex.basevr.framework.SceneActivityTest;
import com.bravebex.basevr.services.UserInputService;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The text input scene: a key of the on-screen keyboard types into the scene's textbox. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleInputSceneTest {
    @Test
    public void keyboardKeyReachesTheTextbox() {
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        SimpleInputScene scene = SimpleInputSceneBuilder.getBuilder().build(activity.getBravebexContext(), input -> { });
        activity.getSceneManager().show(scene);
        SceneActivityTest.frames(activity.getGvrView(), 2);

        // The first key of the English letters layout is "q".
        find(scene).getControl(0).click();

        assertEquals("q", scene.inputTextbox.getText());
    }

    @Test
    public void speechResultReachesTheTextbox() {
        // A device with a recognition service and the microphone permission granted.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "speech";
        service.serviceInfo.name = "speech.Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
        Robolectric.buildService(UserInputService.class).create();

        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        SimpleInputScene scene = SimpleInputSceneBuilder.getBuilder().withStartSpeechRecognitionAutomatically()
                .build(activity.getBravebexContext(), input -> { });
        activity.getSceneManager().show(scene);
        SceneActivityTest.frames(activity.getGvrView(), 2);
        shadowOf(Looper.getMainLooper()).idle();

        // Voice is the default input method and listening started by itself, in English.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("en_US", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("hello vr")));
        recognizer.triggerOnResults(results);

        assertEquals("hello vr", scene.inputTextbox.getText());
    }

    private static KeyboardLayoutFragment find(Scene scene) {
        for (int i = 0; i < scene.getChildrenCount(); i++) {
            KeyboardLayoutFragment found = find(scene.getControl(i));
            if (found != null) return found;
        }
        throw new AssertionError("no keyboard shown");
    }

    private static KeyboardLayoutFragment find(Control control) {
        if (control instanceof KeyboardLayoutFragment) return (KeyboardLayoutFragment) control;
        if (control instanceof FrameLayout) {
            FrameLayout layout = (FrameLayout) control;
            for (int i = 0; i < layout.getChildrenCount(); i++) {
                KeyboardLayoutFragment found = find(layout.getControl(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
