/*
 * Runs the voice comment flow against a stub ApiServer. A test account with a linked provider is
 * signed in through auth request events, and SocialServiceVr is started. A SceneActivity then
 * shows a VideoPlayerScene for a minimal video description. The test posts the compose action and
 * feeds a partial and then a final speech result into the dialogue. It clicks Submit and then asks
 * for the video's comments to confirm that the final text was stored under the account. The test
 * instance itself is registered on the default bus, and its onEvent methods queue the replies that
 * matter on a single queue.
 */
package com.bravebex.remote.scenes;

import static com.bravebex.video.scenes.VideoListSceneTest.await;
import static com.bravebex.video.scenes.VideoListSceneTest.titled;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.bravebex.basevr.events.SpeechResultEvent;
import com.bravebex.basevr.framework.SceneActivity;
import com.bravebex.basevr.framework.SceneActivityTest;
import com.bravebex.fulldiveauth.events.BravebexAuthRequestEvent;
import com.bravebex.fulldiveauth.events.BravebexAuthResponseEvent;
import com.bravebex.networking.events.AuthenticatedEvent;
import com.bravebex.networking.events.SocialCommentsEvent;
import com.bravebex.networking.events.SocialRequestEvent;
import com.bravebex.networking.events.SocialSendResourceResultEvent;
import com.bravebex.networking.services.data.UserAuthenticatedData;
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent;
import com.bravebex.remote.events.RemoteVideoCommentsActionEvent;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;
import com.bravebex.services.SocialServiceVr;
import com.bravebex.video.R;

import com.squareup.picasso.PicassoProvider;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.ApiServer;

/**
 * Writing a comment under a playing video by voice: the player's "write a comment" action opens
 * the compose dialogue, the speech service's results fill it (partial, then final), and Submit
 * sends the comment to the API server, where the video's comment list then holds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewCommentSceneTest {
    private final EventBus bus = EventBus.getDefault();
    /**
     * One queue for every reply kind, so each poll also checks that replies arrive in the order
     * the flow produces them.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private ApiServer server;

    public void onEvent(BravebexAuthResponseEvent e) { events.add(e); }
    /**
     * Events with status 0 are never queued; only the outcomes with other statuses reach the queue
     * the test polls.
     */
    public void onEvent(AuthenticatedEvent e) { if (e.getStatus() != 0) events.add(e); }
    public void onEvent(SocialSendResourceResultEvent e) { if (e.getStatus() != 0) events.add(e); }
    /**
     * Only comment lists for request identity 2 are queued, so the reply to the test's own
     * comments request is the one polled.
     */
    public void onEvent(SocialCommentsEvent e) { if (e.getStatus() != 0 && e.getRequestIdentity() == 2) events.add(e); }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void spokenCommentIsSent() throws Exception {
        server = ApiServer.start();
        // The root is published as a system property before any service is created, so the
        // services read the stub server's address.
        System.setProperty(ApiServer.ROOT_PROPERTY, server.rootUrl());
        // Commenting needs a full-featured sign-in: alice has also linked a Firebase account.
        server.addProvider(server.addAccount("alice-key", "alice"), "firebase");
        // Registered before the auth request is posted, so its reply can't arrive before there is
        // a subscriber.
        bus.register(this);
        Robolectric.buildService(SocialServiceVr.class).create();
        bus.post(new BravebexAuthRequestEvent(1, "alice-key"));
        // The auth reply carries a session id, which the next event passes on to authenticate the
        // user; status 1 on the AuthenticatedEvent marks success.
        String session = ((BravebexAuthResponseEvent) events.poll(10, TimeUnit.SECONDS)).getSessionId();
        bus.post(new UserAuthenticatedRequestEvent(new UserAuthenticatedData("bravebex", session)));
        assertEquals(1, ((AuthenticatedEvent) events.poll(10, TimeUnit.SECONDS)).getStatus());

        Robolectric.setupContentProvider(PicassoProvider.class);
        // As MainActivity.showRemoteVideoScene opens a video.
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        RemoteVideoItemDescription description = new RemoteVideoItemDescription();
        // The scheme id is the resource the comment is attached to; bundle() below asks for
        // comments on the same id, so the lookup finds it.
        description.setSchemeId("youtube:v1");
        description.setTitle("Summit");
        description.setPayloads(new Bundle());
        VideoPlayerScene player = new VideoPlayerScene(activity.getBravebexContext());
        player.setVideoDescription(description);
        activity.getSceneManager().show(player);
        // Two frames let the player scene build its controls before the compose action arrives.
        SceneActivityTest.frames(activity.getGvrView(), 2);

        bus.post(new RemoteVideoCommentsActionEvent(RemoteVideoCommentsActionEvent.ACTION_COMPOSE_COMMENT));
        // await polls until the player's current dialogue holds a NewCommentScene, returning null
        // while there is no dialogue or a different one.
        NewCommentScene compose = (NewCommentScene) await(activity, () -> player.getCurrentDialogue() == null ? null
                : player.getCurrentDialogue().getScene() instanceof NewCommentScene ? player.getCurrentDialogue().getScene() : null);
        // More frames let the compose dialogue build its controls before speech results are posted
        // to fill it.
        SceneActivityTest.frames(activity.getGvrView(), 2);

        bus.post(new SpeechResultEvent("What a", false));
        // The partial result is followed by the final one, and the stored message must be the
        // final text, not "What a".
        bus.post(new SpeechResultEvent("What a view", true));
        // Submit is found by its localized label, so the check follows the string resource.
        String submit = activity.getString(R.string.video_submit_button);
        await(activity, () -> titled(compose, submit)).click();

        // A send status of 1 means the server accepted the comment.
        assertEquals(1, ((SocialSendResourceResultEvent) events.poll(10, TimeUnit.SECONDS)).getStatus());
        bus.post(new SocialRequestEvent(11, 2, bundle()));
        SocialCommentsEvent comments = (SocialCommentsEvent) events.poll(10, TimeUnit.SECONDS);
        // The text sits in the "payload" bundle inside the comment's payload, under "message".
        assertEquals("What a view", comments.getList().get(0).getPayload().getBundle("payload").getString("message"));
        assertEquals("alice", comments.getList().get(0).getCreator());
        // Submit also closes the dialogue.
        await(activity, () -> player.getCurrentDialogue() == null ? player : null);
    }

    private static Bundle bundle() {
        Bundle bundle = new Bundle();
        bundle.putString("resourceid", "youtube:v1");
        return bundle;
    }
}
