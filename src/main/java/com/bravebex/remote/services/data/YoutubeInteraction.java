/*
 * Calls YouTube Data API endpoints with plain GET requests through an IFetcher and reads the JSON
 * by hand. Each public method builds a base Uri under apiRootUrl and hands it to fetchPage.
 * fetchPage adds maxResults capped at 50, the API key and an optional page token, and rejects
 * non-2xx statuses. List answers then go through parseItems, which turns each item into a
 * RemoteVideoItemDescription whose scheme id is encoded by SocialResources. isVideo360 reads one
 * video's contentDetails instead.
 */
package com.bravebex.remote.services.data;

import android.net.Uri;

import com.bravebex.infrastructure.FdLog;
import com.bravebex.infrastructure.network.FetchRequest;
import com.bravebex.infrastructure.network.FetchResponse;
import com.bravebex.infrastructure.network.IFetcher;
import com.bravebex.networking.data.SocialResources;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * YouTube Data API v3 (search, playlistItems, playlists) over the fetcher. apiRootUrl is the
 * setting that points it at a server.
 */
public class YoutubeInteraction {
    private static final String TAG = "YoutubeInteraction";
    /**
     * Public and mutable, so it can be pointed at another server; it is read on every request.
     */
    public static String apiRootUrl = "https://www.googleapis.com/youtube/v3";

    private final IFetcher fetcher;

    public YoutubeInteraction(NetHttpTransport transport, JacksonFactory jsonFactory, IFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * page counts result pages of size maxResults: page 2 follows nextPageToken twice.
     */
    public List<RemoteVideoItemDescription> getVideosByKeyword(String keyword, int maxResults, int page, boolean safeSearch) throws Exception {
        // safeSearch true sends "strict" and false sends "none"; nothing in between is used.
        Uri.Builder uri = Uri.parse(apiRootUrl).buildUpon().appendPath("search")
                .appendQueryParameter("part", "snippet").appendQueryParameter("type", "video")
                .appendQueryParameter("q", keyword)
                .appendQueryParameter("safeSearch", safeSearch ? "strict" : "none");
        // Worked example: page 0 makes one request and returns the first page, while page 2 makes
        // three requests. If nextPageToken runs out early, the last page reached is returned, not
        // an empty list.
        JSONObject answer = fetchPage(uri, maxResults, null);
        for (int i = 0; i < page && answer.has("nextPageToken"); i++) {
            // The same base builder is passed each time; fetchPage copies it, so the parameters of
            // one page do not pile onto the next.
            answer = fetchPage(uri, maxResults, answer.getString("nextPageToken"));
        }
        return parseItems(answer, "video");
    }

    public List<RemoteVideoItemDescription> getVideosForPlaylist(String playlistId, int maxResults) throws Exception {
        Uri.Builder uri = Uri.parse(apiRootUrl).buildUpon().appendPath("playlistItems")
                .appendQueryParameter("part", "snippet").appendQueryParameter("playlistId", playlistId);
        // Only the first page is read, so at most 50 playlist items come back whatever maxResults
        // is.
        return parseItems(fetchPage(uri, maxResults, null), "video");
    }

    public List<RemoteVideoItemDescription> getPlaylistForChannel(String channelId, int maxResults) throws Exception {
        Uri.Builder uri = Uri.parse(apiRootUrl).buildUpon().appendPath("playlists")
                .appendQueryParameter("part", "snippet").appendQueryParameter("channelId", channelId);
        // Kind "playlist" makes parseItems take each item's id as a plain string.
        return parseItems(fetchPage(uri, maxResults, null), "playlist");
    }

    /**
     * The "projection" of the video's contentDetails ("360" or "rectangular").
     */
    public boolean isVideo360(String videoId) throws Exception {
        Uri.Builder uri = Uri.parse(apiRootUrl).buildUpon().appendPath("videos")
                .appendQueryParameter("part", "contentDetails").appendQueryParameter("id", videoId);
        // One result is enough, since a single id is asked for.
        JSONArray items = fetchPage(uri, 1, null).optJSONArray("items");
        // No items, for example for an unknown id, gives false; only a projection exactly equal to
        // "360" gives true.
        return items != null && items.length() > 0
                && "360".equals(items.getJSONObject(0).optJSONObject("contentDetails").optString("projection"));
    }

    private JSONObject fetchPage(Uri.Builder base, int maxResults, String pageToken) throws Exception {
        // Rebuilding from the string leaves the caller's builder untouched; appending to it
        // directly would stack maxResults and pageToken over successive pages. Example: maxResults
        // 100 is sent as 50, while values of 50 or less pass unchanged.
        Uri.Builder uri = Uri.parse(base.build().toString()).buildUpon()
                .appendQueryParameter("maxResults", String.valueOf(Math.min(maxResults, 50)))
                .appendQueryParameter("key", RemoteVideoConstants.YoutubeApiKey);
        if (pageToken != null) {
            uri.appendQueryParameter("pageToken", pageToken);
        }
        FetchResponse response = fetcher.fetch(new FetchRequest("GET", uri.build().toString(), null, null));
        // Any status outside 200..299 throws with that status in the message, and the body is
        // never parsed.
        if (response.getResponseStatus() < 200 || response.getResponseStatus() > 299) {
            throw new IllegalStateException("YouTube API answered " + response.getResponseStatus());
        }
        // A body that is not a JSON object throws JSONException to the caller.
        return new JSONObject(response.getResponseText());
    }

    // kind "video": search ids are objects, playlist items carry snippet.resourceId; "playlist": plain ids
    private static List<RemoteVideoItemDescription> parseItems(JSONObject answer, String kind) {
        List<RemoteVideoItemDescription> result = new ArrayList<>();
        JSONArray items = answer.optJSONArray("items");
        // A missing items array gives an empty list.
        for (int i = 0; items != null && i < items.length(); i++) {
            // Each item is parsed on its own: one that lacks snippet or an id is logged and
            // skipped, and the others are still returned.
            try {
                JSONObject item = items.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                String id;
                if ("playlist".equals(kind)) {
                    id = item.getString("id");
                } else if (item.optJSONObject("id") != null) {
                    id = item.getJSONObject("id").getString("videoId");
                } else {
                    id = snippet.getJSONObject("resourceId").getString("videoId");
                }
                RemoteVideoItemDescription description = new RemoteVideoItemDescription();
                // Stored in the source:id form that SocialResources decodes, not as the bare
                // YouTube id.
                description.setSchemeId(SocialResources.encodeResource(SocialResources.TYPE_YOUTUBE, id));
                description.setTitle(snippet.optString("title"));
                description.setDescription(snippet.optString("description"));
                JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                // Prefers the "high" thumbnail and falls back to "default"; when neither exists
                // the item keeps no icon.
                JSONObject thumbnail = thumbnails == null ? null
                        : thumbnails.optJSONObject(thumbnails.has("high") ? "high" : "default");
                if (thumbnail != null) {
                    description.setIcon(thumbnail.optString("url"));
                }
                result.add(description);
            } catch (Exception e) {
                FdLog.e(TAG, e);
            }
        }
        return result;
    }
}
