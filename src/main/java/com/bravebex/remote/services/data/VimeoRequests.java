/*
 * Fetches Vimeo video listings through the REST API and resolves playable stream URLs for one
 * video. Listing calls build a URL with a literal %s left for the access token, which
 * withAccessToken fills from memory, then from SharedPreferences through VimeoSessionKeeper, then
 * from a client-credentials request. A null response or a 401 triggers one token refresh and one
 * retry. Stream lookup first runs a loaded script through DynamicScriptEngine, and falls back to
 * scraping the player page's progressive array with regular expressions. Both stream paths yield
 * VideoItem lists sorted by quality label, highest first.
 */
package com.bravebex.remote.services.data;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.bravebex.dynamicengine.DownloadCommandHandler;
import com.bravebex.dynamicengine.DynamicScriptEngine;
import com.bravebex.dynamicengine.ErrorExecutionResult;
import com.bravebex.dynamicengine.JavascriptEvaluator;
import com.bravebex.dynamicengine.ScriptContent;
import com.bravebex.dynamicengine.ScriptExecutionResult;
import com.bravebex.dynamicengine.SuccessExecutionResult;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.networking.data.IllegalResourceUidFormatException;
import com.bravebex.networking.data.SocialResources;
import com.bravebex.networking.services.NoCertificateCheckFetcher;
import com.bravebex.networking.services.network.QueryResult;
import com.bravebex.networking.services.network.Tools;
import com.bravebex.remote.RemoteVideoAccessorsAlgorithmLoader;
import com.bravebex.video.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoRequests {
    private static final String TAG = VimeoRequests.class.getSimpleName();

    /** The player page's address before "/{videoId}" (a setting). */
    public static String playerUrl = "https://player.vimeo.com/video";

    /** The API's address before "/channels/...", "/videos" and "/oauth/..." (a setting). */
    public static String apiUrl = "https://api.vimeo.com";

    /**
     * Regexes for scraping the player page: progressivePattern takes the text from the first
     * "progressive":[ up to the next ], objectPattern splits that into flat {...} objects, and the
     * others pick one field out of one object. All are lazy, so the first closing brace or bracket
     * ends a match.
     */
    private static Pattern progressivePattern;
    private static Pattern objectPattern;
    private static Pattern urlPattern;
    private static Pattern heightPattern;
    private static Pattern widthPattern;
    private static Pattern qualityPattern;

    private Context context;
    /**
     * Cached token, null until withAccessToken loads or fetches one; only a successful refresh
     * replaces it.
     */
    private String accessToken;
    private RemoteVideoAccessorsAlgorithmLoader algorithmLoader;
    /**
     * Script for source "vimeo", loaded lazily by getStreamScript; while the loader has none it
     * stays null and is asked for again on every call.
     */
    private ScriptContent streamScript;

    static {
        progressivePattern = Pattern.compile("(\"progressive\":\\[).*?(\\])");
        objectPattern = Pattern.compile("\\{.*?\\}");
        urlPattern = Pattern.compile("\"url\":\".*?\"");
        heightPattern = Pattern.compile("\"height\":.*?\\}");
        widthPattern = Pattern.compile("\"width\":.*?,");
        qualityPattern = Pattern.compile("\"quality\":\".*?\"");
    }

    public VimeoRequests(final Context context, final RemoteVideoAccessorsAlgorithmLoader algorithmLoader) {
        this.context = context;
        this.algorithmLoader = algorithmLoader;
    }

    /**
     * Sorts in place and returns the same list, and null passes through. Null items go first. When
     * either label is not digits followed by p, the pair counts as equal. Otherwise the number
     * parsed from the label without its last two characters decides, larger first, so "1080p"
     * (108) comes before "720p" (72).
     */
    private List<VideoItem> sortByQuality(final List<VideoItem> videoItems) {
        if (videoItems != null) {
            Collections.sort(videoItems, new Comparator<VideoItem>() {

                @Override
                public int compare(VideoItem left, VideoItem right) {
                    if (left == null && right == null) {
                        return 0;
                    }

                    if (left == null) {
                        return Integer.MIN_VALUE;
                    }

                    if (right == null) {
                        return Integer.MAX_VALUE;
                    }

                    String leftQuality = left.getQuality();
                    String rightQuality = right.getQuality();

                    if (leftQuality == null || !leftQuality.matches("^\\d+p$")
                            || rightQuality == null || !rightQuality.matches("^\\d+p$")) {
                        return 0;
                    }

                    int leftValue = Integer.parseInt(leftQuality.substring(0, leftQuality.length() - 2));
                    int rightValue = Integer.parseInt(rightQuality.substring(0, rightQuality.length() - 2));

                    return (rightValue - leftValue);
                }
            });
        }

        return videoItems;
    }

    /**
     * Turns the script's result object into VideoItems. Every top-level value must be an object
     * with string videoId and url, while height and width default to 0 and quality to an empty
     * string. An entry that lacks a required key, or is not an object, is logged and skipped. A
     * null or empty result gives null, not an empty list.
     */
    private List<VideoItem> parseVideoItems(final JSONObject result) {
        if (result == null || result.length() == 0) {
            return null;
        }

        List<VideoItem> videoItems = new ArrayList<>();

        for (Iterator<String> iter = result.keys(); iter.hasNext(); ) {
            try {
                final JSONObject videoItem = result.getJSONObject(iter.next());
                final String videoId = videoItem.getString("videoId");
                final String url = videoItem.getString("url");
                final int height = videoItem.optInt("height");
                final int width = videoItem.optInt("width");
                final String quality = videoItem.optString("quality");

                videoItems.add(new VideoItem(videoId, url, height, width, quality));
            } catch (JSONException e) {
                FdLog.d(TAG, "error with parsing videoItem " + e.getMessage());
            }
        }

        sortByQuality(videoItems);

        return videoItems;
    }

    private ScriptContent getStreamScript() {
        if (streamScript == null) {
            streamScript = algorithmLoader.getScriptForSource("vimeo");
        }

        return streamScript;
    }

    /**
     * Stores the new token in preferences and in memory only when the fetch succeeds; on failure
     * the old token, possibly null, stays.
     */
    private void refreshAccessToken() {
        final String vimeoAccessToken = fetchAccessToken();

        if (vimeoAccessToken != null) {
            VimeoSessionKeeper.saveAccessToken(context, vimeoAccessToken);
            accessToken = vimeoAccessToken;
        }
    }

    /**
     * Tries the loaded script first, passing the id under key "videoId"; with no script, or an
     * error result, it scrapes the player page instead. May return null, from the fallback when
     * the page fails or has no streams, or from parseVideoItems on an empty script result.
     */
    public List<VideoItem> getStreams(final String videoId) throws JSONException {
        if (getStreamScript() == null) {
            return fetchPlayerStreams(videoId);
        }
        final DynamicScriptEngine dynamicScriptEngine = createScriptEngine();

        HashMap<String, String> context = new HashMap<>();
        context.put("videoId", videoId);

        // Reads the field directly, which is set here because getStreamScript returned non-null
        // above.
        final ScriptExecutionResult executionResult = dynamicScriptEngine.executeDynamicScript(streamScript, context);

        if (executionResult instanceof ErrorExecutionResult) {
            return fetchPlayerStreams(videoId);
        }

        // Any result that is not an ErrorExecutionResult is treated as a SuccessExecutionResult.
        final JSONObject resultContext = ((SuccessExecutionResult) executionResult).getResultContext();

        return parseVideoItems(resultContext);
    }

    /**
     * Lists up to count videos of a channel. A count of 0 or less returns an empty list without a
     * request. A count above 100 becomes 90 (150 gives 90), while 1 to 100 pass unchanged. Returns
     * null when the API answers with a non-2xx code other than 401.
     */
    public List<RemoteVideoItemDescription> getVideosByChannelId(String channelId, int count) {
        FdLog.i(TAG, "get videos by channelId " + channelId);

        if (count <= 0) {
            return new ArrayList<>();
        }

        if (count > 100) {
            count = 90;
        }

        final String urlPattern = apiUrl + "/channels/%s/videos?per_page=%d&access_token=%s";

        // The token argument is the literal "%s", so channel abc with count 20 gives
        // .../channels/abc/videos?per_page=20&access_token=%s for withAccessToken to fill.
        String url = String.format(Locale.ENGLISH, urlPattern, channelId, count, "%s");

        // fetchVideoList throws IllegalArgumentException on no response or a 401. The token is
        // then refreshed and the request sent once more, and a second failure propagates to the
        // caller.
        try {
            return fetchVideoList(withAccessToken(url));
        } catch (IllegalArgumentException e) {
            FdLog.d(TAG, "getVideosByChannelId requestNewAccessToken because " + e.getMessage());

            refreshAccessToken();

            return fetchVideoList(withAccessToken(url));
        }
    }

    /**
     * Searches videos by keyword, with the same count limits, token retry and null result on
     * non-2xx codes as getVideosByChannelId.
     */
    public List<RemoteVideoItemDescription> getVideosByKeyword(String keyword, int count) {
        FdLog.i(TAG, "get videos by keyword " + keyword);

        if (count <= 0) {
            return new ArrayList<>();
        }

        if (count > 100) {
            count = 90;
        }

        final String urlPattern = apiUrl + "/videos?per_page=%d&query=%s&access_token=%s";

        // The encoded keyword's % signs are doubled, as withAccessToken formats the URL once more.
        String url = String.format(Locale.ENGLISH, urlPattern, count, Uri.encode(keyword).replace("%", "%%"), "%s");

        try {
            return fetchVideoList(withAccessToken(url));
        } catch (IllegalArgumentException e) {
            FdLog.d(TAG, "getVideosByKeyword requestNewAccessToken because " + e.getMessage());

            refreshAccessToken();

            return fetchVideoList(withAccessToken(url));
        }

    }

    /**
     * Fills the URL's %s with the token, first loading it from preferences and, if none is stored,
     * from the API. The whole URL is used as a format string, so any other % in it must already be
     * doubled.
     */
    private String withAccessToken(final String url) {
        if (accessToken == null) {
            accessToken = VimeoSessionKeeper.getAccessTokenFromStorage(context);
            if (accessToken == null) {
                refreshAccessToken();
            }
        }

        return String.format(url, accessToken);
    }

    /**
     * Sends a GET and turns the response's data array into descriptions. Returns null for non-2xx
     * codes other than 401. A malformed body gives the items parsed before the error, possibly
     * none.
     */
    private List<RemoteVideoItemDescription> fetchVideoList(String templateUrl) {

        List<RemoteVideoItemDescription> videoItems = new ArrayList<>();

        Bundle headers = new Bundle();
        headers.putString("User-Agent", "application/vnd.vimeo.*+json;version=3.2");

        final QueryResult queryResult = Tools.fetchData(templateUrl, null, headers, "GET");

        // This exception is the signal that both listing methods catch to refresh the token and
        // retry.
        if (queryResult == null || queryResult.code == 401) {
            throw new IllegalArgumentException("error: You must provide a valid authenticated access token.");
        }

        // Integer division groups status codes by class, so 200 to 299 all give 2.
        if (queryResult.code / 100 == 2) {
            JSONObject object;
            try {
                object = new JSONObject(queryResult.data);

                JSONArray data = object.getJSONArray("data");

                for (int index = 0; index < data.length(); ++index) {
                    JSONObject item = data.getJSONObject(index);

                    videoItems.add(parseVideoItem(item));
                }

            } catch (JSONException e) {
                FdLog.e(TAG, "invalid queryResult.data " + e.getMessage());
            }

        } else {
            FdLog.w(TAG, String.format(Locale.ENGLISH, "queryResult error, code %d, data %s", queryResult.code, queryResult.data));

            return null;
        }

        return videoItems;
    }

    /**
     * Fills a description from one API video. On a missing key or a bad id the error is logged,
     * and the description comes back part-filled and without payloads.
     */
    private RemoteVideoItemDescription parseVideoItem(JSONObject item) {
        RemoteVideoItemDescription videoItemDescription = new RemoteVideoItemDescription();

        try {
            Bundle bundle = new Bundle();

            // The id is the uri's last path segment, so /videos/12345 gives 12345, encoded as
            // resource type 3.
            String uri = item.getString("uri");
            videoItemDescription.setSchemeId(SocialResources.encodeResource(3,
                    uri.substring(uri.lastIndexOf('/') + 1)));

            JSONObject pictures = item.getJSONObject("pictures");

            JSONArray sizes = pictures.getJSONArray("sizes");

            // Starts from the last size and scans down for the widest. Because the test is
            // strictly greater, a tie keeps the entry with the highest index. An empty sizes array
            // throws JSONException here.
            int maxWidth = sizes.getJSONObject(sizes.length() - 1).getInt("width");
            String imgLink = sizes.getJSONObject(sizes.length() - 1).getString("link");

            for (int index = sizes.length() - 1; index >= 0; --index) {
                JSONObject size = sizes.getJSONObject(index);
                int width = size.getInt("width");

                if (width > maxWidth) {
                    maxWidth = width;
                    imgLink = size.getString("link");
                }
            }

            // The query part is dropped, so a.jpg?r=1 becomes a.jpg.
            if (imgLink.contains("?")) {
                imgLink = imgLink.substring(0, imgLink.indexOf('?'));
            }

            videoItemDescription.setIcon(imgLink);
            bundle.putString("icon", imgLink);

            String title = item.getString("name");
            videoItemDescription.setTitle(title);
            bundle.putString("title", title);

            videoItemDescription.setDescription(item.getString("description"));

            // Any spatial object marks the video as 360. A stereo_format of top-bottom or
            // left-right adds a 3D tag; other values add nothing.
            JSONObject spatial = item.optJSONObject("spatial");

            if (spatial != null) {
                ArrayList<String> metaTags = new ArrayList<>();
                metaTags.add("360");

                String stereoFormat = spatial.optString("stereo_format", "").trim();

                switch (stereoFormat) {
                    case "top-bottom":
                        metaTags.add("vertical3d");
                        break;
                    case "left-right":
                        metaTags.add("horizontal3d");
                        break;
                }

                videoItemDescription.setMetaTags(metaTags);
                bundle.putStringArray("metaTags", metaTags.toArray(new String[metaTags.size()]));
            }

            // The payload bundle repeats icon, title and, for spatial videos, the tags; the
            // description is not in it.
            videoItemDescription.setPayloads(bundle);

        } catch (JSONException e) {
            FdLog.e(TAG, "JSONException in videoItem " + e.getMessage());

        } catch (IllegalResourceUidFormatException e) {
            FdLog.e(TAG, "IllegalResourceUidFormatException in videoItem " + e.getMessage());
        }
        return videoItemDescription;
    }

    /**
     * Requests an app token with the client-credentials grant, sending the client id and secret
     * from string resources, Base64-encoded, in a basic Authorization header. Returns the
     * access_token field, or null on no response, a non-2xx code, bad JSON or a missing field.
     */
    private String fetchAccessToken() {
        final String clientId = context == null ? "" : context.getString(R.string.vimeo_client_id);
        final String clientSecret = context == null ? "" : context.getString(R.string.vimeo_secret);
        final String cred = String.format("%s:%s", clientId, clientSecret);

        String auth = Base64.encodeToString(cred.getBytes(), Base64.NO_WRAP);

        Bundle headers = new Bundle();
        headers.putString("Authorization", String.format(Locale.ENGLISH, "basic %s", auth));

        final String url = apiUrl + "/oauth/authorize/client?grant_type=client_credentials";

        final QueryResult authResult = Tools.fetchData(url, null, headers, "POST");

        if (authResult == null) {
            FdLog.e(TAG, "getAccessTokenFromVimeo, authResult is null");
            return null;
        }

        final int statusClass = (authResult.code / 100);

        if (statusClass != 2) {
            FdLog.e(TAG, String.format(Locale.ENGLISH, "Vimeo Authorization Error: %d %s", authResult.code, authResult.data));
            return null;
        }

        try {
            return new JSONObject(authResult.data).optString("access_token", null);
        } catch (JSONException e) {
            FdLog.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Downloads the player page for the id and scrapes it. Returns null on no response, on a
     * non-2xx code, or when no stream objects are found; it never returns an empty list.
     */
    private List<VideoItem> fetchPlayerStreams(final String videoId) {
        final String selectorUrl = String.format("%s/%s", playerUrl, videoId);

        Bundle headers = new Bundle();
        headers.putString("User-Agent", "application/vnd.vimeo.*+json;version=3.2");

        final QueryResult queryResult = Tools.fetchData(selectorUrl, null, headers, "GET");

        if (queryResult == null) {
            return null;
        }

        final int statusClass = (queryResult.code / 100);

        if (statusClass != 2) {
            return null;
        }

        final List<VideoItem> items = parseStreams(queryResult.data, videoId);

        return items.size() == 0 ? null : items;
    }

    /**
     * Builds one VideoItem, carrying the given id, for each object inside the first progressive
     * array. A missing field leaves url null, sizes 0 and quality empty.
     */
    private List<VideoItem> parseStreams(final String content, final String videoId) {
        List<VideoItem> videoItems = new ArrayList<>();

        final Matcher progressiveMatcher = progressivePattern.matcher(content);

        if (!progressiveMatcher.find()) {
            return videoItems;
        }

        final Matcher objectsMatcher = objectPattern.matcher(progressiveMatcher.group());

        while (objectsMatcher.find()) {
            final String item = objectsMatcher.group();

            final Matcher urlMatcher = urlPattern.matcher(item);
            final Matcher heightMatcher = heightPattern.matcher(item);
            final Matcher widthMatcher = widthPattern.matcher(item);
            final Matcher qualityMatcher = qualityPattern.matcher(item);

            String url = null;
            int height = 0;
            int width = 0;
            String quality = "";

            if (urlMatcher.find()) {
                // Fixed offsets skip the key and its opening quote ("url":" is 7 characters) and
                // drop the closing quote.
                url = item.substring(urlMatcher.start() + 7, urlMatcher.end() - 1);
            }

            // "height": is 9 characters and the match ends at a brace, so height is read only when
            // it is the object's last key. With {"width":1280,"height":720} this reads 720, and
            // width, ending at the comma, reads 1280. A value that is not a plain integer leaves
            // 0.
            if (heightMatcher.find()) {
                try {
                    height = Integer.parseInt(item.substring(heightMatcher.start() + 9, heightMatcher.end() - 1));
                } catch (Exception ignored) {
                }
            }

            if (widthMatcher.find()) {
                try {
                    width = Integer.parseInt(item.substring(widthMatcher.start() + 8, widthMatcher.end() - 1));
                } catch (Exception ignored) {
                }
            }

            if (qualityMatcher.find()) {
                // "quality":" is 11 characters, and the closing quote is dropped.
                quality = item.substring(qualityMatcher.start() + 11, qualityMatcher.end() - 1);
            }

            videoItems.add(new VideoItem(videoId, url, height, width, quality));
        }

        sortByQuality(videoItems);

        return videoItems;
    }

    /**
     * Builds a fresh engine on each call, with a JavaScript evaluator and a single message
     * handler, a DownloadCommandHandler over a new fetcher.
     */
    private static DynamicScriptEngine createScriptEngine() {
        JavascriptEvaluator evaluator = new JavascriptEvaluator();

        NoCertificateCheckFetcher fetcher = new NoCertificateCheckFetcher();

        final ArrayList messageHandlers = new ArrayList<>(1);

        messageHandlers.add(new DownloadCommandHandler(fetcher));

        return new DynamicScriptEngine(messageHandlers, evaluator);
    }
}
