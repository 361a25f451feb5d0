/*
 * End-to-end tests for the scenes reached from the home scene, run in Robolectric against a
 * loopback ApiServer stub that holds three accounts, their follows, two decks, an RSS file and
 * video resources. setUp starts the server and points the app at it through system properties.
 * Unless the test name starts with signIn, it then signs the first account in through EventBus
 * auth events. It adds data per test, chosen by method-name prefix, and launches MainActivity with
 * the intent the launcher produces. Tests act like a user: they walk the scene tree to find a
 * control, aim a gaze ray at it and click, and wait with await, which draws frames and idles the
 * main looper, for every asynchronous result. tearDown undoes the global state: services, sticky
 * events, system properties and the server.
 */
package com.bravebex.main.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import com.bravebex.BasePlayerControlsFragment;
import com.bravebex.MainApp;
import com.bravebex.activities.MainActivity;
import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.fragments.keyboard.KeyboardLayoutFragment;
import com.bravebex.basevr.scenes.SimpleInputScene;
import com.bravebex.interactors.DisposableObjectStorageInteractor;
import com.bravebex.main.fragments.SearchFragment;
import com.bravebex.main.fragments.main.RemoteVideoFragment;
import com.bravebex.models.AutoDumpObject;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.fragments.ExoPlayerControl;
import com.bravebex.remote.fragments.RemoteVideoPlayerControlsFragment;
import com.bravebex.remote.adapters.LockMenuAdapter.LockItemHolder;
import com.bravebex.remote.scenes.VideoPlayerScene;
import com.bravebex.remote.scenes.VideoPlayerSceneBase;
import com.bravebex.remote.services.data.FacebookRequests;
import com.bravebex.remote.services.data.VimeoRequests;
import com.bravebex.remote.services.data.YoukuStreamFetcherV1;
import com.bravebex.video.scenes.VideoScene;
import in.bravebex.launcher.models.ExternalVideoModel;
import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.controls.ButtonWithLabelControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.SpriteControl;
import com.bravebex.basevr.controls.SpriteWithLabelControl;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.ProgressControl;
import com.bravebex.basevr.controls.TabbedFragment;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.framework.SceneActivityTest;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.main.R;
import com.bravebex.main.environment.MainModuleConfigurationEvent;
import com.bravebex.main.fragments.DeckFragment;
import com.bravebex.main.fragments.EventsFragment;
import com.bravebex.main.fragments.main.HomeLeftFragment;
import com.bravebex.main.fragments.main.HomeRightFragment;
import com.bravebex.main.fragments.MyDecksFragment;
import com.bravebex.main.fragments.ProfileFragment;
import com.bravebex.main.fragments.ResourceFragment;
import com.bravebex.main.fragments.SelectFragment;
import com.bravebex.main.fragments.UnfollowFragment;
import com.bravebex.fulldiveauth.events.BravebexAuthRequestEvent;
import com.bravebex.fulldiveauth.events.BravebexAuthResponseEvent;
import com.bravebex.networking.events.AuthenticatedEvent;
import com.bravebex.networking.events.SocialRequestEvent;
import com.bravebex.networking.events.SocialSendResourceResultEvent;
import com.bravebex.networking.services.data.UserAuthenticatedData;
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent;
import com.bravebex.services.SocialServiceVr;
import com.bravebex.utils.AppTransitions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import de.greenrobot.event.EventBus;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import stubs.server.ApiServer;

