/*
 * Sends LocalVideoSearchHandler its two requests over a private EventBus and collects the answers.
 * The test registers itself on the bus, and its onEvent methods put each result into a queue that
 * the test polls with a 30-second limit, so answers posted from other threads still reach it. A
 * find request lists videos, and the test file is picked out by path. A metadata request for that
 * path then returns the title and duration set on the shadow.
 */
package com.bravebex.video.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import org.robolectric.RuntimeEnvironment;

import com.bravebex.infrastructure.EventBusWrapper;
import com.bravebex.video.services.data.LocalVideoFileData;
import com.bravebex.video.services.events.FindLocalVideosRequestEvent;
import com.bravebex.video.services.events.GetVideoMetadataRequestEvent;
import com.bravebex.video.services.events.LocalVideoMetadataLoadedEvent;
import com.bravebex.video.services.events.LocalVideosFoundResultEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.videolan.libvlc.LibrariesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The search handler finds a video on the device's secondary storage (SECONDARY_STORAGE, set for the
 * test run) and reads its metadata through the libVLC media.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalVideoSearchHandlerTest {
    /**
     * Capacity 4: add throws IllegalStateException if more than four results are waiting at once.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);

    /**
     * The bus finds these handlers by the onEvent name and parameter type; each one queues the
     * event for the test thread to take.
     */
    public void onEvent(LocalVideosFoundResultEvent event) {
        results.add(event);
    }

    public void onEvent(LocalVideoMetadataLoadedEvent event) {
        results.add(event);
    }

    @Test
    public void findsVideoAndReadsItsMetadata() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File storage = new File(System.getenv("SECONDARY_STORAGE"), "Movies");
        storage.mkdirs();
        File video = new File(storage, "trip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        new File(storage, "notes.txt").createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Trip");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        LibrariesManager.Companion.getInstance().init(context);

        // A new bus rather than the default one, so only the handler and this test see these
        // events.
        EventBus bus = new EventBus();
        bus.register(new LocalVideoSearchHandler(new EventBusWrapper(bus), context));
        bus.register(this);

        bus.post(new FindLocalVideosRequestEvent(0, 512, 384));
        // poll returns null after 30 seconds, which then fails on the next line as a
        // NullPointerException.
        LocalVideosFoundResultEvent found = (LocalVideosFoundResultEvent) results.poll(30, TimeUnit.SECONDS);
        LocalVideoFileData data = null;
        for (LocalVideoFileData item : found.getVideos()) {
            // Every listed path is checked so the text file never appears; if the video is
            // missing, data stays null and the folder check fails.
            assertFalse(item.getPath().endsWith("notes.txt"));
            if (item.getPath().equals(video.getAbsolutePath())) data = item;
        }
        // The reported folder is the directory holding the file, Movies on secondary storage.
        assertEquals(storage.getAbsolutePath(), data.getFolder());

        bus.post(new GetVideoMetadataRequestEvent(1, data.getPath(), 64, 48));
        LocalVideoMetadataLoadedEvent loaded = (LocalVideoMetadataLoadedEvent) results.poll(30, TimeUnit.SECONDS);
        assertEquals(video.getAbsolutePath(), loaded.getPathToMedia());
        assertEquals("Trip", loaded.getData().getTitle());
        // The duration comes back as a long, 65000 ms.
        assertEquals(65000L, loaded.getData().getDuration());
    }
}
