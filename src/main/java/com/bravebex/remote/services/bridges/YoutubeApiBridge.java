/*
 * Serves requests for a third source: keyword, playlist and channel lookups go through one
 * YoutubeInteraction shared by all instances, and work is handed to the inherited executeOnThread
 * with results posted on the inherited bus. getVideoByProvider puts a YoutubeCache in front of the
 * keyword search, so a repeated query with the same four parameters is answered from the cache.
 * Turning a video uid into items uses a scripted stream fetcher built in the constructor.
 * requestStream resolves video and audio URLs and a 360 flag through YoutubeUrlHandler. dismiss
 * disposes the cache before the inherited dismiss runs.
 */
package com.bravebex.remote.services.bridges;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravebex.database.YoutubeCache;
import com.bravebex.dynamicengine.DynamicScriptEngine2;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.networking.services.NoCertificateCheckFetcher;
import com.bravebex.remote.IRemoteScriptLoader;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.events.RemoteVideoStatusChangedEvent;
import com.bravebex.remote.events.RemoteVideoStreamStatusChangedEvent;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;
import com.bravebex.remote.services.data.VideoItem;
import com.bravebex.remote.services.data.YoutubeInteraction;
import com.bravebex.remote.services.data.YoutubeStreamFetcherScripted;
import com.bravebex.remote.services.data.YoutubeUrlHandler;
import com.bravebex.remote.services.data.YoutubeVideoItem;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class YoutubeApiBridge extends ServerApiBridge {
    private static final String logTag = "YoutubeApiBridge";

    /**
     * Static, so every bridge instance and every worker thread shares one transport, one JSON
     * factory and one fetcher, built once when the class loads.
     */
    private static final YoutubeInteraction interaction = new YoutubeInteraction(new NetHttpTransport(), new JacksonFactory(), new NoCertificateCheckFetcher());

    private YoutubeCache cache;
    private YoutubeStreamFetcherScripted streamFetcher;

    public YoutubeApiBridge(EventBus eventBus, ExecutorService executor, YoutubeCache cache, DynamicScriptEngine2 scriptEngine, IRemoteScriptLoader scriptLoader){
        super(eventBus, executor);
        this.cache = cache;
        this.streamFetcher = new YoutubeStreamFetcherScripted(scriptEngine, scriptLoader);
    }

    @Override
    public void dismiss() {
        // The cache is disposed first and the inherited dismiss runs after it; the field keeps
        // referring to the disposed cache.
        cache.dispose();
        super.dismiss();
    }

    @Override
    protected List<RemoteVideoItemDescription> getVideoByProvider(String searchString, int size, int pageToken,  String metaTag, boolean isNeedSslProtected) {
        List<RemoteVideoItemDescription> rawList = null;
        try {

            // The cache is keyed by search string, size, page and the boolean flag, and a miss is
            // signalled by null.
            rawList = cache.get(searchString, size, pageToken, isNeedSslProtected);
            if( rawList == null ) {
                rawList = interaction.getVideosByKeyword(searchString, size, pageToken, isNeedSslProtected);
                // The network result is handed to save exactly as returned, null included.
                cache.save(searchString, size, pageToken, isNeedSslProtected, rawList);
            }

            // Payloads are set on every call, cache hits included, with icon, title and an
            // optional one-element metaTags array, e.g. metaTag "music" gives {"music"}.
            if (rawList != null) {
                for (RemoteVideoItemDescription item : rawList) {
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
            FdLog.e(YoutubeApiBridge.logTag, ex );
            // A failure in the lookup, in save or in decorating discards the whole list and
            // returns null.
            rawList = null;
        }

        return rawList;
    }

    @Override
    public void requestListOfVideos(final Bundle request) {
        executeOnThread(() -> {
            String playlistUid = request.getString("uid");
            String searchString = request.getString("keywords");
            // Defaults to true when the key is missing and is passed as the last argument of the
            // keyword search.
            boolean isSafeSearch = request.getBoolean("IsSafeSearch", true);
            int size = request.getInt("count", 50);
            // Unlike the other two bridges, a request with neither uid nor keywords fails at once,
            // without status 0.
            if (TextUtils.isEmpty(playlistUid) && TextUtils.isEmpty(searchString)) {
                eventBus.post(new RemoteVideoListStateChangedEvent(2, request));
            } else {
                eventBus.post(new RemoteVideoListStateChangedEvent(0, request));

                List<RemoteVideoItemDescription> rawList = null;
                try {
                    if (!TextUtils.isEmpty(playlistUid)) {
                        // Neither branch here goes through the cache; only getVideoByProvider uses
                        // it.
                        rawList = interaction.getVideosForPlaylist(playlistUid, size);
                    } else {
                        // The page is read only for the keyword branch and defaults to 0.
                        int pageToken = request.getInt("type", 0);
                        rawList = interaction.getVideosByKeyword(searchString, size, pageToken, isSafeSearch);
                    }
                } catch( Exception ex ) {
                    FdLog.e(YoutubeApiBridge.logTag, ex);
                }

                eventBus.post(new RemoteVideoListStateChangedEvent(rawList == null ? 2 : 1, request, rawList, -1));
            }
        });
    }

    @Override
    public void requestPlaylists(final Bundle request) {
        executeOnThread(() -> {
            String channelId = request.getString("uid");
            int size = request.getInt("count", 50);
            if (TextUtils.isEmpty(channelId)) {
                eventBus.post(new RemoteVideoListStateChangedEvent(2, request));
            } else {
                eventBus.post(new RemoteVideoListStateChangedEvent(0, request));

                List<RemoteVideoItemDescription> rawList = null;
                try {
                    // The uid is treated as a channel id, and the playlists of that channel are
                    // returned as descriptions.
                    rawList = interaction.getPlaylistForChannel(channelId, size);
                } catch( Exception ex ) {
                    FdLog.e(YoutubeApiBridge.logTag, ex);
                }

                eventBus.post(new RemoteVideoListStateChangedEvent(rawList != null ? 1 : 2, request, rawList, -1));
            }
        });
    }

    @Override
    public void requestStream(final Bundle request) {
        executeOnThread(() -> {
            // Unlike the other bridges, the stream URL is resolved here from the item instead of
            // being read off it.
            YoutubeVideoItem item = request.getParcelable("item");
            if (item == null) {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(2, request));
                return;
            }

            eventBus.post(new RemoteVideoStreamStatusChangedEvent(0, request));

            YoutubeUrlHandler.StreamsUrls urls = null;
            boolean is360 = false;
            try {
                urls = YoutubeUrlHandler.fetchStreamUrl(item);
                // The 360 check uses only the uid and runs after URL resolution, so a failure in
                // either step resets both results.
                is360 = YoutubeUrlHandler.isYoutubeVideo360(item.getUid());

            } catch( Exception ex) {
                FdLog.e(YoutubeApiBridge.logTag, ex);
                urls = null;
                is360 = false;
            }

            // Success needs a non-empty video stream; the audio stream is passed along as
            // returned, without a check.
            if( urls == null || TextUtils.isEmpty( urls.videoStream )) {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(2, request));
            } else {
                eventBus.post(new RemoteVideoStreamStatusChangedEvent(1, request, urls.videoStream, urls.audioStream, is360));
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
                    videoItems = streamFetcher.getStreams(videoUid);

                } catch (Exception ex) {
                    FdLog.e(YoutubeApiBridge.logTag, ex);
                }

                // Here an empty list also counts as failure, e.g. a uid with no streams gives
                // status 2 with the empty list attached.
                eventBus.post(new RemoteVideoStatusChangedEvent(videoItems != null && !videoItems.isEmpty() ? 1 : 2, request, videoItems));
            }
        });
    }
}
