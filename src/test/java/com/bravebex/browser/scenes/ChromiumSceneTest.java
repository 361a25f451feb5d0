/*
 * Signs a test account in against the ServerRig's fake server over EventBus, then walks from the
 * home scene into a feed deck and opens a text item, which must land in ChromiumArticleViewerScene
 * on a ShellManager. openArticle seeds the server with an account, a deck and a resource and
 * exchanges the account key for a session id. It waits for a sticky AuthenticatedEvent with status
 * 1, then starts the activity and clicks through the tab, the deck and the item. The tests check
 * the viewer's url reporting, and that the farthest-distance option in the settings scene is both
 * stored and applied to the page control's z.
 */
package com.bravebex.browser.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravebex.ServerRig;
import com.bravebex.VrHost;
import com.bravebex.activities.MainActivity;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.TabbedFragment;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.browser.controls.ChromiumControl;
import com.bravebex.fulldiveauth.events.BravebexAuthRequestEvent;
import com.bravebex.fulldiveauth.events.BravebexAuthResponseEvent;
import com.bravebex.main.fragments.DeckFragment;
import com.bravebex.main.scenes.FeedScene;
import com.bravebex.networking.events.AuthenticatedEvent;
import com.bravebex.networking.services.data.UserAuthenticatedData;
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.telrorio.content_shell.ShellManager;

