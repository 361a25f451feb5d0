/*
 * fetchStreamUrl resolves a video stream and, when present, its separate audio stream through
 * signedUrl. It returns null when either needed part cannot be resolved. isYoutubeVideo360 asks
 * the Data API for the video's projection.
 */
package com.bravebex.remote.services.data;

import android.net.Uri;
import android.text.TextUtils;

import com.bravebex.networking.services.NoCertificateCheckFetcher;

/**
 * Turns a YouTube stream into playable URLs. A URL that already carries "signature" is used as
 * it is; a plain signature is appended as the "signature" parameter. Encrypted signatures are
 * not deciphered here, so such streams give no URL.
 */
public class YoutubeUrlHandler {
    public static class StreamsUrls {
        public String videoStream;
        public String audioStream;
    }

    public static StreamsUrls fetchStreamUrl(YoutubeVideoItem item) {
        StreamsUrls urls = new StreamsUrls();
        urls.videoStream = signedUrl(item);
        YoutubeVideoItem audio = item.getAudioStream();
        urls.audioStream = audio != null ? signedUrl(audio) : item.getAudioUrl();
        // Example: the video resolves but a separate audio stream has only an encrypted signature,
        // so the result is null. With no separate audio stream, audioStream is item.getAudioUrl(),
        // and the result is returned even if that is null.
        return urls.videoStream == null || (audio != null && urls.audioStream == null) ? null : urls;
    }

    public static boolean isYoutubeVideo360(String videoId) throws Exception {
        // Builds a new YoutubeInteraction and fetcher on each call; network failures and non-2xx
        // statuses reach the caller as exceptions.
        return new YoutubeInteraction(null, null, new NoCertificateCheckFetcher()).isVideo360(videoId);
    }

    private static String signedUrl(YoutubeVideoItem item) {
        String url = item.getUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Example: a URL that already ends in "&signature=abc" is returned unchanged and no second
        // signature is added.
        if (RemoteResourceHelpers.getQueryParameters(url).containsKey("signature")) {
            return url;
        }
        if (item.hasSignature()) {
            return Uri.parse(url).buildUpon().appendQueryParameter("signature", item.getSignature()).build().toString();
        }
        // A stream with neither a plain nor an encrypted signature keeps its URL unchanged.
        return item.hasEncriptedSignature() ? null : url;
    }
}
