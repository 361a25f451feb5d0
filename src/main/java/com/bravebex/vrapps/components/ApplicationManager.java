/*
 * Builds the list of installed apps on one background thread and publishes it on the default
 * EventBus as sticky events, so a subscriber that registers late still gets the latest state.
 * requestApplications posts LOADING at once on the caller's thread, then queues the load, whose
 * LOADED event replaces it. Both package sets come from AppsDatabaseHelper and are read again on
 * every load, so addApplication shows only on the next request. dismiss must come last.
 */
package com.bravebex.vrapps.components;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.infrastructure.network.INetworkConfiguration;
import com.bravebex.vrapps.events.ApplicationsListEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists the launchable, non-system applications from the PackageManager and keeps the packages the
 * user added as VR apps (vrapps.db). Results go out as sticky ApplicationsListEvents: LOADING, then
 * LOADED with all apps and the VR apps (added, or in the stored package list).
 */
public class ApplicationManager {
    private static final String logTag = ApplicationManager.class.getSimpleName();

    private final Context context;
    private final INetworkConfiguration networkConfiguration;
    private final AppsDatabaseHelper databaseHelper;
    private final EventBus eventBus = EventBus.getDefault();
    /** One loader thread: requests are answered in turn. */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    public ApplicationManager(final ResourcesManager resourcesManager, final INetworkConfiguration networkConfiguration) {
        // The application context is kept, so the manager holds no reference to the possibly
        // short-lived context it was given.
        this.context = resourcesManager.getContext().getApplicationContext();
        this.networkConfiguration = networkConfiguration;
        this.databaseHelper = new AppsDatabaseHelper(context);
    }

    public void requestApplications() {
        eventBus.postSticky(new ApplicationsListEvent(ApplicationsListEvent.STATUS_LOADING));
        // Once dismiss has shut the executor down, execute throws RejectedExecutionException
        // instead of loading.
        loader.execute(() -> eventBus.postSticky(loadApplications()));
    }

    private ApplicationsListEvent loadApplications() {
        final PackageManager pm = context.getPackageManager();
        // Copying into HashSets gives constant-time lookups per installed package and merges any
        // duplicate rows.
        final Set<String> added = new HashSet<>(databaseHelper.getApps());
        final Set<String> vrPackages = new HashSet<>(databaseHelper.getPackages());
        final List<AppItem> installed = new ArrayList<>();
        final List<AppItem> installedVr = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            try {
                // System apps, apps without a launcher entry and this app itself are left out.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(context.getPackageName())
                        || pm.getLaunchIntentForPackage(info.packageName) == null) {
                    continue;
                }
                // A package in the stored list but never added still goes into installedVr, yet
                // its AppItem keeps isAdded false.
                final boolean isAdded = added.contains(info.packageName);
                final AppItem item = new AppItem(info.packageName, pm.getApplicationIcon(info), info.loadLabel(pm).toString(), isAdded);
                // The same AppItem object goes into both lists, so setAdded on one is seen through
                // the other.
                installed.add(item);
                if (isAdded || vrPackages.contains(info.packageName)) {
                    installedVr.add(item);
                }
            } catch (Exception e) {
                // A failure on one app, such as loading its icon or label, is logged and skips
                // only that app.
                FdLog.e(logTag, e);
            }
        }
        // Titles are ordered without regard to case, so "apple" comes before "Banana".
        // Collections.sort is stable, so equal titles keep their load order.
        Collections.sort(installed, (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
        Collections.sort(installedVr, (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
        return new ApplicationsListEvent(ApplicationsListEvent.STATUS_LOADED, installed, installedVr);
    }

    /**
     * Stores the package as added; the next request lists it among the VR apps.
     */
    public void addApplication(final String packageName) {
        databaseHelper.addApp(packageName);
    }

    public void dismiss() {
        // shutdown refuses new loads, but a load that is already queued still runs.
        loader.shutdown();
        databaseHelper.close();
    }
}
