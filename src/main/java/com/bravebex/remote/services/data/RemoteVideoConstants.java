/*
 * Holds shared constants for remote video requests: quality levels, the meta tag strings for
 * projection type and stereo layout, and Bundle/request extra keys. The static methods convert
 * between meta tag arrays and integer codes. getVideoMode and getVideoType produce the same codes
 * that getMetaTags reads, so getMetaTags(getVideoMode(t), getVideoType(t)) rebuilds the layout and
 * type tags of t, or "flat" when t has no layout tag. Every lookup goes through isArrayContains,
 * so tag matching ignores case.
 */
package com.bravebex.remote.services.data;

import java.util.ArrayList;
import java.util.List;

public class RemoteVideoConstants {

    // Video quality
    public static final int QUALITY_VIDEO_4K = 0;     //4k
    public static final int QUALITY_VIDEO_HD = 1;     //HighDefinition
    public static final int QUALITY_VIDEO_HQ = 2;     //HighQuality
    public static final int QUALITY_VIDEO_SD = 3;     //StandartDefinition
    public static final int QUALITY_VIDEO_LQ = 4;     //LowQuality

    public static final int MAX_WIDTH = 2560;

    // Video type
    public static final String TYPE_VIDEO_2D = "2d";
    public static final String TYPE_VIDEO_180 = "180";
    public static final String TYPE_VIDEO_270 = "270";
    public static final String TYPE_VIDEO_360 = "360";
    public static final String TYPE_VIDEO_3D = "3d";

    // Views
    public static final String MODE_VIDEO_FLAT = "flat";
    public static final String MODE_VIDEO_VERTICAL3D = "vertical3d";
    public static final String MODE_VIDEO_HORIZONTAL3D = "horizontal3d";

    // request extras

    public static final String EXTRA_RESOURCEID = "resourceid";
    public static final String EXTRA_PROVIDER_PERCENT = "providerPercent";
    public static final String EXTRA_PROVIDER_ITEMS = "providerItems";
    public static final String EXTRA_HEIGHT = "height";
    public static final String EXTRA_CONNECTION_LIMIT = "connectionLimit";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_FIELDS = "userFields";
    public static final String EXTRA_COMMENT_FIELDS = "commentFields";
    public static final String EXTRA_FIELDS = "fields";
    public static final String EXTRA_TRENDING = "trending";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_METATAGS = "metaTags";
    public static final String EXTRA_QUALITY = "quality";
    public static final String EXTRA_PROFILE = "profile";
    public static final String EXTRA_LIMIT = "limit";
    public static final String EXTRA_VIEWTIME = "viewtime";
    public static final String EXTRA_KEYWORDS = "keywords";
    public static final String EXTRA_FILTER = "filter";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_ICON = "icon";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_DURATION = "duration";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_VOLUME = "volume";
    public static final String EXTRA_PLAYLIST_ID = "playlist_id";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_PER_PAGE = "per_page";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_SORT = "sort";
    /**
     * FacebookRequests.parseSearchResults stores each result's owner id in its payload Bundle
     * under this key.
     */
    public static final String EXTRA_OWNER = "ownerFacebookId";
    public static final String EXTRA_SCOPE = "facebookScope";
    public static final String EXTRA_PAYLOADS = "payloads";
    public static final String EXTRA_OFFSET = "offset";
    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_REACTIONS = "reactions";
    public static final String EXTRA_ITEM = "item";
    public static final String EXTRA_ISPLAYING = "isplaying";


    public static final String REACTION_TYPE_COMMENTS = "comment";
    public static final String REACTION_TYPE_STOP_WATCH = "stop-watch";

    public static final String DEFAULT_VIDEO_SORT = "-score";

    public static final String YoutubeApiKey = "YOUR_YOUTUBE_API_KEY";


