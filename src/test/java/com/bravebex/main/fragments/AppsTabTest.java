/*
 * Drives the VR host's home Apps tab against a loopback server kept by the ServerRig rule. Before
 * anything starts, each video source's API root is pointed at its own path on that server, and
 * each path gets one canned answer; the remote video service is created so searches are answered.
 * The first test opens every source app in turn, searches, waits for the expected title, then
 * dismisses both scenes back to home. The second test reads the scene manager's private stack to
 * show that the logo took the old home scene's place.
 */
package com.bravebex.main.fragments;

import static com.bravebex.main.environment.MainModuleConfigurationEvent.Companion;
import static org.junit.Assert.assertEquals;

import com.bravebex.ServerRig;
import com.bravebex.VrHost;
import com.bravebex.activities.MainActivity;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.basevr.utils.FreezableArrayList;
import com.bravebex.main.scenes.HomeScenesTest;
import com.bravebex.main.scenes.LogoScene;
import com.bravebex.main.scenes.MainHomeScene;
import com.bravebex.remote.RemoteScriptLoader;
import com.bravebex.remote.scenes.RemoteVideoSearchScene;
import com.bravebex.remote.services.RemoteVideoApiService;
import com.bravebex.remote.services.data.VimeoRequests;
import com.bravebex.remote.services.data.YoukuRequests;
import com.bravebex.remote.services.data.YoutubeInteraction;
import com.bravebex.video.R;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home Apps tab's video-source and scene-less buttons: YouTube, Youku 360, Youku, Youku 3D and
 * Vimeo open their source's search, which lists what the loopback server gives at that source's
 * address; Camera and Editors' choice show the logo scene in the home scene's place, then home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bravebex.basevr.framework.animation")
public class AppsTabTest {
    @Rule public final ServerRig rig = new ServerRig();

    /**
     * Stores the body as UTF-8 bytes at the given path on the rig's server.
     */
    private void put(String path, String body) {
        rig.server.putFile(path, body.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void videoSourceAppsSearchTheirSource() {
        String base = rig.server.baseUrl();
        // These static addresses are set before the service and activity start, so every request
        // made afterwards goes to the loopback server.
        YoutubeInteraction.apiRootUrl = base + "/youtube";
        YoukuRequests.apiUrl = base + "/youku";
        VimeoRequests.apiUrl = base + "/vimeo";
        RemoteScriptLoader.setFetchersUrl(base + "/fetchers.json"); // none served
        // An empty list is served at the dynamic scripts path, so the server offers no scripts.
        put("/v2/dynamicscripts", "[]");
        put("/youtube/search", "{\"items\":[{\"id\":{\"videoId\":\"lakecats01\"},\"snippet\":{\"title\":\"Lake cats\"}}]}");
        put("/youku/searches/video/by_keyword.json", "{\"videos\":[{\"id\":\"XMzU5NjQ0\",\"thumbnail\":\"" + base + "/t.jpg\",\"title\":\"West Lake\"}]}");
        // The client token answer, "t1", and the video list are both served.
        put("/vimeo/oauth/authorize/client", "{\"access_token\":\"t1\"}");
        put("/vimeo/videos", "{\"data\":[{\"uri\":\"/videos/76979871\",\"name\":\"Lake falls\",\"description\":\"\","
                + "\"pictures\":{\"sizes\":[{\"width\":640,\"link\":\"" + base + "/t.jpg\"}]}}]}");
        Robolectric.buildService(RemoteVideoApiService.class).create();
        MainActivity activity = VrHost.start();
        SceneManager scenes = activity.getSceneManager();
        // found[i] is the title expected for apps[i]; the three Youku apps share one canned
        // answer, so all three expect "West Lake".
        int[] apps = {Companion.getAPP_YOUTUBE(), Companion.getAPP_YOUKU_360(), Companion.getAPP_YOUKU(),
                Companion.getAPP_YOUKU_3D(), Companion.getAPP_VIMEO()};
        String[] found = {"Lake cats", "West Lake", "West Lake", "West Lake", "Lake falls"};
        for (int i = 0; i < apps.length; i++) {
            VrHost.openApp(activity, apps[i]);
            VrHost.until(activity, () -> scenes.getActiveScene() instanceof RemoteVideoSearchScene);
            Scene search = scenes.getActiveScene();
            ((RemoteVideoSearchScene) search).onInputFinished("lake falls");
            String title = found[i];
            // The title is copied into a local that the lambda can capture.
            VrHost.until(activity, () -> VrHost.withText(scenes.getActiveScene(), R.id.title, title) != null);
            // The result scene is dismissed first, then the saved search scene, so that the home
            // scene is active again before the next app.
            scenes.dismissScene(scenes.getActiveScene());
            scenes.dismissScene(search);
            VrHost.until(activity, () -> scenes.getActiveScene() instanceof MainHomeScene);
        }
    }

    @Test
    public void appsWithoutASceneShowTheLogoThenANewHome() {
        MainActivity activity = VrHost.start();
        SceneManager scenes = activity.getSceneManager();
        for (int app : new int[]{Companion.getAPP_CAMERA(), Companion.getAPP_EDITORS_CHOICE()}) {
            // The home scene active before the app opens, kept so the new home scene can be told
            // apart from it.
            Scene home = scenes.getActiveScene();
            VrHost.openApp(activity, app);
            VrHost.until(activity, () -> scenes.getActiveScene() instanceof LogoScene);
            // The new home must be a different object from the old one, which shows a fresh home
            // scene was made.
            VrHost.until(activity, () -> scenes.getActiveScene() instanceof MainHomeScene && scenes.getActiveScene() != home);
            // The logo scene took the old home scene's place: only the new one is on the stack.
            assertEquals(1, ((FreezableArrayList<?>) HomeScenesTest.fieldOf(SceneManager.class, scenes, "scenes")).size());
        }
    }
}
