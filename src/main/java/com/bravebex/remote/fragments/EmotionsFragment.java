/*
 * Shows a centred row of emotion sprites with a hint bubble that fades in above the focused
 * emotion and shows its title. Focus events from the row go to showHint and hideHint, and clicks
 * on either the row or the bubble go to selectEmotion, which leaves exactly one emotion active.
 * setTrendingEnable and setHintSize must be called before init, because init reads them when it
 * sizes the row and builds the bubble. getCurrentEmotion and setCurrentEmotion read and write the
 * same active flags that clicks change.
 */
package com.bravebex.remote.fragments;

import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.widget.TextView;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.EmotionsControl;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.networking.data.DomainConstants;
import com.bravebex.social.R;

import java.util.Locale;

public class EmotionsFragment extends FrameLayout {
    private EmotionsControl emotionsControl;
    private ViewControl hintControl = null;
    private TextView hintTextView = null;
    /**
     * When false, init drops the last tag from the row.
     */
    private boolean trendingEnabled = false;
    private float hintTextSize = 18f;
    private float hintWidth = 2.6f;
    private float hintHeight = 1.4f;

    private int emotionCount = 0;
    private float spriteSpacing = 0.3f;
    private float spriteSize = 0.7f;

    protected String[] emotionsTitles;
    protected String[] emotionsTags;

    private EmotionsControl.EmotionInfo[] emotionInfos;

