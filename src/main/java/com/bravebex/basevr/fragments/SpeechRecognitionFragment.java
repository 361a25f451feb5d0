/*
 * Voice-input panel that talks to a speech recognizer only through the event bus. It posts
 * SpeechCommandEvent commands and receives SpeechResultEvent and SpeechRmsEvent through its
 * onEvent methods once init has registered it. The listening flag is the shared state: startSpeech
 * and stopSpeech set it, and results clear it when finished. Each change marks uiDirty, so the
 * next onUpdate refreshes the icons, equalizer and prompt through checkVisibility. Clicks reach
 * handleClick by uid: 1 starts speech or asks for the record permission, 2 reports completion.
 * dismiss stops any session and unregisters.
 */
package com.bravebex.basevr.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.keyboard.EqualizerControl;
import com.bravebex.basevr.events.SpeechCommandEvent;
import com.bravebex.basevr.events.SpeechResultEvent;
import com.bravebex.basevr.events.SpeechRmsEvent;
import com.bravebex.basevr.fragments.keyboard.LanguageProvider;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.utils.FdLog;

import de.greenrobot.event.EventBus;

public class SpeechRecognitionFragment extends FrameLayout {

    private static final String TAG = "SpeechRecognitionFragment";

    public interface SpeechRecognitionListener {
        void onSpeechRecognitionResult(SpeechResultEvent event);

        void onInputComplete();
    }

    public interface ShowPermissionsListener {
        void onShowPermissionsDialogue();
    }

    /**
     * Both listeners are optional, and every call site checks them for null.
     */
    private SpeechRecognitionListener speechListener = null;
    private ShowPermissionsListener permissionsListener = null;

    private ButtonControl speakButton = null;
    private ButtonControl speakAgainButton = null;
    private ViewControl completeButton = null;
    private EqualizerControl equalizer = null;
    private TextboxControl textbox = null;
    private LanguageProvider languageProvider = null;

    /**
     * True from a posted start until a finished result arrives or stopSpeech runs.
     */
    private boolean listening = false;
    /**
     * Marks that listening changed, so the visible state is applied on the next onUpdate.
     */
    private boolean uiDirty = false;
    private boolean completeButtonVisible = true;
    /**
     * Latest unfinished text. It is kept so stopSpeech can re-post it as a finished result.
     */
    private String partialResult = null;
    /**
     * Read only in init, so setCompleteButtonText must be called before init to affect the button.
     */
    private String completeButtonText = "Submit";
    /**
     * Sent as PARAM_THRESHOLD2SPEECHSIZE with each start, so a change applies from the next
     * startSpeech.
     */
    private int textSizeLimit = 100;
    private int inputProp = SpeechCommandEvent.PROP_SEARCH;

