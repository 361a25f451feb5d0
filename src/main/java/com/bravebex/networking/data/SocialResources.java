/*
 * Converts between social video links and stored resource ids. Ids are kept as "source:uid"
 * strings: encodeResource builds them, and getSource, getType and getUid split them back. Every
 * uid goes through clearResourceUid, which keeps only its leading run of 5 to 64 letters, digits,
 * '_', '=' and '-'. fetchSchemeIdFromUrl pulls an id out of a YouTube, Youku or Vimeo link using
 * patterns compiled once in the static block, and getProviderUrl turns a stored id back into a
 * watch URL.
 */
package com.bravebex.networking.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bravebex.infrastructure.FdLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class contains details about external social resources
 */

public class SocialResources {
    /**
     * Type codes shared by encodeResource, getType, getTypeById and getProviderUrl. getType
     * returns TYPE_UNKNOWN for anything it does not recognise.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_YOUTUBE = 0;
    public static final int TYPE_YOUKU = 1;
    public static final int TYPE_FACEBOOK = 2;
    public static final int TYPE_VIMEO = 3;
    public static final int TYPE_ARTICLE = 4;

    private static final Pattern vimeoIdPattern;
    private static final Pattern youkuIdPattern;
    private static final Pattern youtubeIdPattern;
    private static final Pattern uidPattern;

    static {
        vimeoIdPattern = Pattern.compile("(?:(?:[\\w]{1,9}.|)vimeo.com(?:/[\\S]+|)/)([\\d]+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        youkuIdPattern = Pattern.compile("(?:http(?:s)?://)(?:[\\w]{1,10}.)?youku\\.com/(?:player.php/sid/|[\\w]{1,7}/id_)([\\w=-]+)(?:[/.])", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        youtubeIdPattern = Pattern.compile("(?:.+?)?(?:/v/|watch/|\\?v=|&v=|youtu\\.be/|/v=|^youtu\\.be/)([a-zA-Z0-9_-]{11})+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        // Anchored with ^ under MULTILINE, so find() takes the leading 5 to 64 allowed characters,
        // e.g. "abcDEF12345&t=3" gives "abcDEF12345".
        uidPattern = Pattern.compile("^([a-zA-Z0-9_=-]{5,64})", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    }

    /**
     * Trims a uid to its leading allowed run and logs when anything was cut off. It throws
     * IllegalResourceUidFormatException when the uid does not start with at least 5 allowed
     * characters, e.g. "ab#cd".
     */
    public static String clearResourceUid(final String uid) throws IllegalResourceUidFormatException {
        Matcher uidMatcher = uidPattern.matcher(uid);
        if(uidMatcher.find()) {
            String clearedUid = uidMatcher.group(1);
            if(!clearedUid.equals(uid))
                FdLog.e("SocialResources", "Cleared bad uid from "+uid+" to "+clearedUid);
            return clearedUid;
        } else {
            throw new IllegalResourceUidFormatException();
        }
    }

    /**
     * URL-decodes the value as UTF-8, so "a%3Ab" becomes "a:b" and '+' becomes a space. Null or
     * empty input gives "", and the result is null only when UnsupportedEncodingException is
     * caught.
     */
    public static String encode(final String value) {
        String encoded = null;
        try {
            encoded = TextUtils.isEmpty(value) ? "" : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FdLog.e("Tools", e);
        }
        return encoded;
    }

    /**
     * Builds "source:uid" from the cleaned uid, e.g. TYPE_VIMEO with "123456/" gives
     * "vimeo:123456". Cleaned uids hold no '%' or '+', so the decode in encode leaves the result
     * unchanged. Any code outside the known ones gets the "unknown" prefix.
     */
    public static String encodeResource(final int type, final String uid) throws IllegalResourceUidFormatException {
        String validatedUid = clearResourceUid(uid);
        switch(type) {
            case TYPE_YOUTUBE:
                return encode(String.format(Locale.ENGLISH, "youtube:%s", validatedUid));
            case TYPE_YOUKU:
                return encode(String.format(Locale.ENGLISH, "youku:%s", validatedUid));
            case TYPE_FACEBOOK:
                return encode(String.format(Locale.ENGLISH, "facebook:%s", validatedUid));
            case TYPE_VIMEO:
                return encode(String.format(Locale.ENGLISH, "vimeo:%s", validatedUid));
            case TYPE_ARTICLE:
                return encode(String.format(Locale.ENGLISH, "article:%s", validatedUid));
            default:
                return encode(String.format(Locale.ENGLISH, "unknown:%s", validatedUid));
        }
    }