    public EmotionsFragment(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * The control's uid is taken as the emotion index. The bubble's uid is set to the index it
     * shows, so clicking the bubble selects that emotion.
     */
    private void selectEmotion(Control control) {
        final int index = (int) control.getUid();
        emotionsControl.clearActive();
        emotionsControl.setActiveEmotion(index, true);
        updateSprites();
    }

    private void hideHint(Control control) {
        // Hides the bubble when the unfocused control is the emotion being shown, or when its uid
        // is negative. Resetting the uid to -1 lets showHint show the same emotion again later.
        if ((hintControl != null && hintControl.getUid() == (int) control.getUid()) || control.getUid() < 0) {
            hintControl.setUid(-1);
            hintControl.setAlpha(0);
            hintControl.setVisible(false);
        }
    }

    private void showHint(Control control) {
        final int index = (int) control.getUid();
        // Skips when the bubble already shows this index, so the fade does not restart. It also
        // does nothing until the layout has been inflated and hintTextView is set.
        if ((hintControl != null && hintTextView != null && hintControl.getUid() != index)) {
            if (index < 0) {
                hideHint(control);
                return;
            }

            hintTextView.setText(emotionsTitles[index]);
            hintControl.invalidateView();
            hintControl.setUid(index);
            hintControl.setVisible(true);
            // Starting at alpha 0 with target 1 makes the bubble fade in.
            hintControl.setAlpha(0);
            hintControl.setTargetAlpha(1);
            // The left edge of the row, plus whole sprite-and-gap steps, plus half a sprite gives
            // the sprite's centre. For example, with x 0, width 3.1, size 0.7, spacing 0.1 and
            // orderIndex 2, the result is -1.55 + 1.6 + 0.35 = 0.4.
            hintControl.setPosition(control.getX() - control.getWidth() / 2
                    + (emotionInfos[index].orderIndex * (spriteSpacing + spriteSize)) + spriteSize / 2, control.getTop(), 0);
        }
    }

    private Sprite[] getActiveSprites() {
        Sprite[] result = new Sprite[emotionCount];
        for (int i = 0; i < emotionCount; i++) {
            // Active sprites are looked up as the tag followed by "_active".
            String name = String.format(Locale.ENGLISH, "%s_active", emotionsTags[i]);
            result[i] = getResourcesManager().getSprite(name);
        }
        return result;
    }

    private Sprite[] getNormalSprites() {
        Sprite[] result = new Sprite[emotionCount];
        for (int i = 0; i < emotionCount; i++) {
            String name = emotionsTags[i];
            result[i] = getResourcesManager().getSprite(name);
        }
        return result;
    }

    /**
     * Called after every change of the active emotion.
     */
    private void updateSprites() {
        emotionsControl.invalidateSize();
    }

    /**
     * Returns the tag of the first active emotion, or null when none is active.
     */
    public String getCurrentEmotion() {
        final boolean[] activeEmotions = emotionsControl.getActiveEmotions();
        for (int i = 0; i < emotionCount; i++) {
            if (activeEmotions[i]) {
                return emotionsTags[i];
            }
        }
        return null;
    }

    @Override
    public void init() {
        super.init();
        // hintWidth and hintHeight are read inside this call, so setHintSize has no effect once
        // init has run.
        hintControl = checkVisibility();
        hintControl.setAlpha(0);

        emotionsTitles = getResourcesManager().getResources().getStringArray(R.array.social_emotions);
        emotionsTags = DomainConstants.EMOTIONS_TAGS;

        // For example, eight tags give seven slots when trending is off.
        emotionCount = emotionsTags.length - (trendingEnabled ? 0 : 1);

        emotionInfos = createEmotionInfos();

        final float panelWidth = getWidth();
        final float panelHeight = getHeight();

        // Each sprite fits both the panel height and an equal share of the width. A panel 7 wide
        // and 0.5 high holding 7 emotions gives min(0.5, 1) = 0.5.
        spriteSize =  Math.min(panelHeight, panelWidth / emotionCount);
        // The leftover width is split over count + 2 gaps and capped at 0.3. In the same example,
        // (7 - 3.5) / 9 ≈ 0.39, so the cap gives 0.3.
        spriteSpacing = Math.min(0.3f, (panelWidth - (emotionCount * spriteSize)) / (emotionCount + 2));

        // Sprites plus the gaps between them: 7 × 0.5 + 6 × 0.3 = 5.3.
        final float emotionControlWidth = (emotionCount * spriteSize) + ((emotionCount - 1) * spriteSpacing);

        emotionsControl = new EmotionsControl(getBravebexContext());

        // With pivot 0.5, 0.5 at the panel's midpoint, the row is centred.
        ControlsBuilder.setBaseProperties(emotionsControl,
                panelWidth / 2,
                panelHeight / 2,
                0,
                0.5f, 0.5f,
                emotionControlWidth, spriteSize);

        emotionsControl.setSpriteSize(spriteSize);
        emotionsControl.setSpriteSpace(spriteSpacing);
        emotionsControl.setEmotions(emotionInfos);
        emotionsControl.setSortIndex(sortIndex);
        emotionsControl.setFocusEventsMode(1);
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
        emotionsControl.setOnClickListener(this::selectEmotion);

        addControl(emotionsControl);
        updateSprites();
    }

    public void setCurrentEmotion(String emotion) {
        for (int i = 0; i < emotionsTags.length; i++) {
            if (!trendingEnabled && i == 7) {
                continue;
            }
            // There is no break, so the last matching tag wins. If nothing matches, the active
            // state is left unchanged.
            if (emotionsTags[i].equals(emotion)) {
                emotionsControl.clearActive();
                emotionsControl.setActiveEmotion(i, true);
                updateSprites();
            }
        }
    }

    public void setHintSize(float width, float height) {
        hintWidth = width;
        hintHeight = height;
    }

    public void setHintTextSize(float hintTextSize) {
        this.hintTextSize = hintTextSize;
    }

    public void setTrendingEnable(boolean trendingEnable) {
        this.trendingEnabled = trendingEnable;
    }

    private ViewControl checkVisibility() {
        final ViewControl hint = new ViewControl(getBravebexContext());
        // A bottom-centre pivot makes the point set in showHint the bubble's bottom middle, so the
        // bubble sits on the focused sprite's top edge.
        hint.setPivot(0.5f, 1f);
        hint.setFixedSize(hintWidth, hintHeight);
        hint.setUid(-1);
        hint.setLayoutId(R.layout.simple_button);
        // hintTextView exists only after inflation. The text size is applied here, so
        // setHintTextSize matters only if it is called before the layout inflates.
        hint.setOnInflateListener(view -> {
            view.setBackgroundResource(R.drawable.emotion_hint_background);
            hintTextView = (TextView) view.findViewById(R.id.title);
            hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
            hint.invalidateView();
        });
        hint.setOnClickListener(this::selectEmotion);
        hint.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {
                // The pressed state follows focus, and the view is redrawn only when that state
                // actually changes.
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

    private EmotionsControl.EmotionInfo[] createEmotionInfos() {
        final EmotionsControl.EmotionInfo[] emotionInfos = new EmotionsControl.EmotionInfo[emotionCount];
        final Sprite[] normalSprites = getNormalSprites();
        final Sprite[] activeSprites = getActiveSprites();

        // orderIndex equals the array index, which showHint relies on to place the bubble over
        // sprite i.
        for (int i = 0; i < emotionCount; i++) {
            emotionInfos[i] = new EmotionsControl.EmotionInfo(
                    normalSprites[i],
                    activeSprites[i],
                    i,
                    false
            );
        }

        return emotionInfos;
    }
}
