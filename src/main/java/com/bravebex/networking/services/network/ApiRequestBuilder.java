/*
 * Builds and runs one HTTP request step by step. Callers chain forResource, the with* methods and
 * verb to collect path segments, query parameters, headers and a body, then call execute. execute
 * asks getUrl for the final address, which also adds the bearer Authorization header, and passes
 * the URL, body, headers and verb to doQuery. doQuery wraps them in a FetchRequest for the
 * IFetcher. All of this state lives in mutable fields of one instance, so each builder describes a
 * single request.
 */
package com.bravebex.networking.services.network;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bravebex.infrastructure.FdLog;
import com.bravebex.infrastructure.network.FetchRequest;
import com.bravebex.infrastructure.network.FetchResponse;
import com.bravebex.infrastructure.network.IFetcher;
import com.bravebex.infrastructure.network.INetworkConfiguration;
import com.bravebex.networking.services.NoCertificateCheckFetcher;
import com.bravebex.networking.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.jetbrains.annotations.NotNull;

/**
 * A simple JSON api request builder
 */
@SuppressWarnings({ "unused", "WeakerAccess" })
public class ApiRequestBuilder
{
    private static final String TAG = "ApiRequestBuilder";

    /**
     * The GET verb
     */
    public static final String GET = "GET";
    /**
     * The HEAD verb
     */
    public static final String HEAD = "HEAD";
    /**
     * The POST verb
     */
    public static final String POST = "POST";
    /**
     * The PUT verb
     */
    public static final String PUT = "PUT";
    /**
     * The DELETE verb
     */
    public static final String DELETE = "DELETE";

    /**
     * The service root url
     */
    protected final String rootUrl;
    /**
     * The query resource collection
     */
    protected ArrayList<String> resources = new ArrayList<>(1);
    /**
     * The HTTP request verb
     */
    protected String verb = GET;
    /**
     * a User ID token to identify user-related requests
     */
    protected String userIdToken = null;
    /**
     * An optional JSON post data string
     */
    protected String postData = null;
    /**
     * HTTP headers collection
     */
    protected Bundle headers = new Bundle(1);
    /**
     * Query parameters collection
     */
    protected Dictionary<String, String> parameters = new Hashtable<>(0);
    // Performs the network call in doQuery; any exception it throws becomes a 503 response instead
    // of reaching the caller.
    private final IFetcher fetcher;
    // Created lazily by getGson the first time withObjectBody serializes an object.
    private Gson gson;

    protected ApiRequestBuilder(final INetworkConfiguration networkConfiguration, final IFetcher fetcher)
    {
        this.gson = null;
        // The root URL string is read once here and kept; the configuration object itself is not
        // stored.
        this.rootUrl = networkConfiguration.getRootUrl();
        this.fetcher = fetcher;
    }

    // Copies every header key with its getString value; a Bundle entry that is not a String maps
    // to null.
    private static HashMap<String, String> toStringMap(final Bundle headers)
    {
        final HashMap<String, String> headersMap = new HashMap<>(headers.size());
        for (final String key : headers.keySet())
        {
            headersMap.put(key, headers.getString(key));
        }
        return headersMap;
    }

    /**
     * Creates a new apirequest
     *
     * @return the new api request
     */
    public static ApiRequestBuilder create(
            @NonNull final INetworkConfiguration networkConfiguration,
            @NonNull final IFetcher fetcher)
    {
        return new ApiRequestBuilder(networkConfiguration, fetcher);
    }

    // Creates a builder for the given root URL using an inline configuration and the shared
    // NoCertificateCheckFetcher instance, with the JSON content-type header already set.
    public static ApiRequestBuilder createJson(final String rootUrl)
    {
        return new ApiRequestBuilder(new INetworkConfiguration() {
            @Override
            @NotNull
            public String getRootUrl() {
                return rootUrl;
            }

            @NotNull
            @Override
            public String getShareUrl() {
                return "";
            }
        }, NoCertificateCheckFetcher.Companion.getInstance()).contentJson();
    }

    /**
     * Adds JSON content-type header
     *
     * @return the api request
     */
    public ApiRequestBuilder contentJson()
    {
        // Uses the exact key Content-type; a later withHeader with the same key replaces it.
        headers.putString("Content-type", "application/json");
        return this;
    }

    protected FetchResponse doQuery(final String url, final String data, final Bundle headers, final String verb)
    {
        // Headers are converted to a plain map at this point, so everything put into the Bundle
        // beforehand is sent, including the Authorization header that getUrl adds.
        final FetchRequest request = new FetchRequest(verb, url, data, toStringMap(headers));
        FetchResponse response;
        try
        {
            response = fetcher.fetch(request);
        }
        catch (final Exception e)
        {
            // Any exception from the fetcher is logged and replaced by a response with status 503
            // for the same request, so callers always get a response object.
            FdLog.e(TAG, e);
            response = new FetchResponse(request, "", 503, null, null);
        }
        return response;
    }

    /**
     * Performs request execution
     *
     * @return the fetch response
     */
    public FetchResponse execute()
    {
        // getUrl runs first, as an argument, and may add the Authorization header to the same
        // headers Bundle passed next, so the token is included. With no body set, postData stays
        // null and is passed on as null.
        return doQuery(getUrl(), postData, headers, verb);
    }

    /**
     * Adds a resource to the requested resource collection
     *
     * @param resource API resource name
     * @return this api request
     */
    public ApiRequestBuilder forResource(final String resource)
    {
        // Segments are kept in call order, so forResource("a").forResource("b") produces root/a/b.
        resources.add(resource);
        return this;
    }

