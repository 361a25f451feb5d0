/*
 * Converts an Android Bundle into a JSON object string. Strings, boxed numbers, booleans, string
 * arrays and nested bundles are copied under their own keys. Values of any other type, and null
 * values, fail every instanceof test and are left out without a log entry. If a put throws, it is
 * logged and that key is dropped, so the result can hold fewer keys than the bundle.
 */
package com.bravebex.networking.utils;

import android.os.Bundle;

import com.bravebex.infrastructure.FdLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static String logTag = "JsonUtils";

    /**
     * Returns null for a null bundle, and "{}" for an empty one.
     */
    public static String serializeToJson(Bundle bundle) {
        if (bundle == null) return null;

        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            if (obj instanceof String) {
                try {
                    jsonObject.put(key, (String) obj);
                } catch (JSONException e) {
                    FdLog.e(logTag, e);
                }
            } else if (obj instanceof Integer) {
                try {
                    jsonObject.put(key, ((Integer) obj).intValue());
                } catch (JSONException e) {
                    FdLog.e(logTag, e);
                }
            } else if (obj instanceof Long) {
                try {
                    jsonObject.put(key, ((Long) obj).longValue());
                } catch (JSONException e) {
                    FdLog.e(logTag, e);
                }
            } else if (obj instanceof Float) {
                try {
                    // JSONObject has no float overload, so the value is widened to double. For
                    // example, 0.1f is written as 0.10000000149011612.
                    jsonObject.put(key, ((Float) obj).floatValue());
                } catch (JSONException e) {
                    FdLog.e(logTag, e);
                }
            } else if (obj instanceof Double) {
                try {
                    // JSONObject rejects NaN and infinite doubles with a JSONException. The catch
                    // below logs it, and the key is omitted from the output.
                    jsonObject.put(key, ((Double) obj).doubleValue());
                } catch (JSONException e) {
                    FdLog.e(logTag, e);
                }
            } else if (obj instanceof Boolean) {
                try {
                    jsonObject.put(key, ((Boolean) obj).booleanValue());
                } catch (JSONException e) {
                    FdLog.e(logTag, e);
                }
            } else if (obj instanceof String[]) {
                try {
                    String[] strings = (String[]) obj;
                    JSONArray array = new JSONArray();
                    for (String s : strings) {
                        array.put(s);
                    }
                    jsonObject.put(key, array);
                } catch (JSONException e) {
                    FdLog.e(logTag, e);
                }
            } else if (obj instanceof Bundle) {
                try {
                    // A nested bundle is serialized by recursion into a string, then parsed back
                    // into a JSONObject so it is embedded as an object, not a quoted string.
                    // Recursion goes as deep as the nesting does.
                    jsonObject.put(key, new JSONObject(serializeToJson((Bundle)obj)));
                } catch (JSONException e) {
                    FdLog.e(logTag, e);
                }
            }
        }

        return jsonObject.toString();
    }

}
