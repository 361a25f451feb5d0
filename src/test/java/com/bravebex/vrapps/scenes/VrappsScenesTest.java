package com.bravebex.vrapps.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.bravebex.VrHost;
import com.bravebex.activities.MainActivity;
import com.bravebex.activities.ShellActivity;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.menus.AbstractColumnsMenuControl;
import com.bravebex.basevr.framework.SceneActivityTest;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.main.environment.MainModuleConfigurationEvent;
import com.bravebex.main.scenes.HomeScenesTest;
import com.bravebex.market.R;
import com.bravebex.market.scenes.MarketScene;
import com.bravebex.vrapps.components.ApplicationManager;
import com.squareup.picasso.PicassoProvider;

import de.greenrobot.event.EventBus;
import in.bravebex.shell.services.SensorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * VR apps from the home Apps tab: the add scene lists an installed app, a click adds it (it then
 * takes no focus), "browse market" opens the market, and the add menu outlives a list that shrank.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bravebex.basevr.framework.animation")
public class VrappsScenesTest {

    @Before
    public void setUp() {
        System.setProperty("bravebex.api.root", "http://127.0.0.1:9/v2");
        System.setProperty("bravebex.assets.root", "http://127.0.0.1:9");
        Robolectric.setupContentProvider(PicassoProvider.class);
        install("com.example.game", "Space Game");
    }

    /** Installs an app with a launcher activity, as the VR apps' lists take only those. */
    private static void install(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @After
    public void clearBus() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Opens the VR apps scene from the home Apps tab and adds the game in its "add" scene. */
    private static InstalledAppsScene addTheGame(MainActivity activity) {
        SceneManager scenes = activity.getSceneManager();
        VrHost.openApp(activity, MainModuleConfigurationEvent.Companion.getAPP_APPS());
        VrHost.until(activity, () -> scenes.getActiveScene() instanceof VrappsScene);

        ((VrappsScene) scenes.getActiveScene()).onActionClicked(2); // the action bar's "add"
        VrHost.until(activity, () -> VrHost.withText(scenes.getActiveScene(), R.id.title, "Space Game") != null);
        InstalledAppsScene installed = (InstalledAppsScene) scenes.getActiveScene();
        ViewControl game = VrHost.withText(installed, R.id.title, "Space Game");
        assertTrue(game.isFocusable());
        game.click();
        VrHost.until(activity, () -> !VrHost.withText(installed, R.id.title, "Space Game").isFocusable());
        return installed;
    }

    @Test
    public void addAnAppThenBrowseTheMarket() {
        MainActivity activity = VrHost.start();
        SceneManager scenes = activity.getSceneManager();
        InstalledAppsScene installed = addTheGame(activity);

        String browse = activity.getString(R.string.market_browse_vr_market);
        VrHost.until(activity, () -> VrHost.withText(installed, R.id.title, browse) != null);
        VrHost.withText(installed, R.id.title, browse).click();
        VrHost.until(activity, () -> scenes.getActiveScene() instanceof MarketScene);
        assertFalse(installed.isStarted());
    }

    @Test
    public void appsUninstalledAfterScrollingRightLeaveTheAddMenuWorking() throws InterruptedException {
        // The user scrolls the "add" menu of 41 apps right, most apps go, and the list is reloaded.
        for (int i = 0; i < 40; i++) install("com.example.tool" + i, String.format("Tool %02d", i));
        MainActivity activity = VrHost.start();
        InstalledAppsScene installed = addTheGame(activity);
        @SuppressWarnings("unchecked")
        AbstractColumnsMenuControl<ViewControl> menu = (AbstractColumnsMenuControl<ViewControl>)
                HomeScenesTest.fieldOf(InstalledAppsScene.class, installed, "columnsMenu");
        for (int column = 1; column <= 10; column++) {
            int to = column;
            menu.scrollToRight(); // what focusing the right arrow does once the menu is at rest
            VrHost.until(activity, () -> menu.getIndex() == to && menu.getTargetIndex() == to);
        }
        Thread.sleep(500); // frames run on the wall clock: the next one ends the last step
        SceneActivityTest.frames(activity.getGvrView(), 1);

        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (int i = 12; i < 40; i++) pm.deletePackage("com.example.tool" + i);
        // The reload VrappsScene asks for on its start, through the manager the add scene holds.
        ((ApplicationManager) HomeScenesTest.fieldOf(InstalledAppsScene.class, installed, "applicationManager")).requestApplications();
        // 13 apps: still 3 rows, now 5 columns; the menu ends at its last column with its apps shown.
        VrHost.until(activity, () -> menu.getIndex() == 4 && VrHost.withText(installed, R.id.title, "Tool 11") != null);
        assertNull(VrHost.withText(installed, R.id.title, "Tool 20"));
    }

    /** Accelerometer readings of a phone held upright (portrait) or on its side (landscape). */
    private static void tilt(SensorManager sensors, float x, float y) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, 0}).build());
    }

    @Test
    public void launchedAppThenTurningThePhoneBackOpensTheShell() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity activity = VrHost.start();
        SceneManager scenes = activity.getSceneManager();
        InstalledAppsScene installed = addTheGame(activity);
        installed.onBack();
        VrHost.until(activity, () -> scenes.getActiveScene() instanceof VrappsScene
                && VrHost.withText(scenes.getActiveScene(), R.id.title, "Space Game") != null);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();
        VrHost.withText(scenes.getActiveScene(), R.id.title, "Space Game").click();
        assertEquals("com.example.game", app.getNextStartedActivity().getComponent().getPackageName());

        Intent start = app.getNextStartedService();
        assertEquals(SensorService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SensorService.class, start).create().startCommand(0, 1);
        tilt(sensors, 0, 9.8f);
        tilt(sensors, 9.8f, 0);
        assertNull(app.getNextStartedActivity());
        tilt(sensors, 0, 9.8f);
        assertEquals(ShellActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }
}