    /**
     * Gets the formed query url
     *
     * @return the request url
     */
    public String getUrl()
    {
        // Reparsing rootUrl on every call lets getUrl run repeatedly, always starting from the
        // base URL plus all segments added so far.
        final Uri.Builder builder = Uri.parse(rootUrl).buildUpon();
        for (final String resource : resources)
        {
            // appendPath encodes each segment, so a resource containing a slash stays a single
            // segment.
            builder.appendPath(resource);
        }
        // Side effect: the bearer header is written here rather than in withUserToken, so it only
        // exists after getUrl or execute has run; a repeated call just overwrites the same key.
        if (userIdToken != null)
        {
            headers.putString("Authorization", "Bearer " + userIdToken);
        }
        // Hashtable enumeration does not follow insertion order, so parameters can appear in any
        // order in the query string; appendQueryParameter encodes each name and value.
        for (final Enumeration<String> e = parameters.keys(); e.hasMoreElements(); )
        {
            final String name = e.nextElement();
            builder.appendQueryParameter(name, parameters.get(name));
        }
        return builder.build().toString();
    }

    /**
     * Sets HTTP request verb
     *
     * @param verb the HTTP request verb
     * @return this API request
     */
    public ApiRequestBuilder verb(final String verb)
    {
        // The value is not checked; any string is passed through to FetchRequest as the method.
        this.verb = verb;
        return this;
    }

    /**
     * Adds optional collection query parameters (if not null)
     *
     * @param collectionParams the collection parameters
     * @return this api request
     */
    public ApiRequestBuilder withCollectionParameters(final ApiCollectionParameters collectionParams)
    {
        // A null argument means no collection options and leaves the builder unchanged.
        if (null == collectionParams)
        {
            return this;
        }
        // Strings that are null or empty are dropped by withOptionalParameter.
        withOptionalParameter("fields", collectionParams.fields);
        withOptionalParameter("sort", collectionParams.sort);
        withOptionalParameter("filter", collectionParams.filter);
        final Integer page = collectionParams.getPage();
        // Only positive values are sent: page 3 gives page=3, while 0 or the -1 default from
        // fromBundle is left out.
        if (page > 0)
        {
            parameters.put("page", page.toString());
        }
        final Integer perPage = collectionParams.getPerPage();
        if (perPage > 0)
        {
            parameters.put("per_page", perPage.toString());
        }
        return this;
    }

    /**
     * Adds a custom HTTP header
     *
     * @param name  header name
     * @param value header value
     * @return this api request
     */
    public ApiRequestBuilder withHeader(final String name, final String value)
    {
        headers.putString(name, value);
        return this;
    }

    /**
     * Adds a JSON post data object
     *
     * @param json a JSON object
     * @return this api request
     */
    public ApiRequestBuilder withJsonBody(final JsonObject json)
    {
        // A null object leaves any earlier body in place, while a non-null one replaces it,
        // because postData holds a single body.
        if (null != json)
        {
            postData = json.toString();
        }
        return this;
    }

    /**
     * Adds a serialized JSON post data object from a bundle object
     *
     * @param requestBundle a Bundle object
     * @return this api request
     */
    public ApiRequestBuilder withJsonBodyFromBundle(final Bundle requestBundle)
    {
        // Unlike the other body setters, this one assigns whatever serializeToJson returns, with
        // no null check.
        postData = JsonUtils.serializeToJson(requestBundle);
        return this;
    }

    /**
     * Adds a serializable object to post
     * The object will be serialized into a JSON string using GSON
     *
     * @param requestObject an object to serialize
     * @return this api request
     */
    public ApiRequestBuilder withObjectBody(final Object requestObject)
    {
        if (null != requestObject)
        {
            // Serializes with a default Gson instance and replaces any earlier body.
            postData = getGson().toJson(requestObject);
        }
        return this;
    }

    /**
     * Adds an optional query parameter if not null
     *
     * @param name  the parameter name
     * @param value the parameter value
     * @return this api request
     */
    public ApiRequestBuilder withOptionalParameter(final String name, final String value)
    {
        // Null and empty values are both dropped, so an existing parameter with the same name
        // keeps its earlier value.
        if ((null != value) && !value.isEmpty())
        {
            parameters.put(name, value);
        }
        return this;
    }

    /**
     * Adds a query parameter
     *
     * @param name  the parameter name
     * @param value the parameter value
     * @return this api request
     */
    public ApiRequestBuilder withParameter(final String name, final String value)
    {
        // Goes straight into the Hashtable, which throws NullPointerException for a null name or
        // value; withOptionalParameter is the path for values that may be missing. A repeated name
        // overwrites the earlier value.
        parameters.put(name, value);
        return this;
    }

    /**
     * Adds a user ID token
     *
     * @param userIdToken the user ID token
     * @return this api request
     */
    public ApiRequestBuilder withUserToken(final String userIdToken)
    {
        // Only stored here; the Authorization header is built from it in getUrl.
        this.userIdToken = userIdToken;
        return this;
    }

    /**
     * Adds a JSON post data array
     *
     * @param json a JSON array
     * @return this api request
     */
    public ApiRequestBuilder withJsonBody(final JsonArray json)
    {
        // Same rule as the JsonObject overload: null keeps the previous body.
        if (null != json)
        {
            postData = json.toString();
        }
        return this;
    }

    private Gson getGson()
    {
        // Created on first use and reused for every later body on this builder.
        if (null == gson)
        {
            gson = new GsonBuilder().create();
        }
        return gson;
    }
}
