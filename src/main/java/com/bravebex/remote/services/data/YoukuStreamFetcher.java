/*
 * Base for Youku stream lookups: subclasses return the streams for a scheme id, and the shared
 * helpers build VideoItems from JSON sizes, labelling quality by pixel height instead of by any
 * label in the data.
 */
package com.bravebex.remote.services.data;

import com.bravebex.infrastructure.FdLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class YoukuStreamFetcher {

    public static final String TAG = YoukuStreamFetcher.class.getSimpleName();

    public abstract List<VideoItem> getStreams(String videoSchemeId);

    /**
     * Returns null when height or width is missing or not a number.
     */
    static VideoItem createVideoItem(final JSONObject item, final String title, final String streamUrl) {
        VideoItem videoItem = null;
        try {
            final int height = item.getInt("height");
            final int width = item.getInt("width");

            final String qualityLabel = getQualityLabel(height);

            videoItem = new VideoItem(title, streamUrl, height, width, qualityLabel);
        } catch (JSONException e) {
            FdLog.e(TAG, e);
        }

        return videoItem;
    }

    /**
     * Buckets a pixel height into a label: below 400 gives 360p, 720 gives 720p, 1100 gives 1080p,
     * and 1800 or more gives 2160p.
     */
    static String getQualityLabel(final int height) {
        if(height < 400) {
            return "360p";
        }

        if(height < 500) {
            return "480p";
        }

        if(height < 650) {
            return "576p";
        }

        if(height < 800) {
            return "720p";
        }

        if(height < 1000) {
            return "900p";
        }

        if(height < 1200) {
            return "1080p";
        }

        if(height < 1800) {
            return "1440p";
        }

        return "2160p";
    }
}
