/*
 * Provides fixtures shared by the scene tests and checks the local video list. givenVideo writes a
 * small file in a folder on SECONDARY_STORAGE, registers its title and duration with the metadata
 * shadow and starts what the list relies on. find and titled search a scene's control tree, and
 * await draws frames until a lookup succeeds. The test opens the found folder, checks the
 * formatted duration and that a text file is left out, then clicks through to VideoScene.
 * VideoSceneTest reuses these static helpers.
 */
package com.bravebex.video.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.ControlsGroup;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.framework.SceneActivity;
import com.bravebex.basevr.framework.SceneActivityTest;
import com.bravebex.services.SocialServiceVr;
import com.bravebex.video.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.videolan.libvlc.LibrariesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The local video list as the Apps tab opens it: the service's search handler finds the video the
 * test puts on the secondary storage, the folder grid shows its folder, the folder shows the video
 * with the title and length read from the file, and a click opens the player scene.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoListSceneTest {

    /** A video file on the device's secondary storage with the title and length it carries. */
    public static File givenVideo(String folder, String name, String title, String millis) throws IOException {
        // Grants read access to external storage before anything scans it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(System.getenv("SECONDARY_STORAGE"), folder);
        dir.mkdirs();
        File video = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The content is 16 zero bytes; title and duration come only from the metadata shadow,
            // keyed by the absolute path, so readers must use that same path.
            out.write(new byte[16]);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        // The manifest's Picasso provider; then as MainApp does on start.
        Robolectric.setupContentProvider(PicassoProvider.class);
        LibrariesManager.Companion.getInstance().init(app);
        Robolectric.buildService(SocialServiceVr.class).create();
        return video;
    }

    /** The first control under root (depth first) that passes the test. */
    public static Control find(Object root, Predicate<Control> test) {
        // Only ControlsGroup and FrameLayout have children here; any other object counts as a leaf
        // with zero children.
        int count = root instanceof ControlsGroup ? ((ControlsGroup) root).getChildrenCount()
                : root instanceof FrameLayout ? ((FrameLayout) root).getChildrenCount() : 0;
        for (int i = 0; i < count; i++) {
            Control control = root instanceof ControlsGroup ? ((ControlsGroup) root).getControl(i) : ((FrameLayout) root).getControl(i);
            // Depth first: a child that passes is returned before its own children are searched,
            // and a null from a subtree moves on to the next sibling.
            Control found = test.test(control) ? control : find(control, test);
            if (found != null) return found;
        }
        return null;
    }

    /** The ViewControl under root whose view shows text in its R.id.title (ids are shared). */
    public static ViewControl titled(Object root, String text) {
        // Matches on the text of the view's R.id.title TextView; controls without a view, or with
        // another type under that id, are skipped.
        return (ViewControl) find(root, c -> c instanceof ViewControl && ((ViewControl) c).getView() != null
                && ((ViewControl) c).findViewById(R.id.title) instanceof TextView
                && text.contentEquals(((TextView) ((ViewControl) c).findViewById(R.id.title)).getText()));
    }

    /** Draws frames until the supplier gives a value (background work answers meanwhile). */
    public static <T> T await(SceneActivity activity, Supplier<T> what) throws InterruptedException {
        // Up to 100 rounds, each sleeping 50 ms, running main-looper tasks and drawing one frame,
        // so the wait lasts at least 5 seconds before the AssertionError.
        for (int i = 0; i < 100; i++) {
            T value = what.get();
            if (value != null) return value;
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            SceneActivityTest.frames(activity.getGvrView(), 1);
        }
        throw new AssertionError("not shown");
    }

    @Test
    public void listsFoundVideoAndOpensIt() throws Exception {
        File video = givenVideo("Holidays", "beach.mp4", "Beach", "65000");
        // A non-video file in the same folder, which the list must leave out.
        new File(video.getParentFile(), "notes.txt").createNewFile();
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        VideoListScene scene = new VideoListScene(activity.getBravebexContext());
        activity.getSceneManager().show(scene);

        await(activity, () -> titled(scene, "Holidays")).click();
        ViewControl item = await(activity, () -> titled(scene, "Beach"));
        // 65000 ms is 65 s, that is 1 minute and 5 seconds, shown as 00:01:05.
        assertEquals("00:01:05", ((TextView) item.findViewById(R.id.duration)).getText().toString());
        assertTrue(titled(scene, "notes.txt") == null);

        item.click();
        // Two frames are drawn so the scene manager's switch to the player is applied before the
        // active scene is read.
        SceneActivityTest.frames(activity.getGvrView(), 2);
        assertTrue(activity.getSceneManager().getActiveScene() instanceof VideoScene);
    }
}
