/*
 * Drives a SimpleInputScene inside a Robolectric-built SceneActivity and checks that a key click,
 * a simulated speech result and pinyin typed on the Chinese layout each end up in the scene's
 * inputTextbox. Each test builds the activity, shows the scene through the scene manager and
 * renders two frames before touching any control. Keys are reached by walking the scene's control
 * tree with the find and collect helpers and clicking children by index. The pinyin tests register
 * an Answers subscriber on the default EventBus, so each key click waits for a CandidatesListEvent
 * before the next key is pressed, keeping the clicks in step with the input service's candidate
 * lookups.
 */
package com.bravebex.basevr.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.bravebex.basevr.events.CandidatesListEvent;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.fragments.keyboard.KeyboardLayoutFragment;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.framework.SceneActivity;
import com.bravebex.basevr.framework.SceneActivityTest;
import com.bravebex.basevr.services.UserInputService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The text input scene: keys, speech and pinyin candidates reach the scene's textbox. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleInputSceneTest {
    @Test
    public void keyboardKeyReachesTheTextbox() {
        // setup() takes the activity through create, start and resume, so its GvrView and scene
        // manager exist before the scene is shown.
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        // The completion callback ignores the finished input; the test reads the textbox directly
        // instead.
        SimpleInputScene scene = SimpleInputSceneBuilder.getBuilder().build(activity.getBravebexContext(), input -> { });
        activity.getSceneManager().show(scene);
        // Every test here renders the shown scene for two frames before it looks up or clicks a
        // control.
        SceneActivityTest.frames(activity.getGvrView(), 2);

        // The first key of the English letters layout is "q".
        find(scene).getControl(0).click();

        // An exact match shows that one click adds exactly one character and nothing else.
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
        // The input service is created before the activity, so it already exists when the scene is
        // shown and starts listening.
        Robolectric.buildService(UserInputService.class).create();

        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        // withStartSpeechRecognitionAutomatically lets the test rely on listening starting on
        // show, with no microphone control clicked.
        SimpleInputScene scene = SimpleInputSceneBuilder.getBuilder().withStartSpeechRecognitionAutomatically()
                .build(activity.getBravebexContext(), input -> { });
        activity.getSceneManager().show(scene);
        SceneActivityTest.frames(activity.getGvrView(), 2);
        // Idling the main looper runs the posted work, so a recognizer has been created and
        // started before getLatestSpeechRecognizer is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Voice is the default input method and listening started by itself, in English.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("en_US", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        // RESULTS_RECOGNITION carries the recognizer's hypotheses; a single entry is delivered to
        // the listener that the service attached.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("hello vr")));
        recognizer.triggerOnResults(results);

        // The whole phrase arrives as one piece of text.
        assertEquals("hello vr", scene.inputTextbox.getText());
    }

    /** A SimpleInputScene shown in the VR host, its keyboard switched to Chinese. */
    private static SimpleInputScene chineseInputScene() throws InterruptedException {
        // As in the speech test, the service is created before the activity is set up.
        Robolectric.buildService(UserInputService.class).create();
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        SimpleInputScene scene = SimpleInputSceneBuilder.getBuilder().build(activity.getBravebexContext(), input -> { });
        activity.getSceneManager().show(scene);
        SceneActivityTest.frames(activity.getGvrView(), 2);

        // The language key of the English letters, then the second language offered: Chinese.
        find(scene).getControl(31).click();
        // Two more frames follow the language key so that the language menu is in the tree before
        // its items are collected.
        SceneActivityTest.frames(activity.getGvrView(), 2);
        List<Control> languages = new ArrayList<>();
        // collect searches each child depth-first and keeps only visible LanguageMenuItemHolder
        // controls, so hidden holders cannot shift the index used next.
        for (int i = 0; i < scene.getChildrenCount(); i++) collect(scene.getControl(i), "LanguageMenuItemHolder", languages);
        // If fewer than two items are visible, get throws and the helper fails before any key is
        // typed.
        languages.get(1).click();
        return scene;
    }

    @Test
    public void pinyinOnTheChineseKeyboardTypesItsCharacter() throws InterruptedException {
        SimpleInputScene scene = chineseInputScene();
        KeyboardLayoutFragment keys = find(scene);
        // A fresh subscriber is used per test, so its semaphore starts with no permits.
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        answers.await(keys.getControl(26)); // n
        answers.await(keys.getControl(7)); // i
        // Enter is not awaited: the assertion relies on the commit reaching the textbox during the
        // click itself.
        keys.getControl(39).click(); // enter commits the first candidate

        assertEquals("呢", scene.inputTextbox.getText());
    }

    @Test
    public void punctuationAfterPinyinWithoutCandidatesLeavesTheNextPinyinWhole() throws InterruptedException {
        SimpleInputScene scene = chineseInputScene();
        KeyboardLayoutFragment keys = find(scene);
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        answers.await(keys.getControl(24)); // v: no reading starts with it
        answers.await(keys.getControl(36)); // ?
        answers.await(keys.getControl(26)); // n
        answers.await(keys.getControl(7)); // i
        keys.getControl(39).click(); // enter commits the first candidate for "ni"

        // The expected text traces the sequence: "v" had no candidates and stays as typed, "?" is
        // appended after it, and only "ni" becomes a character, so the punctuation closed the
        // first reading instead of merging it with the next.
        assertEquals("v?呢", scene.inputTextbox.getText());
    }

    /** Clicks a key and waits for the candidates that the input service works out for it. */
    public static class Answers {
        /**
         * Each event adds one permit and each await takes one, so a late event from an earlier key
         * would satisfy a later await.
         */
        private final Semaphore answered = new Semaphore(0);

        /**
         * EventBus delivers to public methods named onEvent, matched by their parameter type.
         */
        public void onEvent(CandidatesListEvent event) {
            answered.release();
        }

        void await(Control key) throws InterruptedException {
            key.click();
            // tryAcquire returns false after 30 seconds without a permit, which fails the test
            // instead of letting it hang.
            assertTrue(answered.tryAcquire(30, TimeUnit.SECONDS));
        }
    }

    private static void collect(Control control, String type, List<Control> found) {
        // A match is still descended into when it is also a FrameLayout.
        if (control.getClass().getSimpleName().equals(type) && control.isVisible()) found.add(control);
        // Only FrameLayout children are searched; controls of any other type are treated as
        // leaves.
        if (control instanceof FrameLayout) {
            for (int i = 0; i < ((FrameLayout) control).getChildrenCount(); i++) collect(((FrameLayout) control).getControl(i), type, found);
        }
    }

    private static KeyboardLayoutFragment find(Scene scene) {
        for (int i = 0; i < scene.getChildrenCount(); i++) {
            // The scene's children are tried in order, and the first keyboard found depth-first
            // wins.
            KeyboardLayoutFragment found = find(scene.getControl(i));
            if (found != null) return found;
        }
        // Throwing an AssertionError makes a test fail with a message rather than with a null
        // dereference later.
        throw new AssertionError("no keyboard shown");
    }

    private static KeyboardLayoutFragment find(Control control) {
        // The search returns at the first match without looking inside it.
        if (control instanceof KeyboardLayoutFragment) return (KeyboardLayoutFragment) control;
        if (control instanceof FrameLayout) {
            FrameLayout layout = (FrameLayout) control;
            for (int i = 0; i < layout.getChildrenCount(); i++) {
                KeyboardLayoutFragment found = find(layout.getControl(i));
                if (found != null) return found;
            }
        }
        // Returning null tells the caller to keep trying the siblings.
        return null;
    }
}
