/*
 * Runs the full app in Robolectric against a local ApiServer: each test starts MainActivity
 * through VrHost, opens BrowserScene from the home screen and drives it through its controls, its
 * dialogues and the shadowed CustomWebView. Setup points the API and asset roots at the server
 * through system properties and serves two linked pages. Teardown clears sticky EventBus events,
 * so that one test's state does not reach the next, and then stops the server. Because the shadow
 * web view renders nothing, engineLoads plays the client callbacks of a page load by hand, and
 * VrHost.until waits for a condition to hold before each assertion.
 */
package com.bravebex.browser.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;

import com.bravebex.VrHost;
import com.bravebex.activities.MainActivity;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.ButtonWithLabelControl;
import com.bravebex.basevr.controls.ImageWithLabelControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.AlertDialogueScene;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.fragments.keyboard.KeyboardFragment;
import com.bravebex.basevr.fragments.keyboard.KeyboardLayoutFragment;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.framework.SceneActivityTest;
import com.bravebex.basevr.scenes.SimpleInputScene;
import com.bravebex.browser.fragments.BrowserHeaderFragment;
import com.bravebex.browser.widget.CustomWebView;
import com.bravebex.main.environment.MainModuleConfigurationEvent;
import com.bravebex.main.scenes.HomeScenesTest;
import com.squareup.picasso.PicassoProvider;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;

