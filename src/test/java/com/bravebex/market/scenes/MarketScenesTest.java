/*
 * Drives the market module end to end in a Robolectric-hosted VR activity, against a loopback
 * ApiServer seeded before each test with two store apps and one store details page. Each test
 * starts the host and opens the market by its app id. It then polls with VrHost.until until the
 * expected scene, list contents or dialogue appear. It acts through clicks or onActionClicked and
 * checks what is shown, the posted notification or the started activity. The root properties must
 * be set before the host starts, and the After hook clears sticky events so one test's state does
 * not reach the next.
 */
package com.bravebex.market.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravebex.VrHost;
import com.bravebex.activities.MainActivity;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.menus.AbstractColumnsMenuControl;
import com.bravebex.main.environment.MainModuleConfigurationEvent;
import com.bravebex.market.R;
import com.bravebex.market.data.MarketService;
import com.bravebex.market.fragments.AppsFragment;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.ApiServer;

/**
 * The market from the home Apps tab: the Apps and Featured lists from the store list on loopback,
 * then an app's details scraped from its store page there, one of its screenshots, Save and its
 * notification; the tutorial on first opening.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bravebex.basevr.framework.animation")
public class MarketScenesTest {
    private ApiServer server;

    @Before
    public void serve() throws Exception {
        // Started first because the three root properties below are built from its URLs; its
        // contents last until close in the After hook.
        server = ApiServer.start();
        System.setProperty("bravebex.api.root", server.rootUrl());
        System.setProperty("bravebex.assets.root", server.baseUrl());
        System.setProperty("bravebex.market.root", server.baseUrl());
        // Sets up Picasso's provider so the icon and screenshot loads the scenes make find an
        // initialised Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Only com.a.vr is in the featured collection, which is why the Featured tab expects one
        // item while the Apps tab expects both.
        server.putStoreApp(JsonParser.parseString("{\"_id\":\"com.a.vr\",\"title\":\"A VR\",\"developer\":\"A\",\"score\":4.5,\"free\":true,\"collections\":[\"featured\"]}").getAsJsonObject());
        server.putStoreApp(JsonParser.parseString("{\"_id\":\"com.b.vr\",\"title\":\"B VR\",\"developer\":\"B\",\"score\":3,\"free\":false}").getAsJsonObject());
        String base = server.baseUrl();
        // The page carries what the details test checks: a title div, a full screenshot s1 with
        // its thumbnail t1 linked through data-expand-target and data-expand-to, and a description
        // whose display:none child must not reach the shown text.
        String page = "<html><head><link rel=\"alternate\" hreflang=\"de\" href=\"x\"></head><body>"
                + "<div class=\"details-info\"><div class=\"id-app-title\">A VR Game</div></div>"
                + "<div class=\"details-section screenshots\">"
                + "<img class=\"full-screenshot\" data-expand-target=\"s1\" src=\"" + base + "/files/s1.png\">"
                + "<img class=\"screenshot\" data-expand-to=\"s1\" src=\"" + base + "/files/t1.png\"></div>"
                + "<div class=\"details-section description\"><div class=\"text-body\">Fly through space."
                + "<div style=\"display:none\">hidden hint</div></div></div>"
                + "</body></html>";
        // Keyed by the details path including its query, so the details request for com.a.vr finds
        // it once the market root points here.
        server.putFile("/store/apps/details?id=com.a.vr", page.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void close() throws Exception {
        // Sticky events on the default bus outlive a test in the same JVM; removing them keeps
        // each test independent.
        EventBus.getDefault().removeAllStickyEvents();
        server.close();
    }

    /** The VR host, with the market service MainApp asked to start. */
    private MainActivity startHost() {
        MainActivity activity = VrHost.start();
        // Robolectric only records startService calls, so every recorded start is drained and only
        // MarketService is created and run by hand; other requested services stay unstarted.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (MarketService.class.getName().equals(intent.getComponent().getClassName())) {
                // Flags 0 and start id 1 run the service's start command once, as the system would
                // for a first start.
                Robolectric.buildService(MarketService.class, intent).create().startCommand(0, 1);
            }
        }
        return activity;
    }

    @Test
    public void appsAndFeaturedListsComeFromTheStore() {
        MainActivity activity = startHost();
        VrHost.openApp(activity, MainModuleConfigurationEvent.Companion.getAPP_MARKET());
        VrHost.until(activity, () -> activity.getSceneManager().getActiveScene() instanceof MarketScene);
        // The first AppsFragment found is the Apps list and the second the Featured list, which
        // the asserts below rely on.
        List<AppsFragment> tabs = VrHost.find(activity.getSceneManager().getActiveScene(), AppsFragment.class);
        // items stays null until each list's store response is bound, so both must be non-null
        // before their sizes are read.
        VrHost.until(activity, () -> tabs.get(0).items != null && tabs.get(1).items != null);

        // Apps holds both seeded apps, Featured only the one with the featured collection.
        assertEquals(2, tabs.get(0).items.size());
        assertEquals(1, tabs.get(1).items.size());
        assertEquals("com.a.vr", tabs.get(1).items.get(0).getPackageName());
    }

    @Test
    public void detailsAreScrapedAndAScreenshotOpens() throws Exception {
        MainActivity activity = startHost();
        VrHost.openApp(activity, MainModuleConfigurationEvent.Companion.getAPP_MARKET());
        // The list row shows the store title A VR; the details scene later shows the scraped page
        // title A VR Game instead.
        VrHost.until(activity, () -> VrHost.withText(activity.getSceneManager().getActiveScene(), R.id.title, "A VR") != null);
        VrHost.withText(activity.getSceneManager().getActiveScene(), R.id.title, "A VR").click();

        VrHost.until(activity, () -> activity.getSceneManager().getActiveScene() instanceof DetailsScene);
        DetailsScene details = (DetailsScene) activity.getSceneManager().getActiveScene();
        VrHost.until(activity, () -> VrHost.withText(details, R.id.title, "A VR Game") != null);
        VrHost.until(activity, () -> VrHost.withText(details, R.id.description, "Fly through space.") != null); // hint dropped

        // The first columns menu of the details scene holds the screenshots; its view controls are
        // polled until one is visible, that is until the scraped images are in it.
        AbstractColumnsMenuControl<?> screenshots = VrHost.find(details, AbstractColumnsMenuControl.class).get(0);
        VrHost.until(activity, () -> VrHost.find(screenshots, ViewControl.class).stream().anyMatch(Control::isVisible));
        VrHost.find(screenshots, ViewControl.class).stream().filter(Control::isVisible).findFirst().get().click();
        // The viewer opens as a dialogue over the details scene, so the active scene stays
        // DetailsScene throughout.
        assertTrue(VrHost.dialogue(details) instanceof ScreenshotScene);
        ((ScreenshotScene) VrHost.dialogue(details)).onActionClicked(0); // back
        VrHost.until(activity, () -> VrHost.dialogue(details) == null);

        // Not installed: Save posts a store notification and shows the install message.
        VrHost.withText(details, R.id.label, activity.getString(R.string.market_save)).click();
        // The install message is a dialogue over details; the notification is read right after,
        // without waiting.
        assertTrue(VrHost.dialogue(details) instanceof InstallMessageScene);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) relies on this being the only notification posted so far in the test.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("A VR", shown.extras.getString(Notification.EXTRA_TITLE));

        // Tapping it reaches the manifest NotificationReceiver, which opens the store page and clears it.
        shown.contentIntent.send();
        // Idling the main looper delivers the PendingIntent's broadcast to the receiver before the
        // started activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = null;
        // Keeps only the last started activity, so earlier starts by the host are skipped and the
        // receiver's store intent is the one checked.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) store = next;
        assertEquals("market://details?id=com.a.vr", store.getDataString());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void tutorialShowsOnFirstOpeningAndIsStoredWhenFinished() {
        // VrHost.start is used instead of startHost, so MarketService is never run; the tutorial
        // needs no store data.
        MainActivity activity = VrHost.start();
        VrHost.openApp(activity, MainModuleConfigurationEvent.Companion.getAPP_MARKET());
        VrHost.until(activity, () -> activity.getSceneManager().getActiveScene() instanceof MarketScene);
        MarketScene market = (MarketScene) activity.getSceneManager().getActiveScene();
        VrHost.until(activity, () -> VrHost.dialogue(market) instanceof MarketTutorialScene);
        MarketTutorialScene tutorial = (MarketTutorialScene) VrHost.dialogue(market);
        tutorial.onActionClicked(1); // next
        tutorial.onActionClicked(1); // finish
        // Finishing dismisses the dialogue, and only then is the stored flag read.
        VrHost.until(activity, () -> VrHost.dialogue(market) == null);
        // The flag is read with false as its default, so the assert holds only if finishing stored
        // tutorial_market as true.
        assertTrue(activity.getBravebexContext().getResourcesManager().getProperty("tutorial_market", false));
    }
}