/**
 * The content-shell browser: a "text" item of alice's feed opens the article viewer, whose page
 * control gets the ShellManager that ChromiumLayoutManager adds to the VR host's layout; its
 * settings move the page. Robolectric answers the engine's native side: in these instrumented
 * classes System.loadLibrary and the JNI methods do nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.bravebex.basevr.framework.animation",
        "com.bravebex.browser.ChromiumManager", "org.telrorio.content_shell"})
public class ChromiumSceneTest {
    // As a JUnit rule the rig wraps each test, so every test gets its own server.
    @Rule public final ServerRig rig = new ServerRig();
    private MainActivity activity;

    public static class Session {
        /**
         * The field is volatile so that a value written by the subscriber is seen by the polling
         * in ServerRig.waitFor.
         */
        volatile String id;

        public void onEvent(BravebexAuthResponseEvent e) {
            id = e.getSessionId();
        }
    }

    private static JsonObject json(String... pairs) {
        JsonObject o = new JsonObject();
        // Arguments alternate between key and value: json("a", "1", "b", "2") gives
        // {"a":"1","b":"2"}, while an odd count throws at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    /** Signs alice in, then opens her feed deck from the home scene and the article in it. */
    private ChromiumArticleViewerScene openArticle(String url) {
        String alice = rig.server.addAccount("alice-key", "alice");
        JsonObject feed = json("_id", "feed", "type", "bravebex", "title", "Feed");
        feed.add("route", json("endpoint", "feed"));
        rig.server.putDeck(alice, json("_id", "d1", "type", "user_default", "title", "My feed"), feed);
        rig.server.putResource(json("_id", "web:a1", "title", "Comet seen", "type", "text", "url", url));
        EventBus bus = EventBus.getDefault();
        Session session = new Session();
        bus.register(session);
        bus.post(new BravebexAuthRequestEvent(1, "alice-key"));
        // waitFor blocks until the auth response has set the session id, so this post goes out
        // only after the first request was answered.
        bus.post(new UserAuthenticatedRequestEvent(new UserAuthenticatedData("bravebex", ServerRig.waitFor(() -> session.id))));
        // Authentication has finished before the activity is started.
        ServerRig.waitFor(() -> bus.getStickyEvent(AuthenticatedEvent.class) != null && bus.getStickyEvent(AuthenticatedEvent.class).getStatus() == 1);

        activity = VrHost.start();
        Object home = activity.getSceneManager().getActiveScene();
        // Comparing the exact class skips subclasses of TabbedFragment; index 1 selects the second
        // tab.
        VrHost.find(home, TabbedFragment.class).stream().filter(t -> t.getClass() == TabbedFragment.class).findFirst().get().setIndex(1);
        // The test waits until some deck has its data loaded, and that deck is then used.
        VrHost.until(activity, () -> VrHost.find(home, DeckFragment.class).stream().anyMatch(d -> d.getDeckVR() != null));
        DeckFragment deck = VrHost.find(home, DeckFragment.class).stream().filter(d -> d.getDeckVR() != null).findFirst().get();
        // The enter button is picked by its exact ViewControl class and by its private layoutId,
        // read by reflection.
        VrHost.find(deck, ViewControl.class).stream().filter(c -> c.getClass() == ViewControl.class
                && (int) ReflectionHelpers.getField(c, "layoutId") == com.bravebex.main.R.layout.main_enter_deck).findFirst().get().click();
        // The test waits for both the feed scene and the item with the resource's title.
        VrHost.until(activity, () -> activity.getSceneManager().getActiveScene() instanceof FeedScene
                && VrHost.withText(activity.getSceneManager().getActiveScene(), com.bravebex.main.R.id.title, "Comet seen") != null);
        VrHost.withText(activity.getSceneManager().getActiveScene(), com.bravebex.main.R.id.title, "Comet seen").click();
        VrHost.until(activity, () -> activity.getSceneManager().getActiveScene() instanceof ChromiumArticleViewerScene);
        return (ChromiumArticleViewerScene) activity.getSceneManager().getActiveScene();
    }

    @Test
    public void textFeedItemOpensTheArticleOnTheContentShell() {
        String url = rig.server.baseUrl() + "/pages/comet.html";
        ChromiumArticleViewerScene viewer = openArticle(url);
        // The viewer starts on the url the resource was stored with.
        assertEquals(url, viewer.getUrl());
        // The page control asked for a shell; the layout manager added it to the host's layout
        // and, once the engine started, handed it to the control, which launched the article.
        VrHost.until(activity, () -> activity.getLayout().findViewWithTag("webview_tag") instanceof ShellManager
                && ((ShellManager) activity.getLayout().findViewWithTag("webview_tag")).getShellChangesListener() == viewer);
        // The engine reports the page's address (as Shell.onUpdateUrl does): the header shows it.
        String shown = url + "#top";
        ((ShellManager) activity.getLayout().findViewWithTag("webview_tag")).getShellChangesListener().onUpdateUrl(shown);
        // getUrl follows the last reported address, not the one the article was opened with.
        assertEquals(shown, viewer.getUrl());
        assertTrue(VrHost.find(viewer, TextboxControl.class).stream().anyMatch(t -> shown.equals(t.getText())));
    }

    @Test
    public void settingsMoveThePageAndKeepTheDistance() {
        ChromiumArticleViewerScene viewer = openArticle(rig.server.baseUrl() + "/pages/comet.html");
        viewer.onActionClicked(3); // the settings action
        VrHost.until(activity, () -> activity.getSceneManager().getActiveScene() instanceof BrowserSettingsScene);
        BrowserSettingsScene settings = (BrowserSettingsScene) activity.getSceneManager().getActiveScene();
        String max = activity.getString(com.bravebex.browser.R.string.browser_display_distance_max);
        // The option is found by the text of its label, taken from the string resource.
        Control farthest = VrHost.find(settings, TextboxControl.class).stream().filter(t -> max.equals(t.getText())).findFirst().get();
        farthest.click();
        // The stored default is 0, so 12 proves the choice was written.
        assertEquals(12f, activity.getBravebexContext().getResourcesManager().getProperty("PREF_CHROMIUM_DISTANCE", 0f), 0f);
        // The same distance is applied to the page control's z exactly, with a delta of 0.
        assertEquals(12f, VrHost.find(viewer, ChromiumControl.class).get(0).getZ(), 0f);
    }
}
