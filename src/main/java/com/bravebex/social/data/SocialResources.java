/*
 * Converts between video links and compact scheme ids of the form "source:id", such as
 * "vimeo:12345". fetchSchemeIdFromUrl tries YouTube, Youku and Vimeo patterns in that order and
 * hands the first usable capture to encodeResource, which adds the source prefix and passes the
 * result through encode. The reverse path splits a scheme id at its first colon with getSource,
 * getUid and getType, and getProviderUrl rebuilds a public link from those parts. The TYPE_
 * constants tie both directions together, and getTypeById gives the source name for each.
 */
package com.bravebex.social.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bravebex.infrastructure.FdLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialResources {
    /**
     * These values are shared by encodeResource, getType and getTypeById; -1 stands for anything
     * unrecognized.
     */
    public static final int TYPE_YOUTUBE = 0;
    public static final int TYPE_YOUKU = 1;
    public static final int TYPE_FACEBOOK = 2;
    public static final int TYPE_VIMEO = 3;
    public static final int TYPE_ARTICLE = 4;
    public static final int TYPE_UNKNOWN = -1;

    //Youtube url pattern
    private static final Pattern youtubeUrlPattern = Pattern.compile(
            "(?:.+?)?(?:/v/|watch/|\\?v=|&v=|youtu\\.be/|/v=|^youtu\\.be/)([a-zA-Z0-9_-]{11})+",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    //Youku url pattern
    private static final Pattern youkuUrlPattern = Pattern.compile(
            "(?:http(?:s)?://)(?:[\\w]{1,10}.)?youku\\.com/(?:player.php/sid/|[\\w]{1,7}/id_)([\\w=-]+)(?:[/.])",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    //Vimeo url pattern
    private static final Pattern vimeoUrlPattern = Pattern.compile(
            "(?:(?:[\\w]{1,9}\\.|)vimeo\\.com(?:/[\\w]{1,9}|)/)([0-9]+)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Despite its name, it URL-decodes the content as UTF-8, so "a%2Db" becomes "a-b" and "+"
     * becomes a space. Null or empty input gives "", and an UnsupportedEncodingException is logged
     * and gives null. A malformed % escape throws IllegalArgumentException, which is not caught
     * here.
     */
    public static String encode(final String content) {
        try {
            return TextUtils.isEmpty(content) ? "" : URLDecoder.decode(content, "UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            FdLog.e("SocialResources", e);
            return null;
        }
    }

    /**
     * A null id formats as the text "null"; TYPE_UNKNOWN and any other value both produce an
     * "unknown:" prefix.
     */
    public static String encodeResource(int type, String id) {
        switch (type) {
            case TYPE_YOUTUBE:
                return encode(String.format(Locale.ENGLISH, "youtube:%s", id));
            case TYPE_YOUKU:
                return encode(String.format(Locale.ENGLISH, "youku:%s", id));
            case TYPE_FACEBOOK:
                return encode(String.format(Locale.ENGLISH, "facebook:%s", id));
            case TYPE_VIMEO:
                return encode(String.format(Locale.ENGLISH, "vimeo:%s", id));
            case TYPE_ARTICLE:
                return encode(String.format(Locale.ENGLISH, "article:%s", id));
            case TYPE_UNKNOWN:
                return encode(String.format(Locale.ENGLISH, "unknown:%s", id));
            default:
                return encode(String.format(Locale.ENGLISH, "unknown:%s", id));
        }
    }

    @Nullable
    public static String fetchSchemeIdFromUrl(@NonNull final String url) {
        //Youtube links
        try {
            final Matcher match = youtubeUrlPattern.matcher(url);
            if (match.find()) {
                final String result = match.group(1);
                if (!TextUtils.isEmpty(result) && result.length() > 2) {
                    return encodeResource(TYPE_YOUTUBE, result);
                }
            }
        } catch (Exception e) {
            // Each pattern has its own try, so an error such as a bad % escape in encode is logged
            // and the next pattern is still tried.
            FdLog.e("SocialResources", e);
        }

        //Youku links
        try {
            final Matcher match = youkuUrlPattern.matcher(url);
            if (match.find()) {
                final String result = match.group(1);
                if (!TextUtils.isEmpty(result) && result.length() > 2) {
                    return encodeResource(TYPE_YOUKU, result);
                }
            }
        } catch (Exception e) {
            FdLog.e("SocialResources", e);
        }

        //Vimeo links
        try {
            final Matcher match = vimeoUrlPattern.matcher(url);
            if (match.find()) {
                final String result = match.group(1);
                if (!TextUtils.isEmpty(result) && result.length() > 2) {
                    return encodeResource(TYPE_VIMEO, result);
                }
            }
        } catch (Exception e) {
            FdLog.e("SocialResources", e);
        }

        // Facebook and article links have no pattern here, so they also end at null.
        return null;
    }

    public static String getProviderUrl(final String link, final String fbId) {
        final String id = getUid(link);
        final String src = getSource(link);
        // An id that is empty but not null passes, so "youtube:" still yields a URL ending in
        // "v=".
        if (id == null || src == null) return "";
        switch(getType(src)) {
            case SocialResources.TYPE_YOUTUBE:
                return String.format("http://www.youtube.com/watch?v=%s", id);
            case SocialResources.TYPE_YOUKU:
                return String.format("http://v.youku.com/v_show/id_%s", id);
            case SocialResources.TYPE_FACEBOOK:
                return String.format("http://www.facebook.com/%s/videos/%s", fbId, id);
            case SocialResources.TYPE_VIMEO:
                return String.format("https://player.vimeo.com/video/%s", id);
        }
        return "";
    }

    public static String getSource(String content) {
        String result = null;
        if (!TextUtils.isEmpty(content)) {
            int index = content.indexOf(':');
            // A missing colon or one at index 0, as in ":abc", gives null.
            if (index > 0)
                return content.substring(0, index);
        }
        return result;
    }

    public static int getType(final String content) {
        int result = TYPE_UNKNOWN;
        if (!TextUtils.isEmpty(content)) {
            String temp = content;
            final int index = content.indexOf(':');
            // Without a colon the whole string is matched, and startsWith also accepts longer
            // names, so "youtube_live:x" gives TYPE_YOUTUBE.
            if (index > 0)
                temp = content.substring(0, index);
            if (temp.startsWith("youtube"))
                result = TYPE_YOUTUBE;
            else if (temp.startsWith("youku"))
                result = TYPE_YOUKU;
            else if (temp.startsWith("facebook"))
                result = TYPE_FACEBOOK;
            else if (temp.startsWith("vimeo"))
                result = TYPE_VIMEO;
            else if (temp.startsWith("article"))
                result = TYPE_ARTICLE;
        }
        return result;
    }

    public static String getUid(String content) {
        String result = null;
        if (!TextUtils.isEmpty(content)) {
            int index = content.indexOf(':');
            // Only the first colon splits, so "facebook:1:2" gives "1:2", and "youtube:" gives ""
            // rather than null.
            if (index > 0)
                return content.substring(index + 1);
        }
        return result;
    }

    /**
     * The names match the prefixes getType accepts, so getType(getTypeById(t)) returns t for the
     * five known types; any other value gives "unknown", which getType maps to TYPE_UNKNOWN.
     */
    public static String getTypeById(int id) {
        switch (id) {
            case TYPE_YOUTUBE:
                return "youtube";
            case TYPE_YOUKU:
                return "youku";
            case TYPE_FACEBOOK:
                return "facebook";
            case TYPE_VIMEO:
                return "vimeo";
            case TYPE_ARTICLE:
                return "article";
            default: return "unknown";
        }
    }
}