/**
 * The browser from the home Apps tab: a page on loopback opens in the scene's web view (the one
 * ChromiumLayoutManager adds to the VR host's layout), a gaze trigger touches the page where the
 * user looks, and the followed link updates the scene's url; back and forward go through the history.
 * Search typed from the header, the tutorial on first opening, and a page's JS confirm answered
 * through the scene's dialogue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bravebex.basevr.framework.animation")
public class BrowserSceneTest {
    /**
     * A new server is started for each test in serve and stopped in close.
     */
    private ApiServer server;

    @Before
    public void serve() throws Exception {
        server = ApiServer.start();
        // The properties are set in @Before, so they are in place before any test starts the
        // activity.
        System.setProperty("bravebex.api.root", server.rootUrl());
        System.setProperty("bravebex.assets.root", server.baseUrl());
        // PicassoProvider is the content provider that gives Picasso its context, so image loads
        // have one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The link is relative, so from a.html it resolves to /pages/b.html on the same server.
        server.putFile("/pages/a.html", "<html><head><title>A</title></head><body><a href=\"b.html\">B</a></body></html>".getBytes(StandardCharsets.UTF_8));
        server.putFile("/pages/b.html", "<html><head><title>B</title></head><body>B</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void close() throws Exception {
        // The default EventBus instance outlives the test, so its sticky events are cleared here.
        EventBus.getDefault().removeAllStickyEvents();
        server.close();
    }

    /** Robolectric's web view has no page engine: this gives the callbacks a page load makes. */
    private static void engineLoads(CustomWebView web, String url) {
        ShadowWebView engine = shadowOf(web);
        // The url is pushed onto the shadow's history first and then the client gets onPageStarted
        // and onPageFinished in that order, as a real load would call them; no favicon is passed.
        engine.pushEntryToHistory(url);
        engine.getWebViewClient().onPageStarted(web, url, null);
        engine.getWebViewClient().onPageFinished(web, url);
    }

    /** Opens the browser from the home Apps tab; tutorialSeen as stored by an earlier opening. */
    private static BrowserScene open(MainActivity activity, boolean tutorialSeen) {
        // The flag is written before openApp, and the tutorial test shows that false makes the
        // tutorial dialogue appear on opening.
        activity.getBravebexContext().getResourcesManager().setProperty("tutorial_browser", tutorialSeen);
        VrHost.openApp(activity, MainModuleConfigurationEvent.Companion.getAPP_BROWSER());
        // Opening switches scenes later, so the test waits for the active scene to become a
        // BrowserScene.
        VrHost.until(activity, () -> activity.getSceneManager().getActiveScene() instanceof BrowserScene);
        return (BrowserScene) activity.getSceneManager().getActiveScene();
    }

    @Test
    public void pageOpensAndALinkIsFollowed() {
        MainActivity activity = VrHost.start();
        BrowserScene browser = open(activity, true);
        // The web view is found by its tag in the activity's layout, not through the scene.
        CustomWebView web = (CustomWebView) activity.getLayout().findViewWithTag("webview_tag");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNotNull("the start page is asked for once the web view has its surface", shadowOf(web).getLastLoadedUrl());

        String a = server.baseUrl() + "/pages/a.html";
        String b = server.baseUrl() + "/pages/b.html";
        browser.loadUrl(a);
        // Idling runs the posted load so the shadow records the requested url.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a, shadowOf(web).getLastLoadedUrl());
        engineLoads(web, a);
        // The scene's url follows the page callbacks played just above.
        assertEquals(a, browser.getUrl());
        BrowserHeaderFragment header = VrHost.find(browser, BrowserHeaderFragment.class).get(0);
        // One of the header's textboxes must show the loaded address.
        assertTrue(VrHost.find(header, TextboxControl.class).stream().anyMatch(t -> a.equals(t.getText())));

        // A trigger while looking at the page's middle touches the page there.
        List<MotionEvent> touches = new ArrayList<>();
        // MotionEvent.obtain copies each event, because the dispatched instance can be recycled
        // after the listener returns.
        web.setOnTouchListener((v, e) -> touches.add(MotionEvent.obtain(e)));
        SceneActivityTest.frames(activity.getGvrView(), 2);
        activity.onCardboardTrigger();
        SceneActivityTest.frames(activity.getGvrView(), 1);
        // One trigger gives exactly two touches, the second of them the release.
        assertEquals(2, touches.size());
        assertEquals(MotionEvent.ACTION_UP, touches.get(1).getAction());
        // The release lands at half the texture width, within one pixel, because the gaze is on
        // the page's middle.
        assertEquals(CustomWebView.TEXTURE_WIDTH / 2f, touches.get(1).getX(), 1f);

        // The link under the touch is left to the web view, which loads it; back returns to a.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, b));
        engineLoads(web, b);
        assertEquals(b, browser.getUrl());
        browser.onBackButtonClick();
        // Back goes through the web view's history, and idling runs it before the url is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a, web.getUrl());
        browser.onForwardButtonClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(b, web.getUrl());
    }

    @Test
    public void pageConfirmIsAskedInADialogueWhoseAnswerReachesThePage() {
        MainActivity activity = VrHost.start();
        BrowserScene browser = open(activity, true);
        CustomWebView web = (CustomWebView) activity.getLayout().findViewWithTag("webview_tag");
        List<Boolean> answers = new ArrayList<>();
        // The callback records each confirm or cancel, so the list shows exactly what reached the
        // page.
        JsResult result = new JsResult(r -> answers.add(r.getResult()));
        // Returning true tells the web view that the client shows the dialog and will answer
        // through the result.
        assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, server.baseUrl() + "/pages/a.html", "Leave?", result));
        VrHost.until(activity, () -> VrHost.dialogue(browser) instanceof AlertDialogueScene);
        ((AlertDialogueScene) VrHost.dialogue(browser)).onActionClicked(0); // OK
        VrHost.until(activity, () -> !answers.isEmpty());
        // Exactly one answer, true, must reach the page.
        assertEquals(List.of(true), answers);
    }

    @Test
    public void searchTypedInTheHeaderLoadsTheSearchPage() {
        MainActivity activity = VrHost.start();
        BrowserScene browser = open(activity, true);
        CustomWebView web = (CustomWebView) activity.getLayout().findViewWithTag("webview_tag");
        String search = server.baseUrl() + "/search?q=";
        // The typed text is appended to this prefix to form the search address.
        browser.setSearchProvider(search);
        BrowserHeaderFragment header = VrHost.find(browser, BrowserHeaderFragment.class).get(0);
        List<ButtonControl> buttons = VrHost.find(header, ButtonControl.class);
        buttons.get(buttons.size() - 1).click(); // the search button, added last

        // The test waits for both the input dialogue and its keyboard, since the keyboard can
        // appear after the scene itself.
        VrHost.until(activity, () -> VrHost.dialogue(browser) instanceof SimpleInputScene
                && !VrHost.find(VrHost.dialogue(browser), KeyboardLayoutFragment.class).isEmpty());
        Scene input = VrHost.dialogue(browser);
        VrHost.find(input, KeyboardLayoutFragment.class).get(0).getControl(0).click(); // "q"
        VrHost.find(input, KeyboardFragment.class).get(0).completeInput(); // enter
        shadowOf(Looper.getMainLooper()).idle();
        // With the prefix ending in "q=", typing "q" must load the prefix followed by "q",
        // unchanged.
        assertEquals(search + "q", shadowOf(web).getLastLoadedUrl());
    }

    /** Clicks the browser's action bar button with this title. */
    private static void clickAction(MainActivity activity, BrowserScene browser, String title) {
        // fieldOf reads the actionsMenu field declared in ActionsScene by reflection.
        Object actions = HomeScenesTest.fieldOf(ActionsScene.class, browser, "actionsMenu");
        VrHost.until(activity, () -> VrHost.find(actions, ButtonWithLabelControl.class).stream().anyMatch(b -> title.equals(b.getText())));
        // findFirst().get() throws if no button has this title, though the wait above already saw
        // one.
        VrHost.find(actions, ButtonWithLabelControl.class).stream().filter(b -> title.equals(b.getText())).findFirst().get().click();
    }

    /** The picker's shown cards (the page menu tags them), in order. */
    private static List<ImageWithLabelControl> cards(Scene picker) {
        List<ImageWithLabelControl> shown = new ArrayList<>();
        for (ImageWithLabelControl card : VrHost.find(picker, ImageWithLabelControl.class)) {
            // Only cards carrying the "tag:visibled" tag count as shown.
            if (card.containsTag("tag:visibled")) shown.add(card);
        }
        return shown;
    }

    @Test
    public void skyboxChosenInTheBrowserIsKeptWhenThePickerOpensAgain() {
        MainActivity activity = VrHost.start();
        BrowserScene browser = open(activity, true);
        ResourcesManager resources = activity.getBravebexContext().getResourcesManager();
        // Starting from index 0 makes choosing card 1 a real change.
        resources.setSkyboxIndex(0);
        String scene = activity.getString(com.bravebex.browser.R.string.browser_actionbar_scene);

        clickAction(activity, browser, scene);
        VrHost.until(activity, () -> VrHost.dialogue(browser) instanceof ChooseSkyboxScene && cards(VrHost.dialogue(browser)).size() == 2);
        cards(VrHost.dialogue(browser)).get(1).click();
        // onBack closes the picker, and the wait below confirms no dialogue is left.
        browser.onBack(); // closes the picker
        VrHost.until(activity, () -> VrHost.dialogue(browser) == null);

        clickAction(activity, browser, scene);
        // The picker is opened again and the check waits until it has started.
        VrHost.until(activity, () -> VrHost.dialogue(browser) instanceof ChooseSkyboxScene && VrHost.dialogue(browser).isStarted());
        // The scene manager still shows list entry 1, so opening the picker again did not reset
        // the choice.
        assertEquals(resources.getSkyboxList().get(1), activity.getSceneManager().getSkybox());
    }

    @Test
    public void tutorialShowsOnFirstOpeningAndIsStoredWhenFinished() {
        MainActivity activity = VrHost.start();
        BrowserScene browser = open(activity, false);
        VrHost.until(activity, () -> VrHost.dialogue(browser) instanceof BrowserTutorialScene);
        BrowserTutorialScene tutorial = (BrowserTutorialScene) VrHost.dialogue(browser);
        // onActionClicked(1) is clicked once per page: every click but the last goes to the next
        // page, and the last one finishes.
        for (int page = 0; page < tutorial.getPages(); page++) tutorial.onActionClicked(1); // next ... finish
        VrHost.until(activity, () -> VrHost.dialogue(browser) == null);
        // The default is false, so true proves the flag was written when the tutorial finished.
        assertTrue(activity.getBravebexContext().getResourcesManager().getProperty("tutorial_browser", false));
    }
}
