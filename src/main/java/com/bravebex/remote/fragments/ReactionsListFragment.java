/*
 * Shows a row of reaction icons with a count under each for one resource, and lets the user keep
 * one reaction selected. onStart() subscribes to the event bus and posts a summary request tagged
 * with a fresh id; the matching summary event fills in counts and active flags and swaps the
 * loading label for the icons. Clicks on an icon, or on the floating hint that labels the focused
 * icon, toggle reactions only after an authenticated event has arrived; otherwise an auth request
 * is posted. Each toggle posts add or remove requests, changes the local counts at once and tells
 * the listener what is now selected.
 */
package com.bravebex.remote.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.EmotionsControl;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.networking.data.DomainConstants;
import com.bravebex.networking.data.NetworkingConstants;
import com.bravebex.networking.events.AuthenticatedEvent;
import com.bravebex.networking.events.SocialAuthRequestEvent;
import com.bravebex.networking.events.SocialRequestEvent;
import com.bravebex.networking.events.SocialSummaryReactionsEvent;
import com.bravebex.networking.model.SummaryReactionItem;
import com.bravebex.social.R;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class ReactionsListFragment extends FrameLayout implements OnControlFocus {

    public interface ReactionsListListener {
        void onReactionSelected(String type);

        void onReactionsListClosed();
    }

    public interface ResourceInfoProvider {
        void onRequestResourceInfo(@Nullable final Bundle payload, final boolean added, @NonNull final String type);
    }

    /**
     * Position i in this array is the emotion index used for sprites, counts, hint uids and icon
     * uids; the last tag is never displayed.
     */
    private String[] emotionTags;
    private EmotionsControl emotionsControl;
    private TextboxControl loadingText;
    private TextboxControl[] textboxes;
    private String[] emotionLabels;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Set in init() to one less than the tag count; arrays sized by it have no slot for the last
     * tag.
     */
    private int emotionCount = 0;
    /**
     * Seeded from summary events and then moved by one on each local toggle.
     */
    private int[] counts;
    private ViewControl hintView = null;
    private TextView hintTitle = null;
    /**
     * While this is null or empty, no summary, add or remove request is posted.
     */
    private String resourceUid = null;
    /**
     * Id of the pending summary request, or -1 when none is pending; only summary events carrying
     * this id are applied.
     */
    private int requestId = -1;
    /**
     * Status of the last matching summary; 0 keeps the loading label up, 1 also applies the
     * reactions, and any other value shows the icons without new data.
     */
    private int status = 0;
    /**
     * Lets auto-close act only on an unfocus that follows a background focus since the last show()
     * or hide().
     */
    private boolean backgroundFocused = false;
    private ResourceInfoProvider resourceInfoProvider = null;
    private boolean autocloseEnabled = false;
    private ReactionsListListener listener = null;
    private float hintTextSize = 26f;
    /**
     * hintWidth and hintHeight are read only when init() creates the hint, so setHintSize() after
     * init() does not resize it.
     */
    private float hintWidth = 2.6f;
    private float hintHeight = 1.4f;
    private boolean authenticated = false;
    /**
     * These defaults are replaced in init() by values fitted to the fragment size.
     */
    private float spacing = 0.3f;
    private float spriteSize = 0.7f;
    private EmotionsControl.EmotionInfo[] emotionInfos = null;

    private RectangleControl background;

    public ReactionsListFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * The control's uid is taken as the emotion index; for the hint that is the emotion it
     * currently labels.
     */
    private void onEmotionClicked(final Control control) {
        if (authenticated) {
            selectEmotion((int) control.getUid());
        } else {
            eventBus.post(new SocialAuthRequestEvent());
        }
    }

    /**
     * Hides the hint when the control losing focus is the one it labels, or when the control's uid
     * is negative; resetting the hint's uid to -1 lets showHint() run again for the same emotion.
     */
    private void hideHint(final Control control) {
        if ((hintView != null && hintView.getUid() == (int) control.getUid()) || control.getUid() < 0) {
            hintView.setUid(-1);
            hintView.setAlpha(0);
            hintView.setVisible(false);
        }
    }

    /**
     * Returning early when the hint already labels this emotion keeps a repeated focus from
     * restarting its fade-in; before inflation hintTitle is null and nothing happens.
     */
    private void showHint(final Control control) {
        final int index = (int) control.getUid();
        if (hintView == null || hintTitle == null || hintView.getUid() == index) {
            return;
        }

        if (index < 0) {
            hideHint(control);
            return;
        }

        hintTitle.setText(emotionLabels[index]);
        hintView.invalidateView();
        hintView.setUid(index);
        hintView.setVisible(true);
        hintView.setAlpha(0);
        hintView.setTargetAlpha(1);
        // x minus half the width gives the row's start, each position adds sprite plus spacing,
        // and half a sprite centres the hint. With x 3, width 5.57, sprite 1, spacing 0.14 and
        // position 2: 3 - 2.79 + 2.29 + 0.5 = 3.0.
        hintView.setPosition(control.getX() - control.getWidth() / 2 + (spriteSize + spacing) * emotionInfos[index].orderIndex + spriteSize / 2,
                control.getTop(), 0f);
    }

    private Sprite[] getActiveSprites() {
        final Sprite sprites[] = new Sprite[emotionCount];
        for (int i = 0; i < emotionCount; ++i) {
            // Active sprite names are the tag plus "_active"; Locale.ENGLISH keeps this formatting
            // independent of the device locale.
            final String fileName = String.format(Locale.ENGLISH, "%s_active", emotionTags[i]);
            sprites[i] = getResourcesManager().getSprite(fileName);
        }

        return sprites;
    }

    private Sprite[] getNormalSprites() {
        final Sprite sprites[] = new Sprite[emotionCount];
        for (int i = 0; i < emotionCount; ++i) {
            final String fileName = emotionTags[i];
            sprites[i] = getResourcesManager().getSprite(fileName);
        }

        return sprites;
    }

    /**
     * Does nothing until init() has run; while status is 0 the loading label shows and the icons
     * are hidden.
     */
    private void updateVisibility() {
        if (emotionsControl == null || loadingText == null || textboxes == null) {
            return;
        }

        final boolean visible = status == 0;
        emotionsControl.setAlpha(visible ? 0 : 1);
        loadingText.setAlpha(visible ? 1 : 0);
    }

    private void updateSprites() {
        emotionsControl.invalidateSize();
    }

    /**
     * Dropping the pending id makes the next requestReactions() post a fresh summary request.
     */
    public void clear() {
        requestId = -1;
        emotionsControl.clearActive();
        updateSprites();
    }

    /**
     * Unlike auto-close, this does not call onReactionsListClosed().
     */
    public void hide() {
        backgroundFocused = false;

        setTargetAlpha(0);
    }

    @Override
    public void init() {
        super.init();

        final float width = getWidth();
        final float height = getHeight();
        final float halfWidth = width / 2;
        final float halfHeight = height / 2;

        background = new RectangleControl();
        background.setZ(0.2f);
        background.setSize(width, height);
        background.setColor(0.12f, 0.12f, 0.12f);
        background.setAlpha(0.7f);
        background.setAutoClick(false);
        background.setSortIndex(sortIndex);
        background.setOnClickListener(control -> {
            // swallow clicks on the background
        });
        background.setOnFocusListener(this);
        addControl(background);

        hintView = createHintView();
        hintView.setAlpha(0);
        hintView.setSortIndex(sortIndex);

        emotionLabels = getResourcesManager().getResources().getStringArray(R.array.social_emotions);
        emotionTags = DomainConstants.EMOTIONS_TAGS;
        loadingText = createTextbox(halfWidth,
                halfHeight,
                1.2f,
                getResourcesManager().getString(R.string.social_loading));
        loadingText.setAlpha(0);
        loadingText.setSortIndex(sortIndex);
        addControl(loadingText);

        // The last tag is left out, so indexOfEmotion() can return emotionCount for it and callers
        // must range-check.
        emotionCount = emotionTags.length - 1;
        counts = new int[emotionCount];

        // Sprite size is the smaller of the height minus 1.0 and the per-emotion width minus 0.2;
        // spacing is capped at 0.3, otherwise the leftover width shared over emotionCount + 2
        // gaps. With width 6, height 2 and 5 emotions: sprite 1.0, spacing 1/7 ≈ 0.14, row width 5
        // + 4 × 0.14 ≈ 5.57, row height 1.8.
        spriteSize = Math.min(height - 0.7f - 0.3f, width / emotionCount - 0.2f);
        spacing = Math.min(0.3f, (width - spriteSize * emotionCount) / (emotionCount + 2));
        final float emotionsWidth = spriteSize * emotionCount + spacing * (emotionCount - 1);
        final float emotionsHeight = spriteSize + 0.7f + 0.1f;

        emotionInfos = createEmotionInfos();

        emotionsControl = new EmotionsControl(getBravebexContext());
        ControlsBuilder.setBaseProperties(emotionsControl, halfWidth, halfHeight, 0, 0.5f, 0.5f, emotionsWidth, emotionsHeight);
        emotionsControl.setSpriteSize(spriteSize);
        emotionsControl.setSpriteSpace(spacing);
        emotionsControl.setEmotions(emotionInfos);
        emotionsControl.setTextColor(0xffffffff);
        emotionsControl.setSortIndex(sortIndex);
        emotionsControl.setFocusEventsMode(1);
        emotionsControl.setEnableText(true);
        emotionsControl.setTextPadding(0.1f);
        // Focus on an individual icon moves the hint over it; leaving that icon hides the hint
        // again.
        emotionsControl.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {
                showHint(control);
            }

            @Override
            public void onControlUnfocused(Control control) {
                hideHint(control);
            }
        });
        emotionsControl.setOnClickListener(control -> onEmotionClicked(control));
        addControl(emotionsControl);

        textboxes = new TextboxControl[emotionCount];
    }

    @Override
    public void onControlFocused(Control control) {
        if (background == control) {
            backgroundFocused = true;
        }
    }

    /**
     * With auto-close on, looking away from the background after focusing it fades the list out
     * and reports it closed.
     */
    @Override
    public void onControlUnfocused(Control control) {
        if (background == control && backgroundFocused) {
            backgroundFocused = false;

            if (autocloseEnabled) {

                setTargetAlpha(0);
                if (listener != null) {
                    listener.onReactionsListClosed();
                }
            }
        }
    }

    /**
     * Because the registration is sticky, the last posted value arrives as soon as onStart()
     * registers; status 1 counts as signed in.
     */
    public void onEvent(final AuthenticatedEvent event) {
        authenticated = event.getStatus() == 1;
    }

    @Override
    public void onStart() {
        super.onStart();

        // EventBus throws when an already registered subscriber is registered again.
        if (!eventBus.isRegistered(this)) {
            eventBus.registerSticky(this);
        }

        requestReactions();
    }

    @Override
    public void onStop() {
        // Forgetting the pending id lets the next onStart() post a fresh summary request.
        requestId = -1;
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        super.onStop();
    }

    public void requestReactions() {
        // Any positive id counts as a pending request, so a second call waits for the reply;
        // nothing is sent without a resource.
        if (requestId > 0 || TextUtils.isEmpty(resourceUid)) {
            return;
        }

        // Ids come from a shared counter, so replies to other requests are told apart by id in
        // onEvent().
        requestId = NetworkingConstants.INSTANCE.getNextId().incrementAndGet();

        final Bundle bundle = new Bundle(3);
        bundle.putInt("requestId", requestId);
        bundle.putString("resourceid", resourceUid);
        eventBus.post(new SocialRequestEvent(3, requestId, bundle));
    }

    public void setAutocloseEnabled(final boolean autocloseEnabled) {
        this.autocloseEnabled = autocloseEnabled;
    }

    public void setHintSize(final float hintWidth, final float hintHeight) {
        this.hintWidth = hintWidth;
        this.hintHeight = hintHeight;
    }

    public void setHintTextSize(final float hintTextSize) {
        this.hintTextSize = hintTextSize;
    }

    public void setReactionsListListener(final ReactionsListListener listener) {
        this.listener = listener;
    }

    public void setResourceInfoProvider(final ResourceInfoProvider resourceInfoProvider) {
        this.resourceInfoProvider = resourceInfoProvider;
    }

    public void setResourceUid(final String resourceUid) {
        this.resourceUid = resourceUid;
    }

    public void show() {
        backgroundFocused = false;

        setTargetAlpha(1);
    }

    /**
     * Like and dislike are posted directly, then the matching emotion is toggled through
     * selectEmotion(), which posts its own request for every emotion it changes. A type with no
     * tag gives index -1, which only clears the active emotions.
     */
    public void updateReactionStatus(final boolean added, final String type) {
        if (type == null) {
            return;
        }

        if (TextUtils.equals(type, "like") || TextUtils.equals(type, "dislike")) {
            sendReactionRequest(added, type);
        }

        // select/deselect emotion
        if (authenticated) {
            selectEmotion(indexOfEmotion(type));
        } else {
            eventBus.post(new SocialAuthRequestEvent());
        }
    }

    private TextboxControl createTextbox(final float left, final float top, final float height, final String text) {
        final TextboxControl textbox = new TextboxControl();
        textbox.setPivot(0.5f, 0.5f);
        textbox.setSize(0, height);
        textbox.setTextColor(0xffffffff);
        textbox.setTextAutowidth(true);
        textbox.setGravityCenter();
        textbox.setPosition(left, top, 0);
        textbox.setText(text);
        textbox.setSortIndex(sortIndex);
        addControl(textbox);

        return textbox;
    }

    /**
     * A reply to any other request is ignored; a non-zero status ends the pending request so a new
     * one can be made.
     */
    public void onEvent(final SocialSummaryReactionsEvent event) {
        int requestId = -1;
        final Bundle bundle = event.getBundle();
        if (bundle != null) {
            requestId = bundle.getInt("requestId", -1);
        }

        if (requestId != this.requestId) {
            return;
        }

        status = event.getStatus();
        if (status != 0) {
            this.requestId = -1;
        }

        // Emotions absent from the reply keep their previous count; unknown types and the
        // undisplayed last tag are skipped.
        final String[] texts = new String[counts.length];
        int index;
        if (status == 1) {
            for (final SummaryReactionItem reaction : event.getReactions()) {
                index = indexOfEmotion(reaction.getType());
                if (index == -1 || index >= emotionCount) {
                    continue;
                }
                emotionsControl.setActiveEmotion(index, reaction.isAdded());
                counts[index] = reaction.getCount();
            }

            for (int i = 0; i < emotionCount; ++i) {
                texts[i] = String.valueOf(counts[i]);
            }

            emotionsControl.setTexts(texts);
        }

        updateVisibility();
    }

    private EmotionsControl.EmotionInfo[] createEmotionInfos() {
        final EmotionsControl.EmotionInfo[] emotionInfos = new EmotionsControl.EmotionInfo[emotionCount];

        final Sprite[] normalSprites = getNormalSprites();
        final Sprite[] activeSprites = getActiveSprites();

        for (int i = 0; i < emotionCount; ++i) {
            emotionInfos[i] = new EmotionsControl.EmotionInfo(normalSprites[i], activeSprites[i], i, false, "");
        }

        return emotionInfos;
    }

    /**
     * Keeps at most one reaction selected: each active emotion other than index is removed, and
     * index is added if inactive or removed if active. With emotion 1 active and index 2, emotion
     * 1 is removed and its count drops by one, then emotion 2 is added, counted up and reported to
     * the listener.
     */
    private void selectEmotion(final int index) {
        final boolean[] active = emotionsControl.getActiveEmotions();

        boolean added;
        final String[] texts = new String[counts.length];
        boolean caughtSelf = false;

        for (int i = 0; i < emotionCount; ++i) {
            final boolean isActive = active[i];

            // Emotions that neither are active nor are the target only refresh their label.
            if (i != index && !isActive) {
                texts[i] = String.valueOf(counts[i]);
                continue;
            }

            added = i == index && !isActive;
            if (listener != null && added) {
                caughtSelf = true;
                listener.onReactionSelected(emotionTags[i]);
            }

            // Posts 4 for an add and 5 for a removal, one request per changed emotion.
            sendReactionRequest(added, emotionTags[i]);

            emotionsControl.setActiveEmotion(i, added);
            counts[i] += added ? 1 : -1;
            texts[i] = String.valueOf(counts[i]);
        }
        emotionsControl.setTexts(texts);

        // When nothing was added, such as toggling off the active emotion, the listener gets an
        // empty tag meaning no reaction is selected; index -1 reports nothing.
        if (!caughtSelf && index != -1 && listener != null) {
            listener.onReactionSelected("");
        }

        updateSprites();
    }

    /**
     * The hint is an inflated Android view; hintTitle is only found once inflation runs, and the
     * text size is applied then.
     */
    private ViewControl createHintView() {
        final ViewControl hint = new ViewControl(getBravebexContext());
        hint.setPivot(0.5f, 1);
        hint.setFixedSize(hintWidth, hintHeight);
        hint.setUid(-1);
        hint.setLayoutId(R.layout.simple_button);
        hint.setOnInflateListener(view -> {
            view.setBackgroundResource(R.drawable.emotion_hint_background);
            hintTitle = (TextView) view.findViewById(R.id.title);
            hintTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
            hint.invalidateView();
        });
        // The hint's uid is the emotion it labels, so clicking it toggles that emotion; with uid
        // -1 it clears every active one.
        hint.setOnClickListener(control -> onEmotionClicked(control));
        hint.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {
                if (!hint.isPressed()) {
                    hint.setPressed(true);
                    hint.invalidateView();
                }
            }

            @Override
            public void onControlUnfocused(Control control) {
                if (hint.isPressed()) {
                    hint.setPressed(false);
                    hint.invalidateView();
                }
            }
        });

        hint.invalidateView();
        addControl(hint);
        return hint;
    }

    /**
     * Searches every tag, including the last one that is not displayed, and returns -1 when none
     * matches.
     */
    private int indexOfEmotion(final String type) {
        int i = 0;
        for (final String emotionTag : emotionTags) {
            if (emotionTag.equals(type)) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Adds carry an empty payload bundle that the resource info provider may fill before it is
     * attached; removals pass null to the provider.
     */
    private void sendReactionRequest(final boolean selected, @NonNull final String type) {
        if (TextUtils.isEmpty(resourceUid)) {
            return;
        }

        final Bundle bundle = new Bundle(3);
        bundle.putString("resourceid", resourceUid);
        bundle.putString("type", type);

        final Bundle payloads = selected ? new Bundle() : null;
        if (resourceInfoProvider != null) {
            resourceInfoProvider.onRequestResourceInfo(payloads, selected, type);
        }

        if (payloads != null) {
            bundle.putBundle("payloads", payloads);
        }

        eventBus.post(new SocialRequestEvent(selected ? 4 : 5, -1, bundle));
    }
}
