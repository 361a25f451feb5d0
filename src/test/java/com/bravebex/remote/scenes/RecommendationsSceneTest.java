/*
 * Plays a video chosen from the home scene's remote tab and checks what the player shows when it
 * ends. The ServerRig rule holds the API server: three approved videos with tags, an account, an
 * empty dynamic script list and a fetchers.json whose youtube script returns a stream URL
 * directly. After signing in over the default bus, VrHost starts MainActivity. The test clicks
 * "Lunar base" and waits for the player to start, then reports STATE_ENDED to the player control.
 * It expects a RecommendationsScene dialogue that lists the other two videos and leaves out the
 * one just played.
 */
package com.bravebex.remote.scenes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bravebex.ServerRig;
import com.bravebex.VrHost;
import com.bravebex.activities.MainActivity;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.fulldiveauth.events.BravebexAuthRequestEvent;
import com.bravebex.fulldiveauth.events.BravebexAuthResponseEvent;
import com.bravebex.main.fragments.main.RemoteVideoFragment;
import com.bravebex.media.exoplayer.ExoPlayerWrapper;
import com.bravebex.networking.services.data.UserAuthenticatedData;
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent;
import com.bravebex.remote.RemoteScriptLoader;
import com.bravebex.remote.fragments.ExoPlayerControl;
import com.bravebex.remote.services.RemoteVideoApiService;
import com.bravebex.video.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A video opened from the home scene's remote tab plays; when it ends the player shows the
 * recommendations the API server gives for it (videos sharing its tags).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsSceneTest {
    /**
     * JUnit runs the rig around each test, so the server contents set below belong to this test
     * alone.
     */
    @Rule public final ServerRig rig = new ServerRig();
    /**
     * The queue hands the auth reply from the bus to the test thread, which waits on it with a
     * timeout.
     */
    private final LinkedBlockingQueue<BravebexAuthResponseEvent> sessions = new LinkedBlockingQueue<>();

    public void onEvent(BravebexAuthResponseEvent e) { sessions.add(e); }

    private static JsonObject video(String id, String title, String... tags) {
        // For example, video("youtube:moon", "Lunar base", "360", "space") gives an approved
        // youtube video resource whose metaTags array is ["360", "space"].
        JsonObject o = new JsonObject();
        o.addProperty("_id", id);
        o.addProperty("title", title);
        o.addProperty("type", "video");
        o.addProperty("source", "youtube");
        o.addProperty("approved", true);
        JsonArray metaTags = new JsonArray();
        for (String tag : tags) metaTags.add(tag);
        o.add("metaTags", metaTags);
        return o;
    }

    @Test
    public void endedVideoShowsRecommendations() throws Exception {
        rig.server.addAccount("alice-key", "alice");
        // The reef shares only "360" with the moon video, yet it is expected among the
        // recommendations, so one shared tag is enough for a video to be listed.
        rig.server.putResource(video("youtube:reef", "Coral reef", "360", "sea"));
        rig.server.putResource(video("youtube:moon", "Lunar base", "360", "space"));
        rig.server.putResource(video("youtube:mars", "Mars dunes", "360", "space"));
        rig.server.putFile("/v2/dynamicscripts", "[]".getBytes(StandardCharsets.UTF_8));
        // Unlike a download script, this one builds the stream directly: a play of youtube:moon's
        // id yields base + "/v.mp4?signature=" plus that id, at 1280x720.
        rig.server.putFile("/fetchers.json", ("{\"youtube\":\"function execute(p) { return {hd: {url: '"
                + rig.server.baseUrl() + "/v.mp4?signature=' + p.videoId, width: 1280, height: 720, quality: 'hd720'}}; }\"}")
                .getBytes(StandardCharsets.UTF_8));
        // The loader is pointed at the rig before the service is created, so its fetch goes to the
        // rig's file.
        RemoteScriptLoader.setFetchersUrl(rig.server.baseUrl() + "/fetchers.json");
        Robolectric.buildService(RemoteVideoApiService.class).create();
        // Registered before the auth request is posted, so the session reply is captured.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new BravebexAuthRequestEvent(1, "alice-key"));
        String session = sessions.poll(10, TimeUnit.SECONDS).getSessionId();
        // Authenticating with the returned session signs the account in before the host activity
        // starts.
        EventBus.getDefault().post(new UserAuthenticatedRequestEvent(new UserAuthenticatedData("bravebex", session)));

        MainActivity activity = VrHost.start();
        RemoteVideoFragment remote = VrHost.find(activity.getSceneManager().getActiveScene(), RemoteVideoFragment.class).get(0);
        // Titles come from the server asynchronously, so the test waits for the one it will click.
        VrHost.until(activity, () -> VrHost.withText(remote, R.id.title, "Lunar base") != null);
        VrHost.withText(remote, R.id.title, "Lunar base").click();
        VrHost.until(activity, () -> activity.getSceneManager().getActiveScene() instanceof VideoPlayerScene);
        Scene player = activity.getSceneManager().getActiveScene();
        ExoPlayerControl exo = VrHost.find(player, ExoPlayerControl.class).get(0);
        // Waits until playback has started, so the ended state below follows a real play.
        VrHost.until(activity, exo::isPlaying);

        // The player reports the end of the video.
        exo.onStateChanged(false, ExoPlayerWrapper.STATE_ENDED);
        // The dialogue opens as a reaction to the ended state, so the test waits rather than
        // reading it at once.
        VrHost.until(activity, () -> VrHost.dialogue(player) instanceof RecommendationsScene);
        Scene recommendations = VrHost.dialogue(player);
        // Once one recommendation is shown, the list has loaded, so the other titles can be
        // checked directly.
        VrHost.until(activity, () -> VrHost.withText(recommendations, R.id.title, "Mars dunes") != null);
        assertNotNull(VrHost.withText(recommendations, R.id.title, "Coral reef"));
        // The video that just ended must not recommend itself.
        assertNull(VrHost.withText(recommendations, R.id.title, "Lunar base"));
    }
}
