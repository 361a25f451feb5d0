/*
 * Builds four lookup tables once, when the class is loaded, mapping emotion tag strings to
 * drawable resource ids: one plain table and three sized tables for 16dp, 24dp and 48dp. Every
 * table is keyed by the first eight entries of DomainConstants.EMOTIONS_TAGS, and only the three
 * sized tables also carry a "like" key. getEmotionResId reads only the plain table and turns a
 * miss into -1.
 */
package com.bravebex.social.data;

import com.bravebex.networking.data.DomainConstants;
import com.bravebex.social.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class SocialConstants {
    /**
     * Has no "like" entry, so getEmotionResId("like") returns -1. All four maps are public mutable
     * HashMaps, so a put anywhere changes what every reader sees.
     */
    public static final HashMap<String, Integer> EMOTIONS_RESOURCES = new HashMap<>();
    /**
     * Callers read the sized tables directly with get, which returns null on a miss rather than
     * the -1 that getEmotionResId gives.
     */
    public static final HashMap<String, Integer> EMOTIONS_RESOURCES_16DP = new HashMap<>();
    public static final HashMap<String, Integer> EMOTIONS_RESOURCES_24DP = new HashMap<>();
    public static final HashMap<String, Integer> EMOTIONS_RESOURCES_48DP = new HashMap<>();

    static {
        // The static block runs once at class initialization and needs EMOTIONS_TAGS to hold at
        // least eight entries, otherwise the index fails and the class cannot initialize. If two
        // tags were equal, the later put would win for that key.
        EMOTIONS_RESOURCES.put(DomainConstants.EMOTIONS_TAGS[0], R.drawable.lol_active);
        EMOTIONS_RESOURCES.put(DomainConstants.EMOTIONS_TAGS[1], R.drawable.wow_active);
        EMOTIONS_RESOURCES.put(DomainConstants.EMOTIONS_TAGS[2], R.drawable.love_active);
        EMOTIONS_RESOURCES.put(DomainConstants.EMOTIONS_TAGS[3], R.drawable.scary_active);
        EMOTIONS_RESOURCES.put(DomainConstants.EMOTIONS_TAGS[4], R.drawable.cute_active);
        EMOTIONS_RESOURCES.put(DomainConstants.EMOTIONS_TAGS[5], R.drawable.win_active);
        EMOTIONS_RESOURCES.put(DomainConstants.EMOTIONS_TAGS[6], R.drawable.wtf_active);
        EMOTIONS_RESOURCES.put(DomainConstants.EMOTIONS_TAGS[7], R.drawable.trending_active);

        EMOTIONS_RESOURCES_16DP.put(DomainConstants.EMOTIONS_TAGS[0], R.drawable.emotion_lol_16dp);
        EMOTIONS_RESOURCES_16DP.put(DomainConstants.EMOTIONS_TAGS[1], R.drawable.emotion_wow_16dp);
        EMOTIONS_RESOURCES_16DP.put(DomainConstants.EMOTIONS_TAGS[2], R.drawable.emotion_love_16dp);
        EMOTIONS_RESOURCES_16DP.put(DomainConstants.EMOTIONS_TAGS[3], R.drawable.emotion_scary_16dp);
        EMOTIONS_RESOURCES_16DP.put(DomainConstants.EMOTIONS_TAGS[4], R.drawable.emotion_cute_16dp);
        EMOTIONS_RESOURCES_16DP.put(DomainConstants.EMOTIONS_TAGS[5], R.drawable.emotion_win_16dp);
        EMOTIONS_RESOURCES_16DP.put(DomainConstants.EMOTIONS_TAGS[6], R.drawable.emotion_wtf_16dp);
        EMOTIONS_RESOURCES_16DP.put(DomainConstants.EMOTIONS_TAGS[7], R.drawable.emotion_trending_16dp);
        // "like" is a literal key, not a tag entry, and it is added only to the sized tables.
        EMOTIONS_RESOURCES_16DP.put("like", R.drawable.emotion_like_16dp);

        EMOTIONS_RESOURCES_24DP.put(DomainConstants.EMOTIONS_TAGS[0], R.drawable.emotion_lol);
        EMOTIONS_RESOURCES_24DP.put(DomainConstants.EMOTIONS_TAGS[1], R.drawable.emotion_wow);
        EMOTIONS_RESOURCES_24DP.put(DomainConstants.EMOTIONS_TAGS[2], R.drawable.emotion_love);
        EMOTIONS_RESOURCES_24DP.put(DomainConstants.EMOTIONS_TAGS[3], R.drawable.emotion_scary);
        EMOTIONS_RESOURCES_24DP.put(DomainConstants.EMOTIONS_TAGS[4], R.drawable.emotion_cute);
        EMOTIONS_RESOURCES_24DP.put(DomainConstants.EMOTIONS_TAGS[5], R.drawable.emotion_win);
        EMOTIONS_RESOURCES_24DP.put(DomainConstants.EMOTIONS_TAGS[6], R.drawable.emotion_wtf);
        EMOTIONS_RESOURCES_24DP.put(DomainConstants.EMOTIONS_TAGS[7], R.drawable.emotion_trending);
        EMOTIONS_RESOURCES_24DP.put("like", R.drawable.emotion_like);

        EMOTIONS_RESOURCES_48DP.put(DomainConstants.EMOTIONS_TAGS[0], R.drawable.emotion_lol_48dp);
        EMOTIONS_RESOURCES_48DP.put(DomainConstants.EMOTIONS_TAGS[1], R.drawable.emotion_wow_48dp);
        EMOTIONS_RESOURCES_48DP.put(DomainConstants.EMOTIONS_TAGS[2], R.drawable.emotion_love_48dp);
        EMOTIONS_RESOURCES_48DP.put(DomainConstants.EMOTIONS_TAGS[3], R.drawable.emotion_scary_48dp);
        EMOTIONS_RESOURCES_48DP.put(DomainConstants.EMOTIONS_TAGS[4], R.drawable.emotion_cute_48dp);
        EMOTIONS_RESOURCES_48DP.put(DomainConstants.EMOTIONS_TAGS[5], R.drawable.emotion_win_48dp);
        EMOTIONS_RESOURCES_48DP.put(DomainConstants.EMOTIONS_TAGS[6], R.drawable.emotion_wtf_48dp);
        EMOTIONS_RESOURCES_48DP.put(DomainConstants.EMOTIONS_TAGS[7], R.drawable.emotion_trending_48dp);
        EMOTIONS_RESOURCES_48DP.put("like", R.drawable.emotion_like_48dp);
    }

    /**
     * Unboxes the stored id and uses -1 as the not-found value, so callers must check for -1
     * before using the result as a resource.
     */
    public static int getEmotionResId(@NotNull final String name) {
        final Integer result = EMOTIONS_RESOURCES.get(name);
        return result != null ? result : -1;
    }
}
