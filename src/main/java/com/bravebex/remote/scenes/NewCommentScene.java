/*
 * Builds a VR panel for composing a comment. It has a header with the signed-in user's avatar and
 * name, an emotion picker, a text box capped at 140 characters with a characters-left label, Clear
 * and Submit buttons, and a hint bubble. Typed text, spoken text and posted speech results all
 * pass through setCommentText, which trims the text, recolours it and shows or hides the buttons.
 * updateHeader fills the header only once both the AuthenticatedEvent profile and the inflated
 * header views exist, whichever arrives later. Submit passes the text and chosen emotion to the
 * OnCommentComposedListener, and dismissal waits for the next onUpdate via dismissRequested.
 */
package com.bravebex.remote.scenes;

import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.ControlsGroup;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.keyboard.UserInputControl;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.networking.events.AuthenticatedEvent;
import com.bravebex.networking.model.ProfileItem;
import com.bravebex.networking.security.AuthenticationHelpers;
import com.bravebex.networking.services.ConstantsNetworkConfiguration;
import com.bravebex.basevr.events.SpeechResultEvent;
import com.bravebex.remote.fragments.EmotionsFragment;
import com.bravebex.social.tools.AvatarTools;
import com.bravebex.social.views.CircleImageView;
import com.bravebex.video.R;
import com.bravebex.video.components.ImageLoaderByViewId;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NewCommentScene extends ActionsScene implements UserInputControl.UserInputListener {
    /**
     * Receives the final comment: the text box contents and emotionsFragment.getCurrentEmotion()
     * read at the moment Submit is clicked.
     */
    public interface OnCommentComposedListener {
        void onCommentComposed(String text, String emotion);
    }

    /**
     * Registered sticky in onStart and unregistered in onStop, so the two onEvent handlers receive
     * events only while the scene is started.
     */
    protected final EventBus eventBus = EventBus.getDefault();

    /**
     * Raised by the dismiss strip's click and by Submit, and consumed by onUpdate, which clears it
     * and calls dismiss(). Dismissal therefore happens on the next update tick rather than inside
     * the click callback.
     */
    private boolean dismissRequested = false;

    /**
     * Read once in onCreate; setCommentText formats it with the remaining or full character count.
     */
    private String charsLeftFormat = null;
    private TextboxControl charsLeftLabel = null;
    private ViewControl clearButton = null;
    private ViewControl submitButton = null;
    private ViewControl avatarHeader;
    private EmotionsFragment emotionsFragment;
    private CircleImageView avatarView = null;
    private UserInputControl inputControl;
    private TextboxControl commentTextbox = null;
    private TextView fullNameView = null;
    /**
     * The hint bubble and its title view; hintTextView stays null until the bubble's layout
     * inflates, and showHint does nothing before that.
     */
    private ViewControl hintControl = null;
    private TextView hintTextView = null;
    /**
     * Set only by an AuthenticatedEvent with status 1 whose security contexts pass canComment;
     * while it is null the header stays empty.
     */
    private ProfileItem profile = null;
    private OnCommentComposedListener composeListener = null;
    private ImageLoaderByViewId avatarLoader;

    public NewCommentScene(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
        // The size must be set here because onCreate reads getWidth() and getHeight() to lay out
        // every control.
        setSize(21f, 18f);

        // Bound to R.id.image, the same id avatarView is looked up by in the header layout;
        // updateHeader hands it the header control and the avatar address, and it requests 256 by
        // 256 previews.
        avatarLoader = new ImageLoaderByViewId(getResourcesManager(), R.id.image);
        avatarLoader.setPreviewWidth(256);
        avatarLoader.setPreviewHeight(256);
    }

    /**
     * Returns how many of the 140 allowed characters remain, never below zero: 25 characters of
     * text give 115, and 140 or more give 0. It reads the textbox back, so it reflects text only
     * after setText.
     */
    private int showNextDialogue() {
        final String text = commentTextbox.getText();
        final int charsLength = 140 - text.length();

        return Math.max(0, charsLength);
    }

    /**
     * Both alpha and visibility are cleared so the hint disappears at once; showHint resets both
     * before fading it back in.
     */
    private void hideHint() {
        if (hintControl != null) {
            hintControl.setAlpha(0);
            hintControl.setVisible(false);
        }
    }

    /**
     * Needs the profile from AuthenticatedEvent and the views from the header's inflate callback.
     * Both places call it, so the earlier call returns early and the later one fills the name and
     * starts the avatar request.
     */
    private void updateHeader() {
        if ((profile == null) || (avatarHeader == null) || (avatarView == null) || (fullNameView == null)) {
            return;
        }

        fullNameView.setText(profile.getUsername());
        // The avatar address is derived from the profile's uid together with the network
        // configuration, not taken from the profile's own fields.
        final String avatarByUserId = AvatarTools.INSTANCE.getAvatarByUserId(ConstantsNetworkConfiguration.INSTANCE, profile.getUid());
        avatarLoader.requestImage(avatarHeader, avatarByUserId);
        avatarHeader.invalidateView();
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        ArrayList<ActionItem> actions = new ArrayList<>();
        // Id 0 is the only action, and onActionClicked maps it to onBack().
        actions.add(new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)));
        return actions;
    }

    @Override
    public void onActionClicked(int id) {
        super.onActionClicked(id);
        switch (id) {
            case 0: {
                onBack();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setRangeY((float) Math.PI / 2f);
        setRangeX(ControlsGroup.PI2);
        setRangeZ(ControlsGroup.PI2);

        float w = getWidth();
        float h = getHeight();

        // Full-size backing panel centred on the origin: with pivot (0, 0), x and y start at minus
        // half the width and height. Its top and bottom edges anchor most of the other controls.
        // Clicks on it reach a listener that does nothing, unlike the dismiss strip.
        RectangleControl controlsBackRect = createRectangle(-w / 2f, -h / 2f, .2f, w, h);
        controlsBackRect.setClickable(true);
        controlsBackRect.setOnClickListener(new OnControlClick() {
            @Override
            public void click(Control control) {
            }
        });

        // A 3-unit-high strip placed 0.3 past the panel's bottom edge and set to auto-click, which
        // createRectangle otherwise turns off. Its click only raises dismissRequested.
        RectangleControl dismissRectangle = createRectangle(-w / 2f, controlsBackRect.getBottom() + .3f, .2f, w, 3);
        dismissRectangle.setAutoClick(true);
        dismissRectangle.setOnClickListener(new OnControlClick() {
            @Override
            public void click(Control control1) {
                dismissRequested = true;
            }
        });

        // The label's y is the strip's top plus half its height, which centres it on the strip.
        Control tapToClose = createTextLabel(0, dismissRectangle.getTop() + dismissRectangle.getHeight() / 2f, .8f, getString(R.string.video_click_to_close));
        tapToClose.setClickable(false);
        tapToClose.setFocusable(false);

        // bottomLine loses another 1.3 before Submit uses it, so Submit's y works out to bottom −
        // 2.6 + 0.5 = bottom − 2.1.
        float bottomLine = controlsBackRect.getBottom() - 1.3f;

        commentTextbox = new TextboxControl();
        commentTextbox.setPivot(0f, .5f);
        commentTextbox.setTextColor(Color.WHITE);
        commentTextbox.setCursorColor(0xFFF68A1F);
        // Placed 3 units from the panel top, inside the 4.5-unit band the avatar header covers. It
        // starts 4.5 in from the left edge and is w − 10 wide.
        commentTextbox.setPosition(-w / 2f + 4.5f, controlsBackRect.getTop() + (4.5f - 1.5f), -0.2f);
        commentTextbox.setSize(w - 10, 1f);
        addControl(commentTextbox);

        charsLeftFormat = getString(R.string.video_chars_left);
        // The initial count comes from showNextDialogue reading the text box created just above.
        charsLeftLabel = createTextLabel(w / 2f - 0.5f, controlsBackRect.getTop() + .9f, 1f, String.format(charsLeftFormat, showNextDialogue()));
        charsLeftLabel.setPivot(1f, 0f);

        // Uid 0 marks this as Clear for handleItemClick. It starts at alpha 0 until setCommentText
        // receives non-empty text that is not mid-speech.
        clearButton = createButton(w / 2f - 1f, controlsBackRect.getTop() + (4.5f - 2.2f), 3.5f, 1f, 14, getString(R.string.video_clear_button),
                R.drawable.button_dark_background, 0
        );
        clearButton.setPivot(1f, 0f);
        clearButton.setSortIndex(10);
        clearButton.setAlpha(0f);

        bottomLine -= 1.3f;
        // Uid 1 marks this as Submit for both handleItemClick and onSubmitFocusChanged. It starts
        // hidden, and setCommentText shows it whenever speech is not in progress, even with empty
        // text. The minimum-length check happens only on focus.
        submitButton = createButton(0, bottomLine + 0.5f, 6, 1.4f, 18, getString(R.string.video_submit_button),
                R.drawable.button_orange_background, 1
        );
        submitButton.setSortIndex(100);
        submitButton.setPivot(0.5f, 0.5f);
        submitButton.setAlpha(0f);

        // The scene registers as the listener, so onTextChange and onInputFinish feed
        // setCommentText, and speech recognition starts without a button press.
        inputControl = new UserInputControl(getBravebexContext());
        inputControl.setSize(20, 10);
        inputControl.setPosition(0.f, 1.4f, 0.0f);
        inputControl.setStartSpeechRecognitionAutomatically(true);
        inputControl.setSortIndex(50);
        inputControl.setUserInputListener(this);
        inputControl.setScale(0.8f);
        inputControl.setCompleteButtonOnVoiceInputVisibility(false);

        addControl(inputControl);

        emotionsFragment = new EmotionsFragment(getBravebexContext());
        emotionsFragment.setSize(w, 1.6f);
        // Placed at top + 4.5, the lower edge of the header band; its current emotion is read only
        // on Submit.
        emotionsFragment.setPosition(-w / 2f, controlsBackRect.getTop() + 4.5f, -.2f);
        emotionsFragment.setSortIndex(50);
        emotionsFragment.setHintSize(2.6f, 1.2f);
        emotionsFragment.setHintTextSize(18);
        addControl(emotionsFragment);

        avatarHeader = new ViewControl(getBravebexContext());
        avatarHeader.setLayoutId(R.layout.compose_message_header);
        avatarHeader.setFixedSize(w, 4.5f);
        avatarHeader.setPivot(0f, 0f);
        avatarHeader.setPosition(-w / 2f, controlsBackRect.getTop(), 0f);
        // Inflation fills avatarView and fullNameView, then retries updateHeader in case the
        // profile arrived first.
        avatarHeader.setOnInflateListener(new ViewControl.OnViewInflateListener() {
            @Override
            public void OnViewInflated(@NonNull final View root) {
                avatarView = (CircleImageView) root.findViewById(R.id.image);
                fullNameView = (TextView) root.findViewById(R.id.fullName);

                updateHeader();
            }
        });
        addControl(avatarHeader);

        // The hint bubble starts transparent; showHint positions it at Submit and fades it in.
        hintControl = startCurrentDialogue();
        hintControl.setAlpha(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Partial results are shown greyed out with the buttons hidden. Only a finished result is
     * treated as final text. The event is the one the speech service posts.
     */
    public void onEvent(final SpeechResultEvent event) {
        setCommentText(event.result, !event.finished);
    }

    @Override
    public void onInputFinish(String text) {
        // Keyboard completion and ordinary edits both count as final text, which restores white
        // text and the buttons.
        setCommentText(text, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Sticky registration delivers the last sticky AuthenticatedEvent right away, so a login
            // made before this scene started still fills the header. Registration errors are logged, not thrown.
            eventBus.registerSticky(this);
        } catch (Exception e) {
            FdLog.e("NewCommentScene", e);
        }
    }

    @Override
    public void onStop() {
        try {
            eventBus.unregister(this);
        } catch (Exception e) {
            FdLog.e("NewCommentScene", e);
        }
        super.onStop();
    }

    @Override
    public void onTextChange(String text) {
        setCommentText(text, false);
    }

    @Override
    public void onUpdate(long dt) {
        super.onUpdate(dt);

        // Checked every frame; clearing the flag first means one dismiss() call per request.
        if (dismissRequested) {
            dismissRequested = false;
            dismiss();
        }
    }

    /**
     * The single entry point for every text source. With isSpeechInProgress true, the text turns
     * grey, the cursor colour becomes 0 (fully transparent ARGB), the label shows the full 140 and
     * both buttons hide. Otherwise the text is white, and Clear shows only for non-empty text.
     * Null or empty input is stored as "". Text over 140 characters is cut, so a 150-character
     * result keeps its first 140 and the label shows 0.
     */
    public void setCommentText(String commentText, boolean isSpeechInProgress) {
        commentTextbox.setTextColor(isSpeechInProgress ? 0xFFAAAAAA : 0xFFFFFFFF);
        commentTextbox.setCursorColor(isSpeechInProgress ? 0 : 0xFFF68A1F);

        if (TextUtils.isEmpty(commentText)) {
            commentText = "";
        }

        if (commentText.length() > 140) {
            commentText = commentText.substring(0, 140);
        }

        commentTextbox.setText(commentText);
        // This runs after setText because showNextDialogue reads the trimmed text back from the
        // textbox.
        charsLeftLabel.setText(String.format(charsLeftFormat, isSpeechInProgress ? 140 : showNextDialogue()));

        boolean isEmptyComment = isSpeechInProgress || TextUtils.isEmpty(commentText);
        clearButton.setAlpha(isEmptyComment ? 0f : 1f);
        submitButton.setAlpha(isSpeechInProgress ? 0f : 1f);
    }

    /**
     * Without a listener, Submit still dismisses the scene but delivers nothing.
     */
    public void setListener(OnCommentComposedListener composeListener) {
        this.composeListener = composeListener;
    }

    public void onEvent(final AuthenticatedEvent event) {
        // The event must have status 1 and its security contexts must pass canComment; any other
        // event leaves the current profile and header unchanged.
        if (event.getStatus() == 1) {
            if (AuthenticationHelpers.INSTANCE.canComment(event.getSecurityContexts())) {
                profile = event.getProfile();
                updateHeader();
            }
        }
    }

    /**
     * Builds the hint bubble with uid -1, distinct from the 0 and 1 the button handlers check. The
     * pivot (0.5, 1) makes the point showHint passes the bubble's bottom centre.
     */
    private ViewControl startCurrentDialogue() {
        final ViewControl hint = new ViewControl(getBravebexContext());
        hint.setPivot(0.5f, 1f);
        hint.setFixedSize(0f, 1.2f);
        hint.setUid(-1L);
        hint.setLayoutId(com.bravebex.social.R.layout.simple_button);
        hint.setOnInflateListener(new ViewControl.OnViewInflateListener() {
            @Override
            public void OnViewInflated(@NonNull final View root) {
                root.setBackgroundResource(R.drawable.emotion_hint_background);
                hintTextView = (TextView) root.findViewById(com.bravebex.social.R.id.title);
                hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);

                hint.invalidateView();
            }
        });

        hint.invalidateView();

        addControl(hint);

        return hint;
    }

    /**
     * Centre-pivoted label with automatic width: only the height is given, and the width follows
     * the text. It is added to the scene before being returned.
     */
    private TextboxControl createTextLabel(
            float position_x,
            float position_y,
            float size_y,
            String text
    ) {
        TextboxControl textbox = new TextboxControl();
        textbox.setPivot(0.5f, 0.5f);
        textbox.setSize(0f, size_y);
        textbox.setTextColor(Color.WHITE);
        textbox.setTextAutowidth(true);
        textbox.setGravityCenter();
        textbox.setPosition(position_x, position_y, 0);
        textbox.setText(text);
        addControl(textbox);
        return textbox;
    }

    /**
     * Pivot (0, 0) makes the given position the rectangle's corner. Each rectangle is dark grey at
     * 0.7 alpha, with auto-click off unless the caller enables it.
     */
    private RectangleControl createRectangle(float position_x, float position_y,
                                             float position_z,
                                             float size_x, float size_y) {
        RectangleControl controlsBackRect = new RectangleControl();
        controlsBackRect.setPosition(position_x, position_y, position_z);
        controlsBackRect.setPivot(0, 0);
        controlsBackRect.setSize(size_x, size_y);
        controlsBackRect.setColor(0.12f, 0.12f, 0.12f);
        controlsBackRect.setAlpha(0.7f);
        controlsBackRect.setAutoClick(false);
        addControl(controlsBackRect);
        return controlsBackRect;
    }

    /**
     * Shared builder for Clear and Submit; the uid selects behaviour in handleItemClick and
     * onSubmitFocusChanged. Focus sets the pressed look and unfocus removes it. The isPressed
     * checks turn repeated focus or unfocus calls into no-ops, so onSubmitFocusChanged runs once
     * per change.
     */
    private ViewControl createButton(float position_x, float position_y,
                                     float size_x, float size_y, final float textSize,
                                     final String text, final @DrawableRes int backgroundRes, final int uid) {
        final ViewControl button = new ViewControl(getBravebexContext());
        button.setPivot(0, 0);
        button.setFixedSize(size_x, size_y);
        button.setPosition(position_x, position_y, 0.0f);
        button.setUid(uid);
        button.setLayoutId(R.layout.simple_button);
        button.setOnInflateListener(new ViewControl.OnViewInflateListener() {
            @Override
            public void OnViewInflated(@NonNull final View root) {
                // Background and title are applied only after the layout inflates, followed by a
                // redraw request.
                root.setBackgroundResource(backgroundRes);
                final TextView titleText = (TextView) root.findViewById(R.id.title);
                titleText.setText(text);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                button.invalidateView();
            }
        });
        button.setOnClickListener(new OnControlClick() {
            @Override
            public void click(Control control) {
                handleItemClick(control);
            }
        });
        button.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {
                if (!button.isPressed()) {
                    button.setPressed(true);
                    button.invalidateView();

                    onSubmitFocusChanged(control, true);
                }
            }

            @Override
            public void onControlUnfocused(Control control) {
                if (button.isPressed()) {
                    button.setPressed(false);
                    button.invalidateView();

                    onSubmitFocusChanged(control, false);
                }
            }
        });

        button.invalidateView();

        addControl(button);
        return button;
    }

    /**
     * Only Submit (uid 1) is validated. Text shorter than two characters, such as "" or "a",
     * counts as an error: the button becomes unclickable, and on focus the short-comment hint
     * appears. Two or more characters hide the hint and make it clickable again. The check runs
     * only when focus changes, so clickability reflects the text as it was then.
     */
    private void onSubmitFocusChanged(Control control, boolean hasFocus) {
        final long controlUid = control.getUid();
        if (((int) controlUid) == 1) {
            boolean hasError = false;
            String hintText = null;

            String text = commentTextbox.getText();

            if (TextUtils.isEmpty(text) || text.length() < 2) {
                hasError = true;
                hintText = getString(R.string.video_hint_short_comment);
            }

            if (hasFocus && !TextUtils.isEmpty(hintText)) {
                showHint(control, hintText);
            } else {
                hideHint();
            }

            control.setClickable(!hasError);
        }
    }

    /**
     * Uid 0 empties both the scene's text and the input control so the two stay in step. Uid 1
     * notifies the listener, if set, and then requests dismissal.
     */
    private void handleItemClick(Control control) {
        FdLog.d(NewCommentScene.class.getSimpleName(), "actionClick: " + control.getUid());

        int commandId = (int) control.getUid();

        switch (commandId) {
            case 0: {
                setCommentText("", false);
                inputControl.clearInput();
                break;
            }
            case 1: {
                if (composeListener != null) {
                    composeListener.onCommentComposed(
                            commentTextbox.getText(),
                            emotionsFragment.getCurrentEmotion()
                    );
                }
                dismissRequested = true;
                break;
            }
        }
    }

    /**
     * Requires both the bubble and its inflated text view. The text is set and redrawn before the
     * bubble becomes visible. Each call restarts alpha at 0 with a target of 1, and places the
     * bubble at the target's x and top edge.
     */
    private void showHint(Control targetControl, String hintText) {
        if ((hintControl != null) && (hintTextView != null)) {
            hintTextView.setText(hintText);
            hintControl.invalidateView();

            hintControl.setVisible(true);
            hintControl.setAlpha(0);
            hintControl.setTargetAlpha(1);

            hintControl.setPosition(targetControl.getX(), targetControl.getTop(), 0f);
        }
    }
}
