/*
 * Answers remote video requests by running lookups on a supplied executor and reporting progress
 * as EventBus events instead of returning values. Each served request checks its key argument,
 * posts a started state, calls FacebookRequests on the worker thread, then posts done with the
 * result, or failed if the call threw or returned null. The executor is shared state: once dismiss
 * shuts it down and clears it, executeOnThread drops later work silently, so list and video
 * requests made after that post no event at all.
 */
package com.bravebex.remote.services.bridges;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravebex.infrastructure.FdLog;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.events.RemoteVideoStatusChangedEvent;
import com.bravebex.remote.services.data.FacebookRequests;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;
import com.bravebex.remote.services.data.VideoItem;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class FacebookApiBridge implements IRemoteVideoSourceApiBridge {
    private static final String TAG = "FacebookApiBridge";
    private EventBus eventBus;
    /**
     * Cleared by dismiss; executeOnThread checks for null before submitting anything.
     */
    private ExecutorService threadExecutor;

    public FacebookApiBridge(EventBus eventBus, ExecutorService executor) {
        this.eventBus = eventBus;
        threadExecutor = executor;
    }

    @Override
    public void dismiss() {
        FdLog.d(TAG, "dismiss");
        // Shutdown still lets already queued lookups run and post their events; a failure here is
        // only logged so the reference is cleared regardless.
        try {
            threadExecutor.shutdown();
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        threadExecutor = null;
    }

    /**
     * Only keyword searches and single-video lookups are served here; the server list requests are
     * answered as failed, and stream and playlist requests throw.
     */
    @Override
    public void requestStream(Bundle arguments) {
        throw new UnsupportedOperationException();
    }

    // Request states posted with the events: 0 = started, 1 = done, 2 = failed.
    @Override
    public void requestListOfVideos(final Bundle arguments) {
        // Everything runs on the executor, so even the empty-keywords failure arrives
        // asynchronously, and nothing is posted if the executor is gone.
        executeOnThread(() -> {
            String query = arguments.getString("keywords");
            if (TextUtils.isEmpty(query)) {
                eventBus.post(new RemoteVideoListStateChangedEvent(2, arguments));
            } else {
                eventBus.post(new RemoteVideoListStateChangedEvent(0, arguments));

                List<RemoteVideoItemDescription> result = null;
                try {
                    result = FacebookRequests.getVideos(query);
                } catch (Exception e) {
                    FdLog.e(TAG, e);
                }
                // Only a null result means failure; an empty list is still posted as done. The -1
                // is the unknown-total value that ServerApiBridge also posts when it read no
                // count.
                eventBus.post(new RemoteVideoListStateChangedEvent(result != null ? 1 : 2,
                        arguments, result, -1));
            }
        });
    }

    @Override
    public void requestVideo(Bundle arguments) {
        // Same flow as the list request, keyed by "uid" and posting RemoteVideoStatusChangedEvent
        // with a list of streams.
        executeOnThread(() -> {
            String query = arguments.getString("uid");
            if (TextUtils.isEmpty(query)) {
                eventBus.post(new RemoteVideoStatusChangedEvent(2, arguments));
            } else {
                eventBus.post(new RemoteVideoStatusChangedEvent(0, arguments));

                List<VideoItem> result = null;
                try {
                    // Owner id and token are optional: a missing payloads bundle or token passes
                    // null to getStreams.
                    Bundle payloads = arguments.getBundle("payloads");
                    String ownerFacebookId = payloads != null ? payloads.getString("ownerFacebookId") : null;
                    String token = arguments.getString("facebookToken", null);
                    result = FacebookRequests.getStreams(query, ownerFacebookId, token);
                } catch (Exception e) {
                    FdLog.e(TAG, e);
                }
                eventBus.post(new RemoteVideoStatusChangedEvent(result != null ? 1 : 2,
                        arguments, result));
            }
        });
    }

    /**
     * Posted synchronously on the caller's thread, unlike the served requests, and even after
     * dismiss.
     */
    @Override
    public void requestCompositedVideolist(Bundle arguments) {
        // Server lists are not served for this source: answered as failed.
        eventBus.post(new RemoteVideoListStateChangedEvent(2, arguments));
    }

    @Override
    public void requestResourcesVideolist(Bundle arguments) {
        // Server lists are not served for this source: answered as failed.
        eventBus.post(new RemoteVideoListStateChangedEvent(2, arguments));
    }

    @Override
    public void requestPlaylists(Bundle arguments) {
        throw new UnsupportedOperationException();
    }

    /**
     * Drops the task silently when the executor is null, shut down or terminated.
     */
    private void executeOnThread(Runnable run) {
        if(threadExecutor != null && ! threadExecutor.isShutdown() && !threadExecutor.isTerminated()) {
            threadExecutor.execute(run);
        }
    }
}
