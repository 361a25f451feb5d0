package com.bravebex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import com.bravebex.MainApp;
import com.bravebex.basevr.framework.SceneActivityTest;
import com.bravebex.interactors.DisposableObjectStorageInteractor;
import com.bravebex.intents.IntentFilterHelperTest;
import com.bravebex.main.scenes.ExternalVideoScene;
import com.bravebex.main.scenes.HomeScenesTest;
import com.bravebex.utils.AppTransitions;
import com.bravebex.video.scenes.VideoScene;
import in.bravebex.launcher.models.ExternalVideoModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A video that another app views with the shell: the launcher hands it to the VR host's player. */
@RunWith(RobolectricTestRunner.class)
public class ShellViewIntentTest {
    /** A video app's provider holding one video. */
    public static class Videos extends IntentFilterHelperTest.Gallery {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "title"});
            cursor.addRow(new Object[]{"/sdcard/Movies/holiday.mp4", "Holiday"});
            return cursor;
        }
    }

    @Test
    public void viewedVideoOpensFirstInTheVrHost() throws Exception {
        System.setProperty("bravebex.api.root", "http://127.0.0.1:9/v2");
        System.setProperty("bravebex.assets.root", "http://127.0.0.1:9");
        Robolectric.setupContentProvider(Videos.class, "test.videos");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://test.videos/7"), "video/mp4");
        // Resolved by the manifest's filters, as Android resolves another app's implicit VIEW.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
        assertEquals(ShellActivity.class.getName(), target.name);
        view.setClassName(target.packageName, target.name);
        ShellActivity shell = Robolectric.buildActivity(ShellActivity.class, view).setup().get();
        // The shell reads the video's path on a thread of its own and keeps it for the VR host.
        DisposableObjectStorageInteractor storage = ((MainApp) shell.getApplication()).getInjector()
                .getInstance(DisposableObjectStorageInteractor.class);
        boolean[] stored = {false};
        for (int i = 0; i < 500 && !stored[0]; i++) {
            Thread.sleep(10);
            storage.requestObject(ExternalVideoModel.class, it -> { stored[0] = it != null; return kotlin.Unit.INSTANCE; });
        }

        new AppTransitions().openVr(shell);
        MainActivity vr = Robolectric.buildActivity(MainActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && !(vr.getSceneManager().getActiveScene() instanceof ExternalVideoScene); i++) {
            SceneActivityTest.frames(vr.getGvrView(), 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ExternalVideoScene scene = (ExternalVideoScene) vr.getSceneManager().getActiveScene();
        assertEquals("/sdcard/Movies/holiday.mp4", HomeScenesTest.fieldOf(VideoScene.class, scene, "videoPath"));
    }
}
