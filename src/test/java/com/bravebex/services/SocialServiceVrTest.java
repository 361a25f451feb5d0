/*
 * Runs the social, account and content jobs of SocialServiceVr end to end against a local
 * ApiServer, driving them only through the shared EventBus. Each test posts a request event, and a
 * Recorder subscriber copies every posted event into one queue. await then drains that queue until
 * an event of the wanted type passes a predicate, discarding everything it skips on the way. setUp
 * starts the server, publishes its root URL as a system property, seeds two accounts and only then
 * builds the service. Most tests first call signIn, because the later requests run under the
 * session that the resulting AuthenticatedEvent carries.
 */
package com.bravebex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.bravebex.networking.events.AuthenticatedEvent;
import com.bravebex.networking.events.BookmarkStatusReceivedEvent;
import com.bravebex.networking.events.BookmarksReceivedEvent;
import com.bravebex.networking.events.BookmarksRequestEvent;
import com.bravebex.networking.events.SocialBaseEvent;
import com.bravebex.networking.events.SocialCommentsEvent;
import com.bravebex.networking.events.SocialCommentsTimelineEvent;
import com.bravebex.networking.events.SocialIncreaseReferralCountEvent;
import com.bravebex.networking.events.SocialMarkTopFriendResultEvent;
import com.bravebex.networking.events.SocialPushTopicsEvent;
import com.bravebex.networking.events.SocialRegistrationDeviceEvent;
import com.bravebex.networking.events.SocialResponseShareLinkEvent;
import com.bravebex.networking.events.SocialResponseShareResourceEvent;
import com.bravebex.networking.events.SocialUpdateUserResultEvent;
import com.bravebex.networking.pulse.services.events.pulse.BravebexSourceLoadingRequestEvent;
import com.bravebex.networking.pulse.services.events.pulse.BravebexSourceLoadingResponseEvent;
import com.bravebex.networking.services.models.sources.BravebexSourceModel;
import com.bravebex.networking.events.SocialEventsEvent;
import com.bravebex.networking.events.SocialFeedEvent;
import com.bravebex.networking.events.SocialFollowResultEvent;
import com.bravebex.networking.events.SocialFriendsEvent;
import com.bravebex.networking.events.SocialLogHistoryEvent;
import com.bravebex.networking.events.SocialProfileEvent;
import com.bravebex.networking.events.SocialReactionEvent;
import com.bravebex.networking.events.SocialReactionsEvent;
import com.bravebex.networking.events.SocialSummaryReactionsEvent;
import com.bravebex.networking.events.SocialReportResourceEvent;
import com.bravebex.networking.events.SocialRequestEvent;
import com.bravebex.networking.events.SocialResourcesEvent;
import com.bravebex.networking.events.SocialSendResourceResultEvent;
import com.bravebex.networking.model.EventItem;
import com.bravebex.networking.model.FeedItem;
import com.bravebex.networking.model.ProfileItem;
import com.bravebex.networking.model.ResourceItem;
import com.bravebex.networking.model.SummaryReactionItem;
import com.bravebex.networking.model.TimelineIntervalItem;
import com.bravebex.networking.model.UserDeckModel;
import com.bravebex.networking.pulse.services.data.ResourceModel;
import com.bravebex.networking.pulse.services.events.InboxRequestEvent;
import com.bravebex.networking.pulse.services.events.pulse.AddDeckRequestEvent;
import com.bravebex.networking.pulse.services.events.pulse.MyDecksRequestEvent;
import com.bravebex.networking.services.data.UserAuthenticatedData;
import com.bravebex.networking.services.events.SocialAddDeckResultEvent;
import com.bravebex.networking.services.events.SocialUserDecksResultEvent;
import com.bravebex.networking.services.events.RecommendationsReceivedEvent;
import com.bravebex.networking.services.events.RecommendationsRequestEvent;
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent;
import com.bravebex.networking.services.FacebookSecurityContext;
import com.bravebex.networking.services.FirebaseSecurityContext;
import com.bravebex.networking.services.events.AddingProviderResponseEvent;
import com.bravebex.networking.services.network.ApiCollectionParameters;
import com.bravebex.authentication.facebook.handlers.LoginFacebookRequestEvent;
import com.bravebex.authentication.facebook.handlers.LoginFacebookResponseEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.bravebex.fulldiveauth.events.BravebexAuthRequestEvent;
import com.bravebex.fulldiveauth.events.BravebexAuthResponseEvent;
import com.bravebex.infrastructure.events.IResponseEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubs.server.ApiServer;

