/*
 * Serves remote-video requests for one source by running each lookup on the supplied executor and
 * reporting progress as events on the event bus, never as return values. Each request's Bundle is
 * echoed back in every event so subscribers can match answers to questions. Lookups post status 0
 * before the work, then 1 with a result or 2 without one. The two server-list requests answer 2 at
 * once on the caller's thread. After dismiss the executor is gone, and submitTask drops every
 * later task, so those requests produce no event at all.
 */
package com.bravebex.remote.services.bridges;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravebex.infrastructure.FdLog;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.events.RemoteVideoStatusChangedEvent;
import com.bravebex.remote.events.RemoteVideoStreamStatusChangedEvent;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;
import com.bravebex.remote.services.data.VideoItem;
import com.bravebex.remote.services.data.VimeoRequests;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class VimeoApiBridge implements IRemoteVideoSourceApiBridge {
    private static final String logTag = "VimeoApiBridge";

    private EventBus eventBus;
    private ExecutorService executor;
    /**
     * Performs the network lookups; any exception it throws is caught and logged per request and
     * becomes status 2.
     */
    private VimeoRequests requests;

    public VimeoApiBridge(EventBus eventBus, ExecutorService executor, VimeoRequests requests){
        this.eventBus = eventBus;
        this.executor = executor;
        this.requests = requests;
    }

    @Override
    public void dismiss() {
        FdLog.d(logTag, "dismiss");
        // Shutdown lets tasks already submitted finish but accepts no new ones; nulling the field
        // afterwards makes submitTask skip everything, even if shutdown threw.
        try {
            executor.shutdown();
        } catch (Exception ex) {
            FdLog.e(VimeoApiBridge.logTag, ex);
        }
        executor = null;
    }

    @Override
    public void requestCompositedVideolist(Bundle request) {
        // Server lists are not served for this source: answered as failed.
        eventBus.post(new RemoteVideoListStateChangedEvent(2, request));
    }

    @Override
    public void requestListOfVideos(final Bundle request) {
        submitTask(() -> {
            String playlistUid = request.getString("uid");
            String searchString = request.getString("keywords");
            // Defaults to 50 items when the request has no count key.
            int size = request.getInt("count", 50);

            eventBus.post(new RemoteVideoListStateChangedEvent(0, request));

            List<RemoteVideoItemDescription> rawList = null;
            try {
                // A non-empty uid wins over keywords; with neither, the keyword lookup still runs
                // with a null or empty search string.
                if (!TextUtils.isEmpty(playlistUid)) {
                    rawList = requests.getVideosByChannelId(playlistUid, size);
                } else {
                    rawList = requests.getVideosByKeyword(searchString, size);
                }
            } catch( Exception ex ) {
                FdLog.e(VimeoApiBridge.logTag, ex);
            }

            // A caught exception leaves rawList null, so a failure and a missing result both
            // report 2, while an empty list still reports 1; the trailing -1 is the same in every
            // list answer here.
            eventBus.post(new RemoteVideoListStateChangedEvent(rawList == null ? 2 : 1, request, rawList, -1));
        });
    }

    @Override
    public void requestPlaylists(final Bundle request) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                String playlistsUid = request.getString("uid");
                int size = request.getInt("count", 50);


                // A missing uid fails at once, without the preceding status-0 event.
                if (TextUtils.isEmpty(playlistsUid)) {
                    eventBus.post(new RemoteVideoListStateChangedEvent(2, request));
                } else {
                    eventBus.post(new RemoteVideoListStateChangedEvent(0, request));

                    List<RemoteVideoItemDescription> rawList = null;
                    try {
                        rawList = requests.getVideosByChannelId(playlistsUid, size);
                    } catch( Exception ex ) {
                        FdLog.e(VimeoApiBridge.getLogTag(), ex);
                    }

                    eventBus.post(new RemoteVideoListStateChangedEvent(rawList != null ? 1 : 2, request, rawList, -1));
                }

            }
        });
    }

    @Override
    public void requestResourcesVideolist(Bundle request) {
        // Server lists are not served for this source: answered as failed.
        eventBus.post(new RemoteVideoListStateChangedEvent(2, request));
    }

    @Override
    public void requestStream(final Bundle request) {
        submitTask(() -> {
            // The item arrives already resolved in the request, so no network call happens here;
            // the task only checks whether the item carries a URL.
            VideoItem item = request.getParcelable("item");
            if (item == null) {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(2, request));
                return;
            }

            eventBus.post(new RemoteVideoStreamStatusChangedEvent(0, request));

            if( item.getUrl() == null ) {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(2, request));
            } else {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(1, request, item.getUrl(), null));
            }
        });

    }

    @Override
    public void requestVideo(final Bundle request) {
        submitTask(() -> {
            String videoUid = request.getString("uid");
            if (TextUtils.isEmpty(videoUid)) {
                eventBus.post(new RemoteVideoStatusChangedEvent(2, request));
            } else {
                eventBus.post(new RemoteVideoStatusChangedEvent(0, request));
                List<VideoItem> videoItems = null;
                try {
                    videoItems = requests.getStreams(videoUid);

                } catch (Exception ex) {
                    FdLog.e(VimeoApiBridge.logTag, ex);
                }

                eventBus.post(new RemoteVideoStatusChangedEvent(videoItems != null ? 1 : 2, request, videoItems));
            }
        });
    }

    /**
     * Package-visible accessor for the log tag; requestPlaylists logs through it, to the same
     * effect as reading the field.
     */
    static String getLogTag() {
        return logTag;
    }

    private void submitTask( Runnable task ) {
        // Tasks are silently dropped when the executor is null, shut down or terminated, so the
        // caller gets neither an event nor an error.
        if( executor != null && !executor.isShutdown() && !executor.isTerminated() ) {
            executor.execute(task);
        }
    }
}
