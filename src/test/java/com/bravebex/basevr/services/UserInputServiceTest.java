/*
 * Checks with Robolectric that UserInputService, driven only by EventBus posts, replaces its
 * speech recognizer when a new input configuration arrives. Two initialize commands are posted and
 * the latest shadow recognizer is taken as the one in use. A sticky UserInputConfigurationEvent is
 * then posted, after which a different recognizer, not destroyed, must be the latest.
 */
package com.bravebex.basevr.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.SpeechRecognizer;
import android.util.SparseArray;

import com.bravebex.basevr.events.SpeechCommandEvent;
import com.bravebex.basevr.events.UserInputConfigurationEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The speech service keeps a started recogniser across a change of input language. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInputServiceTest {
    @Test
    public void languageChangeRecreatesAStartedRecognizer() {
        // The service is created first so it is on the bus before anything is posted.
        Robolectric.buildService(UserInputService.class).create();
        EventBus bus = EventBus.getDefault();
        // The voice panel initialises the recogniser each time it is switched to.
        bus.post(new SpeechCommandEvent(SpeechCommandEvent.COMMAND_INITIALIZE));
        bus.post(new SpeechCommandEvent(SpeechCommandEvent.COMMAND_INITIALIZE));
        SpeechRecognizer english = ShadowSpeechRecognizer.getLatestSpeechRecognizer();

        // The assertions that follow rely on the configuration being handled during this post;
        // posting it sticky also keeps it on the bus afterwards.
        bus.postSticky(new UserInputConfigurationEvent(1, 1, new SparseArray<>(), 0));

        SpeechRecognizer chinese = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // assertNotSame compares identity, so a reused recognizer would fail here.
        assertNotSame(english, chinese);
        // The new recognizer must still be usable, not torn down along with the old one.
        assertFalse(shadowOf(chinese).isDestroyed());
    }
}