/**
 * The API jobs end to end: a request event on the bus, the handler SocialServiceVr registered,
 * the local API server, and the result event. The plain Application keeps MainApp's start-up
 * (Firebase, browser engine) out of these runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialServiceVrTest {
    private ApiServer server;
    private ServiceController<SocialServiceVr> service;
    /**
     * The default bus is one process-wide instance shared by every test, so setUp and tearDown
     * clear its sticky events and register and unregister the recorder to keep one test's events
     * out of the next.
     */
    private final EventBus bus = EventBus.getDefault();
    private final Recorder recorder = new Recorder();
    /**
     * Same queue object as the recorder's, aliased so that await and the helpers can read it
     * directly.
     */
    private final LinkedBlockingQueue<Object> events = recorder.events;
    /**
     * Id the server returned for the account keyed "bob-key", used as the userId in follow,
     * profile and top-friend requests.
     */
    private String bobId;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test gives every test empty accounts, resources, inbox and topics.
        server = ApiServer.start();
        // Set before the service is built in this method, and cleared in tearDown only after the
        // service is destroyed, so the property is present for the service's whole lifetime.
        System.setProperty(ApiServer.ROOT_PROPERTY, server.rootUrl());
        server.addAccount("alice-key", "alice");
        // Only this account's id is kept; the first account's uid is read later from its sign-in
        // result when a test needs it.
        bobId = server.addAccount("bob-key", "bob");
        // Clears sticky events, such as an AuthenticatedEvent left by an earlier test, before the
        // recorder and the service see the bus.
        bus.removeAllStickyEvents();
        bus.register(recorder);
        // create() runs the service's onCreate, which the class comment says registers the request
        // handlers; any request posted before this line would find no handler.
        service = Robolectric.buildService(SocialServiceVr.class).create();
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the recorder is unregistered and the server is closed,
        // so late results still land in a queue that is discarded with this test instance.
        service.destroy();
        bus.unregister(recorder);
        bus.removeAllStickyEvents();
        System.clearProperty(ApiServer.ROOT_PROPERTY);
        server.close();
    }

    /** Receives every event posted on the bus, on the posting thread. */
    public static class Recorder {
        /**
         * Unbounded queue, so add never blocks the thread that posts the event.
         */
        final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

        /**
         * The Object parameter makes this subscriber match every event type, including the test's
         * own request events, which await then skips.
         */
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T await(Class<T> type, Predicate<T> test) throws InterruptedException {
        // Ten-second deadline for the whole wait, not for each poll: every poll gets only the time
        // left, and once the time left is zero or less, poll returns null at once and the loop
        // ends.
        long end = System.currentTimeMillis() + 10_000;
        for (Object e; (e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            // Events that are the wrong type or fail the test are dropped for good, so a test must
            // await results in the order it needs them, or an earlier await can consume a later
            // one.
            if (type.isInstance(e) && test.test((T) e)) return (T) e;
        }
        // Reached when the deadline passes with no match; the message names the awaited type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Treats any status except STATUS_LOADING as final, so an await built on this skips
     * loading-state copies of the same result type.
     */
    private static boolean done(SocialBaseEvent e) {
        return e.getStatus() != SocialBaseEvent.STATUS_LOADING;
    }

    /** Signs in with a permanent key: the program's BravebexAuthRequestEvent (auth/bravebex), then
     * the session token through the program's UserAuthenticatedRequestEvent. */
    private AuthenticatedEvent signIn(String permanentKey) throws Exception {
        // The first argument 1 is only the request's own number; the reply is awaited by type
        // alone.
        bus.post(new BravebexAuthRequestEvent(1, permanentKey));
        BravebexAuthResponseEvent reply = await(BravebexAuthResponseEvent.class, e -> true);
        assertEquals(IResponseEvent.Companion.getSUCCESS(), reply.getStatus());
        // The session id from the auth reply is handed on as "bravebex" provider data, which makes
        // the service post the AuthenticatedEvent awaited below.
        bus.post(new UserAuthenticatedRequestEvent(new UserAuthenticatedData("bravebex", reply.getSessionId())));
        // Waits for an AuthenticatedEvent whose status is no longer 0; the tests then treat status
        // 1 as signed in.
        return await(AuthenticatedEvent.class, e -> e.getStatus() != 0);
    }

    /**
     * Arguments alternate key and value, so bundle("userId", "me") puts one string entry; an odd
     * count makes pairs[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static Bundle bundle(String... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) b.putString(pairs[i], pairs[i + 1]);
        return b;
    }

    /**
     * Stores a resource on the server directly, not through the service, as JSON with _id, type,
     * title and a metaTags array; no tags give an empty array.
     */
    private void putResource(String id, String type, String title, String... tags) {
        JsonObject res = new JsonObject();
        res.addProperty("_id", id);
        res.addProperty("type", type);
        res.addProperty("title", title);
        JsonArray metaTags = new JsonArray();
        for (String tag : tags) metaTags.add(tag);
        res.add("metaTags", metaTags);
        server.putResource(res);
    }

    /**
     * Adds the integer paging keys page and per_page to the string pairs; paged(1, 2) asks for the
     * first page of two items.
     */
    private static Bundle paged(int page, int perPage, String... pairs) {
        Bundle b = bundle(pairs);
        b.putInt("page", page);
        b.putInt("per_page", perPage);
        return b;
    }

    /**
     * Posts a request carrying only an integer scope and waits for the result with the same
     * request identity, so results of earlier calls still queued are skipped.
     */
    private SocialEventsEvent events(int requestId, int scope) throws Exception {
        Bundle b = new Bundle();
        b.putInt("scope", scope);
        bus.post(new SocialRequestEvent(6, requestId, b));
        return await(SocialEventsEvent.class, e -> e.getRequestIdentity() == requestId && done(e));
    }

    @Test
    public void signInWithPermanentKey() throws Exception {
        // Status 1 together with a username and a token is the successful sign-in that other tests
        // build on.
        AuthenticatedEvent auth = signIn("alice-key");
        assertEquals(1, auth.getStatus());
        assertEquals("alice", auth.getProfile().getUsername());
        assertNotNull(auth.getBravebexToken());
    }

    @Test
    public void linkPhoneAccount() throws Exception {
        signIn("alice-key");
        // Sent while signed in, a "firebase" token is linked to the current account, answered by
        // an AddingProviderResponseEvent and then a new AuthenticatedEvent.
        bus.post(new UserAuthenticatedRequestEvent(new UserAuthenticatedData("firebase", "phone-token-1")));
        AddingProviderResponseEvent added = await(AddingProviderResponseEvent.class, e -> true);
        assertEquals(IResponseEvent.Companion.getSUCCESS(), added.getStatus());
        AuthenticatedEvent auth = await(AuthenticatedEvent.class, e -> e.getStatus() != 0);
        // The account is unchanged by the link: both events carry the same token, and the security
        // contexts now include a Firebase one.
        assertEquals(added.getBravebexToken(), auth.getBravebexToken());
        assertTrue(auth.getSecurityContexts().stream().anyMatch(c -> c instanceof FirebaseSecurityContext));
    }

    @Test
    public void facebookLoginFindsItsAccountAgain() throws Exception {
        // No prior sign-in: the Facebook login itself creates or finds the account and returns a
        // token that is then used as "bravebex" provider data.
        bus.post(new LoginFacebookRequestEvent(0, "fb-token"));
        LoginFacebookResponseEvent first = await(LoginFacebookResponseEvent.class, e -> true);
        assertEquals(IResponseEvent.Companion.getSUCCESS(), first.getStatus());
        bus.post(new UserAuthenticatedRequestEvent(new UserAuthenticatedData("bravebex", first.getBravebexToken())));
        AuthenticatedEvent auth = await(AuthenticatedEvent.class, e -> e.getStatus() != 0);
        assertTrue(auth.getSecurityContexts().stream().anyMatch(c -> c instanceof FacebookSecurityContext));
        // The same Facebook token logs in a second time, and the uid must match the first
        // sign-in's, so the server finds the existing account instead of making a new one.
        bus.post(new LoginFacebookRequestEvent(0, "fb-token"));
        bus.post(new UserAuthenticatedRequestEvent(new UserAuthenticatedData("bravebex",
                await(LoginFacebookResponseEvent.class, e -> true).getBravebexToken())));
        assertEquals(auth.getProfile().getUid(), await(AuthenticatedEvent.class, e -> e.getStatus() != 0).getProfile().getUid());
    }

    @Test
    public void ownProfileKeepsTheSessionToken() throws Exception {
        String token = signIn("alice-key").getBravebexToken();
        // The first argument selects the job and the second is the request identity; "me" asks for
        // the signed-in user's profile.
        bus.post(new SocialRequestEvent(0, 7, bundle("userId", "me")));
        SocialProfileEvent profile = await(SocialProfileEvent.class, SocialServiceVrTest::done);
        assertEquals(1, profile.getStatus());
        assertEquals("alice", profile.getProfile().getUsername());
        // Loading one's own profile must not replace the token held in the sticky
        // AuthenticatedEvent.
        assertEquals(token, bus.getStickyEvent(AuthenticatedEvent.class).getBravebexToken());
    }

    @Test
    public void followThenUnfollow() throws Exception {
        signIn("alice-key");
        // Follows the second account; the following list read next must then hold exactly that
        // user at index 0.
        bus.post(new SocialRequestEvent(16, 1, bundle("userId", bobId)));
        assertEquals(1, await(SocialFollowResultEvent.class, SocialServiceVrTest::done).getStatus());
        bus.post(new SocialRequestEvent(14, 2, bundle("userId", "me")));
        SocialFriendsEvent following = await(SocialFriendsEvent.class, SocialServiceVrTest::done);
        assertEquals("bob", following.getFriends().get(0).getUsername());

        bus.post(new SocialRequestEvent(17, 3, bundle("userId", bobId)));
        assertEquals(1, await(SocialFollowResultEvent.class, SocialServiceVrTest::done).getStatus());
        bus.post(new SocialRequestEvent(14, 4, bundle("userId", "me")));
        // After the unfollow, the same list request reports a total of 0.
        assertEquals(0, await(SocialFriendsEvent.class, SocialServiceVrTest::done).getTotal());
    }

    @Test
    public void followersOfAnotherUser() throws Exception {
        signIn("alice-key");
        bus.post(new SocialRequestEvent(16, 1, bundle("userId", bobId)));
        await(SocialFollowResultEvent.class, SocialServiceVrTest::done);
        // Reads another user's followers rather than the caller's; after one follow the total is 1
        // and the follower is the signed-in user.
        bus.post(new SocialRequestEvent(15, 2, bundle("userId", bobId)));
        SocialFriendsEvent followers = await(SocialFriendsEvent.class, SocialServiceVrTest::done);
        assertEquals(1, followers.getTotal());
        assertEquals("alice", followers.getFriends().get(0).getUsername());
    }

    @Test
    public void followingAnUnknownUserFails() throws Exception {
        signIn("alice-key");
        // A userId the server does not know yields STATUS_FAILED rather than a loading or success
        // status.
        bus.post(new SocialRequestEvent(16, 1, bundle("userId", "no-such-user")));
        assertEquals(SocialBaseEvent.STATUS_FAILED, await(SocialFollowResultEvent.class, SocialServiceVrTest::done).getStatus());
    }

    @Test
    public void createDeckThenReadMyDecks() throws Exception {
        signIn("alice-key");
        UserDeckModel deck = new UserDeckModel("", "user");
        deck.setTitle("Space");
        bus.post(new AddDeckRequestEvent(1, deck));
        // The id the server gave the new deck is read from this result and must match the first
        // deck of the deck list.
        SocialAddDeckResultEvent added = await(SocialAddDeckResultEvent.class, SocialServiceVrTest::done);
        assertEquals(1, added.getStatus());
        bus.post(new MyDecksRequestEvent(2));
        SocialUserDecksResultEvent mine = await(SocialUserDecksResultEvent.class, SocialServiceVrTest::done);
        assertEquals(added.getDeck().getId(), mine.getDecks().get(0).getId());
        assertEquals("Space", mine.getDecks().get(0).getTitle());
    }

    @Test
    public void bookmarkAddCheckAndList() throws Exception {
        signIn("alice-key");
        // Adds a bookmark with a title, then the same id is checked; results are matched by
        // request identity because both use BookmarkStatusReceivedEvent.
        bus.post(new BookmarksRequestEvent(110, 1, "youtube:abc", bundle("title", "Moon landing")));
        await(BookmarkStatusReceivedEvent.class, e -> e.getRequestIdentity() == 1);
        bus.post(new BookmarksRequestEvent(100, 2, "youtube:abc", null));
        assertTrue(await(BookmarkStatusReceivedEvent.class, e -> e.getRequestIdentity() == 2).isBookmarkCheckedState());
        // Lists bookmarks through ApiCollectionParameters(1, 20), with no resource id and no
        // bundle.
        bus.post(new BookmarksRequestEvent(130, 3, null, null, new ApiCollectionParameters(1, 20)));
        BookmarksReceivedEvent list = await(BookmarksReceivedEvent.class, SocialServiceVrTest::done);
        assertEquals("Moon landing", list.getBookmarks().get(0).getTitle());
    }

    @Test
    public void commentThenReadComments() throws Exception {
        signIn("alice-key");
        JsonObject video = new JsonObject();
        video.addProperty("_id", "youtube:v1");
        // Stores a resource holding only an _id, enough for a comment to attach to it.
        server.putResource(video);
        Bundle comment = bundle("resourceid", "youtube:v1", "type", "comments");
        // The comment's fields go in a nested "payloads" bundle; when read back they appear under
        // the item's "payload" bundle.
        comment.putBundle("payloads", bundle("message", "Great shot", "emoji", "wow"));
        bus.post(new SocialRequestEvent(12, 1, comment));
        assertEquals(1, await(SocialSendResourceResultEvent.class, SocialServiceVrTest::done).getStatus());
        bus.post(new SocialRequestEvent(11, 2, bundle("resourceid", "youtube:v1")));
        SocialCommentsEvent comments = await(SocialCommentsEvent.class, SocialServiceVrTest::done);
        assertEquals("Great shot", comments.getList().get(0).getPayload().getBundle("payload").getString("message"));
        // The creator is reported by username, not by uid.
        assertEquals("alice", comments.getList().get(0).getCreator());
    }

    @Test
    public void profileFriendReferralTimelineReactedPushAndShareRequestsAnswerFromStoredData() throws Exception {
        // Keeps the signed-in user's uid for the device check near the end of this test.
        String alice = signIn("alice-key").getProfile().getUid();
        bus.post(new SocialRequestEvent(23, 1, bundle("firstname", "Alice", "lastname", "Liddell")));
        await(SocialUpdateUserResultEvent.class, SocialServiceVrTest::done);
        bus.post(new SocialRequestEvent(21, 2, bundle("userId", bobId)));
        await(SocialMarkTopFriendResultEvent.class, SocialServiceVrTest::done);
        bus.post(new SocialRequestEvent(27, 3, bundle("userId", bobId)));
        await(SocialIncreaseReferralCountEvent.class, SocialServiceVrTest::done);
        // One profile read shows both earlier changes: the second account is now a top friend and
        // has a referral count of 1.
        bus.post(new SocialRequestEvent(0, 4, bundle("userId", bobId)));
        ProfileItem bob = await(SocialProfileEvent.class, SocialServiceVrTest::done).getProfile();
        assertTrue(bob.isTopFriend());
        assertEquals(1, bob.getReferralsCount());
        bus.post(new SocialRequestEvent(22, 5, bundle("userId", bobId)));
        await(SocialMarkTopFriendResultEvent.class, SocialServiceVrTest::done);
        // After the second top-friend request the same read shows the flag cleared again.
        bus.post(new SocialRequestEvent(0, 6, bundle("userId", bobId)));
        assertFalse(await(SocialProfileEvent.class, SocialServiceVrTest::done).getProfile().isTopFriend());
        bus.post(new SocialRequestEvent(0, 7, bundle("userId", "me")));
        assertEquals("Liddell", await(SocialProfileEvent.class, SocialServiceVrTest::done).getProfile().getLastName());

        Bundle comment = bundle("resourceid", "youtube:v1", "type", "comments");
        Bundle payload = bundle("message", "At the falls");
        // Worked case: a comment at position 7000 read with an interval of 5000 falls in interval
        // index 1, since 7000 / 5000 rounds down to 1.
        payload.putLong("position", 7000);
        comment.putBundle("payloads", payload);
        bus.post(new SocialRequestEvent(12, 8, comment));
        await(SocialSendResourceResultEvent.class, SocialServiceVrTest::done);
        Bundle timeline = bundle("resourceid", "youtube:v1", "filter", "type:comment");
        timeline.putInt("interval", 5000);
        bus.post(new SocialRequestEvent(10, 9, timeline));
        TimelineIntervalItem interval = await(SocialCommentsTimelineEvent.class, SocialServiceVrTest::done).getList().get(0);
        assertEquals(1, interval.getIndex());
        assertEquals("At the falls", interval.getItems().get(0).getPayload().getBundle("payload").getString("message"));
        // The same send job refuses the type "likes" with STATUS_FAILED, while the reaction job
        // below takes "wow".
        bus.post(new SocialRequestEvent(12, 10, bundle("resourceid", "youtube:v1", "type", "likes")));
        assertEquals(SocialBaseEvent.STATUS_FAILED, await(SocialSendResourceResultEvent.class, SocialServiceVrTest::done).getStatus());
        bus.post(new SocialRequestEvent(4, 11, bundle("resourceid", "youtube:v1", "type", "wow")));
        await(SocialReactionEvent.class, SocialServiceVrTest::done);
        // An empty bundle is enough to list reactions; the one just added must come first.
        bus.post(new SocialRequestEvent(31, 12, new Bundle()));
        assertEquals("wow", await(SocialReactionsEvent.class, SocialServiceVrTest::done).getList().get(0).getType());

        // Topics are seeded on the server, so the list request must return exactly that one topic.
        server.putTopic("new-videos");
        bus.post(new SocialRequestEvent(25, 13, new Bundle()));
        assertEquals(List.of("new-videos"), await(SocialPushTopicsEvent.class, SocialServiceVrTest::done).getTopics());
        bus.post(new SocialRequestEvent(26, 14, bundle("token", "push-1")));
        await(SocialRegistrationDeviceEvent.class, SocialServiceVrTest::done);
        // Checked on the server side, because the test awaits only a final status from the device
        // registration.
        assertTrue(server.devices(alice).contains("push-1"));
        Bundle share = bundle("resourceid", "youtube:v1", "message", "Look");
        share.putBoolean("facebook", true);
        bus.post(new SocialRequestEvent(29, 15, share));
        String link = await(SocialResponseShareLinkEvent.class, SocialServiceVrTest::done).getLink();
        // The share id is everything after the last slash of the returned link; a link with no
        // slash would give the whole string.
        bus.post(new SocialRequestEvent(42, 16, bundle("shareId", link.substring(link.lastIndexOf('/') + 1))));
        assertEquals("youtube:v1", await(SocialResponseShareResourceEvent.class, e -> true).getResource().getSchemeId());
    }

    @Test
    public void sourceTheServerCannotServeAnswersAsFailed() throws Exception {
        signIn("alice-key");
        // The request id "gone" names content the server cannot serve, so the response status must
        // be 2 rather than 0.
        BravebexSourceModel source = new BravebexSourceModel("s1", "Gone");
        source.setContentRequest(new BravebexSourceModel.BravebexRequest("gone"));
        bus.post(new BravebexSourceLoadingRequestEvent(1, source));
        assertEquals(2, await(BravebexSourceLoadingResponseEvent.class, e -> e.getStatus() != 0).getStatus());
    }

    @Test
    public void feedPagesNewestFirst() throws Exception {
        signIn("alice-key");
        putResource("youtube:f1", "video", "One");
        putResource("youtube:f2", "video", "Two");
        putResource("youtube:f3", "video", "Three");
        // Worked case: three resources, page 1 at two per page gives total 3 and items f3 then f2,
        // the last two stored, newest first.
        bus.post(new SocialRequestEvent(18, 1, paged(1, 2)));
        SocialFeedEvent feed = await(SocialFeedEvent.class, SocialServiceVrTest::done);
        assertEquals(1, feed.getStatus());
        assertEquals(3, feed.getTotal());
        assertEquals(List.of("youtube:f3", "youtube:f2"), feed.getItems().stream().map(FeedItem::getVideoId).collect(Collectors.toList()));
    }

    @Test
    public void eventsByScopeAndMarkRead() throws Exception {
        signIn("alice-key");
        bus.post(new SocialRequestEvent(16, 1, bundle("userId", bobId)));
        await(SocialFollowResultEvent.class, SocialServiceVrTest::done);
        // Following the second account creates a notification of type "follow" whose target is
        // that account; scope 1 lists it for the signed-in user.
        EventItem follow = events(2, 1).getNotifications().get(0);
        assertEquals("follow", follow.getType());
        assertEquals("bob", follow.getTarget());
        // The mark-read request is posted with identity 0 and its result is not awaited, so the
        // loop below re-reads scope 1 up to 20 times, identities 10 to 29, until the first
        // notification reads as read.
        bus.post(new SocialRequestEvent(19, 0, bundle("eventId", follow.getId())));
        boolean read = false;
        for (int i = 10; i < 30 && !read; i++) read = events(i, 1).getNotifications().get(0).isRead();
        assertTrue(read);

        // Switches to the second account; its scope 2 list starts at total 0 before it follows
        // anyone.
        signIn("bob-key");
        assertEquals(0, events(3, 2).getTotal()); // bob follows nobody yet
        // The first account's uid is taken from the notification's creator, so the second account
        // follows back.
        bus.post(new SocialRequestEvent(16, 4, bundle("userId", follow.getCreatorUid())));
        await(SocialFollowResultEvent.class, SocialServiceVrTest::done);
        EventItem friends = events(5, 2).getNotifications().get(0);
        assertEquals("alice", friends.getCreator());
        assertTrue(friends.isFollowing());
        // Read state is kept per reader: the first account marked this notification read, but the
        // second account's view of it is still unread.
        assertFalse(friends.isRead()); // read by alice, not by bob
    }

    @Test
    public void reactThenSummaryListAndTakeBack() throws Exception {
        signIn("alice-key");
        Bundle react = bundle("resourceid", "youtube:r1", "type", "wow");
        react.putBundle("payloads", bundle("title", "Waterfall"));
        // A reaction's extra fields go in "payloads" and come back as the reaction item's payload
        // title.
        bus.post(new SocialRequestEvent(4, 1, react));
        assertEquals(1, await(SocialReactionEvent.class, SocialServiceVrTest::done).getStatus());
        bus.post(new SocialRequestEvent(3, 2, bundle("resourceid", "youtube:r1")));
        SummaryReactionItem wow = await(SocialSummaryReactionsEvent.class, SocialServiceVrTest::done).getReactions().get(0);
        assertEquals("wow", wow.getType());
        assertEquals(1, wow.getCount());
        // The summary counts one "wow" and marks it as added by the caller.
        assertTrue(wow.isAdded());
        // The filter and sort strings are passed through to the server; this page lists the
        // caller's own reactions, newest first.
        bus.post(new SocialRequestEvent(8, 3, paged(1, 10, "filter", "user._id:$me,payload.facebookScope:$nin:deleted", "sort", "-created")));
        ResourceItem mine = await(SocialReactionsEvent.class, SocialServiceVrTest::done).getList().get(0);
        assertEquals("wow", mine.getType());
        assertEquals("Waterfall", mine.getPayload().getString("title"));

        bus.post(new SocialRequestEvent(5, 4, bundle("resourceid", "youtube:r1", "type", "wow")));
        await(SocialReactionEvent.class, SocialServiceVrTest::done);
        bus.post(new SocialRequestEvent(3, 5, bundle("resourceid", "youtube:r1")));
        // Taking back the only reaction leaves the summary list empty, not a zero count.
        assertTrue(await(SocialSummaryReactionsEvent.class, SocialServiceVrTest::done).getReactions().isEmpty());
    }

    @Test
    public void watchedVideoShowsInLogHistory() throws Exception {
        signIn("alice-key");
        Bundle watch = bundle("resourceid", "youtube:w1", "type", "stop-watch");
        // Watching is sent through the same send job as comments, with allowUnauthorized set and
        // the title and icon in "payloads".
        watch.putBoolean("allowUnauthorized", true);
        watch.putBundle("payloads", bundle("title", "Deep sea", "icon", "http://127.0.0.1/icon.png"));
        bus.post(new SocialRequestEvent(12, 1, watch));
        assertEquals(1, await(SocialSendResourceResultEvent.class, SocialServiceVrTest::done).getStatus());
        // Posted as sticky with the two-argument constructor; the bus keeps it until tearDown
        // removes all sticky events.
        bus.postSticky(new SocialRequestEvent(20, paged(1, 10, "filter", "user._id:$me", "sort", "-created")));
        SocialLogHistoryEvent history = await(SocialLogHistoryEvent.class, SocialServiceVrTest::done);
        assertEquals(1, history.getTotal());
        // The history item's uid is the resource id and its title comes from the watch payload.
        assertEquals("youtube:w1", history.getItems().get(0).getUid());
        assertEquals("Deep sea", history.getItems().get(0).getTitle());
    }

    @Test
    public void recommendationsShareTagsWithTheWatchedVideo() throws Exception {
        signIn("alice-key");
        putResource("youtube:now", "video", "Now", "space", "360");
        putResource("youtube:other", "video", "Other", "cooking");
        putResource("youtube:near", "video", "Near", "space");
        putResource("article:a", "text", "Article", "space");
        // Asks for two recommendations for "youtube:now", with a field list and the filter
        // "type:video".
        bus.post(new RecommendationsRequestEvent("youtube:now", 2, "score,title,icon,created,metaTags,type", "type:video"));
        RecommendationsReceivedEvent rec = await(RecommendationsReceivedEvent.class, e -> true);
        assertEquals(1, rec.getStatus());
        // Worked case: "near" shares the tag "space" and ranks first; "other" shares none and
        // still fills the second slot; "now" itself and the text "article:a" are not listed.
        assertEquals(List.of("youtube:near", "youtube:other"),
                rec.getRecommendations().stream().map(ResourceModel::getSchemeId).collect(Collectors.toList()));
    }

    @Test
    public void searchResourcesByText() throws Exception {
        signIn("alice-key");
        putResource("youtube:m1", "video", "Moon landing");
        putResource("youtube:m2", "video", "Moon base");
        putResource("youtube:s1", "video", "Sea life");
        // The query is padded with spaces and in lower case, yet both "Moon" titles match, giving
        // total 2; page 2 at one per page holds "Moon landing", the one stored first.
        bus.post(new SocialRequestEvent(7, 1, paged(2, 1, "query", " moon ")));
        SocialResourcesEvent found = await(SocialResourcesEvent.class, SocialServiceVrTest::done);
        assertEquals(2, found.getTotal());
        ResourceItem item = found.getList().get(0);
        assertEquals("Moon landing", item.getPayload().getString("title"));
    }

    @Test
    public void reportResource() throws Exception {
        signIn("alice-key");
        putResource("youtube:bad", "video", "Bad");
        // Reporting a resource that the server holds succeeds with status 1.
        bus.post(new SocialRequestEvent(30, 1, bundle("resourceid", "youtube:bad")));
        assertEquals(1, await(SocialReportResourceEvent.class, SocialServiceVrTest::done).getStatus());
    }

    @Test
    public void sendToInbox() throws Exception {
        signIn("alice-key");
        // The inbox message carries a type and a payload map, and no result event is awaited for
        // it.
        bus.post(new InboxRequestEvent(1, "report-message", Map.of("message", "Sound is missing")));
        // Polls the server's inbox every 50 ms for up to ten seconds instead of awaiting an event,
        // then reads the first stored item.
        for (long end = System.currentTimeMillis() + 10_000; server.inbox().isEmpty() && System.currentTimeMillis() < end; ) Thread.sleep(50);
        JsonObject item = server.inbox().get(0);
        assertEquals("report-message", item.get("type").getAsString());
        assertEquals("Sound is missing", item.getAsJsonObject("payload").get("message").getAsString());
    }

    // Error paths and the rules they rest on

    @Test
    public void feedWithoutSignInIsNotAuthorized() throws Exception {
        // No sign-in in this test, so the feed request must finish with status 3 rather than 1.
        bus.post(new SocialRequestEvent(18, 1, new Bundle()));
        assertEquals(3, await(SocialFeedEvent.class, SocialServiceVrTest::done).getStatus());
    }

    @Test
    public void publicEventsNeedNoSignInButFriendEventsDo() throws Exception {
        // Scope 0 answers with status 1 without a session, while scope 2 ends in STATUS_FAILED.
        assertEquals(1, events(1, 0).getStatus());
        assertEquals(SocialBaseEvent.STATUS_FAILED, events(2, 2).getStatus());
    }

    @Test
    public void recommendationsWithoutSessionAreRefused() throws Exception {
        putResource("youtube:now", "video", "Now");
        // The same request that succeeds after sign-in is refused with STATUS_FAILED when there is
        // no session.
        bus.post(new RecommendationsRequestEvent("youtube:now", 2, "title", "type:video"));
        assertEquals(SocialBaseEvent.STATUS_FAILED, await(RecommendationsReceivedEvent.class, e -> true).getStatus());
    }

    @Test
    public void secondPhoneLinkIsRefusedWithItsCode() throws Exception {
        signIn("alice-key");
        bus.post(new UserAuthenticatedRequestEvent(new UserAuthenticatedData("firebase", "phone-token-1")));
        // Waits for the first link to finish before sending the second token, so the two link
        // results cannot interleave.
        await(AuthenticatedEvent.class, e -> e.getStatus() != 0);
        bus.post(new UserAuthenticatedRequestEvent(new UserAuthenticatedData("firebase", "phone-token-2")));
        // Skips any successful AddingProviderResponseEvent and waits for the refusal, which must
        // carry the permanent error status and its code string.
        AddingProviderResponseEvent refused = await(AddingProviderResponseEvent.class, e -> e.getStatus() != IResponseEvent.Companion.getSUCCESS());
        assertEquals(IResponseEvent.Companion.getPERMANENT_ERROR(), refused.getStatus());
        assertEquals("providers/another-account-already-linked", refused.getCode());
    }

    @Test
    public void reportingAnUnknownResourceFails() throws Exception {
        signIn("alice-key");
        // A resource id that was never stored makes the report job end in STATUS_FAILED.
        bus.post(new SocialRequestEvent(30, 1, bundle("resourceid", "youtube:none")));
        assertEquals(SocialBaseEvent.STATUS_FAILED, await(SocialReportResourceEvent.class, SocialServiceVrTest::done).getStatus());
    }
}
