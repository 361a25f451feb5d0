/*
 * Runs as a started Android service that owns one ServicePluginManager and passes plugin requests
 * posted on the default EventBus to it. onCreate registers for events, builds the manager with the
 * application context and starts fetching the plugin list at once. onDestroy unregisters and stops
 * the worker before dropping the manager. Binding returns null, so callers reach it only through
 * events.
 */
package in.bravebex.video.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import de.greenrobot.event.EventBus;

import in.bravebex.video.events.PluginsRequestEvent;

public class PluginsService extends Service {

    private final EventBus eventBus = EventBus.getDefault();

    private ServicePluginManager pluginManager = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("PluginsService", "onStartCommand");

        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and so fetches the list again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("PluginsService", "onCreate");

        try {
            eventBus.register(this);
        } catch (Exception e) { e.printStackTrace(); }

        pluginManager = new ServicePluginManager();
        pluginManager.setContext(getApplicationContext());

        pluginManager.fetchPluginList();
    }

    @Override
    public void onDestroy() {
        Log.d("PluginsService", "onDestroy");

        try {
            eventBus.unregister(this);
        } catch (Exception e) { e.printStackTrace(); }

        pluginManager.stopThread();

        pluginManager = null;

        super.onDestroy();
    }

    /**
     * Type 0 refetches the list, 1 loads the plugin whose uid is in keyword, 2 resets, 3 asks for
     * results and 4 asks for video details. Other types, and events after onDestroy has nulled the
     * manager, are ignored.
     */
    public void onEvent(PluginsRequestEvent event) {
        if (pluginManager != null) {
            switch (event.type) {
                case 0:
                    pluginManager.fetchPluginList();
                    break;

                case 1:
                    pluginManager.loadPlugin(event.keyword);
                    break;

                case 2:
                    pluginManager.reset();
                    break;

                case 3:
                    pluginManager.requestResults(event.params);
                    break;

                case 4:
                    pluginManager.requestVideoDetails(event.item);
                    break;

                default:
                    break;
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

}