    /**
     * Type tags are checked in the order 360, 180, 270, 3d, so the first one present decides the
     * branch, and the layout tag then picks the code. {"360","vertical3d"} gives 4, {"180"} gives
     * 5, and {"3d"} without a layout tag falls through to 0, the same as no type tag.
     */
    public static int getCombinedVideoMode(String[] value) {
        if (isArrayContains(value, TYPE_VIDEO_360)) {
            if (isArrayContains(value, MODE_VIDEO_VERTICAL3D)) {
                return 4;
            } else if (isArrayContains(value, MODE_VIDEO_HORIZONTAL3D)) {
                return 7;
            } else {
                return 1;
            }
        } else if (isArrayContains(value, TYPE_VIDEO_180)) {
            if (isArrayContains(value, MODE_VIDEO_VERTICAL3D)) {
                return 9;
            } else if (isArrayContains(value, MODE_VIDEO_HORIZONTAL3D)) {
                return 8;
            } else {
                return 5;
            }
        } else if (isArrayContains(value, TYPE_VIDEO_270)) {
            if (isArrayContains(value, MODE_VIDEO_VERTICAL3D)) {
                return 11;
            } else if (isArrayContains(value, MODE_VIDEO_HORIZONTAL3D)) {
                return 10;
            } else {
                return 6;
            }
        } else if (isArrayContains(value, TYPE_VIDEO_3D)) {
            if (isArrayContains(value, MODE_VIDEO_VERTICAL3D)) {
                return 3;
            } else if (isArrayContains(value, MODE_VIDEO_HORIZONTAL3D)) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * The mode adds exactly one layout tag: 1 gives vertical3d, 2 gives horizontal3d, and any
     * other value gives flat. The type adds at most one tag. For example, (1, 2) gives
     * {"vertical3d","360"}, and (0, 0) gives {"flat"}.
     */
    public static String[] getMetaTags(int videoMode, int videoType) {
        final List<String> videoTypes = new ArrayList<>();

        if (videoMode == 1) {
            videoTypes.add(MODE_VIDEO_VERTICAL3D);
        } else if (videoMode == 2) {
            videoTypes.add(MODE_VIDEO_HORIZONTAL3D);
        } else {
            videoTypes.add(MODE_VIDEO_FLAT);
        }

        if (videoType == 2) {
            videoTypes.add(TYPE_VIDEO_360);
        } else if (videoType == 4) {
            videoTypes.add(TYPE_VIDEO_270);
        } else if (videoType == 3) {
            videoTypes.add(TYPE_VIDEO_180);
        } else if (videoType == 1) {
            videoTypes.add(TYPE_VIDEO_3D);
        }

        return videoTypes.toArray(new String[0]);
    }

    /**
     * Vertical wins when both layout tags are present; "flat" and any unknown tag give 0.
     */
    public static int getVideoMode(String[] value) {
        if (isArrayContains(value, MODE_VIDEO_VERTICAL3D)) {
            return 1;
        } else if (isArrayContains(value, MODE_VIDEO_HORIZONTAL3D)) {
            return 2;
        }
        return 0;
    }

    /**
     * Uses the same precedence as getCombinedVideoMode's 360-first check but with different codes:
     * 360 gives 2, 270 gives 4, 180 gives 3, 3d gives 1, and none gives 0.
     */
    public static int getVideoType(String[] meta) {
        if (isArrayContains(meta, TYPE_VIDEO_360)) {
            return 2;
        } else if (isArrayContains(meta, TYPE_VIDEO_270)) {
            return 4;
        } else if (isArrayContains(meta, TYPE_VIDEO_180)) {
            return 3;
        } else if (isArrayContains(meta, TYPE_VIDEO_3D)) {
            return 1;
        }
        return 0;
    }

    /**
     * value must not be null, since it is the receiver of equalsIgnoreCase; null array elements
     * simply never match.
     */
    public static boolean isArrayContains(String[] array, String value) {
        for(String item: array){
            if(value.equalsIgnoreCase(item)){
                return true;
            }
        }
        return false;
    }
}
