/*
 * Resolves a YouTube video's streams by running the "youtube" script, loaded through
 * IRemoteScriptLoader, with the video id. Each value of the object the script returns becomes one
 * YoutubeVideoItem; the keys are ignored. The items are then sorted. Unlike the Youku scripted
 * fetcher, a failed run throws instead of returning null.
 */
package com.bravebex.remote.services.data;

import com.bravebex.dynamicengine.DynamicScriptEngine2;
import com.bravebex.dynamicengine.ErrorExecutionResult;
import com.bravebex.dynamicengine.ScriptExecutionResult;
import com.bravebex.dynamicengine.SuccessExecutionResult;
import com.bravebex.remote.IRemoteScriptLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs the "youtube" script with {"videoId"}. The script returns an object whose every value is a
 * stream {url, width, height, quality, fps?, itag?, audioUrl?}. A failed run throws.
 */
public class YoutubeStreamFetcherScripted {
    private final DynamicScriptEngine2 scriptEngine;
    private final IRemoteScriptLoader scriptLoader;

    public YoutubeStreamFetcherScripted(DynamicScriptEngine2 scriptEngine, IRemoteScriptLoader scriptLoader) {
        this.scriptEngine = scriptEngine;
        this.scriptLoader = scriptLoader;
    }

    public List<VideoItem> getStreams(String videoId) throws Exception {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("videoId", videoId);
        ScriptExecutionResult result = scriptEngine.executeDynamicScript(scriptLoader.getScriptForSource("youtube"), parameters);
        if (!(result instanceof SuccessExecutionResult)) {
            // The script engine's error message is carried in the exception text.
            throw new IllegalStateException("youtube script failed: " + ((ErrorExecutionResult) result).getErrorMessage());
        }
        JSONObject streams = ((SuccessExecutionResult) result).getResultContext();
        List<VideoItem> items = new ArrayList<>();
        for (Iterator<String> keys = streams.keys(); keys.hasNext(); ) {
            // Every value must itself be an object, or getJSONObject throws and the whole call
            // fails, not just that entry.
            JSONObject stream = streams.getJSONObject(keys.next());
            // The size string joins width and height: width 1920 and height 1080 give "1920x1080",
            // and missing numbers give "0x0". A missing fps or itag becomes "", but a missing url
            // throws.
            YoutubeVideoItem item = new YoutubeVideoItem(videoId,
                    stream.optInt("width") + "x" + stream.optInt("height"), stream.optString("quality"),
                    stream.optString("fps"), stream.optString("itag"), stream.getString("url"));
            // Only streams that name a separate audio URL get one; the others keep whatever
            // YoutubeVideoItem starts with.
            if (stream.has("audioUrl")) {
                item.setAudioUrl(stream.getString("audioUrl"));
            }
            items.add(item);
        }
        // Sorted by VideoItem's natural order, not by script order, which a JSON object does not
        // keep anyway.
        Collections.sort(items);
        return items;
    }
}
