/*
 * Drives voice input over the default EventBus and shows its state with a speak-again button, a
 * mic icon in the same spot, and an equalizer fed by sound levels. startSpeech posts a start
 * command and a "listening" placeholder. Recognizer results are re-posted as the remote
 * SpeechResultEvent, and stopSpeech posts a stop command plus any partial text as the final
 * result. Handlers and public calls only change isListening and set hasPendingUpdate, and onUpdate
 * applies the button and equalizer visibility on the next frame. init registers for events after
 * building the controls, and dismiss stops speech before unregistering.
 */
package com.bravebex.remote.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.keyboard.EqualizerControl;
import com.bravebex.basevr.events.SpeechCommandEvent;
import com.bravebex.basevr.events.SpeechRmsEvent;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.remote.events.SpeechResultEvent;
import com.bravebex.video.R;

import de.greenrobot.event.EventBus;

/**
 * Fragment with speech recognizer control
 */
public class SpeechRecognizerFragment extends FrameLayout {

    private static final String LOG_TAG = "SpeechRecognizerFragment";

    private EventBus eventBus = EventBus.getDefault();

    private ButtonControl micButton = null;
    private ButtonControl speakAgainButton = null;
    private EqualizerControl equalizerControl = null;

    /**
     * isListening gates startSpeech and stopSpeech, so each start or stop command is posted once
     * per listening session.
     */
    private boolean isListening = false;
    /**
     * Set wherever isListening may change; onUpdate consumes it.
     */
    private boolean hasPendingUpdate = false;
    /**
     * The latest partial text, kept so stopSpeech can deliver it.
     */
    private String recognizedText = null;
    private String listeningText;
    /**
     * Sent as the speech-size threshold when speech starts; it stays 0 unless setTextSizeLimit
     * runs before startSpeech.
     */
    private int textSizeLimit;

    public SpeechRecognizerFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * While listening, the mic and equalizer show and the speak-again button goes transparent;
     * otherwise the reverse. Both buttons share one centre and size, so alpha alone decides which
     * one is seen.
     */
    private void checkVisibility() {
        if (isListening) {
            speakAgainButton.setAlpha(0);
            micButton.setAlpha(1);
            equalizerControl.setVisible(true);
        } else {
            speakAgainButton.setAlpha(1);
            micButton.setAlpha(0);
            equalizerControl.setVisible(false);
        }
    }

    /**
     * Only uid 1, the speak-again button, starts speech; the mic is built with uid -1 and made
     * non-clickable.
     */
    private void onMicButtonClick(Control control) {
        final int clickedId = (int) control.getUid();
        switch (clickedId) {
            case 1:
                startSpeech();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Stopping first sends the stop command and any pending partial text before the bus
        // registration is removed.
        stopSpeech();
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        } catch (Exception e) {
            // Do nothing
        }
        super.dismiss();
    }

    @Override
    public void init() {
        super.init();

        final ResourcesManager resourcesManager = getResourcesManager();
        final float centerX = getWidth() / 2.f;
        final float centerY = getHeight() / 2.f;
        float size = 4.0f;

        final float micDepth = -0.2f;
        listeningText = resourcesManager.getString(R.string.video_listening);

        equalizerControl = new EqualizerControl();
        // The equalizer is 8 by 8, twice the size of the 4-unit buttons, and centred behind them
        // at depth 0 while the buttons sit at -0.2.
        ControlsBuilder.setBaseProperties(equalizerControl, centerX, centerY, 0.0f, 0.5f, 0.5f, 8.0f, 8.0f);
        equalizerControl.setSprites(resourcesManager.getSprite("waves_white"), resourcesManager.getSprite("waves_orange"));
        equalizerControl.setVisible(false);
        addControl(equalizerControl);

        micButton = createButton(centerX, centerY, micDepth, size, size, "mic_normal_img", null, -1);
        // Both buttons start transparent; checkVisibility then shows the one that matches
        // isListening, which at first is the speak-again button.
        micButton.setAlpha(0);
        micButton.setClickable(false);

        speakAgainButton =
                createButton(centerX, centerY, micDepth, size, size, "speak_again_normal_img", "speak_again_hover_img", 1);
        speakAgainButton.setAlpha(0);

        checkVisibility();

        // Registration comes after the controls exist. A failure is logged and leaves the panel
        // without speech events.
        try {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } catch (Exception e) {
            FdLog.e(LOG_TAG, e);
        }
    }

