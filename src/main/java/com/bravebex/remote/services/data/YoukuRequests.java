/*
 * Queries the Youku open API for a user's playlists, for a playlist's videos and for keyword
 * search results, mapping each JSON entry to a RemoteVideoItemDescription encoded as resource type
 * 1. Each query builds a GET URL from apiUrl with the client id and a count, sends it through
 * Tools.fetchData and parses the playlists or videos array. Every listing returns an empty list,
 * never null, on no response, a non-2xx code or bad JSON, and keeps the entries parsed before a
 * JSON error. The mode argument filters results, by title prefix for playlists and by the
 * is_panorama flag for search.
 */
package com.bravebex.remote.services.data;

import android.support.annotation.NonNull;

import com.bravebex.infrastructure.FdLog;
import com.bravebex.networking.data.IllegalResourceUidFormatException;
import com.bravebex.networking.data.SocialResources;
import com.bravebex.networking.services.network.QueryResult;
import com.bravebex.networking.services.network.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoukuRequests {
    private static final String TAG = YoukuRequests.class.getSimpleName();
    /**
     * Maps three stream type keys to shorter type names; the static block below fills it once.
     */
    public static final HashMap<String, String> videoTypeMap = new HashMap<>(5);
    /** The open API's address before "/playlists/..." and "/searches/..." (a setting). */
    public static String apiUrl = "https://openapi.youku.com/v2";

    static {
        videoTypeMap.put("mp4hd", "mp4");
        videoTypeMap.put("mp4hd2", "hd2");
        videoTypeMap.put("mp4hd3", "hd3");
    }

    /**
     * Performs a plain GET and returns the body with its line breaks removed, since readLine drops
     * them. Returns null only when the URL, the connection or its input stream could not be
     * opened. Errors are logged, not thrown.
     */
    public static String HttpGetRequest(String url) {
        String result = null;

        FdLog.d(TAG, url);
        BufferedReader in = null;
        HttpURLConnection urlConnection = null;
        StringBuilder sb = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("Connection", "close");
            in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            FdLog.e(TAG, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    FdLog.e(TAG, e);
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // A read failure still returns whatever was read so far
        return sb != null ? sb.toString() : result;
    }

    /**
     * Playlist entries carry their title under name. An error is logged and leaves a part-filled
     * description.
     */
    private static RemoteVideoItemDescription parsePlaylist(JSONObject video) {
        RemoteVideoItemDescription videoItem = new RemoteVideoItemDescription();
        try {
            videoItem.setSchemeId(SocialResources.encodeResource(1, video.getString("id")));
            videoItem.setIcon(video.getString("thumbnail"));
            videoItem.setTitle(video.getString("name"));
        } catch (JSONException | IllegalResourceUidFormatException e) {
            FdLog.e(TAG, e);
        }
        return videoItem;
    }

    /**
     * Works like parsePlaylist, except that video entries carry their title under title.
     */
    private static RemoteVideoItemDescription parseVideo(JSONObject video) {
        RemoteVideoItemDescription videoItem = new RemoteVideoItemDescription();
        try {
            videoItem.setSchemeId(SocialResources.encodeResource(1, video.getString("id")));
            videoItem.setIcon(video.getString("thumbnail"));
            videoItem.setTitle(video.getString("title"));
        } catch (JSONException | IllegalResourceUidFormatException e) {
            FdLog.e(TAG, e);
        }
        return videoItem;
    }

    /**
     * Lists a user's playlists and keeps only those whose title starts with the mask chosen by
     * mode.
     */
    public static List<RemoteVideoItemDescription> getPlaylistsForUser(String userId, int maxPlaylists, int mode) {
        List<RemoteVideoItemDescription> videos = new ArrayList<>();

        FdLog.i(TAG, "get playlists for user" + userId);

        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(apiUrl + "/playlists/by_user.json");
        urlBuilder.append("?client_id=");
        urlBuilder.append("YOUR_YOUKU_CLIENT_ID");
        urlBuilder.append("&user_id=");
        urlBuilder.append(userId);

        urlBuilder.append("&count=");
        urlBuilder.append(maxPlaylists);

        FdLog.d(TAG, "url: "  + urlBuilder.toString());

        final QueryResult queryResult = Tools.fetchData(urlBuilder.toString(), null, null);

        if (queryResult == null) {
            return videos;
        }

        if ((queryResult.code / 100) != 2) {
            return videos;
        }

        try {
            JSONObject root = new JSONObject(queryResult.data);
            JSONArray playlists = root.getJSONArray("playlists");

            for (int i = 0; i < playlists.length(); ++i) {
                RemoteVideoItemDescription playlist = parsePlaylist(playlists.getJSONObject(i));

                String titleMask;

                // For example, mode 2 keeps "360 Alps" and drops "Alps 360". Any mode not listed
                // uses a mask of four backspace characters.
                switch (mode) {

                    case 2:
                        titleMask = "360";
                        break;

                    case 4:
                        titleMask = "270";
                        break;

                    case 3:
                        titleMask = "180";
                        break;

                    case 1:
                        titleMask = "3D";
                        break;

                    default:
                        titleMask = "\b\b\b\b";
                }

                // Playlists without a title are dropped in every mode.
                if (playlist.getTitle() != null && playlist.getTitle().startsWith(titleMask)) {
                    videos.add(playlist);
                }
            }

        } catch (JSONException e) {
            FdLog.e(TAG, e);
        }

        return videos;
    }

    /**
     * Modes 2, 3 and 4 put a fixed phrase before the keyword and drop results flagged as not
     * panoramic. Other modes search the plain keyword and keep every result.
     */
    public static List<RemoteVideoItemDescription> getVideosByKeyword(@NonNull String keyword, int maxVideos, int mode) {
        if (mode == 3
                || mode == 4
                || mode == 2) {
            keyword = "全景视频" + keyword;
        }

        FdLog.i(TAG, "get videos by keyword " + keyword);

        try {
            // If encoding fails, the keyword is sent unencoded.
            keyword = URLEncoder.encode(keyword, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            FdLog.e(TAG, e);
        }

        List<RemoteVideoItemDescription> videos = new ArrayList<>();

        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(apiUrl + "/searches/video/by_keyword.json");
        urlBuilder.append("?client_id=");
        urlBuilder.append("YOUR_YOUKU_CLIENT_ID");
        urlBuilder.append("&keyword=");
        urlBuilder.append(keyword);

        urlBuilder.append("&count=");
        urlBuilder.append(maxVideos);

        FdLog.d(TAG, "url: "  + urlBuilder.toString());

        final QueryResult queryResult = Tools.fetchData(urlBuilder.toString(), null, null);

        if (queryResult == null) {
            return videos;
        }

        if ((queryResult.code / 100) != 2) {
            return videos;
        }

        try {
            JSONObject root = new JSONObject(queryResult.data);
            JSONArray playlists = root.getJSONArray("videos");

            int skipped = 0;

            for (int i = 0; i < playlists.length(); ++i) {

                JSONObject item = playlists.getJSONObject(i);

                if (mode == 3
                        || mode == 4
                        || mode == 2) {
                    // An item with no is_panorama field defaults to 1 and is kept; only an
                    // explicit 0 is skipped.
                    if (item.optInt("is_panorama", 1) == 0) {
                        ++skipped;
                        continue;
                    }
                }

                videos.add(parseVideo(playlists.getJSONObject(i)));
            }

            if (skipped > 0) {
                FdLog.d(TAG, "skipped videos as non panoramic: " + skipped);
            }

        } catch (JSONException e) {
            FdLog.e(TAG, e);
        }

        return videos;
    }

    /**
     * Lists a playlist's videos with no mode filtering.
     */
    public static List<RemoteVideoItemDescription> getVideosByPlaylistId(String playlistId, int maxVideos) {
        List<RemoteVideoItemDescription> videos = new ArrayList<>();

        FdLog.i(TAG, "get videos for playlist" + playlistId);

        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(apiUrl + "/playlists/videos.json");
        urlBuilder.append("?client_id=");
        urlBuilder.append("YOUR_YOUKU_CLIENT_ID");
        urlBuilder.append("&playlist_id=");
        urlBuilder.append(playlistId);

        urlBuilder.append("&count=");
        urlBuilder.append(maxVideos);

        FdLog.d(TAG, "url: "  + urlBuilder.toString());

        final QueryResult queryResult = Tools.fetchData(urlBuilder.toString(), null, null);

        if (queryResult == null) {
            return videos;
        }

        if ((queryResult.code / 100) != 2) {
            return videos;
        }

        try {
            JSONObject root = new JSONObject(queryResult.data);
            JSONArray playlists = root.getJSONArray("videos");

            for (int i = 0; i < playlists.length(); ++i) {
                videos.add(parseVideo(playlists.getJSONObject(i)));
            }

        } catch (JSONException e) {
            FdLog.e(TAG, e);
        }

        return videos;
    }
}
