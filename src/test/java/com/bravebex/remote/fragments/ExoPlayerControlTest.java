/*
 * Puts an ExoPlayerControl into a scene shown by SceneActivity and checks that a URL leads to a
 * ready, playing player. The frames helper advances Robolectric's clock and draws GVR frames, so
 * the scene's per-frame work runs under test. The test shows the scene and draws two frames,
 * attaches a listener, then calls playUrl and idles the main looper so queued player callbacks
 * run. It then asserts the playing state, a last reported state of READY and a surface texture on
 * the display control. Finally it pauses and plays a URL without a scheme, expecting exactly one
 * error.
 */
package com.bravebex.remote.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.framework.SceneActivity;
import com.bravebex.media.exoplayer.ExoPlayerWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/** The remote player control in a scene: a URL gets a ready player drawing on the video display. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExoPlayerControlTest {
    /**
     * Each frame first moves virtual time on by 250 ms, so time-based updates see progress; two
     * frames cover 500 ms.
     */
    private static void frames(SceneActivity activity, int count) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(250));
            activity.getGvrView().drawFrame();
        }
    }

    @Test
    public void playUrlPreparesAndPlays() {
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        ExoPlayerControl player = new ExoPlayerControl(activity.getBravebexContext(), activity);
        ControlsBuilder.setBaseProperties(player, 0, 0, -20, 0.5f, 0.5f, 16, 9);
        // The control is added in onCreate, so it joins the scene when the scene manager creates
        // the scene on show().
        Scene scene = new Scene(activity.getBravebexContext()) {
            @Override
            public void onCreate() {
                super.onCreate();
                addControl(player);
            }
        };
        activity.getSceneManager().show(scene);
        // Two frames give the scene time to be created and laid out before playback starts.
        frames(activity, 2);

        List<Integer> states = new ArrayList<>();
        List<Exception> errors = new ArrayList<>();
        // The listener keeps every reported state and error so the assertions can look at the last
        // state and count the errors.
        player.setOnStateChange(new ExoPlayerWrapper.Listener() {
            public void onStateChanged(boolean playWhenReady, int state) { states.add(state); }
            public void onError(Exception e) { errors.add(e); }
            public void onVideoSizeChanged(int w, int h, int rotation, float ratio) { }
        });
        player.playUrl("http://127.0.0.1:9/video.mp4", null);
        // Runs the tasks queued on the main looper, where the player's state changes are delivered
        // back to the control.
        ShadowLooper.idleMainLooper();
        frames(activity, 1);

        assertTrue(player.isPlaying());
        // Only the last state is checked because the player passes through earlier states on its
        // way to READY.
        assertEquals(ExoPlayerWrapper.STATE_READY, (int) states.get(states.size() - 1));
        assertNotNull(player.getPlayerDisplayControl().getSurfaceTexture());

        // The player is playing at this point, so this toggle pauses it.
        player.onPlayOrPause();
        assertFalse(player.isPlaying());
        // "no-scheme" carries no URI scheme; the assertion expects it to produce exactly one
        // onError call after the looper runs.
        player.playUrl("no-scheme", null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, errors.size());
    }
}
