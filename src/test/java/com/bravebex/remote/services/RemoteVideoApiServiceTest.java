/*
 * Exercises RemoteVideoApiService's handling of ApiRequestEvent on a private EventBus. A loopback
 * HttpServer stands in for the API's resources and dynamic scripts, for YouTube search and video
 * details, for a stream description and for fetchers.json. The collector queues the three reply
 * kinds, and next() takes one reply and asserts its type, so each test pins the exact sequence of
 * replies. The first test mixes server and provider results in one search page, resolves a found
 * video to streams through the fetched script, and then to a playable 360 URL. The second checks
 * that list requests for sources 2 and 3 answer with status 2.
 */
package com.bravebex.remote.services;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.bravebex.networking.services.ConstantsNetworkConfiguration;
import com.bravebex.remote.RemoteScriptLoader;
import com.bravebex.remote.events.ApiRequestEvent;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.events.RemoteVideoStatusChangedEvent;
import com.bravebex.remote.events.RemoteVideoStreamStatusChangedEvent;
import com.bravebex.remote.services.data.VideoItem;
import com.bravebex.remote.services.data.YoutubeInteraction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The service's request handler against a loopback server standing in for every API it uses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteVideoApiServiceTest {
    /**
     * Replies with status 0 are dropped; only the outcomes with other statuses are queued for
     * next() to check.
     */
    public static class Collector {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        public void onEvent(RemoteVideoListStateChangedEvent e) { if (e.getStatus() != 0) events.add(e); }
        public void onEvent(RemoteVideoStatusChangedEvent e) { if (e.getStatus() != 0) events.add(e); }
        public void onEvent(RemoteVideoStreamStatusChangedEvent e) { if (e.getStatus() != 0) events.add(e); }
    }

    private HttpServer server;
    private String base;
    /**
     * Opened once fetchers.json is answered; stream resolution needs that script, so the first
     * test waits on it first.
     */
    private final CountDownLatch scriptsServed = new CountDownLatch(1);
    /**
     * A private bus keeps sticky events and other subscribers on the default bus away from the
     * service.
     */
    private final EventBus bus = new EventBus();
    private final Collector collector = new Collector();
    private ServiceController<RemoteVideoApiService> service;

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Every response, whatever its path, claims a total count of 7, so any paging that reads
        // this header sees the same total.
        exchange.getResponseHeaders().add("X-Total-Count", "7");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String items(String... ids) {
        // For example, items("srv1", "srv2") gives
        // [{"_id":"youtube:srv1","title":"srv1"},{"_id":"youtube:srv2","title":"srv2"}]; a comma
        // is added only once the builder holds more than the opening bracket.
        StringBuilder json = new StringBuilder("[");
        for (String id : ids) {
            json.append(json.length() > 1 ? "," : "").append("{\"_id\":\"youtube:").append(id)
                    .append("\",\"title\":\"").append(id).append("\"}");
        }
        return json.append("]").toString();
    }

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The server's resource list always has the same two items, whatever the query or page.
        server.createContext("/api/resources", x -> answer(x, items("srv1", "srv2")));
        server.createContext("/api/dynamicscripts", x -> answer(x, "[]"));
        server.createContext("/youtube/v3/search", x -> answer(x, "{\"items\":["
                + "{\"id\":{\"videoId\":\"ytvid1\"},\"snippet\":{\"title\":\"ytvid1\"}},"
                + "{\"id\":{\"videoId\":\"ytvid2\"},\"snippet\":{\"title\":\"ytvid2\"}}]}"));
        // A 360 projection here is what makes the resolved stream report isVideo360 at the end of
        // the first test.
        server.createContext("/youtube/v3/videos", x -> answer(x, "{\"items\":[{\"contentDetails\":{\"projection\":\"360\"}}]}"));
        server.createContext("/streams/", x -> answer(x, "{\"hd\":{\"url\":\"" + base + "/v.mp4\",\"width\":1280,\"height\":720,\"quality\":\"hd720\"}}"));
        server.createContext("/fetchers.json", x -> {
            // The script fetches /streams/<videoId>, parses it and appends ?signature=<videoId>;
            // resolving srv1 gives base + "/v.mp4?signature=srv1".
            answer(x, "{\"youtube\":\"function execute(p) { var r = Global.execute({command: 'download', url: '"
                    + base + "/streams/' + p.videoId}); var s = JSON.parse(r.content);"
                    + " s.hd.url = s.hd.url + '?signature=' + p.videoId; return s; }\"}");
            scriptsServed.countDown();
        });
        server.start();
        // All roots are set before the service is created, so its first requests reach the
        // loopback server.
        ConstantsNetworkConfiguration.INSTANCE.setRootUrl(base + "/api");
        RemoteScriptLoader.setFetchersUrl(base + "/fetchers.json");
        YoutubeInteraction.apiRootUrl = base + "/youtube/v3";
        bus.register(collector);
        // The service is built on the private bus and driven by ServiceController with no intent;
        // create() runs its onCreate.
        service = ServiceController.of(new RemoteVideoApiService(bus), null).create();
    }

    @After
    public void tearDown() {
        // The service goes down before the server, so it stops before its endpoints disappear.
        service.destroy();
        server.stop(0);
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        // poll returns null after 10 seconds, which fails the type assertion with "got null" in
        // the message.
        Object event = collector.events.poll(10, TimeUnit.SECONDS);
        assertTrue("expected " + type.getSimpleName() + " but got " + event, type.isInstance(event));
        return type.cast(event);
    }

    private static Bundle bundle(Object... pairs) {
        // Arguments alternate key and value; an Integer value goes in with putInt and any other
        // with putString, so ("per_page", 4) is stored as an int and ("query", "cats") as a
        // string; an odd count ends in an index error.
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) bundle.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            else bundle.putString((String) pairs[i], (String) pairs[i + 1]);
        }
        return bundle;
    }

    /**
     * Search: half the page from the server, the rest from the provider (all of its items, the
     * last one too); then resolve a found video to streams with its script, and to a playable URL.
     */
    @Test
    public void searchResolveAndPlayYoutubeVideo() throws Exception {
        // With 4 per page and providerPercent 50, two items come from the server (srv1, srv2) and
        // two from search (ytvid1, ytvid2), so position 3 holds ytvid2, the provider's last item.
        bus.post(new ApiRequestEvent(6, bundle("query", "cats", "per_page", 4, "page", 0, "providerPercent", 50), 0));
        RemoteVideoListStateChangedEvent found = next(RemoteVideoListStateChangedEvent.class);
        assertEquals(1, found.getStatus());
        assertEquals(4, found.getList().size());
        assertEquals("ytvid2", found.getList().get(3).getId());

        assertTrue(scriptsServed.await(10, TimeUnit.SECONDS));
        RemoteVideoStatusChangedEvent video = null;
        // Retries up to 50 times, 100 ms apart after the first, about 4.9 s in all, until a reply
        // has status 1; every attempt takes exactly one reply from the queue so the next one lines
        // up.
        for (int attempt = 0; attempt < 50 && (video == null || video.getStatus() != 1); attempt++) {
            // the fetched scripts are stored right after they are served
            Thread.sleep(attempt == 0 ? 0 : 100);
            // Position 0 is srv1, the first server item, so its streams come from the fetched
            // youtube script.
            bus.post(new ApiRequestEvent(3, bundle("uid", found.getList().get(0).getId(), "requestId", 7), 0));
            video = next(RemoteVideoStatusChangedEvent.class);
        }
        List<VideoItem> streams = video.getList();
        // The 720 comes from the stream description served under /streams/.
        assertEquals(720, streams.get(0).getHeight());

        Bundle play = bundle("requestId", 7, "index", 0);
        // The play request carries the chosen stream item along with the request id and index it
        // was listed under.
        play.putParcelable("item", streams.get(0));
        bus.post(new ApiRequestEvent(4, play, 0));
        RemoteVideoStreamStatusChangedEvent stream = next(RemoteVideoStreamStatusChangedEvent.class);
        assertEquals(1, stream.getStatus());
        // The signature suffix shows the script received srv1 as the video id when the stream was
        // resolved.
        assertEquals(base + "/v.mp4?signature=srv1", stream.getUrl());
        assertTrue(stream.isVideo360());
    }

    /** Sources without server lists (Facebook, Vimeo) answer those requests as failed. */
    @Test
    public void serverListsFromOtherSourcesAnswerFailed() throws Exception {
        // Both request kinds are sent for sources 2 and 3, and each must answer with status 2, the
        // failed status.
        bus.post(new ApiRequestEvent(5, bundle("query", "cats"), 2));
        assertEquals(2, next(RemoteVideoListStateChangedEvent.class).getStatus());
        bus.post(new ApiRequestEvent(6, bundle("query", "cats"), 3));
        assertEquals(2, next(RemoteVideoListStateChangedEvent.class).getStatus());
    }
}
