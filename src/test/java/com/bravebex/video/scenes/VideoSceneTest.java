/*
 * Plays a local video in VideoScene and checks mode switching, zoom and event handling. play
 * creates the file through VideoListSceneTest.givenVideo, builds a fresh SceneActivity into the
 * activity field and selects the file before showing the scene. playerOf waits until a
 * PlayerVLCControl is playing. chooseMode draws frames on the activity set by play, so play must
 * run first in each test. Video types and modes are read back from the player as plain integers.
 */
package com.bravebex.video.scenes;

import static com.bravebex.video.scenes.VideoListSceneTest.await;
import static com.bravebex.main.scenes.HomeScenesTest.fieldOf;
import static com.bravebex.video.scenes.VideoListSceneTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravebex.BasePlayerControlsFragment;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.ProgressControl;
import com.bravebex.basevr.events.ActivityStatusEvent;
import com.bravebex.basevr.controls.Tabs;
import com.bravebex.basevr.framework.SceneActivity;
import com.bravebex.basevr.framework.SceneActivityTest;
import com.bravebex.video.controls.PlayerVLCControl;
import com.bravebex.video.services.data.LocalVideoFileData;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The local player as the video list opens it: the file plays once its type is detected (no
 * stereo or panorama found: flat), the mode button's dialogue switches it to 3D and to 360, and
 * after a stop and start it still follows the bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoSceneTest {
    /**
     * Set by play and used by chooseMode and playerOf to draw frames; null until play has run.
     */
    private SceneActivity activity;

    /** The mode button, then in the mode dialogue the stereo and projection tabs at a fraction across, then OK. */
    private void chooseMode(VideoScene scene, double stereoAt, double projectionAt) throws Exception {
        // The button with uid 102 opens the mode dialogue; await then returns the dialogue's scene
        // once getCurrentDialogue is non-null.
        find(scene, c -> c instanceof ButtonControl && c.getUid() == 102).click();
        ModeSelectionScene dialogue = (ModeSelectionScene) await(activity,
                () -> scene.getCurrentDialogue() == null ? null : scene.getCurrentDialogue().getScene());
        // One more frame, so the dialogue's controls exist before they are searched.
        SceneActivityTest.frames(activity.getGvrView(), 1);
        Tabs stereo = (Tabs) find(dialogue, c -> c instanceof Tabs);
        // The first Tabs found depth first is taken as the stereo row and the next distinct one as
        // the projection row, so their order in the dialogue's tree matters.
        Tabs projection = (Tabs) find(dialogue, c -> c instanceof Tabs && c != stereo);
        // The cursor goes to a fraction across the row at half its height before the click picks
        // the tab under it; with three stereo tabs, 0.5 lands in the middle one.
        stereo.getCursor().set(stereoAt, 0.5, 0);
        stereo.click();
        projection.getCursor().set(projectionAt, 0.5, 0);
        projection.click();
        // Action 1 confirms the choice; the method returns only once the dialogue has closed.
        dialogue.onActionClicked(1);
        await(activity, () -> scene.getCurrentDialogue() == null ? scene : null);
    }

    /** The video scene playing a local video (file name, title, duration in ms) selected in it. */
    private VideoScene play(String file, String title, String duration) throws Exception {
        File video = VideoListSceneTest.givenVideo("Trips", file, title, duration);
        activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        VideoScene scene = new VideoScene(activity.getBravebexContext());
        // The folder passed is the file's parent, the Trips directory on secondary storage.
        scene.onVideoSelected(new LocalVideoFileData(video.getAbsolutePath(), video.getParent(), null));
        activity.getSceneManager().show(scene);
        return scene;
    }

    private PlayerVLCControl playerOf(VideoScene scene) throws Exception {
        return (PlayerVLCControl) await(activity,
                () -> find(scene, c -> c instanceof PlayerVLCControl && ((PlayerVLCControl) c).isPlaying()));
    }

    @Test
    public void playsDetectedFlatThenSwitchesTo3dAnd360() throws Exception {
        VideoScene scene = play("alps.mp4", "Alps", "120000");
        PlayerVLCControl player = playerOf(scene);
        assertEquals(0, player.getVideoType());

        // Horizontal 3D (second of three stereo tabs), flat (first of four projections).
        chooseMode(scene, 0.5, 0.1);
        // Stereo at 0.5 with projection at 0.1 reads back as type 1, mode 2; the next choice, 0.1
        // with 0.9, reads back as type 2, mode 0.
        assertEquals(1, player.getVideoType());
        assertEquals(2, player.getMode());

        // Mono 360 (last projection): the video surrounds the viewer.
        chooseMode(scene, 0.1, 0.9);
        assertEquals(2, player.getVideoType());
        assertEquals(0, player.getMode());
        assertTrue(player.isPlaying());

        // Stopped and started again (another scene covered it), it still hears the bus: the
        // host going to the background pauses it.
        scene.onStop();
        // onStop and onStart are called straight on the scene; the bus post after them shows the
        // player still receives ActivityStatusEvent.
        scene.onStart();
        assertTrue(player.isPlaying());
        EventBus.getDefault().post(new ActivityStatusEvent(false));
        assertFalse(player.isPlaying());
    }

    @Test
    public void zoomKeepsThe360VideoAroundTheViewer() throws Exception {
        VideoScene scene = play("dunes.mp4", "Dunes", "60000");
        PlayerVLCControl player = playerOf(scene);
        chooseMode(scene, 0.1, 0.9); // mono 360

        // Uid 204 is the zoom-in button; the wait ends once the player's zoom reads 25.
        find(scene, c -> c instanceof ButtonControl && c.getUid() == 204).click(); // zoom in
        await(activity, () -> player.getZoom() == 25 ? player : null);
        // At that zoom the display control measures 99 by 99, compared with zero tolerance.
        assertEquals(99, player.getPlayerDisplayControl().getWidth(), 0);
        assertEquals(99, player.getPlayerDisplayControl().getHeight(), 0);
    }

    @Test
    public void playerEventsAreHandledOnPausePlayAndEnd() throws Exception {
        VideoScene scene = play("fjord.mp4", "Fjord", "90000");
        PlayerVLCControl player = playerOf(scene);
        int[] changes = {0};
        // A one-element array holds the counter so the lambda can increment it.
        player.setOnStateChange(() -> changes[0]++);

        // Each click is told twice: by the player's event and by the control itself.
        Object controls = fieldOf(VideoScene.class, scene, "playerControls");
        ButtonControl playPause = (ButtonControl) fieldOf(BasePlayerControlsFragment.class, controls, "playPauseControl");
        playPause.click();
        await(activity, () -> player.isPlaying() ? null : player);
        // Two changes per click: 2 after the pause, then 4 after the resume.
        assertEquals(2, changes[0]);
        playPause.click();
        await(activity, () -> player.isPlaying() ? player : null);
        assertEquals(4, changes[0]);

        // A seek to the end: the end's handling stops the player and rewinds it.
        ProgressControl progress = (ProgressControl) fieldOf(BasePlayerControlsFragment.class, controls, "progressControl");
        // A cursor at 1 is the far end of the bar, so the click seeks to the end; stop and rewind
        // are checked right after, without waiting.
        progress.getCursor().set(1, 0.5, 0);
        progress.click();
        assertFalse(player.isPlaying());
        assertEquals(0, player.getPosition());
    }
}
