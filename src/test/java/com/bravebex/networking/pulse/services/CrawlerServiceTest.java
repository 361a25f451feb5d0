/*
 * Checks the crawler's failure paths: a CrawlerInteractor bound directly to a LocalCrawlerService,
 * whose handler fetches its scraper script from the loopback ApiServer. The scrape helper sets the
 * script URI before building the service and binds by calling onServiceConnected inline with the
 * service's binder. It then sends one request and advances the main looper in 30-second steps
 * until the listener reports an error code or ten real seconds pass. A script that loads for a
 * page that never finishes must give a temporary error, a missing script a permanent one.
 */
package com.bravebex.networking.pulse.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.bravebex.configs.FdWebScraperConfiguration;
import com.bravebex.infrastructure.concurrent.PriorityThreadPoolExecutor;
import com.bravebex.infrastructure.events.IResponseEvent;
import com.bravebex.networking.pulse.services.data.CrawlerRequestItem;
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel;
import com.bravebex.networking.services.NoCertificateCheckFetcher;
import com.bravebex.utils.AndroidUiRoutines;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.ApiServer;

/**
 * The crawler job: CrawlerInteractor bound to a CrawlerService, whose WebScrapingHandler fetches
 * the scraper script from the local server. Robolectric's WebView never finishes a page, so the
 * page time-out (120 s on the main looper's clock) must tell the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrawlerServiceTest {
    private ApiServer server;
    private ServiceController<LocalCrawlerService> service;
    /**
     * Filled by the listener's onScrapingFailed and drained by scrape; a blocking queue lets each
     * poll wait with a time-out.
     */
    private final LinkedBlockingQueue<Integer> failures = new LinkedBlockingQueue<>();

    /** The abstract service made concrete with the app's scraper settings, but the script from loopback. */
    public static class LocalCrawlerService extends CrawlerService {
        /**
         * Static because Robolectric builds the service itself; scrape sets it before buildService
         * so createWebScrapingHandler reads the current test's URI.
         */
        static String scriptUri;

        @Override
        public WebScrapingHandler createWebScrapingHandler() {
            WebScrapingConfiguration config = new WebScrapingConfiguration() {
                public String userAgent() { return FdWebScraperConfiguration.INSTANCE.userAgent(); }
                public String scraperScriptUri() { return scriptUri; }
                // Fixed at one, like the one-thread executor the handler gets below.
                public int concurrentScrapersNumber() { return 1; }
                public long retryScrapingTimeout() { return FdWebScraperConfiguration.INSTANCE.retryScrapingTimeout(); }
                public int retryScrapingMaxCount() { return FdWebScraperConfiguration.INSTANCE.retryScrapingMaxCount(); }
            };
            return new WebScrapingHandler(new PriorityThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, 0), config, this,
                    NoCertificateCheckFetcher.Companion.getInstance(), new AndroidUiRoutines());
        }
    }

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test fails before scrape builds the service.
        if (service != null) service.destroy();
        server.close();
    }

    /** Scrapes one page through the interactor; returns the error code the listener got. */
    private int scrape(String script) throws Exception {
        LocalCrawlerService.scriptUri = server.rootUrl() + "/files/" + script;
        service = Robolectric.buildService(LocalCrawlerService.class).create();
        CrawlerInteractor crawler = new CrawlerInteractor(new ICrawlerServiceBinder() {
            public void bindService(ServiceConnection connection, int flag) {
                // Connects inline instead of through the framework, so the interactor holds the
                // service's binder as soon as it binds.
                connection.onServiceConnected(new ComponentName("test", "crawler"), service.get().onBind(new Intent()));
            }
            public void unbindService(ServiceConnection connection) { }
        });
        crawler.initialize();
        // Request id 7 for page.html; onScrapingFinished does nothing, since both tests expect a
        // failure.
        crawler.scrape(new CrawlerRequestItem(7, server.rootUrl() + "/files/page.html", "[]", 1), new ICrawlerListenerAIDL.Stub() {
            public void onScrapingFinished(int requestId, List<CrawlerResourceModel> result) { }
            public void onScrapingFailed(int requestId, int errorCode) { failures.add(errorCode); }
        });
        Integer code;
        // Each pass waits up to 50 ms for a code, then moves the main looper 30 s ahead; about
        // four passes cross the 120 s page time-out, and after 10 s of wall clock the loop ends
        // with whatever poll last returned.
        for (long end = System.currentTimeMillis() + 10_000; (code = failures.poll(50, TimeUnit.MILLISECONDS)) == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        }
        return code;
    }

    @Test
    public void pageThatNeverFinishesLoadingTimesOut() throws Exception {
        server.putFile("scraper.js", "function ElemsHighlighter() {}");
        // The script loads and the page starts, so the failure can only come from the page
        // time-out.
        assertEquals(IResponseEvent.Companion.getTEMPORARY_ERROR(), scrape("scraper.js"));
    }

    @Test
    public void missingScraperScriptFailsPermanently() throws Exception {
        // none.js is never put on the server, so the script fetch itself fails.
        assertEquals(IResponseEvent.Companion.getPERMANENT_ERROR(), scrape("none.js"));
    }
}
