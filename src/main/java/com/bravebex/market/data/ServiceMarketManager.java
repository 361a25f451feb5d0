/*
 * Loads app lists and app details on background threads and reports progress through an EventBus.
 * requestApps starts a paging worker for either the full or the featured list, and requestDetails
 * starts a worker that fetches and parses a store details page. Each worker posts a LOADING event
 * first and a result event last. Callers and workers share the thread fields: callers set and
 * interrupt them, and each worker clears its own field when it finishes, which lets the next
 * request of that kind start. dismiss interrupts all three workers and clears their fields.
 */
package com.bravebex.market.data;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bravebex.infrastructure.FdLog;
import com.bravebex.infrastructure.network.INetworkConfiguration;
import com.bravebex.market.events.MarketDetailsEvent;
import com.bravebex.market.events.MarketListEvent;
import com.bravebex.networking.services.ConstantsNetworkConfiguration;
import com.bravebex.networking.services.network.QueryResult;
import com.bravebex.networking.services.network.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceMarketManager {
    private final static String TAG = ServiceMarketManager.class.getSimpleName();

    private final INetworkConfiguration networkConfiguration = ConstantsNetworkConfiguration.INSTANCE;
    /**
     * May be null; postEvent then drops every event, so the manager also works without a bus.
     */
    private EventBus eventBus = null;
    /**
     * Hold the running worker of each kind; requestApps checks these to refuse a second worker of
     * the same kind while one is alive.
     */
    private Thread appsThread = null;
    private Thread featuredAppsThread = null;
    private Thread detailsThread = null;

    public ServiceMarketManager(@Nullable EventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Builds, without starting, a worker that pages through the search endpoint 500 entries at a
     * time and posts one LOADED or FAILED MarketListEvent with everything it collected. With a
     * total of 1200 it requests pages 1, 2 and 3, holding 500, 1000 and then 1200 items, and stops
     * once the count reaches the total. An empty body or an empty page also stops it early.
     */
    private Thread createListThread(Bundle bundle, final boolean isFeatured){
        return new Thread(() -> {
            int status = MarketListEvent.STATUS_LOADED;
            postEvent(new MarketListEvent(MarketListEvent.STATUS_LOADING, isFeatured));
            ArrayList<ShortAppInfo> items = new ArrayList<>();
            String query = bundle.getString("query", "");
            String fields = bundle.getString("fields", "_id,title,developer,score,free,icon,rating");
            Bundle headers = new Bundle(2);
            headers.putString("Content-type", "application/json");
            int total = -1;
            int page = 0;
            // load pages until the total reported by the server is reached
            do {
                try {
                    String url = buildSearchUrl(null, fields, isFeatured?"collections:$in:featured":null , query.trim(), page++, 500);
                    QueryResult queryResult = Tools.fetchData(url, null, headers);
                    if (TextUtils.isEmpty(queryResult.data)) break;
                    if (total == -1) {
                        // Read only from the first response; a value that is not a number throws,
                        // and the worker then reports FAILED.
                        total = Integer.valueOf(queryResult.getHeaderValue("X-Total-Count"));
                    }
                    ArrayList<ShortAppInfo> item = parseAppList(queryResult.data);
                    if (item.isEmpty()){
                        break;
                    }else{
                        items.addAll(item);
                    }
                } catch (Exception e) {
                    FdLog.e(TAG, e);
                    // Any exception discards the pages already loaded, so the event carries null
                    // items with FAILED.
                    items = null;
                    status = MarketListEvent.STATUS_FAILED;
                    break;
                }
            }  while (items.size()<total);

            postEvent(new MarketListEvent(status, items, total, isFeatured));
            // Clearing the field lets requestApps start a new worker of this kind.
            if (isFeatured) {
                featuredAppsThread = null;
            } else {
                appsThread = null;
            }
        });
    }


    /**
     * Interrupts each live worker and forgets all three, so later requests start new workers; a
     * worker that is already running may still post its events.
     */
    public void dismiss() {
        FdLog.d(TAG, "dismiss");
        try {
            if (appsThread != null && appsThread.isAlive()) {
                appsThread.interrupt();
            }
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        appsThread = null;

        try {
            if (featuredAppsThread != null && featuredAppsThread.isAlive()) {
                featuredAppsThread.interrupt();
            }
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        featuredAppsThread = null;

        try {
            if (detailsThread != null && detailsThread.isAlive()) {
                detailsThread.interrupt();
            }
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        detailsThread = null;
    }

    /**
     * Fetches the store details page synchronously and parses it; returns null for an empty
     * package name, an empty body or any exception.
     */
    public AppInfo fetchAppInfo(String locale, String packageName) {

        if (TextUtils.isEmpty(packageName)) return null;
        AppInfo appInfo = null;
        try {
            String url = buildDetailsUrl(packageName, locale);
            Bundle headers = new Bundle(2);
            headers.putString("Content-type", "application/json");
            QueryResult queryResult = Tools.fetchData(url, null, headers);
            if (!TextUtils.isEmpty(queryResult.data)) {
                FdLog.d(TAG, url);
                appInfo = GoogleAppExtractor.parseDescription(queryResult.data);
            }
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        return appInfo;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void requestApps(Bundle parameters, boolean isFeatured) {
        // The nested checks allow a featured request only when no featured worker is alive, and a
        // normal request only when no normal worker is alive. A request of a busy kind is dropped,
        // not queued, and its parameters are ignored.
        if(appsThread == null || !appsThread.isAlive() || isFeatured){
            if(featuredAppsThread == null || !featuredAppsThread.isAlive() || !isFeatured){
                if(isFeatured){
                    featuredAppsThread = createListThread(parameters, isFeatured);
                    featuredAppsThread.start();
                }else{
                    appsThread = createListThread(parameters, isFeatured);
                    appsThread.start();
                }
            }
        }
    }

    /**
     * Unlike requestApps, a new details request replaces a running one: the old thread is
     * interrupted and the field then points at the new thread.
     */
    public void requestDetails(Bundle parameters) {

        FdLog.d(TAG, "requestDetails: " + parameters);
        try {
            if (detailsThread != null && detailsThread.isAlive()) {
                detailsThread.interrupt();
            }
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }

        detailsThread = new Thread(() -> {
            postEvent(new MarketDetailsEvent(MarketDetailsEvent.STATUS_LOADING));

            String packageName = parameters.getString("packageName");
            AppInfo info = fetchAppInfo(parameters.getString("locale"), packageName);
            // Only the most recent details thread posts its result and clears the field. A
            // superseded thread finishes its fetch without reporting.
            if (Thread.currentThread() == detailsThread) {
                postEvent(new MarketDetailsEvent(info));
                detailsThread = null;
            }
        });

        detailsThread.start();
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }


    private void postEvent(Object event) {
        if (eventBus != null) {
            eventBus.post(event);
        }
    }


    /**
     * Turns a JSON array body into entries. It returns null instead of a list when the body is not
     * a JSON array of objects, which makes the caller's isEmpty check throw and the list report
     * FAILED.
     */
    private ArrayList<ShortAppInfo> parseAppList(String data) {
        ArrayList<ShortAppInfo> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, size = array.length(); i < size; i++) {
                items.add(new ShortAppInfo(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            items = null;
            FdLog.e(TAG, e);
        }
        return items;
    }

    /**
     * Null or empty sort, fields, filter and query are left out. pageNumber is zero-based and sent
     * one-based, so pageNumber 0 with count 500 gives page=1&per_page=500. A negative page, or a
     * count of zero or less, omits that parameter.
     */
    private String buildSearchUrl(String sort, String fields, String filter, String query, int pageNumber, int count) {
        final String urlPrefix = networkConfiguration.getRootUrl();
        Uri.Builder builder = Uri.parse(urlPrefix).buildUpon().appendPath("googleplay");

        if (!TextUtils.isEmpty(fields)) {
            builder.appendQueryParameter("fields", fields);
        }

        if (!TextUtils.isEmpty(sort)) {
            builder.appendQueryParameter("sort", sort);
        }

        if (!TextUtils.isEmpty(filter)) {
            builder.appendQueryParameter("filter", filter);
        }

        if (!TextUtils.isEmpty(query)) {
            builder.appendQueryParameter("q", query);
        }

        if (pageNumber >= 0) {
            builder.appendQueryParameter("page", String.valueOf(pageNumber + 1));
        }

        if (count > 0) {
            builder.appendQueryParameter("per_page", String.valueOf(count));
        }

        return builder.build().toString();
    }


    /**
     * Without a locale the hl parameter is left out; package a.b with locale de gives
     * root/store/apps/details?id=a.b&hl=de.
     */
    private static String buildDetailsUrl(String packageName, String locale) {
        String url;
        // A set "bravebex.market.root" system property (a local server) takes the place of the store.
        String root = System.getProperty("bravebex.market.root", "https://play.google.com");
        if (TextUtils.isEmpty(locale)) {
            url = String.format(Locale.ENGLISH, "%s/store/apps/details?id=%s", root, packageName);
        } else {
            url = String.format(Locale.ENGLISH, "%s/store/apps/details?id=%s&hl=%s", root, packageName, locale);
        }
        return url;
    }

}
