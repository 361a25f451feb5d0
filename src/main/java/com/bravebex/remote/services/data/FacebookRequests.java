/*
 * Fetches Facebook video pages, search results and Graph API responses, and turns them into
 * RemoteVideoItemDescription search results and VideoItem stream lists. getStreams tries
 * getStreamsByHtml first. That method reads the video page and tries parseBaseUrlStreams, then
 * parseFallbackStreams. When it returns null, getStreams calls getStreamsByApi, which needs an
 * access token. getVideos builds search results through parseSearchResults. siteUrl and graphUrl
 * are mutable statics shared by every call, so changing them redirects all later requests.
 */
package com.bravebex.remote.services.data;

import android.os.Bundle;

import com.bravebex.networking.services.network.QueryResult;
import com.bravebex.networking.services.network.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds search results and stream lists for Facebook videos. It fetches pages or the Graph API
 * and matches text patterns in the response, where quotes appear HTML-escaped as "&quot;".
 */
public class FacebookRequests {

    /** The site's address, before "/{owner}/videos/{id}/" and "/search/videos/" (a setting). */
    public static String siteUrl = "https://www.facebook.com";

    /** The Graph API's address before "/{id}" (a setting). */
    public static String graphUrl = "https://graph.facebook.com/v2.8";

    /**
     * Sent as the User-Agent header on the page fetch in getStreamsByHtml and the search fetch in
     * getVideos.
     */
    private static String userAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";

    /**
     * Each span from an escaped id key to the next rank key yields one result. Parsing never
     * fails: a span without an id gives an empty id, and a span without an owner link gives an
     * empty owner.
     */
    private static List<RemoteVideoItemDescription> parseSearchResults(final String html){
        final List<RemoteVideoItemDescription> videos = new ArrayList<>();
        Pattern _pattern = Pattern.compile("&quot;id&quot;:.*?,&quot;rank&quot;:");
        Matcher _matcher = _pattern.matcher(html);
        while (_matcher.find())
        {
            // Rematching the group always succeeds, since the group already matched this pattern.
            // Stripping the delimiters leaves the id, e.g. "&quot;id&quot;:123,&quot;rank&quot;:"
            // gives "123".
            Matcher _matcherId = Pattern.compile("&quot;id&quot;:.*?,&quot;rank&quot;:").matcher(_matcher.group());
            String id = _matcherId.find() ? _matcherId.group().replace("&quot;id&quot;:", "").replace(",&quot;rank&quot;:", "") : "";

            String ownerFacebookId = "";
            // The owner id is the path segment between the play_video link prefix and "/videos/",
            // searched only inside the current span.
            Matcher _ownerMatcher = Pattern.compile("&quot;play_video&quot;&#125;\" href=\"/.*?/videos/").matcher(_matcher.group());
            if (_ownerMatcher.find()) {
                ownerFacebookId = _ownerMatcher.group().replace("&quot;play_video&quot;&#125;\" href=\"/", "").replace("/videos/", "");
            }

            final RemoteVideoItemDescription video = new RemoteVideoItemDescription();
            // setSchemeId splits this at the first colon, so "facebook:123" gives type "facebook"
            // and item id "123".
            video.setSchemeId(String.format("facebook:%s", id));
            video.setTitle("test");
            final Bundle payloads = new Bundle();
            payloads.putString(RemoteVideoConstants.EXTRA_OWNER, ownerFacebookId);
            video.setPayloads(payloads);
            videos.add(video);
        }

        return videos;
    }

    /**
     * Each span from FBQualityClass to the closing BaseURL tag becomes one VideoItem. Width and
     * height are left at 0, because only the URL and the quality label are read from the page.
     */
    private static List<VideoItem> parseBaseUrlStreams(String html, String id){
        final List<VideoItem> streams = new ArrayList<>();

        Pattern _pattern = Pattern.compile("FBQualityClass.*?x3C/BaseURL>");
        Matcher _matcher = _pattern.matcher(html);
        while (_matcher.find())
        {
            Matcher _matcherUrl = Pattern.compile("x3CBaseURL>.*?x3C/BaseURL>").matcher(_matcher.group());
            // For page text "\x3CBaseURL>U\x3C/BaseURL>", the match starts after the backslash;
            // removing both tags leaves U.
            String hdurl = _matcherUrl.find() ? _matcherUrl.group().replace("x3CBaseURL>", "").replace("\\x3C/BaseURL>", "") : "";
            // Removes "amp;" so that escaped "&amp;" separators in the URL become "&".
            hdurl = hdurl.replaceAll("amp;", "");

            Matcher _matcherQuality = Pattern.compile("FBQualityLabel.*?\">").matcher(_matcher.group());
            // For page text FBQualityLabel=\"720p\">, stripping the prefix and the trailing p\">
            // leaves the label "720".
            String quality = _matcherQuality.find() ? _matcherQuality.group().replace("FBQualityLabel=\\\"", "").replace("p\\\">", "") : "";
            streams.add(new VideoItem(id, hdurl, 0, 0, quality));
        }
        return streams;
    }

