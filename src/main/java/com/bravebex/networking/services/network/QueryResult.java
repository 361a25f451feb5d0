/*
 * Carries an HTTP status code, response body, header map and optional URL. It answers
 * IHeaderProvider lookups by returning the first value stored under the requested key.
 */
package com.bravebex.networking.services.network;

import com.bravebex.infrastructure.network.IHeaderProvider;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class QueryResult implements IHeaderProvider {
    public final int code;
    public final String data;
    public final String url;
    public final Map<String, List<String>> header;

    /**
     * With this constructor the URL is always null.
     */
    public QueryResult(final int code, @NotNull final String data, @NotNull final Map<String, List<String>> header) {
        this.code = code;
        this.data = data;
        this.header = header;
        this.url = null;
    }

    public QueryResult(final int code, @NotNull final String data, @NotNull final Map<String, List<String>> header, final String url) {
        this.code = code;
        this.data = data;
        this.header = header;
        this.url = url;
    }

    @Override
    public String getHeaderValue(@NotNull final String key) {
        // Returns null when the map is null, the key is absent or its list is empty; otherwise
        // only the first of several values is returned.
        final List<String> values = header != null && header.containsKey(key) ? header.get(key) : null;
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    @Override
    public String toString() {
        // Appends the response body to the default Object description.
        return super.toString() + "  " + data;
    }
}
