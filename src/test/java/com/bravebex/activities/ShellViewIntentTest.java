/*
 * Checks that content another app opens with ACTION_VIEW is resolved to ShellActivity through the
 * manifest's filters, stored by the shell, and shown first by MainActivity's scene manager.
 * viewWithTheShell does the shared part: it resolves and starts the shell, polls
 * DisposableObjectStorageInteractor until an object of the given model class is there, and then
 * builds MainActivity from the intent AppTransitions.openVr sends. Each test first registers a
 * content provider under the authority its URI names, then waits through VrHost.until for the
 * expected scene and checks the file path that scene holds.
 */
package com.bravebex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import com.bravebex.MainApp;
import com.bravebex.VrHost;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.interactors.DisposableObjectStorageInteractor;
import com.bravebex.intents.IntentFilterHelperTest;
import com.bravebex.main.scenes.ExternalVideoScene;
import com.bravebex.main.scenes.HomeScenesTest;
import com.bravebex.main.scenes.MainHomeScene;
import com.bravebex.models.ICloneable;
import com.bravebex.mediavr.scenes.vree.VreeFullImageScene;
import com.bravebex.utils.AppTransitions;
import com.bravebex.video.scenes.VideoScene;
import com.squareup.picasso.PicassoProvider;
import in.bravebex.launcher.models.ExternalImageModel;
import in.bravebex.launcher.models.ExternalVideoModel;
import in.bravebex.vree.ImageItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A video or image that another app views with the shell: the launcher hands it to the VR host, which opens it first. */
@RunWith(RobolectricTestRunner.class)
public class ShellViewIntentTest {
    /** A video app's provider holding one video. */
    public static class Videos extends IntentFilterHelperTest.Gallery {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the _data and title columns exist; a query asking for other columns still gets
            // these two.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "title"});
            cursor.addRow(new Object[]{"/sdcard/Movies/holiday.mp4", "Holiday"});
            return cursor;
        }
    }

    /** Another app's implicit VIEW of the content, resolved by the manifest's filters as Android
     * resolves it; the shell keeps the file (model) for the VR host, which it then opens. */
    static <T extends ICloneable<? extends T>> MainActivity viewWithTheShell(String uri, String type, Class<T> model) throws Exception {
        // This class has no @Before, so the roots ShellActivityTest sets for each test are set
        // here instead, before the shell starts.
        System.setProperty("bravebex.api.root", "http://127.0.0.1:9/v2");
        System.setProperty("bravebex.assets.root", "http://127.0.0.1:9");
        // Granted before the shell starts so it may read the shared file behind the URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uri), type);
        // Flags 0 resolve against the filters the manifest declares, with no extra matching flags;
        // if no activity matches, resolveActivity returns null and reading activityInfo throws a
        // NullPointerException.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
        assertEquals(ShellActivity.class.getName(), target.name);
        // The resolved component is set explicitly so the activity Robolectric builds receives the
        // intent as Android would hand it to that activity.
        view.setClassName(target.packageName, target.name);
        ShellActivity shell = Robolectric.buildActivity(ShellActivity.class, view).setup().get();
        // The shell reads the file on a thread of its own and keeps it for the VR host.
        DisposableObjectStorageInteractor storage = ((MainApp) shell.getApplication()).getInjector()
                .getInstance(DisposableObjectStorageInteractor.class);
        // A one-element array lets the lambda write the flag, because Java lambdas may only read
        // effectively final locals.
        boolean[] stored = {false};
        // Polls at most 500 times with 10 ms sleeps, about 5 s, and stops once a callback has
        // reported a non-null object; if nothing arrives, the loop ends without failing.
        for (int i = 0; i < 500 && !stored[0]; i++) {
            Thread.sleep(10);
            // The lambda returns kotlin.Unit because requestObject takes a Kotlin function type.
            storage.requestObject(model, it -> { stored[0] = it != null; return kotlin.Unit.INSTANCE; });
        }
        // openVr starts MainActivity from the shell; Robolectric only records that start, so the
        // next line builds the activity from the recorded intent.
        new AppTransitions().openVr(shell);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
    }

    @Test
    public void viewedVideoOpensFirstInTheVrHost() throws Exception {
        // The provider is registered under the authority of the URI below, so the shell's query
        // reaches Videos.
        Robolectric.setupContentProvider(Videos.class, "test.videos");
        MainActivity vr = viewWithTheShell("content://test.videos/7", "video/mp4", ExternalVideoModel.class);
        VrHost.until(vr, () -> vr.getSceneManager().getActiveScene() instanceof ExternalVideoScene);
        ExternalVideoScene scene = (ExternalVideoScene) vr.getSceneManager().getActiveScene();
        // The expected path is the _data value of the single row Videos returns.
        assertEquals("/sdcard/Movies/holiday.mp4", HomeScenesTest.fieldOf(VideoScene.class, scene, "videoPath"));
    }

    @Test
    public void viewedImageOpensFirstInTheFullImageSceneAndClosesToTheStart() throws Exception {
        // Picasso takes its context from PicassoProvider, which Robolectric does not start unless
        // it is set up like this.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(IntentFilterHelperTest.Gallery.class, "test.gallery");
        MainActivity vr = viewWithTheShell("content://test.gallery/images/42", "image/jpeg", ExternalImageModel.class);
        VrHost.until(vr, () -> vr.getSceneManager().getActiveScene() instanceof VreeFullImageScene);
        Scene full = vr.getSceneManager().getActiveScene();
        assertEquals("/storage/emulated/0/DCIM/pano.jpg", ((ImageItem) HomeScenesTest.fieldOf(VreeFullImageScene.class, full, "image")).path);
        // A trigger on the full image scene closes it, and the wait below expects MainHomeScene
        // next.
        vr.onCardboardTrigger();
        VrHost.until(vr, () -> vr.getSceneManager().getActiveScene() instanceof MainHomeScene);
    }
}
