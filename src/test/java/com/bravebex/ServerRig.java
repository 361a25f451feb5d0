/*
 * JUnit rule that gives each test a fresh API server, system properties pointing at it, Picasso's
 * provider and a created SocialServiceVr. It tears these down after the test. before clears sticky
 * events so nothing from an earlier test is replayed. after drains the main looper before clearing
 * them again. waitFor is the polling helper tests use while answers arrive from other threads.
 */
package com.bravebex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.bravebex.services.SocialServiceVr;
import com.squareup.picasso.PicassoProvider;
import de.greenrobot.event.EventBus;
import java.util.function.Supplier;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import stubs.server.ApiServer;

/**
 * The API server on loopback and SocialServiceVr, the service MainApp starts to answer the
 * program's request events (under Robolectric a started service is only recorded, so it is
 * created here).
 */
public final class ServerRig extends ExternalResource {
    public ApiServer server;
    private ServiceController<SocialServiceVr> service;

    @Override
    protected void before() throws Throwable {
        EventBus.getDefault().removeAllStickyEvents();
        server = ApiServer.start();
        System.setProperty(ApiServer.ROOT_PROPERTY, server.rootUrl());
        System.setProperty("bravebex.assets.root", "http://127.0.0.1:9");
        // The manifest's Picasso provider, which gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        service = Robolectric.buildService(SocialServiceVr.class).create();
    }

    @Override
    protected void after() {
        service.destroy();
        // Delivers what the handlers still post for the main thread (for 0.2 s): EventBus's
        // main-thread poster stays "active", delivering nothing more, if a looper reset drops its message.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the drain early; the single idle after the loop still runs.
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Sticky events are cleared only after the drain, so events posted while it ran cannot
        // leak into the next test.
        EventBus.getDefault().removeAllStickyEvents();
        System.clearProperty(ApiServer.ROOT_PROPERTY);
        try {
            server.close();
        } catch (java.io.IOException ignored) {
        }
    }

    /** Runs the main looper, a frame at a time, until value gives non-null, non-false (handlers
     * answer on their own threads). */
    public static <T> T waitFor(Supplier<T> value) {
        // Each round moves Robolectric's main-looper clock 16 ms, then sleeps 10 ms of real time
        // for other threads. The 10 s deadline is measured in real time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            T v = value.get();
            // A Boolean result counts as done only when true: a supplier returning Boolean.FALSE
            // keeps the loop waiting, while any other non-null value returns at once.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
