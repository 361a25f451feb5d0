/*
 * Runs as a started Android service that answers video API requests arriving on an EventBus rather
 * than through binding. onCreate registers for sticky events, starts the algorithm and script
 * loaders, and fills a map of source bridges keyed by integer video source, all sharing one
 * ten-thread executor. AuthenticatedEvent updates the stored user id, token and Facebook token.
 * onEvent(ApiRequestEvent) copies these into each request bundle before forwarding it to the
 * bridge chosen by the event's source and request code. onDestroy unregisters from the bus and
 * dismisses every bridge.
 */
package com.bravebex.remote.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bravebex.database.YoutubeCache;
import com.bravebex.dynamicengine.DownloadCommandHandler;
import com.bravebex.dynamicengine.DynamicScriptEngine2;
import com.bravebex.dynamicengine.JavascriptEvaluator;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.infrastructure.security.ISecurityContext;
import com.bravebex.networking.events.AuthenticatedEvent;
import com.bravebex.networking.model.FacebookToken;
import com.bravebex.networking.model.ProfileItem;
import com.bravebex.networking.services.ConstantsNetworkConfiguration;
import com.bravebex.networking.services.FacebookSecurityContext;
import com.bravebex.networking.services.NoCertificateCheckFetcher;
import com.bravebex.remote.RemoteScriptLoader;
import com.bravebex.remote.RemoteVideoAccessorsAlgorithmLoader;
import com.bravebex.remote.events.ApiRequestEvent;
import com.bravebex.remote.services.bridges.FacebookApiBridge;
import com.bravebex.remote.services.bridges.IRemoteVideoSourceApiBridge;
import com.bravebex.remote.services.bridges.VimeoApiBridge;
import com.bravebex.remote.services.bridges.YoukuApiBridge;
import com.bravebex.remote.services.bridges.YoutubeApiBridge;
import com.bravebex.remote.services.data.VimeoRequests;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteVideoApiService extends Service {

    private static final String logTag = RemoteVideoApiService.class.getSimpleName();
    private EventBus eventBus;
    private ProfileItem profile;
    private String facebookToken;
    private String bravebexToken;
    private RemoteVideoAccessorsAlgorithmLoader algorithmLoader;
    /**
     * Keys are the videoSource values of ApiRequestEvent: 0 to 3 are filled in onCreate, and after
     * onDestroy the keys stay but map to null.
     */
    private final HashMap<Integer, IRemoteVideoSourceApiBridge> bridges = new HashMap<>();

    /**
     * One fixed pool is shared by both loaders and all four bridges, so at most ten tasks on it
     * run at once.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(10);
    private RemoteScriptLoader scriptLoader;

    /**
     * The no-argument constructor lets the platform create the service with the default bus; the
     * other constructor takes a bus supplied by the caller.
     */
    public RemoteVideoApiService() {
        this(EventBus.getDefault());
    }

    public RemoteVideoApiService(final EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FdLog.d(logTag, "onCreate");
        try {
            // Sticky registration delivers the most recent AuthenticatedEvent posted before the
            // service started, so requests carry credentials without a fresh login; a registration
            // failure is only logged, and the service then receives no events.
            eventBus.registerSticky(this);
        } catch (Exception exception) {
            FdLog.e(logTag, exception);
        }

        final NoCertificateCheckFetcher fetcher = NoCertificateCheckFetcher.Companion.getInstance();
        algorithmLoader = new RemoteVideoAccessorsAlgorithmLoader(executor,
                ConstantsNetworkConfiguration.INSTANCE, fetcher);
        algorithmLoader.load();

        // falls back to the bundled scripts, or an empty object if the asset cannot be read
        scriptLoader = new RemoteScriptLoader(executor, fetcher, () -> {
            try {
                return readAssetText(this, "dynamicscripts.json");
            } catch (IOException exception) {
                FdLog.e(logTag, "Cannot load asset dynamicscripts.json");
                return "{}";
            }
        });
        scriptLoader.load();

        // The only command handler given to the script engine downloads through the same fetcher
        // instance the loaders use.
        final List commandHandlers = new ArrayList<>();
        commandHandlers.add(new DownloadCommandHandler(fetcher));

        // One engine instance serves both the YouTube and Youku bridges.
        final DynamicScriptEngine2 dynamicScriptEngine = new DynamicScriptEngine2(commandHandlers, new JavascriptEvaluator());

        bridges.put(0,
                new YoutubeApiBridge(eventBus, executor, new YoutubeCache(), dynamicScriptEngine, scriptLoader));
        bridges.put(1,
                new YoukuApiBridge(eventBus, executor, dynamicScriptEngine, scriptLoader));
        bridges.put(2,
                new FacebookApiBridge(eventBus, executor));
        bridges.put(3,
                new VimeoApiBridge(eventBus, executor, new VimeoRequests(this, algorithmLoader)));
    }

    @Override
    public void onDestroy() {
        FdLog.d(logTag, "onDestroy");
        try {
            eventBus.unregister(this);
        } catch (Exception exception) {
            FdLog.e(logTag, exception);
        }
        // Dismisses each bridge and clears its value through the entry, which is allowed during
        // iteration because no key is added or removed.
        for (Map.Entry<Integer, IRemoteVideoSourceApiBridge> next : bridges.entrySet()) {
            final IRemoteVideoSourceApiBridge bridge = next.getValue();
            bridge.dismiss();
            next.setValue(null);
        }
        super.onDestroy();
    }

    public void onEvent(final AuthenticatedEvent event) {
        bravebexToken = event.getBravebexToken();
        facebookToken = extractFacebookToken(event);
        profile = event.getProfile();
    }

    /**
     * Returns the token of the first Facebook security context in the list; if that context holds
     * no token, the result is null even when a later context has one, and a null list also gives
     * null.
     */
    private String extractFacebookToken(final AuthenticatedEvent event) {
        if (event.getSecurityContexts() != null) {
            for (final ISecurityContext context : event.getSecurityContexts()) {
                if (context instanceof FacebookSecurityContext) {
                    final FacebookToken token = ((FacebookSecurityContext) context).getFacebookToken();
                    return token != null ? token.getToken() : null;
                }
            }
        }
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        FdLog.d(logTag, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then rebuilds the loaders and bridges.
        return START_STICKY;
    }

    /**
     * Each field is read once into a local so the null check and the put use the same value if an
     * AuthenticatedEvent replaces it meanwhile; a missing credential leaves its key out of the
     * bundle.
     */
    public void onEvent(final ApiRequestEvent event) {
        final ProfileItem profile = this.profile;
        if (profile != null) {
            event.bundle.putString("userId", profile.getUid());
        }
        final String bravebexToken = this.bravebexToken;
        if (bravebexToken != null) {
            event.bundle.putString("token", bravebexToken);
        }
        final String facebookToken = this.facebookToken;
        if (facebookToken != null) {
            event.bundle.putString("facebookToken", facebookToken);
        }
        // An unknown source, request code 2, or any code outside 0, 1 and 3 to 6 drops the request
        // silently after the bundle has already been filled.
        final IRemoteVideoSourceApiBridge bridge = bridges.get(event.videoSource);
        if (bridge != null) {
            switch (event.request) {
                case 0:
                    bridge.requestPlaylists(event.bundle);
                    break;
                case 1:
                    bridge.requestListOfVideos(event.bundle);
                    break;
                case 3:
                    bridge.requestVideo(event.bundle);
                    break;
                case 4:
                    bridge.requestStream(event.bundle);
                    break;
                case 5:
                    bridge.requestResourcesVideolist(event.bundle);
                    break;
                case 6:
                    bridge.requestCompositedVideolist(event.bundle);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Joins the asset's lines with no separator, because readLine strips line endings: the lines
     * {, "a":1 and } become {"a":1}. The reader is closed in every case, and an IOException from
     * opening or reading reaches the caller.
     */
    private static String readAssetText(final Context context, final String filename) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
            final StringBuilder sb = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }
}