    /**
     * Returns null only when both sources fail: the page gives no streams or the owner is null,
     * and then the token is null or the API reply is not 200. Page results come back in reverse of
     * their order on the page.
     */
    public static List<VideoItem> getStreams(String id, String ownerFacebookId, String facebookAccessToken) throws JSONException {
        List<VideoItem> resultStreams = getStreamsByHtml(id, ownerFacebookId);
        if(resultStreams != null){
            Collections.reverse(resultStreams);
        }else{
            // fall back to the Graph API with the access token
            resultStreams = getStreamsByApi(id, facebookAccessToken);
        }
        return resultStreams;
    }

    /**
     * Gives at most one stream, quality "Standard", whose URL is the reply's "source" field;
     * optString yields "" when that field is absent. A reply body that is not a JSON object throws
     * JSONException to the caller.
     */
    public static List<VideoItem> getStreamsByApi(String id, String facebookAccessToken) throws JSONException {
        List<VideoItem> streams = new ArrayList<>();

        if(facebookAccessToken == null)
            return null;

        String url = String.format("%s/%s?fields=source&access_token=%s", graphUrl, id, facebookAccessToken);
        QueryResult queryResult = Tools.fetchData(url, null, null);
        if(queryResult.code != 200){
            return null;
        }

        String json = queryResult.data;
        JSONObject jsons = new JSONObject(json);
        streams.add(new VideoItem(id, jsons.optString("source"), 0, 0, "Standard"));

        return streams;
    }

    /**
     * Returning null instead of an empty list is what lets getStreams fall back to the API. The
     * fallback list is parsed only when the BaseURL parse finds nothing.
     */
    public static List<VideoItem> getStreamsByHtml(String id, String ownerFacebookId) throws JSONException {
        List<VideoItem> streams;
        if(ownerFacebookId == null)
            return null;

        String url = String.format("%s/%s/videos/%s/", siteUrl, ownerFacebookId, id);
        Bundle crawlerHeaders = new Bundle();
        crawlerHeaders.putString("User-Agent", userAgent);
        QueryResult queryResult = Tools.fetchData(url, null, crawlerHeaders, "GET");
        String html = queryResult.data;

        streams = FacebookRequests.parseBaseUrlStreams(html, id);
        if(streams.isEmpty()){
            streams = FacebookRequests.parseFallbackStreams(html, id);
        }
        if(streams.size() == 0)
            return null;
        return streams;
    }

    public static List<RemoteVideoItemDescription> getVideos(String query){
        // The query is inserted unchanged, so any URL encoding must already have been applied by
        // the caller.
        String url  = String.format("%s/search/videos/?m2w&q=%s", siteUrl, query);
        Bundle crawlerHeaders = new Bundle();
        crawlerHeaders.putString("User-Agent", userAgent);
        QueryResult queryResult = Tools.fetchData(url, null, crawlerHeaders, "GET");

        return FacebookRequests.parseSearchResults(queryResult.data);
    }

    /**
     * Only the first fallbackUriList object is used, read from "{" to the first "}". Each key
     * becomes a quality label and its value the URL, so {"hd":"U1","sd":"U2"} gives two items, in
     * the order names() returns.
     */
    private static List<VideoItem> parseFallbackStreams(String html, String id) throws JSONException {
        List<VideoItem> streams = new ArrayList<>();

        Pattern _pattern = Pattern.compile("fallbackUriList:[{].*?[}]");
        Matcher _matcher = _pattern.matcher(html);

        if(_matcher.find()){
            String json = _matcher.group().replace("fallbackUriList:", "");
            JSONObject jsonObject = new JSONObject(json);
            for(int i = 0; i < jsonObject.names().length(); i++){
                streams.add(new VideoItem(id, jsonObject.get(jsonObject.names().getString(i)).toString(), 0, 0, jsonObject.names().getString(i)));
            }
        }

        return streams;
    }
}
