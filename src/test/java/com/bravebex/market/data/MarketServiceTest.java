/*
 * Runs the market service under Robolectric against a loopback socket server that answers two
 * one-entry JSON pages, each reporting two items in total. It then checks that one loaded event
 * carries both entries in order. The test thread posts the list request on the event bus and
 * blocks on a queue that the bus callback fills. Meanwhile the server thread records each request
 * line so the second page's query can be checked afterwards.
 */
package com.bravebex.market.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bravebex.market.events.MarketListEvent;
import com.bravebex.market.events.MarketRequestEvent;
import com.bravebex.networking.services.ConstantsNetworkConfiguration;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The market service loads the app list page by page from the server at the root URL (a loopback
 * server here) until the X-Total-Count it reports, and posts the parsed entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketServiceTest {
    /**
     * With capacity four, add throws if a fifth non-loading event arrives before the test polls.
     */
    private final BlockingQueue<MarketListEvent> loaded = new ArrayBlockingQueue<>(4);

    /**
     * The bus calls this once the test is registered; loading-status events are dropped, so poll
     * returns the first event of any other status.
     */
    public void onEvent(MarketListEvent event) {
        if (event.status != MarketListEvent.STATUS_LOADING) loaded.add(event);
    }

    @Test
    public void listIsLoadedPageByPage() throws Exception {
        List<String> requests = new ArrayList<>();
        // A plain socket server: the JDK's HttpServer would rename the header to "X-total-count",
        // and the app's lookup, like Android's, expects the name as the API sends it.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serverThread = new Thread(() -> {
            String[] pages = {
                "[{\"_id\":\"com.a.vr\",\"title\":\"A VR\",\"developer\":\"A\",\"icon\":\"http://i/a.png\",\"score\":4.5,\"rating\":120,\"free\":true}]",
                "[{\"_id\":\"com.b.vr\",\"title\":\"B VR\",\"developer\":\"B\",\"score\":3,\"free\":false}]"};
            for (String page : pages) {
                // Each page gets its own connection, closed after one response. An exception, such
                // as a null readLine, ends the thread and leaves later pages unserved.
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    requests.add(in.readLine());
                    // Skips headers up to the blank line that ends them.
                    while (!in.readLine().isEmpty()) { }
                    byte[] body = page.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    // Content-Length is the UTF-8 byte count of the body, so the client reads
                    // exactly one page.
                    out.write(("HTTP/1.1 200 OK\r\nX-Total-Count: 2\r\nContent-Type: application/json\r\nContent-Length: "
                            + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                } catch (Exception e) {
                    return;
                }
            }
        });
        serverThread.start();
        // The port comes from binding to port 0, which picks a free one.
        ConstantsNetworkConfiguration.INSTANCE.setRootUrl("http://127.0.0.1:" + server.getLocalPort() + "/v2");
        EventBus.getDefault().register(this);
        ServiceController<MarketService> service = Robolectric.buildService(MarketService.class).create();

        EventBus.getDefault().post(new MarketRequestEvent(MarketRequestEvent.REQUEST_APPS_LIST));
        // On timeout poll returns null, and the next assertion fails with a NullPointerException.
        MarketListEvent event = loaded.poll(30, TimeUnit.SECONDS);

        assertEquals(MarketListEvent.STATUS_LOADED, event.status);
        // Two comes from the X-Total-Count header, matching two one-item pages.
        assertEquals(2, event.total);
        assertEquals(2, event.items.size());
        ShortAppInfo first = event.items.get(0);
        assertEquals("com.a.vr", first.getPackageName());
        assertEquals("A VR", first.getTitle());
        assertEquals(4.5, first.getScore(), 0.001);
        assertEquals("com.b.vr", event.items.get(1).getPackageName());
        // Index 1 is the second connection's request line, showing page 2, a page size of 500 and
        // the field list with commas encoded as %2C.
        assertEquals("GET /v2/googleplay?fields=_id%2Ctitle%2Cdeveloper%2Cscore%2Cfree%2Cicon%2Crating&page=2&per_page=500 HTTP/1.1", requests.get(1));
        // Cleanup is skipped if any assertion above fails.
        service.destroy();
        EventBus.getDefault().unregister(this);
        server.close();
    }
}
