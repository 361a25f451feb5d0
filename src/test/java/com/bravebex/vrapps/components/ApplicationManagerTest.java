/*
 * Installs four packages into Robolectric's shadow package manager, asks an ApplicationManager for
 * the app list, and reads each answer from the default EventBus, where onEvent queues every event
 * whose status is loaded. The first request must list only the two launchable user apps, ordered
 * by title, none of them marked added, with no VR apps. After the game is added by package name, a
 * second request must list it among the VR apps, marked added. The test registers on the bus
 * before the first request so that onEvent can receive the result, and it unregisters at the end.
 */
package com.bravebex.vrapps.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.networking.services.ConstantsNetworkConfiguration;
import com.bravebex.vrapps.events.ApplicationsListEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The VR apps scene's manager lists the launchable user apps; an app the user added is also listed
 * among the VR apps on the next request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationManagerTest {
    /**
     * The test thread blocks on poll until the event arrives; add throws IllegalStateException if
     * four events are already waiting unpolled.
     */
    private final BlockingQueue<ApplicationsListEvent> loaded = new ArrayBlockingQueue<>(4);

    /**
     * EventBus finds this method by its onEvent name once the test registers. Events with any
     * other status are dropped, so only finished lists reach the queue.
     */
    public void onEvent(ApplicationsListEvent event) {
        if (event.getStatus() == ApplicationsListEvent.STATUS_LOADED) loaded.add(event);
    }

    /**
     * Registers one package with the shadow package manager. FLAG_SYSTEM marks it as a system app.
     * A launchable package also gets a ".Main" activity whose filter matches MAIN with the
     * LAUNCHER category, which is what a launcher query finds.
     */
    private static void install(ShadowPackageManager pm, String packageName, String label, boolean launchable, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The flags are assigned rather than OR-ed in, so a user app ends up with flags equal to
        // 0.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        pm.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void listsLaunchableUserAppsAndAddedOnes() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        // Of these four, only the game and the tool are launchable user apps. The service has no
        // launcher activity, and the last package is flagged as system.
        install(pm, "com.example.game", "Space Game", true, false);
        install(pm, "com.example.tool", "A Tool", true, false);
        install(pm, "com.example.service", "Background", false, false);
        install(pm, "com.android.system", "System", true, true);
        EventBus.getDefault().register(this);
        ApplicationManager manager = new ApplicationManager(new ResourcesManager(context), ConstantsNetworkConfiguration.INSTANCE);

        manager.requestApplications();
        // poll gives null after 30 seconds, so a missing event fails on the next line instead of
        // hanging the test.
        ApplicationsListEvent event = loaded.poll(30, TimeUnit.SECONDS);
        List<AppItem> apps = event.getInstalledApplications();
        // Two apps, with "A Tool" ahead of "Space Game". The list is expected in title order, not
        // package order: by package name, com.example.game would come before com.example.tool.
        assertEquals(2, apps.size());
        assertEquals("A Tool", apps.get(0).getTitle());
        assertEquals("com.example.game", apps.get(1).getPackageName());
        assertFalse(apps.get(1).isAdded());
        assertTrue(event.getInstalledVrApplications().isEmpty());

        // The next request is expected to list the game among the VR apps as well, flagged as
        // added.
        manager.addApplication("com.example.game");
        manager.requestApplications();
        event = loaded.poll(30, TimeUnit.SECONDS);
        assertEquals(1, event.getInstalledVrApplications().size());
        assertTrue(event.getInstalledVrApplications().get(0).isAdded());
        // The default bus is shared across the whole process, so this instance leaves it and stops
        // receiving events meant for later tests.
        manager.dismiss();
        EventBus.getDefault().unregister(this);
    }
}
