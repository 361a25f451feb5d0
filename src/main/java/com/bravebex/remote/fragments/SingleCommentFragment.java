/*
 * Shows one comment as a panel on the video timeline. The panel has a dimmed background, an
 * inflated message view with avatar, author, age and text, an emoji sprite, and two icon buttons
 * on the right edge. Callers push data through setCurrentItem or setTotalCount, and each of these
 * stores the state and calls update. update either binds the item or shows the "no comments"
 * textbox, and shows the list button only when the count is above zero. Each click becomes a
 * RemoteVideoCommentsActionEvent on the default EventBus: code 2 from the list button, and code 1
 * from the compose button, the empty textbox or the background when no comment is shown.
 */
package com.bravebex.remote.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.SpriteControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.networking.model.ProfileItem;
import com.bravebex.networking.model.ResourceItem;
import com.bravebex.networking.services.ConstantsNetworkConfiguration;
import com.bravebex.remote.events.RemoteVideoCommentsActionEvent;
import com.bravebex.social.tools.AvatarTools;
import com.bravebex.social.views.CircleImageView;
import com.bravebex.video.R;
import com.bravebex.video.components.ImageLoaderByViewId;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class SingleCommentFragment extends FrameLayout {

    private EventBus eventBus = EventBus.getDefault();

    /**
     * The comment on display, or null for the empty state.
     */
    private ResourceItem currentItem = null;
    /**
     * Total count for the video; it only decides whether the list button is visible.
     */
    private int commentCount = 0;

    /**
     * Views found in the inflated layout stay null until the inflate callback runs, and
     * bindCurrentItem waits for all of them.
     */
    private CircleImageView avatarView = null;

    private TextView fullNameView = null;
    private TextView messageView = null;
    private TextView durationView = null;
    protected ViewControl messageControl;
    private ImageLoaderByViewId imageLoader;
    protected ButtonControl expandCommentsButton;
    protected ButtonControl composeCommentButton;
    protected TextboxControl emptyControl;
    protected SpriteControl emotionControl;

    public SingleCommentFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
        // The loader targets R.id.image, the same id the avatar view is looked up by, so avatar
        // images land in that view.
        imageLoader = new ImageLoaderByViewId(bravebexContext.getResourcesManager(), R.id.image);
    }

    /**
     * Builds a 1.3-unit square icon button centred on (x, y). Each sprite is set only when its
     * name is non-empty, and every click goes to onButtonClick, which tells buttons apart by uid.
     */
    private ButtonControl createButton(float x, float y, String with, String active, int uid) {
        final ResourcesManager resourcesManager = getResourcesManager();

        final ButtonControl button = new ButtonControl();
        button.setUid(uid);
        button.setPivot(0.5f, 0.5f);
        button.setPosition(x, y, 0.0f);
        button.setSize(1.3f, 1.3f);

        if (!TextUtils.isEmpty(with)) {
            button.setNormalSprite(resourcesManager.getSprite(with));
        }
        if (!TextUtils.isEmpty(active)) {
            button.setActiveSprite(resourcesManager.getSprite(active));
        }

        button.setOnClickListener(new OnControlClick() {
            @Override
            public void click(Control control) {
                onButtonClick(control);
            }
        });

        addControl(button);

        return button;
    }

    private void update() {
        // Setters may run before init. Until init has built the controls, the state is only
        // stored, and the update call at the end of init applies it.
        if (emptyControl == null || expandCommentsButton == null) {
            return;
        }
        if (currentItem != null) {
            bindCurrentItem();
            emptyControl.setVisible(false);
            messageControl.setVisible(true);
        } else {
            // Clearing the sprite and alpha keeps the previous comment's emoji from staying over
            // the empty state.
            emotionControl.setSprite(null);
            emotionControl.setAlpha(0.0f);
            messageControl.setVisible(false);
            emptyControl.setVisible(true);
        }
        // For example, a count of 0 hides the list button even while a comment is shown.
        expandCommentsButton.setVisible(commentCount > 0);
    }

    @Override
    public void init() {
        super.init();

        final float width = getWidth();
        final float height = getHeight();

        final RectangleControl background = new RectangleControl();
        background.setZ(0.2f);
        background.setPivot(0.0f, 0.0f);
        background.setSize(width, height);
        background.setColor(0.12f, 0.12f, 0.12f);
        background.setAlpha(0.7f);
        background.setAutoClick(false);
        // While a comment is shown, a click on the background does nothing; with no comment it
        // posts action 1 like the empty textbox.
        background.setOnClickListener(new OnControlClick() {
            @Override
            public void click(Control control) {
                if (currentItem == null) {
                    checkVisibility();
                }
            }
        });
        addControl(background);

        messageControl = new ViewControl(getBravebexContext());
        messageControl.setPivot(0.0f, 0.0f);
        // The width leaves a 1.3-unit column for the buttons. For a width of 10, the message spans
        // 0 to 8.7 and both buttons are centred at x 9.35.
        messageControl.setFixedSize(width - 1.3f, height);
        messageControl.setLayoutId(R.layout.youtube_single_message);
        messageControl.setOnInflateListener(new ViewControl.OnViewInflateListener() {
            @Override
            public void OnViewInflated(@NonNull View view) {
                avatarView = (CircleImageView) view.findViewById(R.id.image);

                fullNameView = (TextView) view.findViewById(R.id.fullName);
                durationView = (TextView) view.findViewById(R.id.duration);
                messageView = (TextView) view.findViewById(R.id.message);

                // Binding here as well as in update covers both orders: an item set before the
                // views exist is shown once they inflate.
                bindCurrentItem();
            }
        });
        addControl(messageControl);

        float buttonsX = width - 0.65f;
        // Uid 2 makes this button post action 2; the compose button below uses uid 1.
        expandCommentsButton = createButton(buttonsX, 0.60f, "comments_list_icon_normal", "comments_list_icon_active",
                2);
        composeCommentButton = createButton(buttonsX, height - 0.60f, "add_comment_icon_normal", "add_comment_icon_active", 1);

        emptyControl = createTextbox(width / 2, height / 2, getResourcesManager().getString(R.string.video_timeline_no_comments));
        emptyControl.setOnClickListener(new OnControlClick() {
            @Override
            public void click(Control control) {
                checkVisibility();
            }
        });

        emotionControl = new SpriteControl();
        emotionControl.setAlpha(0);
        emotionControl.setSize(1.0f, 1.0f);
        emotionControl.setPivot(0.5f, 0.5f);
        // The emoji sits near the bottom-left, level with the compose button, with a raised sort
        // index so it draws above the message view.
        emotionControl.setPosition(1.7f, height - 0.65f, 0);
        emotionControl.setSortIndex(10);
        addControl(emotionControl);

        invalidateSize();
        update();
    }

    public void setCurrentItem(ResourceItem resourceItem, int seconds, int commentCount) {
        this.currentItem = resourceItem;
        this.commentCount = commentCount;
        update();
    }

    public void setTotalCount(int totalCount) {
        this.commentCount = totalCount;
        update();
    }

    private void bindCurrentItem() {
        // Returns with no change until the views are inflated and an item is set. An item whose
        // nested payload, creator name or creator uid is null also leaves the views with their
        // previous content.
        if (avatarView == null || fullNameView == null || messageView == null || currentItem == null) {
            return;
        }
        Bundle payload = currentItem.getPayload();
        if (payload == null) {
            return;
        }
        // Comment data sits one level down under the "payload" key, the same wrapper
        // TimelineFragment.addComment builds.
        payload = payload.getBundle("payload");
        final String authorName = currentItem.getCreator();
        final String authorId = currentItem.getCreatorUid();
        if (payload == null || authorName == null || authorId == null) {
            return;
        }

        String message = payload.getString("message", "");
        messageView.setText(message);
        fullNameView.setText(authorName);
        // The age text is derived from the item's creation time.
        durationView.setText(Utilities.getReadableDuration(currentItem.getCreated()));

        Sprite sprite = null;
        final String emoji = payload.getString("emoji", null);
        if (!TextUtils.isEmpty(emoji)) {
            // The emoji name picks a sprite with an "_active" suffix; for example, emoji "smile"
            // looks up "smile_active".
            sprite = getResourcesManager().getSprite(String.format(Locale.ENGLISH, "%s_active", emoji));
        }

        // A missing sprite only zeroes the alpha, so the previous sprite stays set but is not
        // seen.
        if (sprite == null) {
            emotionControl.setAlpha(0f);
        } else {
            emotionControl.setSprite(sprite);
            // This sets a target alpha of 1 rather than the alpha itself.
            emotionControl.setTargetAlpha(1f);
        }

        // The ProfileItem only carries the author uid into the avatar URL lookup.
        final ProfileItem profile = new ProfileItem();
        profile.setUid(authorId);
        final String userUrl =
                AvatarTools.INSTANCE.getAvatarByUserId(ConstantsNetworkConfiguration.INSTANCE, profile.getUid());
        // The avatar request goes through messageControl, and invalidateView then refreshes the
        // inflated view with the new texts.
        imageLoader.requestImage(messageControl, userUrl);
        messageControl.invalidateView();
    }

    private TextboxControl createTextbox(float x, float y, String text) {

        final TextboxControl textbox = new TextboxControl();
        textbox.setPivot(0.5f, 0.5f);
        // A zero width plus auto-width lets the text set its own width at a fixed height of 0.65.
        textbox.setSize(0, 0.65f);
        textbox.setTextColor(0xffffffff);
        textbox.setTextAutowidth(true);
        textbox.setGravityCenter();
        textbox.setPosition(x, y, 0.0f);
        textbox.setText(text);

        addControl(textbox);

        return textbox;
    }

    private void onButtonClick(Control control) {
        // The uid is cast to int, and uids other than 1 and 2 are ignored.
        final int clickedId = (int) control.getUid();
        switch (clickedId) {
            case 1:
                checkVisibility();
                break;
            case 2:
                eventBus.post(new RemoteVideoCommentsActionEvent(2));
                break;
        }
    }

    /**
     * Posts action 1, the same event sent by the compose button, the empty textbox and the
     * background.
     */
    private void checkVisibility() {
        eventBus.post(new RemoteVideoCommentsActionEvent(1));
    }
}
