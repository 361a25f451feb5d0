/*
 * Hosts a RecommendationsFragment, 18 videos by default, and relays configuration and callbacks to
 * it. Callers set the event bus, quantity, watched video and click listeners through setters
 * before onCreate, which copies them into the fragment once; later setter calls only change the
 * scene's fields. Composing a comment closes this scene and posts
 * RemoteVideoCommentsActionEvent(1) on the scene's bus.
 */
package com.bravebex.remote.scenes;

import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.remote.events.RemoteVideoCommentsActionEvent;
import com.bravebex.remote.fragments.OnRemoteVideoClickListener;
import com.bravebex.remote.fragments.RecommendationsFragment;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;
import com.bravebex.video.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RecommendationsScene extends ActionsScene {
    /**
     * 9 × 2 = 18 videos, unless setQuantityToRecommend runs before onCreate.
     */
    private int quantityToRecommend = 9 * 2;
    /**
     * Defaults to the global bus. The fragment receives whichever bus is set at onCreate, and the
     * compose callback reads this field again at click time.
     */
    private EventBus eventBus = EventBus.getDefault();

    private OnControlClick replyClickListener = null;
    private OnRemoteVideoClickListener videoClickListener = null;
    private RemoteVideoItemDescription watchedVideoDescription;
    private String watchedVideoUid;
    private RecommendationsFragment recommendationsFragment;

    public RecommendationsScene(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        ArrayList<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)));
        return actions;
    }

    @Override
    public void onActionClicked(int actionId) {
        super.onActionClicked(actionId);
        switch (actionId) {
            case 0: {
                onBack();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 9π/12 reduces to 3π/4.
        setRangeY((float) (9 * Math.PI) / 12f);

        recommendationsFragment = new RecommendationsFragment(getBravebexContext());
        ControlsBuilder.setBaseProperties(recommendationsFragment, 0, 0, 0, 0.5f, 0.5f, 31, 22);
        recommendationsFragment.setEventBus(eventBus);
        recommendationsFragment.setQuantityToRecommend(quantityToRecommend);
        recommendationsFragment.setWatchedVideoDescription(watchedVideoDescription);
        recommendationsFragment.setWatchedVideoUid(watchedVideoUid);
        recommendationsFragment.setOnReplyClickListener(replyClickListener);
        recommendationsFragment.setOnRemoteVideoClickListener(videoClickListener);
        recommendationsFragment.setOnComposeCommentListener(new OnControlClick() {
            @Override
            public void click(Control control) {
                // The scene is dismissed before the event is posted on the current eventBus field.
                RecommendationsScene.this.dismiss();
                eventBus.post(new RemoteVideoCommentsActionEvent(1));
            }
        });
        addControl(recommendationsFragment);
    }

    /**
     * Must run before onCreate to reach the fragment; a later call changes only the bus the
     * compose callback posts to.
     */
    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void setOnRemoteVideoClickListener(OnRemoteVideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    public void setOnReplyClickListener(OnControlClick replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    public void setQuantityToRecommend(int quantityToRecommend) {
        this.quantityToRecommend = quantityToRecommend;
    }

    public void setWatchedVideoDescription(RemoteVideoItemDescription videoDescription) {
        watchedVideoDescription = videoDescription;
    }

    public void setWatchedVideoUid(String watchedVideoUid) {
        this.watchedVideoUid = watchedVideoUid;
    }
}
