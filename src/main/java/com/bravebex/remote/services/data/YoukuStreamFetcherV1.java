/*
 * Requests a Youku video's streams over HTTP and turns the JSON answer into a sorted VideoItem
 * list. The request URL is streamsUrl plus client_id, video_id and a version that subclasses
 * change by overriding getVersion. Three failures reach the caller as
 * NotOpenedYoukuApiBadAnswerException: an empty answer, malformed JSON, or no usable stream.
 * parseStreams is static and package-visible so the scripted fetcher can reuse it.
 */
package com.bravebex.remote.services.data;

import android.net.Uri;
import android.text.TextUtils;

import com.bravebex.remote.NotOpenedYoukuApiBadAnswerException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the streams endpoint (streamsUrl, a setting) for {title, streams: [{type, url, width,
 * height}]}. An answer without streams raises NotOpenedYoukuApiBadAnswerException.
 */
public class YoukuStreamFetcherV1 extends YoukuStreamFetcher {
    /**
     * Public and mutable, so it can be pointed at another server; it is read anew on every
     * getStreams call.
     */
    public static String streamsUrl = "https://openapi.youku.com/v2/videos/files.json";

    @Override
    public List<VideoItem> getStreams(String videoSchemeId) {
        // getVersion is called while the URL is built, so V2 changes only the version parameter
        // and keeps the rest of this method.
        String url = Uri.parse(streamsUrl).buildUpon()
                .appendQueryParameter("client_id", "YOUR_YOUKU_CLIENT_ID")
                .appendQueryParameter("video_id", videoSchemeId)
                .appendQueryParameter("version", getVersion()).build().toString();
        String answer = YoukuRequests.HttpGetRequest(url);
        if (TextUtils.isEmpty(answer)) {
            throw new NotOpenedYoukuApiBadAnswerException("No answer for " + videoSchemeId);
        }
        try {
            List<VideoItem> items = parseStreams(new JSONObject(answer));
            if (items.isEmpty()) {
                // This exception is not a JSONException, so it passes out of the try unchanged
                // instead of being wrapped.
                throw new NotOpenedYoukuApiBadAnswerException("No streams for " + videoSchemeId);
            }
            return items;
        } catch (JSONException e) {
            throw new NotOpenedYoukuApiBadAnswerException(e);
        }
    }

    protected String getVersion() {
        return "1";
    }

    static List<VideoItem> parseStreams(JSONObject answer) {
        List<VideoItem> items = new ArrayList<>();
        JSONArray streams = answer.optJSONArray("streams");
        // A missing or non-array streams field means no iterations and an empty list, which
        // getStreams then rejects.
        for (int i = 0; streams != null && i < streams.length(); i++) {
            JSONObject stream = streams.optJSONObject(i);
            // Non-object entries are skipped. Every item gets the answer-level title, and an entry
            // is dropped when createVideoItem returns null or the item has an empty url.
            VideoItem item = stream == null ? null
                    : createVideoItem(stream, answer.optString("title"), stream.optString("url"));
            if (item != null && !TextUtils.isEmpty(item.getUrl())) {
                items.add(item);
            }
        }
        // Sorts by VideoItem's own natural order.
        Collections.sort(items);
        return items;
    }
}