    public SpeechRecognitionFragment(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    public void dismiss() {
        // Stops first, while still registered, so a re-posted final result also reaches this
        // fragment's onEvent and its listener.
        stopSpeech();

        // Unregistering errors are swallowed so super.dismiss still runs.
        try {
            EventBus eventBus = getEventBus();

            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        } catch (Exception ignored) {}

        super.dismiss();
    }

    @Override
    public void init() {
        super.init();

        float x = getWidth() / 2;
        float y = getHeight() / 2;

        float width = 1;
        float height = 1;
        float bottom;
        ResourcesManager resourcesManager = getResourcesManager();

        equalizer = new EqualizerControl();
        ControlsBuilder.setBaseProperties(equalizer, x, y, 0, 0.5f, 0.5f, 8, 8);
        equalizer.setSprites(resourcesManager.getSprite("waves_white"), resourcesManager.getSprite("waves_orange"));
        addControl(equalizer);

        // Uid -1 matches no case in handleClick, and the button is not clickable. It only serves
        // as the icon shown while listening.
        speakButton = createButton(x, y, -0.2f, width * 2, height * 2,
                "mic_normal_img", null, -1);
        speakButton.setAlpha(0);
        speakButton.setClickable(false);

        // Uid 1 is the button that starts speech or requests the permission in handleClick.
        speakAgainButton = createButton(x, y, -0.2f, width * 4, height * 4,
                "speak_again_normal_img", "speak_again_hover_img", 1);
        speakAgainButton.setAlpha(0);
        // The textbox is centred on the larger bottom value of the two controls so it clears both.
        bottom = Math.max(speakAgainButton.getBottom(), equalizer.getBottom());

        textbox = new TextboxControl();
        ControlsBuilder.setBaseProperties(textbox, x, bottom, 0, 0.5f, 0.5f, 15, 1);
        textbox.setGravityCenter();
        textbox.setBackgroundColor(0);
        addControl(textbox);

        float w = 6f;
        float h = 1.4f;

        // Uid 2 is the completion button. It is positioned with pivot 0,0 by createViewButton and
        // re-pivoted to its centre just after.
        completeButton = createViewButton(0, textbox.getBottom() + 1.7f, w, h, 18f, completeButtonText, R
            .drawable.button_orange_background, 2);
        completeButton.setPivot(0.5f, 0.5f);
        // Applies any visibility chosen through setCompleteButtonVisibility before init ran.
        completeButton.setVisible(completeButtonVisible);

        // Shows the idle state immediately instead of waiting for the first dirty update.
        checkVisibility();

        EventBus eventBus = getEventBus();

        try {
            // The isRegistered guard keeps a repeated init from registering twice. Failures are
            // logged rather than thrown.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
    }

    public void setSpeechRecognitionListener(SpeechRecognitionListener speechListener) {
        this.speechListener = speechListener;
    }

    public void setShowPermissionsListener(ShowPermissionsListener permissionsListener) {
        this.permissionsListener = permissionsListener;
    }

    public void setLanguageProvider(LanguageProvider languageProvider) {
        this.languageProvider = languageProvider;
    }

    public void setCompleteButtonVisibility(boolean visible) {
        this.completeButtonVisible = visible;

        if (completeButton != null) {
            completeButton.setVisible(visible);
        }
    }

    public void setInputProp(int prop) {
        this.inputProp = prop;
    }

    /**
     * Only posts the command and changes no local state.
     */
    public void initSpeachRecognizer() {
        getEventBus().post(new SpeechCommandEvent(SpeechCommandEvent.COMMAND_INITIALIZE));
    }

    public void releaseSpeechRecognizer() {
        getEventBus().post(new SpeechCommandEvent(SpeechCommandEvent.COMMAND_RELEASE));
    }

    public void startSpeech() {
        EventBus eventBus = getEventBus();

        // Does nothing unless the record permission is granted, no session is active, and
        // something subscribes to SpeechCommandEvent. Without that last check the panel would show
        // listening with nobody to answer.
        if (hasRecordPermission() && !listening && eventBus.hasSubscriberForEvent(SpeechCommandEvent.class)) {
            partialResult = null;
            Bundle bundle = new Bundle();
            bundle.putInt(SpeechCommandEvent.PARAM_THRESHOLD2SPEECHSIZE, textSizeLimit);
            bundle.putInt(SpeechCommandEvent.PARAM_THRESHOLDSILENCE, 4000);
            bundle.putInt(SpeechCommandEvent.PARAM_INPUT_PROP, inputProp);

            // The language is included only when a provider is set. Otherwise the Bundle has no
            // PARAM_LANGUAGE key.
            if (languageProvider != null) {
                bundle.putInt(SpeechCommandEvent.PARAM_LANGUAGE, languageProvider.getCurrentLanguage());
            }

            eventBus.post(new SpeechCommandEvent(SpeechCommandEvent.COMMAND_START, bundle));
            listening = true;
            uiDirty = true;
        }
    }

    public void stopSpeech() {

        // A no-op when not listening, so it is safe to call from dismiss at any time.
        if (listening) {
            EventBus eventBus = getEventBus();
            eventBus.post(new SpeechCommandEvent(SpeechCommandEvent.COMMAND_STOP));

            // A non-empty partial result is re-sent as finished, so listeners get a final text
            // even when speech is cut off.
            if (!TextUtils.isEmpty(partialResult)) {
                eventBus.post(new SpeechResultEvent(partialResult, true));
            }

            partialResult = null;
            listening = false;
            uiDirty = true;
        }
    }

    /**
     * Simulates a click, which reaches handleClick through onViewControlClick with uid 2. It needs
     * init to have created the button.
     */
    public void completeInput() {
        completeButton.click();
    }

    @Override
    public void onUpdate(long deltaTime) {
        super.onUpdate(deltaTime);

        // The flag is cleared before the refresh, so state changes coalesce into one refresh per
        // update.
        if (uiDirty) {
            uiDirty = false;
            checkVisibility();
        }
    }

    /**
     * Forwards every result to the listener first, then tracks state. For example, ("hel", false)
     * keeps partialResult "hel" and listening true, while ("hello", true) clears partialResult and
     * sets listening false.
     */
    public void onEvent(SpeechResultEvent event) {
        FdLog.d(TAG, "speech: " + event.result + " finished: " + event.finished);

        if (speechListener != null) {
            speechListener.onSpeechRecognitionResult(event);
        }

        partialResult = event.finished ? null : event.result;
        listening = !event.finished;
        uiDirty = true;
    }

    public void setTextSizeLimit(int textSizeLimit) {
        this.textSizeLimit = textSizeLimit;
    }

    public void setCompleteButtonText(String completeButtonText) {
        this.completeButtonText = completeButtonText;
    }

    /**
     * Toggles between the mic icon with equalizer and "speak now" label, and the speak-again
     * button with the "click to voice input" label. It depends on the controls made in init.
     */
    private void checkVisibility() {

        if (listening) {
            speakAgainButton.setAlpha(0);
            speakButton.setAlpha(1);
            equalizer.setVisible(true);
            textbox.setText(getResourcesManager().getString(R.string.common_speak_now_label));
        } else {
            speakAgainButton.setAlpha(1);
            speakButton.setAlpha(0);
            equalizer.setVisible(false);
            textbox.setText(getResourcesManager().getString(R.string.common_click_to_voice_input_label));
        }
    }

    private boolean hasRecordPermission() {
        boolean hasRecordPermission = false;
        ResourcesManager resourcesManager = getResourcesManager();

        // Granted only when ContextCompat reports PERMISSION_GRANTED for RECORD_AUDIO.
        if (ContextCompat.checkSelfPermission(resourcesManager.getContext(),
            Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            hasRecordPermission = true;
        }

        return hasRecordPermission;
    }

    private ButtonControl createButton(float x, float y, float z, float width,
                                       float height, String defaultSprite,
                                       String activeSprite, int uid) {
        ResourcesManager resourcesManager = getResourcesManager();
        ButtonControl result = new ButtonControl();
        result.setUid(uid);
        result.setPivot(0.5f, 0.5f);
        result.setPosition(x, y, z);
        result.setSize(width, height);

        // Null or empty sprite names are skipped. The speak button, for example, gets no active
        // sprite.
        if (!TextUtils.isEmpty(defaultSprite)) {
            result.setNormalSprite(resourcesManager.getSprite(defaultSprite));
        }

        if (!TextUtils.isEmpty(activeSprite)) {
            result.setActiveSprite(resourcesManager.getSprite(activeSprite));
        }

        result.setOnClickListener(this::onButtonClick);
        addControl(result);

        return result;
    }

    private void handleClick(Control control) {

        // Other uids, such as -1, fall through without action.
        switch ((int) control.getUid()) {
            case 1:
                // Without the permission, the listener's dialog is preferred, and the scene
                // manager's dialog is the fallback.
                if (!hasRecordPermission()) {
                    if (permissionsListener != null) {
                        permissionsListener.onShowPermissionsDialogue();
                    } else {
                        getSceneManager().showPermissionDialog();
                    }
                } else {
                    startSpeech();
                }

                break;
            case 2:
                if (speechListener != null) {
                    speechListener.onInputComplete();
                }
                break;
        }
    }

    /**
     * Both click paths share handleClick, so ButtonControl and ViewControl buttons dispatch by uid
     * the same way.
     */
    private void onButtonClick(Control control) {
        handleClick(control);
    }

    private void onViewControlClick(Control control) {
        handleClick(control);
    }

    public void onEvent(SpeechRmsEvent event) {
        FdLog.d(TAG, "RMS LEVEL: " + event.getRmsdB());

        // Readings arriving before init are dropped, since the equalizer is still null then.
        if (equalizer != null) {
            equalizer.setPowerValue(event.getRmsdB());
        }
    }

    // Helpful methods
    private ViewControl createViewButton(float x, float y, float width,
                                         float height,
                                         float textSize,
                                         final String title,
                                         @DrawableRes int background, int uid) {
        final ViewControl button = new ViewControl(getBravebexContext());
        button.setPivot(0, 0);
        button.setFixedSize(width, height);
        button.setPosition(x, y, 0);
        button.setUid(uid);
        button.setLayoutId(R.layout.simple_button);
        button.setOnInflateListener(view -> bindButtonView(background, title, textSize, button, view));
        button.setOnClickListener(this::onViewControlClick);
        // Mirrors focus into the pressed state, redrawing only when that state actually changes.
        button.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {
                if (!button.isPressed()) {
                    button.setPressed(true);
                    button.invalidateView();
                }
            }

            @Override
            public void onControlUnfocused(Control control) {
                if (button.isPressed()) {
                    button.setPressed(false);
                    button.invalidateView();
                }
            }
        });

        button.invalidateView();
        // A fully transparent button stops acting as enabled.
        button.setDisableWhenTransparent(true);

        addControl(button);

        return button;
    }

    /**
     * Runs on inflation to apply the background, title and text size to the inflated view.
     */
    private static void bindButtonView(@DrawableRes int background,
                                       String title, float textSize,
                                       ViewControl button, View view) {
        view.setBackgroundResource(background);
        TextView titlev = (TextView) view.findViewById(R.id.title);
        titlev.setText(title);
        // The size is applied in raw pixels, so 18f means 18 px.
        titlev.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.invalidateView();
    }
}
