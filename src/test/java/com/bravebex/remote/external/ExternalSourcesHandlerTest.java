/*
 * Registers ExternalSourcesHandler on a private EventBus next to a collector that queues its
 * response events. The test then posts an add-source request and a search request for that source
 * and checks each reply. The source's search script builds one result from the query and the skip
 * offset, so the reply shows that the handler ran the stored script with the request's paging. The
 * handler gets a single-thread executor, so the test waits on a blocking queue with a timeout
 * rather than expecting replies during post().
 */
package com.bravebex.remote.external;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bravebex.infrastructure.events.IResponseEvent;
import com.bravebex.remote.external.services.AddExternalSourceRequestEvent;
import com.bravebex.remote.external.services.AddExternalSourceResponseEvent;
import com.bravebex.remote.external.services.ExternalSourcesHandler;
import com.bravebex.remote.external.services.SearchVideosFromExternalSourceRequestEvent;
import com.bravebex.remote.external.services.SearchVideosFromExternalSourceResponseEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An added external source is stored, and its search script answers search requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalSourcesHandlerTest {
    /**
     * EventBus picks an onEvent method by its parameter type, so each overload queues one response
     * kind, in arrival order.
     */
    public static class Collector {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        public void onEvent(AddExternalSourceResponseEvent e) { events.add(e); }
        public void onEvent(SearchVideosFromExternalSourceResponseEvent e) { events.add(e); }
    }

    @Test
    public void addedSourceAnswersSearchesWithItsScript() throws Exception {
        // A fresh bus instead of the default keeps sticky events and other subscribers from other
        // tests away from the handler.
        EventBus bus = new EventBus();
        Collector collector = new Collector();
        bus.register(collector);
        bus.register(new ExternalSourcesHandler(Executors.newSingleThreadExecutor(), bus, RuntimeEnvironment.getApplication()));

        // Given query "cats" and skip 20, the script yields one result with id "cats-20" and title
        // "Found cats", which is what the assertions below expect.
        String search = "function execute(p) { return {results: [{id: p.query + '-' + p.skip, title: 'Found ' + p.query}]}; }";
        ExternalSource source = new ExternalSource("demo", "Demo", null, null,
                new ExternalSourceExecutionScripts(search, "x", "x"));
        bus.post(new AddExternalSourceRequestEvent(1, source, false));
        AddExternalSourceResponseEvent added = (AddExternalSourceResponseEvent) collector.events.poll(10, TimeUnit.SECONDS);
        assertEquals(IResponseEvent.Companion.getSUCCESS(), added.getStatus());

        // The expected id "cats-20" shows that the first PagerData argument reaches the script as
        // p.skip.
        bus.post(new SearchVideosFromExternalSourceRequestEvent(2, "demo", "cats", new PagerData(20, 10)));
        SearchVideosFromExternalSourceResponseEvent found = (SearchVideosFromExternalSourceResponseEvent) collector.events.poll(10, TimeUnit.SECONDS);
        assertEquals(IResponseEvent.Companion.getSUCCESS(), found.getStatus());
        assertEquals("cats-20", found.getVideos().get(0).getId());
        assertEquals("Found cats", found.getVideos().get(0).getTitle());
    }
}
