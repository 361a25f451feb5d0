/*
 * Fetches a JSON catalogue of video-source plugins, downloads a chosen plugin's APK into the cache
 * directory, and loads one class from it through a DexClassLoader. It then calls that class's
 * static methods by reflection to list categories, videos, preview images and playback details.
 * Each public request runs on a background thread held in workerThread, and a request made while
 * that thread is alive is silently dropped. Results go out as EventBus events with status 0 at
 * start, then 1 or 2. Calls must come in the order setContext, fetchPluginList, loadPlugin, then
 * requestResults or requestVideoDetails, because each step reads state that an earlier one sets.
 */
package in.bravebex.video.service;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexClassLoader;

import de.greenrobot.event.EventBus;

import in.bravebex.common.framework.Utilities;
import in.bravebex.video.events.PluginEvent;
import in.bravebex.video.events.PluginResultEvent;
import in.bravebex.video.events.PluginsListEvent;
import in.bravebex.video.models.PluginItem;
import in.bravebex.video.models.PluginResultItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePluginManager {

    static final String tag = ServicePluginManager.class.getSimpleName();

    final EventBus eventBus = EventBus.getDefault();

    /**
     * Null until a fetch finishes, and null again when the catalogue JSON fails to parse; most
     * reflective helpers do nothing while it is null.
     */
    ArrayList<PluginItem> plugins = null;
    /**
     * Set only after the loaded class returns a description bundle; requestResults and
     * requestVideoDetails need it non-null.
     */
    PluginItem currentPlugin = null;

    /**
     * Single worker slot shared by every request, so at most one started background task is
     * tracked at a time.
     */
    Thread workerThread = null;
    Context context = null;
    /**
     * Class loaded from the downloaded APK; its static methods are the plugin's whole interface.
     */
    Class<?> pluginClass = null;

    public ServicePluginManager() {
        Log.d(tag, "constructor");
    }

    public void setContext(final Context context) {
        this.context = context;
    }

    /**
     * Interrupting only signals the thread; the slot is cleared at once, so a new request can
     * start while the old thread may still finish and post its event.
     */
    public void stopThread() {
        Log.d(tag, "dismiss");

        try {
            if (workerThread != null && workerThread.isAlive()) {
                workerThread.interrupt();
            }
        } catch (Exception e) { e.printStackTrace(); }

        workerThread = null;
    }

    public void fetchPluginList() {
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sticky posts keep the latest list event, so a subscriber that registers
                    // after the fetch still receives the final status and list.
                    eventBus.postSticky(new PluginsListEvent(0, null));

                    InputStream is = null;

                    try {
                        URLConnection connection = new URL("https://plugins.example/plugins/list").openConnection();
                        is = new BufferedInputStream(connection.getInputStream());

                        parsePluginList(Utilities.readStreamToString(is));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A parse failure leaves plugins null and yields status 2; a network failure
                    // before parsing leaves plugins as it was, so an earlier list may be reported
                    // again.
                    eventBus.postSticky(new PluginsListEvent(plugins == null ? 2 : 1, plugins));

                    // Clearing the slot lets the next request start without waiting for isAlive to
                    // turn false.
                    workerThread = null;
                }
            });

            workerThread.start();
        }
    }

    /**
     * Builds a fresh list on each call; any JSON error discards the whole list, not just the bad
     * entry.
     */
    private void parsePluginList(final String json) {
        plugins = new ArrayList<>();

        try {
            PluginItem item;
            JSONObject object;
            JSONArray array = new JSONArray(json);
            int length = array.length();

            for (int i = 0; i < length; i++) {
                object = array.getJSONObject(i);

                item = new PluginItem();
                item.uid = object.getString("uid");
                item.title = object.getString("title");
                // The class name is stored with dots turned into slashes, e.g. "p.q.R" becomes
                // "p/q/R", and loadPlugin later passes it to loadClass.
                item.description = object.getString("class").replace('.', '/');

                // Icon download failures are absorbed per entry, so an item is still added with a
                // null icon.
                try {
                    URLConnection connection = new URL(String.format(Locale.ENGLISH, "http://plugins.example/plugins/%s.png", item.uid)).openConnection();
                    connection.connect();

                    item.icon = BitmapFactory.decodeStream(connection.getInputStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                plugins.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            plugins = null;
        }
    }

    /**
     * Must run after a successful fetch: the search loop runs on the caller's thread outside any
     * catch and needs plugins to be non-null. An unknown uid starts no thread and posts nothing.
     */
    public void loadPlugin(final String uid) {
        if (workerThread == null || !workerThread.isAlive()) {
            PluginItem itemToLoad = null;

            for (PluginItem item : plugins) {
                if (item.uid.equals(uid)) {
                    itemToLoad = item;
                    break;
                }
            }

            if (itemToLoad != null) {
                final PluginItem item = itemToLoad;
                workerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        eventBus.post(new PluginEvent(0));

                        // Cleared first so that a failed download or class lookup leaves no class
                        // from an earlier plugin in use.
                        pluginClass = null;

                        InputStream is = null;
                        DexClassLoader dloader = null;

                        try {
                            URLConnection connection = new URL(String.format(Locale.ENGLISH, "https://plugins.example/plugins/%s.apk", item.uid)).openConnection();
                            is = new BufferedInputStream(connection.getInputStream());

                            // The downloaded plugin is cached and loaded through a DexClassLoader
                            String filePath = context.getCacheDir().getAbsolutePath();
                            // Every plugin is written to the same cache file name, so loading a
                            // new plugin replaces the previous file.
                            File outFile = new File(filePath + "/classes.apk");
                            if (Utilities.writeStreamToFile(is, context, outFile)) {
                                String absolutePath = outFile.getAbsolutePath();
                                Log.d(tag, "absolutePath: " + absolutePath + "  filePath: " + filePath);
                                // The cache directory doubles as the optimized-dex output
                                // directory, and the app's class loader is the parent for classes
                                // the plugin shares with the app.
                                dloader = new DexClassLoader(absolutePath, filePath, null, context.getClassLoader());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (dloader != null) {
                            try {
                                // A missing class leaves pluginClass null, which leads to status 2
                                // below.
                                pluginClass = dloader.loadClass(item.description);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        currentPlugin = null;

                        // The plugin counts as loaded only if the class exists and its description
                        // call returns a bundle.
                        if (pluginClass != null) {
                            currentPlugin = loadPluginDescription(item);
                        }

                        eventBus.post(new PluginEvent(currentPlugin == null ? 2 : 1, currentPlugin));

                        workerThread = null;
                    }
                });

                workerThread.start();
            }
        }
    }

    /**
     * Unlike stopThread, this also drops the loaded class and current plugin, so later result
     * requests report status 2 until loadPlugin runs again.
     */
    public void reset() {
        try {
            if (workerThread != null && workerThread.isAlive()) {
                workerThread.interrupt();
            }
        } catch (Exception e) { e.printStackTrace(); }

        workerThread = null;
        currentPlugin = null;
        pluginClass = null;
    }

    // The plugin API consists of static methods that are invoked reflectively
    private PluginItem loadPluginDescription(final PluginItem item) {
        PluginItem result = null;

        if (plugins != null) {
            try {
                Method method = pluginClass.getMethod("getPluginDescription");
                if (method != null) {
                    // Passing null as the receiver works only for static methods; any reflective
                    // failure is caught and leaves the result null.
                    final Bundle bundle = (Bundle) method.invoke(null);
                    if (bundle != null) {
                        result = item;
                        // The shared PluginItem from the catalogue is updated in place, so its
                        // list entry also gains these fields.
                        result.defaultPage = bundle.getString("default_page");
                        result.videoTypes = bundle.getStringArray("types");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Calls one of three plugin methods, each returning a list of ContentValues, and wraps every
     * entry as a non-folder result with a preview image. Failures yield an empty list, not null.
     */
    final ArrayList<PluginResultItem> getVideos(final String keywords, final String category) {
        ArrayList<ContentValues> result = null;
        ArrayList<PluginResultItem> resultItems = new ArrayList<>();

        if (plugins != null) {
            try {
                String methodName = null;
                Class<?>[] methodParams;
                Object[] args = null;

                // Category wins over keywords: with category "news" and keywords "cats",
                // getVideosByCategory(context, "news") is called; with both empty,
                // getVideos(context) is called.
                if (!TextUtils.isEmpty(category)) {
                    methodName = "getVideosByCategory";
                    methodParams = new Class[] {Context.class, String.class};
                    args = new Object[] {category};
                } else if (!TextUtils.isEmpty(keywords)) {
                    methodName = "getVideosBySearch";
                    methodParams = new Class[] {Context.class, String.class};
                    args = new Object[] {keywords};
                } else {
                    methodName = "getVideos";
                    methodParams = new Class[] {Context.class};
                }

                if (!TextUtils.isEmpty(methodName)) {
                    Method method = pluginClass.getMethod(methodName, methodParams);
                    if (method != null) {
                        // The argument count follows the chosen signature: args stays null only
                        // for the one-parameter getVideos.
                        if (args == null) {
                            result = (ArrayList<ContentValues>) method.invoke(null, context);
                        } else {
                            result = (ArrayList<ContentValues>) method.invoke(null, context, args[0]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // getImage runs once per entry on this worker thread, so a slow plugin image call delays
        // the whole result.
        if (result != null) {
            for (ContentValues item : result) {
                PluginResultItem resultItem = new PluginResultItem();
                resultItem.folder = false;
                resultItem.title = item.getAsString("title");
                resultItem.category = item.getAsString("uid");
                resultItem.values = item;
                resultItem.preview = getImage(resultItem.values);

                resultItems.add(resultItem);
            }
        }

        return resultItems;
    }

    /**
     * Same wrapping as getVideos, but entries are marked as folders so they can be opened as
     * categories.
     */
    final ArrayList<PluginResultItem> getCategories() {
        ArrayList<ContentValues> result = null;
        ArrayList<PluginResultItem> resultItems = new ArrayList<>();

        if (plugins != null) {
            try {
                Class<?>[] methodParams = new Class[] {Context.class};
                Method method = pluginClass.getMethod("getCategories", methodParams);
                if (method != null) {
                    result = (ArrayList<ContentValues>) method.invoke(null, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (result != null) {
            for (ContentValues item : result) {
                PluginResultItem resultItem = new PluginResultItem();
                resultItem.folder = true;
                resultItem.title = item.getAsString("title");
                resultItem.category = item.getAsString("uid");
                resultItem.values = item;
                resultItem.preview = getImage(resultItem.values);

                resultItems.add(resultItem);
            }
        }

        return resultItems;
    }

    /**
     * Returns null when the plugin lacks getImage or the call fails, so previews are optional.
     */
    private Bitmap getImage(final ContentValues item) {
        Bitmap result = null;

        if (plugins != null) {
            try {
                Class<?>[] methodParams = new Class[] {Context.class, ContentValues.class};
                Method method = pluginClass.getMethod("getImage", methodParams);
                if (method != null) {
                    result = (Bitmap) method.invoke(null, context, item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Fills path and url on the given item in place; a returned bundle missing a key sets that
     * field to null.
     */
    private void loadVideoDescription(final PluginResultItem item) {
        if (plugins != null) {
            try {
                Class<?>[] methodParams = new Class[] {Context.class, ContentValues.class};
                Method method = pluginClass.getMethod("getVideosDescription", methodParams);
                if (method != null) {
                    ContentValues result = (ContentValues) method.invoke(null, context, item.values);

                    if (result != null) {
                        item.path = result.containsKey("path") ? result.getAsString("path") : null;
                        item.url = result.containsKey("url") ? result.getAsString("url") : null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The "type" value 0 requests videos and 1 requests categories. Any other value leaves the
     * result null yet reports status 1, because error is cleared before the switch.
     */
    public void requestResults(final Bundle params) {
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    eventBus.post(new PluginResultEvent(0));

                    ArrayList<PluginResultItem> result = null;
                    boolean error = true;

                    if (pluginClass != null && currentPlugin != null) {
                        error = false;
                        switch (params.getInt("type")) {
                            case 0:
                                result = getVideos(params.getString("keywords", null), params.getString("category", null));
                                break;

                            case 1:
                                result = getCategories();
                                break;
                        }
                    }

                    eventBus.post(new PluginResultEvent(error ? 2 : 1, result));
                }
            });

            workerThread.start();
        }
    }

    /**
     * The same item object is filled in and posted back, so subscribers read path and url from it.
     */
    public void requestVideoDetails(final PluginResultItem item) {
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    eventBus.post(new PluginResultEvent(0));

                    boolean error = true;

                    if (pluginClass != null && currentPlugin != null) {
                        loadVideoDescription(item);
                        // Success needs at least one of url or path; e.g. url set and path null
                        // gives status 1.
                        error = TextUtils.isEmpty(item.url) && TextUtils.isEmpty(item.path);
                    }

                    eventBus.post(new PluginResultEvent(error ? 2 : 1, item));
                }
            });

            workerThread.start();
        }
    }

}
