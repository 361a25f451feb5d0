/*
 * Drives a video view intent through BravebexSatelliteProxyActivity against a local stub server.
 * The class setup mounts shared storage and points the CDN root property at the stub, so both are
 * in place before any test builds the application. The test waits for the configuration to
 * initialise. It then publishes a zip of the remote libraries and an obb at the paths their
 * configured URLs name. Finally it checks that the activity finishes after handing the shared
 * video to CardboardActivity.
 */
package com.bravebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bravebex.main.R;
import com.bravebex.application.ApplicationConfiguration;
import com.bravebex.application.BravebexApplication;
import com.bravebex.application.SharedStorage;
import com.bravebex.application.loading.IRemoteLibrariesInfo;
import com.bravebex.application.loading.RemoteLibrary;
import com.bravebex.data.repository.ICommonRepository;
import com.bravebex.di.ApplicationScope;
import com.bravebex.ui.loading.LoadingFragmentSatellite;
import com.bravebex.vr.CardboardActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.ApiServer;
import toothpick.Toothpick;

/**
 * The newer version's share target, as BravebexApplication starts it: a shared video waits for the
 * remote libraries (obb and zip from the CDN, here on loopback), which are unzipped before the VR
 * activity opens with the shared video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BravebexApplication.class)
public class BravebexSatelliteProxyActivityTest {
    /**
     * Shared by the whole class: started once in serve and closed in close, so the files published
     * in the test stay reachable until the class ends.
     */
    private static ApiServer server;

    @BeforeClass
    public static void serve() throws Exception {
        SharedStorage.mount();
        server = ApiServer.start();
        System.setProperty("bravebex.cdn.root", server.baseUrl() + "/cdn/");
    }

    @AfterClass
    public static void close() throws Exception {
        server.close();
    }

    /**
     * Polls by running the main looper's pending tasks and sleeping 20 ms, for at most 500 rounds
     * (about 10 seconds plus idle time), so work finished on other threads can post back to the
     * main thread; the final assert fails the test if the condition is still false.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("not reached", condition.getAsBoolean());
    }

    @Test
    public void sharedVideoOpensInVrOnceTheLibrariesAreUnzipped() throws Exception {
        // The remote library list below comes from the configuration, so it must be initialised
        // first.
        until(() -> ApplicationConfiguration.INSTANCE.isInit());
        IRemoteLibrariesInfo info = ApplicationConfiguration.INSTANCE.getRemoteLibrariesInfo();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // One zip entry of 2000 zero bytes per remote library, named by its file name; the last
        // assertion relies on libxul.so being one of them.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (RemoteLibrary library : info.getRemoteLibraries()) {
                out.putNextEntry(new ZipEntry(library.getFilename()));
                out.write(new byte[2000]);
            }
        }
        // Only the path part of each configured URL is kept as the key on the stub server, which
        // matches because the CDN root property points at the same server.
        server.putFile(URI.create(info.getZip().getUrl()).getPath(), zip.toByteArray());
        server.putFile(URI.create(info.getObb().getUrl()).getPath(), new byte[3000]);
        File libraries = ApplicationConfiguration.INSTANCE.remoteLibrariesFolder(RuntimeEnvironment.getApplication());
        ShadowStatFs.registerStats(libraries, 1000, 1000, 1000); // free space for the unzip
        // Records the permission step as complete in the application scope's repository before the
        // activity starts.
        Toothpick.openScopes(ApplicationScope.class).getInstance(ICommonRepository.class).savePermissionComplete(true);

        Uri video = Uri.parse("content://media/external/video/media/7");
        Intent share = new Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/mp4");
        BravebexSatelliteProxyActivity activity = Robolectric.buildActivity(BravebexSatelliteProxyActivity.class, share).setup().get();
        // Right after setup the loading fragment fills the main container and nothing has been
        // fetched yet.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LoadingFragmentSatellite);

        // The retry click and the wait for the activity to finish itself cover download, unzip and
        // hand-off; if it never finishes, until fails after its 500 rounds.
        activity.findViewById(R.id.buttonRetry).performClick();
        until(activity::isFinishing);

        // The started intent must carry the shared URI and MIME type unchanged, and the unzipped
        // libxul.so must be exactly the 2000 bytes written into its zip entry.
        Intent vr = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardboardActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals(video, vr.getData());
        assertEquals("video/mp4", vr.getType());
        assertEquals(2000, new File(libraries, "libxul.so").length());
    }
}