    /**
     * Partial text is kept so stopSpeech can send it as the final result. A finished result clears
     * it and ends listening.
     */
    // Relays the speech service's result as this area's SpeechResultEvent.
    public void onEvent(com.bravebex.basevr.events.SpeechResultEvent speechResultEvent) {
        FdLog.d(LOG_TAG, "speech: " + speechResultEvent.result + " finished: " + speechResultEvent.finished);
        // Partial and final results are both re-posted, so listeners also receive each partial
        // text.
        eventBus.post(new SpeechResultEvent(speechResultEvent.finished, speechResultEvent.result));
        recognizedText = speechResultEvent.finished ? null : speechResultEvent.result;
        isListening = !speechResultEvent.finished;
        // Visibility is not touched here; onUpdate applies it on the next frame.
        hasPendingUpdate = true;
    }

    @Override
    public void onUpdate(long deltaTime) {
        super.onUpdate(deltaTime);
        // The flag is cleared before checkVisibility, so several changes in one frame cost one
        // refresh.
        if (hasPendingUpdate) {
            hasPendingUpdate = false;
            checkVisibility();
        }
    }

    public void setTextSizeLimit(int limit) {
        this.textSizeLimit = limit;
    }

    public void startSpeech() {
        // Does nothing while already listening or when no subscriber handles SpeechCommandEvent,
        // so no start command is posted without a recognizer.
        if (!isListening && eventBus.hasSubscriberForEvent(SpeechCommandEvent.class)) {
            recognizedText = null;
            final Bundle speechParams = new Bundle();
            speechParams.putInt("param_threshold2speechsize", textSizeLimit);
            // The silence threshold is fixed at 4000, while the size threshold comes from
            // setTextSizeLimit.
            speechParams.putInt("param_thresholdsilence", 4000);
            SpeechCommandEvent speechCommandEvent = new SpeechCommandEvent(
                    2, speechParams);
            eventBus.post(speechCommandEvent);
            // The listening prompt goes out as a non-final result, so listeners show it until real
            // results arrive.
            eventBus.post(new SpeechResultEvent(false, listeningText));
            isListening = true;
            hasPendingUpdate = true;
        }
    }

    public void stopSpeech() {
        if (isListening) {
            // Code 3 is the stop command that pairs with code 2 posted by startSpeech.
            eventBus.post(new SpeechCommandEvent(3));
            // A partial result is promoted to final so the last text reaches listeners when
            // listening is cut short; empty text sends nothing.
            if (!TextUtils.isEmpty(recognizedText)) {
                eventBus.post(new SpeechResultEvent(true, recognizedText));
            }
            recognizedText = null;
            isListening = false;
            hasPendingUpdate = true;
        }
    }

    public void onEvent(SpeechRmsEvent speechRmsEvent) {
        FdLog.d(LOG_TAG, "RMS LEVEL: " + speechRmsEvent.getRmsdB());
        // The null check covers level events that arrive before init has built the equalizer.
        if (equalizerControl != null) {
            equalizerControl.setPowerValue(speechRmsEvent.getRmsdB());
        }
    }

    private ButtonControl createButton(float x, float y, float depth, float w, float h,
                                       String with, String active, int uid) {

        final ResourcesManager resourcesManager = getResourcesManager();

        final ButtonControl button = new ButtonControl();
        button.setUid(uid);
        button.setPivot(0.5f, 0.5f);
        button.setPosition(x, y, depth);
        button.setSize(w, h);

        if (!TextUtils.isEmpty(with)) {
            button.setNormalSprite(resourcesManager.getSprite(with));
        }
        if (!TextUtils.isEmpty(active)) {
            button.setActiveSprite(resourcesManager.getSprite(active));
        }

        // Every button built here routes its clicks to onMicButtonClick, which filters by uid.
        button.setOnClickListener(control -> onMicButtonClick(control));

        button.setDisableWhenTransparent(true);

        addControl(button);

        return button;
    }
}
