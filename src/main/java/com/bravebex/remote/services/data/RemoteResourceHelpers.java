/*
 * Small static helpers for remote requests: a shared id counter, URL decoding of a query, and
 * splitting a URL's query string into a map.
 */
package com.bravebex.remote.services.data;

import android.text.TextUtils;

import com.bravebex.infrastructure.FdLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RemoteResourceHelpers {

    /**
     * Process-wide counter starting at 1; as an AtomicInteger it hands out values across threads
     * without locking.
     */
    public static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Null or empty input gives ""; otherwise UTF-8 decoding turns "a%20b+c" into "a b c". If the
     * encoding is rejected, the error is logged and null is returned.
     */
    public static String decode(String query) {
        String queryDecoded = null;
        try {
            queryDecoded = TextUtils.isEmpty(query) ? "" : URLDecoder.decode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FdLog.e("RemoteResourceHelpers", e);
        }
        return queryDecoded;
    }

    /**
     * Takes the text after the first '?', or the whole string when there is none or it is at index
     * 0. "v?x=1&y" gives {x:"1", y:null}, "a=b=c" maps a to null, and a lone "=" item is skipped.
     * A later duplicate key overwrites an earlier one.
     */
    public static Map<String, String> getQueryParameters(String url){
        int qPos = url.indexOf('?');

        if (qPos > 0)
            url = url.substring(qPos + 1);

        final String[] items = url.split("&");
        Map<String, String> queryParams = new HashMap<>();

        for(String item: items){
            final String[] qParams = item.split("=");
            if (qParams.length == 0)
                continue;
            queryParams.put(qParams[0], qParams.length == 2 ? qParams[1] : null);
        }
        return queryParams;
    }
}
