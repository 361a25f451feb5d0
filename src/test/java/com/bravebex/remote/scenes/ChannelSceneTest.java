/*
 * Follows the channel browsing flow against a loopback HttpServer that answers every endpoint it
 * touches. Those are the API's dynamic script list, the YouTube Data API calls for playlists,
 * playlist items, search and video details, a stream description, and a fetchers.json holding a
 * per-source script. setUp points the network configuration, the script loader and
 * YoutubeInteraction at that server, creates RemoteVideoApiService, posts a sticky
 * MainModuleConfigurationEvent and builds a SceneActivity. Each test opens the channel from the
 * Apps tab and follows the scene manager's active scene. The request URIs recorded in asked show
 * which calls actually went out.
 */
package com.bravebex.remote.scenes;

import static com.bravebex.video.scenes.VideoListSceneTest.await;
import static com.bravebex.video.scenes.VideoListSceneTest.find;
import static com.bravebex.video.scenes.VideoListSceneTest.titled;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.framework.SceneActivity;
import com.bravebex.main.environment.MainModuleConfigurationEvent;
import com.bravebex.main.fragments.ShellFragment;
import com.bravebex.networking.services.ConstantsNetworkConfiguration;
import com.bravebex.remote.RemoteScriptLoader;
import com.bravebex.remote.fragments.ExoPlayerControl;
import com.bravebex.remote.services.RemoteVideoApiService;
import com.bravebex.remote.services.data.YoutubeInteraction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.squareup.picasso.PicassoProvider;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Browsing online video from the Apps tab: the YouTube 3D button opens the channel's playlists,
 * a playlist its videos, a video plays once its stream is resolved; and the channel's search
 * action finds videos by keywords. A loopback server answers with the channel the test gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelSceneTest {
    private HttpServer server;
    /**
     * The server's handler thread appends while the test thread reads, so a copy-on-write list
     * lets them share it without locking.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Opened once fetchers.json has been answered; the playlist test waits on it before choosing a
     * video that needs the fetched script.
     */
    private final CountDownLatch scriptsServed = new CountDownLatch(1);
    private SceneActivity activity;

    private void serve(String path, String body) {
        // HttpServer matches a request to the context with the longest matching path prefix, so
        // "/streams/" also answers "/streams/valley02".
        server.createContext(path, x -> answer(x, body));
    }

    private void answer(HttpExchange exchange, String body) throws IOException {
        // Records path and query before answering, so tests can check the parameters a request
        // carried.
        asked.add(exchange.getRequestURI().toString());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Sending the exact byte length, not the character count, keeps the declared length right
        // for any non-ASCII body.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String video(String id, String title) {
        // For example, video("summit01", "Summit") gives
        // {"id":{"videoId":"summit01"},"snippet":{"title":"Summit"}}, the item shape these
        // loopback API responses use.
        return "{\"id\":{\"videoId\":\"" + id + "\"},\"snippet\":{\"title\":\"" + title + "\"}}";
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, and base is read back after the bind so every
        // URL below carries the real port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/api/dynamicscripts", "[]");
        serve("/youtube/v3/playlists", "{\"items\":[{\"id\":\"PLmountains\",\"snippet\":{\"title\":\"Mountains\"}}]}");
        serve("/youtube/v3/playlistItems", "{\"items\":[" + video("summit01", "Summit") + "," + video("valley02", "Valley") + "]}");
        serve("/youtube/v3/search", "{\"items\":[" + video("cats3d01", "Cats in 3D") + "]}");
        serve("/youtube/v3/videos", "{\"items\":[{\"contentDetails\":{\"projection\":\"rectangular\"}}]}");
        serve("/streams/", "{\"hd\":{\"url\":\"" + base + "/v.mp4\",\"width\":1280,\"height\":720,\"quality\":\"hd720\"}}");
        server.createContext("/fetchers.json", x -> {
            // The script downloads /streams/<videoId>, parses it and appends ?signature=<videoId>
            // to its hd URL; for valley02 it asks for /streams/valley02 and returns base +
            // "/v.mp4?signature=valley02".
            answer(x, "{\"youtube\":\"function execute(p) { var r = Global.execute({command: 'download', url: '"
                    + base + "/streams/' + p.videoId}); var s = JSON.parse(r.content);"
                    + " s.hd.url = s.hd.url + '?signature=' + p.videoId; return s; }\"}");
            // Counted down only after the body is written, so a waiter knows the script has been
            // delivered.
            scriptsServed.countDown();
        });
        server.start();
        // All three roots are set before the service is created below, so it uses the loopback
        // server from its first request.
        ConstantsNetworkConfiguration.INSTANCE.setRootUrl(base + "/api");
        RemoteScriptLoader.setFetchersUrl(base + "/fetchers.json");
        YoutubeInteraction.apiRootUrl = base + "/youtube/v3";
        // Registers Picasso's content provider, which is what gives Picasso its application
        // context under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.buildService(RemoteVideoApiService.class).create();

        // Posted sticky so scenes created later still receive the configuration when they
        // subscribe.
        EventBus.getDefault().postSticky(new MainModuleConfigurationEvent());
        activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The Apps tab's "YouTube 3D" button, as the home scene holds it. */
    private ChannelScene openChannel() throws Exception {
        // The Apps tab is placed in a throwaway scene with a fixed size, so its buttons are built
        // as they would be at home.
        ShellFragment apps = new ShellFragment(activity.getBravebexContext());
        apps.setSize(20, 16);
        activity.getSceneManager().show(new Scene(activity.getBravebexContext()) {
            @Override
            public void onCreate() {
                super.onCreate();
                addControl(apps);
            }
        });
        // await polls while frames run until the tab holds a control whose uid is the YouTube 3D
        // app's, then clicks it.
        await(activity, () -> find(apps, c -> c.getUid() == MainModuleConfigurationEvent.Companion.getAPP_YOUTUBE_3D())).click();
        return (ChannelScene) await(activity, () -> activity.getSceneManager().getActiveScene() instanceof ChannelScene
                ? activity.getSceneManager().getActiveScene() : null);
    }

    private Scene active() {
        return activity.getSceneManager().getActiveScene();
    }

    @Test
    public void playlistVideoPlays() throws Exception {
        ChannelScene channel = openChannel();
        await(activity, () -> titled(channel, "Mountains")).click();
        // Opening the playlist must have sent a playlists request filtered by the channel id.
        assertTrue(asked.stream().anyMatch(u -> u.startsWith("/youtube/v3/playlists") && u.contains("channelId=UCc_LTs0vXe7t6HvwGDgAcaQ")));

        SearchResultScene playlist = (SearchResultScene) await(activity, () -> active() instanceof SearchResultScene ? active() : null);
        // Stream resolution needs the fetched youtube script, so the video is clicked only after
        // fetchers.json has been served.
        assertTrue(scriptsServed.await(10, TimeUnit.SECONDS));
        await(activity, () -> titled(playlist, "Valley")).click();

        VideoPlayerScene player = (VideoPlayerScene) await(activity, () -> active() instanceof VideoPlayerScene ? active() : null);
        // Waits until an ExoPlayerControl in the player scene reports playing, which requires the
        // stream URL to have been resolved.
        await(activity, () -> find(player, c -> c instanceof ExoPlayerControl && ((ExoPlayerControl) c).isPlaying()));
        // The exact path shows the script ran with the clicked video's id rather than another
        // item's.
        assertTrue(asked.contains("/streams/valley02"));
    }

    @Test
    public void searchFindsVideosByKeywords() throws Exception {
        ChannelScene channel = openChannel();
        // Action 1 is the channel's search action; the next wait shows it opens the search scene.
        channel.onActionClicked(1);
        RemoteVideoSearchScene search = (RemoteVideoSearchScene) await(activity,
                () -> active() instanceof RemoteVideoSearchScene ? active() : null);
        // Delivers the keywords as if the user had finished typing them.
        search.onInputFinished("cats");

        SearchResultScene results = (SearchResultScene) await(activity, () -> active() instanceof SearchResultScene ? active() : null);
        await(activity, () -> titled(results, "Cats in 3D"));
        // The search request must carry the keywords as its q parameter.
        assertTrue(asked.stream().anyMatch(u -> u.startsWith("/youtube/v3/search") && u.contains("q=cats")));
    }
}