    @Nullable
    public static String fetchSchemeIdFromUrl(@NonNull final String url) {
        FdLog.i("SocialResources", "fetchSchemeIdFromUrl: " + url);

        // Patterns are tried in the order YouTube, Youku, Vimeo. The first match whose id is
        // longer than 2 and survives clearResourceUid wins. Each block catches its own exception,
        // so a failure falls through to the next pattern. For example, "vimeo.com/1234" yields a
        // 4-digit id that clearResourceUid rejects, so the method returns null.
        try {
            Matcher matcher = youtubeIdPattern.matcher(url);
            if (matcher.find()) {
                String id = matcher.group(1);
                if (!TextUtils.isEmpty(id) && id.length() > 2) {
                    return SocialResources.encodeResource(SocialResources.TYPE_YOUTUBE, id);
                }
            }
        } catch (Exception ex) {
            FdLog.e("SocialResources", ex);
        }

        try {
            Matcher matcher = youkuIdPattern.matcher(url);
            if (matcher.find()) {
                String id = matcher.group(1);
                if (!TextUtils.isEmpty(id) && id.length() > 2) {
                    return SocialResources.encodeResource(SocialResources.TYPE_YOUKU, id);
                }
            }
        } catch (Exception ex) {
            FdLog.e("SocialResources", ex);
        }

        try {
            Matcher matcher = vimeoIdPattern.matcher(url);
            if (matcher.find()) {
                String id = matcher.group(1);
                if (!TextUtils.isEmpty(id) && id.length() > 2) {
                    return SocialResources.encodeResource(SocialResources.TYPE_VIMEO, id);
                }
            }
        } catch (Exception ex) {
            FdLog.e("SocialResources", ex);
        }

        return null;
    }

    public static String getProviderUrl(final String resourceId, final String facebookUserId) {
        String uid = getUid(resourceId);
        String source = getSource(resourceId);
        if(uid != null && source != null) {
            switch (getType(source)) {
                case TYPE_YOUTUBE:
                    return String.format("http://www.youtube.com/watch?v=%s", uid);
                case TYPE_YOUKU:
                    return String.format("http://v.youku.com/v_show/id_%s", uid);
                case TYPE_FACEBOOK:
                    return String.format("http://www.facebook.com/%s/videos/%s", facebookUserId, uid);
                case TYPE_VIMEO:
                    return String.format("https://player.vimeo.com/video/%s", uid);
            }
        }
        return "";
    }

    /**
     * Returns the text before the first ':'. It returns null for null or empty input, for input
     * with no colon, or when the colon is at index 0.
     */
    public static String getSource(final String sourceUid) {
        if (!TextUtils.isEmpty(sourceUid)) {
            int index = sourceUid.indexOf(':');
            if (index > 0) {
                return sourceUid.substring(0, index);
            }
        }
        return null;
    }

    /**
     * Matches by prefix on the text before the first ':', or on the whole string when there is no
     * colon, so "youtube2:x" and "vimeo" both resolve. The checks run in the order shown and the
     * first hit returns.
     */
    public static int getType(final String sourceUid) {
        int type = TYPE_UNKNOWN;
        if(!TextUtils.isEmpty(sourceUid)) {
            String source = sourceUid;
            int index = source.indexOf(':');
            if(index > 0) {
                source = source.substring(0, index);
            }

            if(source.startsWith("youtube"))
                return TYPE_YOUTUBE;
            if(source.startsWith("youku"))
                return TYPE_YOUKU;
            if(source.startsWith("facebook"))
                return TYPE_FACEBOOK;
            if(source.startsWith("vimeo"))
                return TYPE_VIMEO;
            if(source.startsWith("article"))
                return TYPE_ARTICLE;
        }
        return type;
    }

    /**
     * Returns the cleaned text after the first ':'. It returns null for empty input, for input
     * with no colon or a colon at index 0, and when the rest fails clearResourceUid; for example
     * "youtube:abc" is too short.
     */
    public static String getUid(final String sourceUid) {
        String uid = null;
        if(!TextUtils.isEmpty(sourceUid)) {
            int index = sourceUid.indexOf(':');
            if(index > 0 ) {
                try {
                    uid = clearResourceUid(sourceUid.substring(index + 1));
                } catch (IllegalResourceUidFormatException ignored) {
                }
            }
        }
        return uid;
    }

    /**
     * Gives the same prefixes encodeResource writes, so getType(getTypeById(t)) returns t for each
     * known code and for TYPE_UNKNOWN, which maps to "unknown".
     */
    public static String getTypeById(final int type) {
        switch(type) {
            case SocialResources.TYPE_FACEBOOK:
                return "facebook";
            case SocialResources.TYPE_VIMEO:
                return "vimeo";
            case SocialResources.TYPE_YOUTUBE:
                return "youtube";
            case SocialResources.TYPE_YOUKU:
                return "youku";
            case SocialResources.TYPE_ARTICLE:
                return "article";
            default:
                return "unknown";
        }
    }
}
