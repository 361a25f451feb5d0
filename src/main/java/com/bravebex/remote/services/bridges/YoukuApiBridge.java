/*
 * Answers list, playlist, stream and video requests for a second source by handing work to the
 * inherited executeOnThread and posting results on the inherited event bus, with YoukuRequests
 * static calls doing the list lookups. getVideoByProvider overrides an inherited hook that turns a
 * keyword search into descriptions carrying a payload Bundle. Turning a video uid into playable
 * items goes through a YoukuStreamFetcher that is chosen once, on first use, from a sticky event
 * on the bus, and then kept. Each request posts status 0 before its work and then 1 or 2, except
 * that a missing uid or item answers 2 straight away.
 */
package com.bravebex.remote.services.bridges;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravebex.dynamicengine.DynamicScriptEngine2;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.remote.IRemoteScriptLoader;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.events.RemoteVideoStatusChangedEvent;
import com.bravebex.remote.events.RemoteVideoStreamStatusChangedEvent;
import com.bravebex.remote.events.YoukuStreamFetcherEvent;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;
import com.bravebex.remote.services.data.VideoItem;
import com.bravebex.remote.services.data.YoukuRequests;
import com.bravebex.remote.services.data.YoukuStreamFetcher;
import com.bravebex.remote.services.data.YoukuStreamFetcherScripted;
import com.bravebex.remote.services.data.YoukuStreamFetcherV1;
import com.bravebex.remote.services.data.YoukuStreamFetcherV2;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class YoukuApiBridge extends ServerApiBridge {
    private static final String logTag = "YoukuApiBridge";


    private final DynamicScriptEngine2 scriptEngine;
    private final IRemoteScriptLoader scriptLoader;

    /**
     * Created lazily by requestVideo and null until the first video request that has a uid.
     */
    private YoukuStreamFetcher streamFetcher = null;

    public YoukuApiBridge(EventBus eventBus, ExecutorService executor, DynamicScriptEngine2 scriptEngine, IRemoteScriptLoader scriptLoader){
        super(eventBus, executor);
        this.scriptEngine = scriptEngine;
        this.scriptLoader = scriptLoader;

    }

    @Override
    protected List<RemoteVideoItemDescription> getVideoByProvider(String searchString, int size, int pageToken,  String metaTag, boolean isNeedSSlProtected) {
        List<RemoteVideoItemDescription> rawList = null;
        try {
            rawList = YoukuRequests.getVideosByKeyword(searchString, size, pageToken);
            if (rawList != null) {
                for (RemoteVideoItemDescription item : rawList) {
                    // Each item gets a fresh Bundle copying its icon and title; a non-null metaTag
                    // is added as a one-element array under metaTags, e.g. metaTag "news" gives
                    // {"news"}.
                    Bundle extras = new Bundle();
                    extras.putString("icon", item.getIcon());
                    extras.putString("title", item.getTitle());

                    if (metaTag != null) {
                        extras.putStringArray("metaTags", new String[]{metaTag});
                    }

                    item.setPayloads(extras);
                }
            }
        } catch( Exception ex ) {
            FdLog.e(YoukuApiBridge.logTag, ex);
            rawList = null;
        }

        return rawList;
    }

    @Override
    public void requestListOfVideos(final Bundle request) {
        executeOnThread(() -> {
            String playlistUid = request.getString("uid");
            String searchString = request.getString("keywords");
            int size = request.getInt("count", 50);
            // The page number travels under the type key, and Bundle.getInt yields 0 when the key
            // is absent.
            int pageToken = request.getInt("type");

            eventBus.post(new RemoteVideoListStateChangedEvent(0, request));

            List<RemoteVideoItemDescription> rawList = null;
            try {
                // A non-empty uid selects the playlist lookup and ignores both keywords and page;
                // otherwise the keyword search uses the page.
                if (!TextUtils.isEmpty(playlistUid)) {
                    rawList = YoukuRequests.getVideosByPlaylistId(playlistUid, size);
                } else {
                    rawList = YoukuRequests.getVideosByKeyword(searchString, size, pageToken);
                }
            } catch( Exception ex ) {
                FdLog.e(YoukuApiBridge.logTag, ex);
            }

            // An exception leaves rawList null and reports 2; an empty list returned by the lookup
            // still reports 1.
            eventBus.post(new RemoteVideoListStateChangedEvent(rawList == null ? 2 : 1, request, rawList, -1));
        });
    }

    @Override
    public void requestPlaylists(final Bundle request) {
        executeOnThread(() -> {
            String playlistsUid = request.getString("uid");
            int size = request.getInt("count", 50);
            int pageToken = request.getInt("type");
            if (TextUtils.isEmpty(playlistsUid)) {
                eventBus.post(new RemoteVideoListStateChangedEvent(2, request));
            } else {
                eventBus.post(new RemoteVideoListStateChangedEvent(0, request));

                List<RemoteVideoItemDescription> rawList = null;
                try {
                    // Here the uid is passed as a user identifier, together with the size and
                    // page.
                    rawList = YoukuRequests.getPlaylistsForUser(playlistsUid, size, pageToken);
                } catch( Exception ex ) {
                    FdLog.e(YoukuApiBridge.logTag, ex);
                }

                eventBus.post(new RemoteVideoListStateChangedEvent(rawList != null ? 1 : 2, request, rawList, -1));
            }
        });
    }

    @Override
    public void requestStream(final Bundle request) {
        executeOnThread(() -> {
            VideoItem item = request.getParcelable("item");
            if (item == null) {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(2, request));
                return;
            }

            eventBus.post(new RemoteVideoStreamStatusChangedEvent(0, request));

            // No network call is made; success depends only on the item already carrying a URL.
            if( item.getUrl() == null ) {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(2, request));
            } else {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(1, request, item.getUrl(), null));
            }
        });
    }

    @Override
    public void requestVideo(final Bundle request) {
        executeOnThread(() -> {

            String videoUid = request.getString("uid");
            if (TextUtils.isEmpty(videoUid)) {
                eventBus.post(new RemoteVideoStatusChangedEvent(2, request));
            } else {
                eventBus.post(new RemoteVideoStatusChangedEvent(0, request));
                List<VideoItem> videoItems = null;
                try {

                    // The fetcher is picked only once, so a sticky event posted after the first
                    // video request no longer changes the choice.
                    if( streamFetcher == null ) {
                        streamFetcher = createStreamFetcher();

                        FdLog.d(YoukuApiBridge.logTag, String.format("%s stream fetcher selected", streamFetcher.getClass().getName()));
                    }

                    // Any exception, including one from creating the fetcher, leaves videoItems
                    // null and yields status 2; an empty list still counts as 1.
                    videoItems = streamFetcher.getStreams(videoUid);

                } catch (Exception ex) {
                    FdLog.e(YoukuApiBridge.logTag, ex);
                }

                eventBus.post(new RemoteVideoStatusChangedEvent(videoItems == null ? 2 : 1, request, videoItems));
            }
        });
    }

    private YoukuStreamFetcher createStreamFetcher() {
        // Reads the last sticky YoukuStreamFetcherEvent without waiting for one; version 1 and
        // version 2 pick fixed fetchers, and version 3 picks the scripted one.
        YoukuStreamFetcherEvent event = eventBus.getStickyEvent(YoukuStreamFetcherEvent.class);
        // No sticky event, or any other version such as 0 or 4, falls through to the scripted
        // fetcher, so version 3 and unknown versions behave alike.
        if( event != null ) {
            int fetcherVersion = event.getYoukuStreamFetcherVersion();

            if( fetcherVersion == 1 ) {
                return new YoukuStreamFetcherV1();
            } else if( fetcherVersion == 2 ) {
                return new YoukuStreamFetcherV2();
            } else if( fetcherVersion == 3 ) {
                return new YoukuStreamFetcherScripted(scriptEngine, scriptLoader);
            }
        }

        // by default the scripted stream fetcher is selected
        return new YoukuStreamFetcherScripted(scriptEngine, scriptLoader);
    }
}