/**
 * The scenes a user reaches from the home scene (tab and action bar clicks), with alice signed in
 * and her data on the loopback API server: activity tabs, apps, decks and feed, friends and
 * unfollow, profile with bookmarks and log history, settings and skybox, the first-run tutorial,
 * and sign-in in VR.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bravebex.basevr.framework.animation")
public class HomeScenesTest {
    /**
     * The default bus is the one the app's code subscribes to, so events posted here reach it. It
     * outlives each test, which is why tearDown clears its sticky events.
     */
    private final EventBus bus = EventBus.getDefault();
    private ApiServer server;
    private ServiceController<SocialServiceVr> service;
    /**
     * Created only for search tests and the remote video tests, and null otherwise, so tearDown
     * checks it first.
     */
    private ServiceController<?> videoApi;
    /**
     * Gives setUp the running method's name, which selects the per-test data and launch path by
     * prefix.
     */
    @Rule public final TestName test = new TestName();
    private MainActivity activity;
    private SceneManager scenes;
    private String aliceId, bobId;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // Set before any service or activity is built so the app's requests go to the loopback
        // server; both properties are cleared in tearDown.
        System.setProperty(ApiServer.ROOT_PROPERTY, server.rootUrl());
        System.setProperty("bravebex.assets.root", server.rootUrl());
        // Registers Picasso's content provider by hand, so image loads in the scenes find Picasso
        // set up.
        Robolectric.setupContentProvider(PicassoProvider.class);
        aliceId = server.addAccount("alice-key", "alice");
        bobId = server.addAccount("bob-key", "bob");
        String carolId = server.addAccount("carol-key", "carol");
        // The first two accounts follow each other, and the third follows the second. These
        // follows are the events the activity tabs show and the friendship the friends tab test
        // undoes.
        server.follow(aliceId, bobId);
        server.follow(bobId, aliceId);
        server.follow(carolId, bobId);
        // alice also signed in with her phone number: a full (not anonymous) account.
        server.addProvider(aliceId, "firebase", "+16505550100");
        JsonObject feed = json("_id", "feed", "type", "bravebex", "title", "Feed");
        feed.add("route", json("endpoint", "feed"));
        // putDeck takes the owner, the deck and its source. The default deck reads the "feed"
        // endpoint; the custom deck reads the RSS file served just below.
        server.putDeck(aliceId, json("_id", "d1", "type", "user_default", "title", "My feed"), feed);
        server.putDeck(aliceId, json("_id", "d2", "type", "custom", "title", "Space news"),
                json("_id", "s1", "type", "rss", "title", "News", "rssUrl", server.baseUrl() + "/news.xml"));
        server.putFile("/news.xml", ("<rss><channel><title>News</title><item><title>Comet seen</title>"
                + "<link>http://127.0.0.1/comet</link></item></channel></rss>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        server.putResource(json("_id", "youtube:v1", "title", "Moon landing", "type", "video"));
        server.putResource(json("_id", "youtube:v2", "title", "Mars rover", "type", "video"));
        // Created before signIn, which posts auth events on the bus and waits for the answers.
        service = Robolectric.buildService(SocialServiceVr.class).create();
        // A returning user: the home scene's first-run tutorial was done before.
        if (!test.getMethodName().startsWith("firstRun")) preferences().edit().putBoolean(BaseHomeScene.TAG_TUTORIAL, true).commit();
        // signIn tests start signed out so they can sign in from the VR scene.
        if (!test.getMethodName().startsWith("signIn")) signIn();
        if (test.getMethodName().startsWith("search")) {
            // The remote tab lists approved 360 videos from YouTube.
            server.putResource(json("_id", "youtube:p1", "title", "Lunar base", "type", "video", "metaTags", "360", "source", "youtube", "approved", "true"));
            server.putResource(json("_id", "youtube:p2", "title", "Mars dunes", "type", "video", "metaTags", "360", "source", "youtube", "approved", "true"));
            // The remote video service is only needed by tests that list or play remote videos, so
            // it is built per prefix.
            videoApi = Robolectric.buildService(com.bravebex.remote.services.RemoteVideoApiService.class).create();
        }
        // The pattern matches names that start with youku, vimeo or facebook.
        // vimeoScriptReadsTheStreamsThroughItsCommands matches through its vimeo prefix, and it is
        // the only one that is also served the script file.
        if (test.getMethodName().matches("(youku|vimeo|facebook).*")) {
            com.bravebex.remote.RemoteScriptLoader.setFetchersUrl(server.baseUrl() + "/fetchers.json"); // none served
            if (test.getMethodName().startsWith("vimeoScript")) server.putFile("/v2/dynamicscripts", vimeoScript());
            videoApi = Robolectric.buildService(com.bravebex.remote.services.RemoteVideoApiService.class).create();
        }
        if (test.getMethodName().startsWith("externalVideo")) {
            // A video file handed over from another app, stored the way the shell stores it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            // The stored object is what ExternalVideoScene opens first; the storage permission is
            // granted above so the file path can be handed over.
            ExternalVideoModel video = new ExternalVideoModel();
            video.setPath("/sdcard/Movies/holiday.mp4");
            video.setTitle("Holiday");
            ((MainApp) RuntimeEnvironment.getApplication()).getInjector()
                    .getInstance(DisposableObjectStorageInteractor.class).addObject(new AutoDumpObject<>(video));
        }

        // A plain activity acts as the launcher. Robolectric does not start activities itself, so
        // the intent that openVr starts is captured and used to build MainActivity.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        new AppTransitions().openVr(launcher);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        scenes = activity.getSceneManager();
        // externalVideo tests expect the external video scene first; every other test expects the
        // home scene.
        Class<?> first = test.getMethodName().startsWith("externalVideo") ? ExternalVideoScene.class : MainHomeScene.class;
        await(() -> first.isInstance(scenes.getActiveScene()));
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        if (videoApi != null) videoApi.destroy();
        bus.removeAllStickyEvents();
        System.clearProperty(ApiServer.ROOT_PROPERTY);
        System.clearProperty("bravebex.assets.root");
        server.close();
    }

    /**
     * The app's preferences file, named after the package with a "_preference" suffix, which holds
     * the tutorial flag the tests set and read.
     */
    private static SharedPreferences preferences() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName() + "_preference", Context.MODE_PRIVATE);
    }

    /** Runs frames and the main looper until the condition holds (20 s of wall time at most). */
    private void await(Supplier<Boolean> condition) {
        // The 20-second deadline is wall time. Each pass draws one frame (250 ms of virtual time),
        // idles the main looper and sleeps 10 ms so that server and worker threads can progress.
        // The frame is skipped while the activity is still null, as it is when signIn runs in
        // setUp.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.get()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            if (activity != null) SceneActivityTest.frames(activity.getGvrView(), 1);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * An EventBus subscriber found through its public onEvent method. id is volatile because it is
     * written during delivery and read by await's polling on the test thread.
     */
    public static class Session {
        volatile String id;

        public void onEvent(BravebexAuthResponseEvent e) {
            id = e.getSessionId();
        }
    }

    /** Signs alice in with her permanent key, through the program's auth events. */
    private void signIn() {
        // Sign-in has two steps. A session id is first requested for the account key. The id is
        // then posted as authenticated data, and the sticky AuthenticatedEvent must reach status
        // 1. The subscriber is unregistered between the steps so later auth responses do not reach
        // it.
        Session session = new Session();
        bus.register(session);
        bus.post(new BravebexAuthRequestEvent(1, "alice-key"));
        await(() -> session.id != null);
        bus.unregister(session);
        bus.post(new UserAuthenticatedRequestEvent(new UserAuthenticatedData("bravebex", session.id)));
        await(() -> {
            AuthenticatedEvent auth = bus.getStickyEvent(AuthenticatedEvent.class);
            return auth != null && auth.getStatus() == 1;
        });
    }

    /** The user looks at a point of the control (fractions of its size) and clicks. */
    static void gazeClick(Control control, float fx, float fy) {
        float[] model = control.getMatrix().clone();
        float[] world = new float[4];
        Matrix.multiplyMV(world, 0, model, 0, new float[]{fx * control.getWidth(), fy * control.getHeight(), 0, 1}, 0);
        float[] view = new float[16];
        Matrix.setIdentityM(view, 0);
        control.isLookingAtObject(view, new Ray(0, 0, 0, 2 * world[0], 2 * world[1], 2 * world[2]));
        control.click();
    }

    /** Clicks the title strip of tab {@code index}. */
    static void clickTab(TabbedFragment tabs, int index, int count) {
        // The x fraction picks the middle of strip index among count equal strips: index 1 of 3
        // gives 1.5 / 3 = 0.5. The y fraction is half the tab strip's height relative to the whole
        // control, which lands on the title row.
        gazeClick(tabs, (index + 0.5f) / count, tabs.getTabsHeight() / 2 / tabs.getHeight());
    }

    /** The first control under root (a scene or a control, depth first) passing the test. */
    static Control find(Object root, Predicate<Control> test) {
        if (root instanceof Control && test.test((Control) root)) return (Control) root;
        int count = root instanceof Scene ? ((Scene) root).getChildrenCount()
                : root instanceof FrameLayout ? ((FrameLayout) root).getChildrenCount() : 0;
        for (int i = 0; i < count; i++) {
            Control child = root instanceof Scene ? ((Scene) root).getControl(i) : ((FrameLayout) root).getControl(i);
            Control found = find(child, test);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * type.cast(null) yields null, so a missing control comes back as null rather than an
     * exception.
     */
    static <T extends Control> T find(Object root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** The visible view control of the scene that shows this text. */
    static ViewControl withText(Object root, String text) {
        // Only visible view controls with an attached view are searched. The text must equal a
        // TextView's text exactly, anywhere in the view tree.
        return (ViewControl) find(root, c -> c instanceof ViewControl && c.isVisible()
                && ((ViewControl) c).getView() != null && hasText(((ViewControl) c).getView(), text));
    }

    static boolean hasText(View view, String text) {
        // contentEquals compares characters with the TextView's CharSequence, so styled text still
        // matches. A partial match does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Matches a TextboxControl whose text equals the given string exactly, searching from root.
     */
    static boolean textbox(Object root, String text) {
        return find(root, c -> c instanceof TextboxControl && text.equals(((TextboxControl) c).getText())) != null;
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /**
     * Arguments alternate key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static JsonObject json(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    /**
     * Looks only at fields declared on the owner's runtime class; an inherited field needs fieldOf
     * with the declaring class.
     */
    static Object field(Object owner, String name) {
        return fieldOf(owner.getClass(), owner, name);
    }

    /** Opens the decks tab; returns the deck card showing this title once it shows it. */
    private DeckFragment openDeck(MainHomeScene home, String title) {
        // Tab 1 of the centre fragment's three tabs is the decks list. The card is searched only
        // after its title shows, because the decks load from the server.
        clickTab(home.getCenterFragment(), 1, 3);
        MyDecksFragment decks = find(home, MyDecksFragment.class);
        assertTrue(decks.isVisible());
        await(() -> withText(decks, title) != null);
        return (DeckFragment) find(decks, c -> c instanceof DeckFragment && withText(c, title) != null);
    }

    @Test
    public void firstRunTutorialKeepsTheChosenClickModeAndIsNotShownAgain() {
        // The flag was not stored in setUp for this test, so the home scene opens the tutorial as
        // a dialogue.
        MainHomeScene home = (MainHomeScene) scenes.getActiveScene();
        await(home::hasCurrentDialogue);
        ShellTutorialScene tutorial = (ShellTutorialScene) home.getCurrentDialogue().getScene();
        // Page 1 offers the headset trigger (first) or aiming (autoclick); the user picks the trigger.
        find(tutorial, ImageControl.class).click();
        assertEquals(1, tutorial.getCurrentPage());
        activity.onCardboardTrigger();
        await(() -> preferences().getBoolean(BaseHomeScene.TAG_TUTORIAL, false));
        await(() -> !home.hasCurrentDialogue());
        assertFalse(activity.getBravebexContext().getResourcesManager().getAutoclick());
    }

    @Test
    public void activityTabsShowEventsByScope() {
        HomeLeftFragment left = ((MainHomeScene) scenes.getActiveScene()).getLeftFragment();
        EventsFragment everyone = (EventsFragment) find(left, c -> c instanceof EventsFragment && ((EventsFragment) c).getScope() == 0);
        await(() -> withText(everyone, "carol follow bob") != null && withText(everyone, "alice follow bob") != null);

        clickTab(left, 2, 3);
        EventsFragment me = (EventsFragment) find(left, c -> c instanceof EventsFragment && ((EventsFragment) c).getScope() == 1);
        assertTrue(me.isVisible());
        await(() -> withText(me, "bob follow alice") != null);
        assertNull(withText(me, "carol follow bob"));
        // Clicking an unread event marks it read.
        withText(me, "bob follow alice").click();
        // Waits for the server to record the event as read, because the click only sends the
        // request.
        await(() -> server.isRead(bobId, aliceId));

        clickTab(left, 1, 3);
        EventsFragment following = (EventsFragment) find(left, c -> c instanceof EventsFragment && ((EventsFragment) c).getScope() == 2);
        await(() -> withText(following, "bob follow alice") != null);
        assertNull(withText(following, "alice follow bob"));
    }

    @Test
    public void appsTabOpensTheChosenApp() {
        HomeRightFragment right = ((MainHomeScene) scenes.getActiveScene()).getRightFragment();
        // The app tile is matched by its uid against the video app's id from the module
        // configuration.
        find(right, c -> c instanceof ViewControl && c.getUid() == MainModuleConfigurationEvent.Companion.getAPP_VIDEO()).click();
        await(() -> scenes.getActiveScene() instanceof com.bravebex.video.scenes.VideoListScene);
    }

    @Test
    public void feedDeckOpensTheFeedWithTheServersItems() {
        DeckFragment deck = openDeck((MainHomeScene) scenes.getActiveScene(), "My feed");
        // The card counts the items its feed source loaded.
        await(() -> textbox(deck, "2 " + string(R.string.main_new_items_count)));

        // Exact class match, so ViewControl subclasses are skipped; the layout id picks the card's
        // enter control.
        find(deck, c -> c.getClass() == ViewControl.class && (int) field(c, "layoutId") == R.layout.main_enter_deck).click();
        await(() -> scenes.getActiveScene() instanceof FeedScene);
        Scene feedScene = scenes.getActiveScene();
        await(() -> withText(feedScene, "Moon landing") != null && withText(feedScene, "Mars rover") != null);
    }

    @Test
    public void deckCardClearedOfItsDeckShowsNoneOfItsItems() {
        DeckFragment deck = openDeck((MainHomeScene) scenes.getActiveScene(), "My feed");
        // Waits until the card shows at least one item before clearing it, so the assert below has
        // something to see vanish.
        await(() -> find(deck, c -> c instanceof ResourceFragment && c.isVisible()) != null);
        // The decks list clears a card it no longer shows.
        deck.setDeckVR(null);
        // Checked with no frame drawn, so clearing must hide the items at once.
        assertNull(find(deck, c -> c instanceof ResourceFragment && c.isVisible()));
    }

    /**
     * Subscriber for the send result; status is volatile because await reads it from the test
     * thread.
     */
    public static class Sent {
        volatile int status;

        public void onEvent(SocialSendResourceResultEvent e) {
            status = e.getStatus();
        }
    }

    @Test
    public void feedItemCommentsListShowsTheServersComments() {
        // alice comments on the video as the player sends a comment.
        Bundle payloads = new Bundle();
        payloads.putString("message", "What a view");
        Bundle request = new Bundle();
        request.putString("resourceid", "youtube:v1");
        request.putString("type", "comments");
        request.putBundle("payloads", payloads);
        Sent sent = new Sent();
        bus.register(sent);
        // The comment is posted the way the player sends one, and status 1 means the server stored
        // it.
        bus.post(new SocialRequestEvent(12, 0, request));
        await(() -> sent.status == 1);
        bus.unregister(sent);

        DeckFragment deck = openDeck((MainHomeScene) scenes.getActiveScene(), "My feed");
        find(deck, c -> c.getClass() == ViewControl.class && (int) field(c, "layoutId") == R.layout.main_enter_deck).click();
        // The label the feed shows for one comment, formatted from the app's string resource.
        String count = String.format(string(R.string.main_feed_comments), 1);
        Supplier<Control> comments = () -> find(scenes.getActiveScene(),
                c -> c instanceof SpriteWithLabelControl && count.equals(((SpriteWithLabelControl) c).getText()));
        await(() -> scenes.getActiveScene() instanceof FeedScene && comments.get() != null);
        // A new colour draws the label again.
        SharedTexture label = (SharedTexture) field(comments.get(), "texture");
        await(() -> label.getWidth() > 0);
        label.setBitmap(null);
        ((SpriteWithLabelControl) comments.get()).setTextColor(Color.YELLOW);
        await(() -> label.getWidth() > 0);
        Scene feed = scenes.getActiveScene();
        comments.get().click();
        // Clicking the count opens a dialogue on the feed scene, which must show the stored
        // comment's text.
        await(() -> feed.getCurrentDialogue() != null && withText(feed.getCurrentDialogue().getScene(), "What a view") != null);
    }

    @Test
    public void youkuVideoFromTheFeedPlaysItsStream() {
        // The player asks the Youku bridge for the streams; its fetcher reads them from its setting's address.
        YoukuStreamFetcherV1.streamsUrl = server.baseUrl() + "/youku/files.json";
        server.putFile("/youku/files.json", ("{\"title\":\"West Lake\",\"streams\":[{\"type\":\"mp4hd\",\"url\":\""
                + server.baseUrl() + "/lake.m3u8\",\"width\":1280,\"height\":720}]}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        playFromTheFeed(json("_id", "youku:XMzU", "title", "West Lake", "type", "video"));
    }

    @Test
    public void vimeoVideoFromTheFeedPlaysItsStream() {
        // With no "vimeo" script on the server, the bridge reads the streams from the player page.
        VimeoRequests.playerUrl = server.baseUrl() + "/vimeo";
        // The part of the resource id after the colon is the path under the player address that
        // the bridge requests.
        server.putFile("/vimeo/76979871", ("{\"progressive\":[{\"url\":\""
                + server.baseUrl() + "/falls.mp4\",\"quality\":\"720p\",\"width\":1280,\"height\":720}]}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        playFromTheFeed(json("_id", "vimeo:76979871", "title", "Falls", "type", "video"));
        // The player starts in theater mode: of the lock menu's rows, that one shows its active icon.
        await(() -> find(scenes.getActiveScene(), c -> c instanceof LockItemHolder && c.isVisible()
                && ((LockItemHolder) c).activeSprite.getKey().equals(((SpriteControl) field(c, "spriteControl")).getSpriteKey())) != null);
    }

    @Test
    public void facebookVideoFromTheFeedPlaysItsStream() {
        // The bridge reads the streams from the owner's video page on the site.
        FacebookRequests.siteUrl = server.baseUrl() + "/fb";
        server.putFile("/fb/dam.owner/videos/1017/", ("FBQualityClass=\\\"hd\\\" FBQualityLabel=\\\"720p\\\">\\x3CBaseURL>"
                + server.baseUrl() + "/dam.mp4\\x3C/BaseURL>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        playFromTheFeed(json("_id", "facebook:1017", "title", "Dam", "type", "video", "ownerFacebookId", "dam.owner"));
    }

    @Test
    public void vimeoVideoSeeksAndOnceLeftIsInTheLogHistory() {
        VimeoRequests.playerUrl = server.baseUrl() + "/vimeo";
        server.putFile("/vimeo/76979871", ("{\"progressive\":[{\"url\":\""
                + server.baseUrl() + "/falls.mp4\",\"quality\":\"720p\",\"width\":1280,\"height\":720}]}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The shadow retriever reports 120000 ms for the stream, so the bar spans two minutes.
        ShadowMediaMetadataRetriever.addMetadata(server.baseUrl() + "/falls.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        playFromTheFeed(json("_id", "vimeo:76979871", "title", "Falls", "type", "video"));
        VideoPlayerScene player = (VideoPlayerScene) scenes.getActiveScene();
        // A click halfway along the progress bar: the middle of the two-minute stream.
        ProgressControl progress = (ProgressControl) fieldOf(BasePlayerControlsFragment.class,
                find(player, RemoteVideoPlayerControlsFragment.class), "progressControl");
        // The cursor is the hit point that click reads: half of 120000 ms is the 60000 asserted
        // below.
        progress.getCursor().set(0.5, 0.5, 0);
        progress.click();
        assertEquals(60000, find(player, ExoPlayerControl.class).getPosition());

        // Back goes from player to feed and, a second time, from feed to home, so the viewing is
        // logged before the profile opens.
        action(player, string(R.string.common_actionbar_back)).click();
        await(() -> scenes.getActiveScene() instanceof FeedScene);
        action((ActionsScene) scenes.getActiveScene(), string(R.string.common_actionbar_back)).click();
        await(() -> scenes.getActiveScene() instanceof MainHomeScene);
        ProfileScene profile = openProfile();
        String history = string(R.string.main_profile_log_history);
        // The log history tab appears only once the profile's select fragment has loaded its tabs.
        await(() -> textbox(find(profile, SelectFragment.class), history));
        selectTab(profile, history);
        await(() -> withText(profile, string(R.string.main_log_history_you_viewed) + " \"Falls\"") != null);
    }

    @Test
    public void vimeoVideoThatFailedPlaysWhenThePlayerStartsAgain() {
        VimeoRequests.playerUrl = server.baseUrl() + "/vimeo";
        // At first the player page gives a broken link.
        server.putFile("/vimeo/76979871", ("{\"progressive\":[{\"url\":\"falls.mp4\",\"quality\":\"720p\",\"width\":1280,\"height\":720}]}")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        server.putResource(json("_id", "vimeo:76979871", "title", "Falls", "type", "video"));
        DeckFragment deck = openDeck((MainHomeScene) scenes.getActiveScene(), "My feed");
        find(deck, c -> c.getClass() == ViewControl.class && (int) field(c, "layoutId") == R.layout.main_enter_deck).click();
        await(() -> scenes.getActiveScene() instanceof FeedScene && withText(scenes.getActiveScene(), "Falls") != null);
        withText(scenes.getActiveScene(), "Falls").click();
        await(() -> scenes.getActiveScene() instanceof VideoPlayerScene);
        VideoPlayerScene player = (VideoPlayerScene) scenes.getActiveScene();
        TextboxControl status = (TextboxControl) fieldOf(VideoPlayerSceneBase.class, player, "statusTextbox");
        await(() -> string(R.string.video_error_loading_video).equals(status.getText()));

        // The link is mended. When the renderer stops and starts the player again, the player
        // fetches the streams anew and plays the same stream.
        server.putFile("/vimeo/76979871", ("{\"progressive\":[{\"url\":\""
                + server.baseUrl() + "/falls.mp4\",\"quality\":\"720p\",\"width\":1280,\"height\":720}]}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Stop and start run the renderer's path with no new click; playing proves the streams
        // were fetched again.
        player.onStop();
        player.onStart();
        // The method reference is made once, so the scene must already hold its player control at
        // this point.
        await(find(player, ExoPlayerControl.class)::isPlaying);
    }

    /** Opens "My feed", clicks the video and waits for the player to play it. */
    @Test
    public void vimeoScriptReadsTheStreamsThroughItsCommands() {
        // No player address is set here; the script served in setUp downloads this page itself.
        server.putFile("/vimeo/76979871", ("{\"progressive\":[{\"url\":\""
                + server.baseUrl() + "/falls.mp4\",\"quality\":\"720p\",\"width\":1280,\"height\":720}]}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        playFromTheFeed(json("_id", "vimeo:76979871", "title", "Falls", "type", "video"));
    }

    /** The server's "vimeo" script: one command downloads the player page, the next one lists its streams. */
    private byte[] vimeoScript() {
        JsonArray commands = new JsonArray();
        for (String script : new String[]{
                "function execute(p) { return {videoId: p.videoId, page: Global.execute({command: 'download', url: '"
                        + server.baseUrl() + "/vimeo/' + p.videoId}).content}; }",
                "function execute(p) { var s = JSON.parse(p.page).progressive[0];"
                        + " return {hd: {videoId: p.videoId, url: s.url, width: s.width, height: s.height, quality: s.quality}}; }"}) {
            JsonObject command = new JsonObject();
            command.addProperty("name", "execute");
            command.addProperty("script", script);
            commands.add(command);
        }
        JsonObject vimeo = new JsonObject();
        vimeo.addProperty("id", "vimeo");
        vimeo.add("commands", commands);
        JsonArray scripts = new JsonArray();
        scripts.add(vimeo);
        return scripts.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Adds the video to the server, opens "My feed", waits for the title, and clicks it. It
     * returns only once the player scene's player control reports playing.
     */
    private void playFromTheFeed(JsonObject video) {
        server.putResource(video);
        DeckFragment deck = openDeck((MainHomeScene) scenes.getActiveScene(), "My feed");
        find(deck, c -> c.getClass() == ViewControl.class && (int) field(c, "layoutId") == R.layout.main_enter_deck).click();
        String title = video.get("title").getAsString();
        await(() -> scenes.getActiveScene() instanceof FeedScene && withText(scenes.getActiveScene(), title) != null);
        withText(scenes.getActiveScene(), title).click();
        await(() -> scenes.getActiveScene() instanceof VideoPlayerScene);
        // As at the other playing checks, the player control is looked up when the method
        // reference is made, after the scene has changed.
        await(find(scenes.getActiveScene(), ExoPlayerControl.class)::isPlaying);
    }

    @Test
    public void customDeckOpensItsResourcesScene() {
        DeckFragment deck = openDeck((MainHomeScene) scenes.getActiveScene(), "Space news");
        // Its RSS source is read through the API layer.
        await(() -> deck.getDeckVR().getItems().stream().anyMatch(item -> "Comet seen".equals(item.getTitle())));

        find(deck, c -> c.getClass() == ViewControl.class && (int) field(c, "layoutId") == R.layout.main_enter_deck).click();
        await(() -> scenes.getActiveScene() instanceof ResourcesScene);
        assertEquals("Space news", ((ResourcesScene) scenes.getActiveScene()).getDeckVR().getDeck().getTitle());
    }

    @Test
    public void friendsTabListsFriendsAndUnfollowFromTheirProfile() {
        MainHomeScene home = (MainHomeScene) scenes.getActiveScene();
        // Tab 1 of the right fragment's two tabs lists friends.
        clickTab(home.getRightFragment(), 1, 2);
        await(() -> withText(home.getRightFragment(), "bob") != null);

        withText(home.getRightFragment(), "bob").click();
        await(() -> scenes.getActiveScene() instanceof ProfileScene);
        ProfileScene profile = (ProfileScene) scenes.getActiveScene();
        // The profile shows the name in upper case.
        assertTrue(textbox(profile, "BOB"));
        // alice follows bob, so the profile offers "following" (which opens the unfollow dialogue).
        Control following = (Control) field(find(profile, ProfileFragment.class), "followingButton");
        await(following::isVisible);

        following.click();
        await(profile::hasCurrentDialogue);
        UnfollowScene unfollow = (UnfollowScene) profile.getCurrentDialogue().getScene();
        ((Control) field(find(unfollow, UnfollowFragment.class), "unfollowButton")).click();
        // The server must drop the follow one way only; the reverse follow checked below stays.
        await(() -> !server.isFollowing(aliceId, bobId));
        await(() -> !following.isVisible());
        assertTrue(server.isFollowing(bobId, aliceId));
    }

    @Test
    public void profileActionShowsTheProfileItsBookmarksAndLogHistory() {
        // One resource is bookmarked and another is watched, so the two profile tabs below show
        // different titles.
        server.bookmark(aliceId, "youtube:v1");
        server.watched(aliceId, "youtube:v2");
        ProfileScene profile = openProfile();
        assertTrue(textbox(profile, "ALICE"));

        String bookmarks = string(R.string.main_profile_bookmarks);
        await(() -> textbox(find(profile, SelectFragment.class), bookmarks));
        selectTab(profile, bookmarks);
        await(() -> withText(profile, "Moon landing") != null);
        selectTab(profile, string(R.string.main_profile_log_history));
        await(() -> withText(profile, string(R.string.main_log_history_you_viewed) + " \"Mars rover\"") != null);
    }

    /** Clicks the home scene's profile action and waits for the profile. */
    private ProfileScene openProfile() {
        MainHomeScene home = (MainHomeScene) scenes.getActiveScene();
        await(() -> action(home, string(R.string.main_actionbar_profile)) != null);
        action(home, string(R.string.main_actionbar_profile)).click();
        await(() -> scenes.getActiveScene() instanceof ProfileScene);
        return (ProfileScene) scenes.getActiveScene();
    }

    private static void selectTab(ProfileScene profile, String title) {
        // Finds the profile's select fragment and clicks its TextboxControl whose text equals the
        // tab title.
        find(find(profile, SelectFragment.class), c -> c instanceof TextboxControl && title.equals(((TextboxControl) c).getText())).click();
    }

    @Test
    public void settingsOpensSkyboxWhereAClickChoosesTheSkybox() {
        MainHomeScene home = (MainHomeScene) scenes.getActiveScene();
        // The VR host's skyboxes, the second one chosen before.
        ResourcesManager resources = activity.getBravebexContext().getResourcesManager();
        // Index 1 is chosen first, so ending on the list's first skybox shows the click changed
        // it.
        resources.setSkyboxIndex(1);
        await(() -> action(home, string(R.string.main_actionbar_settings)) != null);
        action(home, string(R.string.main_actionbar_settings)).click();
        await(() -> scenes.getActiveScene() instanceof SettingsScene);

        // The control with uid 2 is the one that opens SkyboxScene, as the wait below checks.
        find(scenes.getActiveScene(), c -> c instanceof ViewControl && c.getUid() == 2).click();
        await(() -> scenes.getActiveScene() instanceof SkyboxScene);
        // The spiral menu starts on the first skybox; the trigger chooses it.
        activity.onCardboardTrigger();
        await(() -> resources.getCurrentSkybox() == resources.getSkyboxList().get(0));
    }

    @Test
    public void signInInVrShowsTheProfile() {
        MainHomeScene home = (MainHomeScene) scenes.getActiveScene();
        // The action is found by the words the user reads.
        await(() -> action(home, "Sign in") != null);
        action(home, "Sign in").click();
        await(() -> scenes.getActiveScene() instanceof SignInScene);
        SignInScene signIn = (SignInScene) scenes.getActiveScene();

        // The sign-in page ends on the auth result address carrying the new session token.
        Session session = new Session();
        bus.register(session);
        bus.post(new BravebexAuthRequestEvent(1, "alice-key"));
        await(() -> session.id != null);
        WebViewClient page = (WebViewClient) fieldOf(com.bravebex.browser.scenes.BrowserScene.class, signIn, "browserClient");
        // onPageStarted is called directly on the scene's private client with a bare WebView. No
        // page is loaded; only the address carrying the token reaches the client.
        page.onPageStarted(new WebView(activity), server.rootUrl() + "/auth/result?success=" + session.id, null);

        await(() -> scenes.getActiveScene() instanceof ProfileScene);
        assertTrue(textbox(scenes.getActiveScene(), "ALICE"));
    }

    @Test
    public void searchOnTheRemoteTabShowsTheServersMatches() {
        MainHomeScene home = (MainHomeScene) scenes.getActiveScene();
        RemoteVideoFragment remote = find(home, RemoteVideoFragment.class);
        await(() -> withText(remote, "Lunar base") != null);
        ((Control) field(find(remote, SearchFragment.class), "searchControl")).click();
        await(home::hasCurrentDialogue);
        SimpleInputScene input = (SimpleInputScene) home.getCurrentDialogue().getScene();
        await(() -> find(input, KeyboardLayoutFragment.class) != null);
        // Each key control's uid indexes keyItems. The layout itself is excluded, because its uid
        // could also fall in range. The fragment is found again on each pass, in case typing
        // rebuilds it.
        for (String key : new String[]{"m", "a", "r", "s", "enter"}) {
            KeyboardLayoutFragment keys = find(input, KeyboardLayoutFragment.class);
            KeyItem[] items = (KeyItem[]) field(keys, "keyItems");
            find(keys, c -> c != keys && c.getUid() < items.length && key.equals(items[(int) c.getUid()].key)).click();
        }
        // Only the typed query's match may be listed, and the search box keeps the typed text.
        await(() -> withText(remote, "Mars dunes") != null && withText(remote, "Lunar base") == null);
        assertEquals("mars", find(remote, SearchFragment.class).getText());
    }

    /** Holds back the server's answer to one search, as a slow network would; others pass. */
    public static class SlowAnswer {
        final String query;
        volatile RemoteVideoListStateChangedEvent held;
        volatile String passed;

        SlowAnswer(String query) {
            this.query = query;
        }

        public void onEvent(RemoteVideoListStateChangedEvent e) {
            if (e.getStatus() != 1) return;
            String q = e.getBundle().getString("query");
            if (query.equals(q)) {
                held = e;
                EventBus.getDefault().cancelEventDelivery(e);
            } else {
                passed = q;
            }
        }
    }

    @Test
    public void searchChangedWhileAnAnswerIsLateShowsOnlyTheNewSearch() {
        MainHomeScene home = (MainHomeScene) scenes.getActiveScene();
        RemoteVideoFragment remote = find(home, RemoteVideoFragment.class);
        await(() -> withText(remote, "Lunar base") != null);
        SlowAnswer slow = new SlowAnswer("mars");
        // A higher priority than the app's subscribers is what lets this subscriber see and cancel
        // the answer first.
        bus.register(slow, 100);
        remote.onSearchTextChange("mars");
        await(() -> slow.held != null);
        remote.onSearchTextChange("lunar");
        await(() -> "lunar".equals(slow.passed) && withText(remote, "Lunar base") != null);

        // The answer for "mars" arrives last.
        bus.unregister(slow);
        // Re-posting the held answer delivers it to the app after the newer search has been shown.
        bus.post(slow.held);
        // Thirty frames are 7.5 s of virtual time, enough for any update the late answer queued to
        // be drawn.
        SceneActivityTest.frames(activity.getGvrView(), 30);
        assertNull(withText(remote, "Mars dunes"));
        assertTrue(withText(remote, "Lunar base") != null);
    }

    @Test
    public void externalVideoOpensFirstAndHomeLeadsToTheHomeScene() {
        ExternalVideoScene video = (ExternalVideoScene) scenes.getActiveScene();
        // videoPath is declared on VideoScene, so it is read through that class.
        assertEquals("/sdcard/Movies/holiday.mp4", fieldOf(VideoScene.class, video, "videoPath"));
        // Its first action is home: the logo scene, then the home scene.
        await(() -> action(video, string(R.string.common_actionbar_home)) != null);
        action(video, string(R.string.common_actionbar_home)).click();
        await(() -> scenes.getActiveScene() instanceof MainHomeScene);
    }

    /** The action bar button with this title, once the bar shows it. */
    private static ButtonWithLabelControl action(ActionsScene scene, String title) {
        // Searches only the private action bar menu of the scene, matching a labelled button by
        // its text; null until the bar shows it.
        return (ButtonWithLabelControl) find((Control) fieldOf(ActionsScene.class, scene, "actionsMenu"),
                c -> c instanceof ButtonWithLabelControl && title.equals(((ButtonWithLabelControl) c).getText()));
    }

    /**
     * Wraps reflection failures in AssertionError, an unchecked error, so lambdas such as the find
     * predicates can call it.
     */
    public static Object fieldOf(Class<?> type, Object owner, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
