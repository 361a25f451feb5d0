/*
 * Combines an on-screen keyboard, a speech recognition panel and a language picker into one input
 * panel, with a keyboard button and a mic button for switching between the first two. Text from
 * either input passes through setInputText to the UserInputListener, and completion from either
 * reaches onInputFinish with the latest text. A UserInputConfigurationEvent decides the language
 * and starting input method; it is either a default built in init or a sticky event from the
 * EventBus. init must run first, since it creates the child controls and sets the flag setLanguage
 * checks.
 */
package com.bravebex.basevr.controls.keyboard;

import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;

import com.bravebex.basevr.R;
import com.bravebex.basevr.components.InputLanguageDescriptor;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.events.SpeechResultEvent;
import com.bravebex.basevr.events.UserInputConfigurationEvent;
import com.bravebex.basevr.fragments.SpeechRecognitionFragment;
import com.bravebex.basevr.fragments.keyboard.KeyboardFragment;
import com.bravebex.basevr.fragments.keyboard.KeyboardLanguageSelectionFragment;
import com.bravebex.basevr.fragments.keyboard.LanguageProvider;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

public class UserInputControl
        extends FrameLayout
        implements LanguageProvider{

    /**
     * UNKNOWN is only the starting state; because it differs from both real methods, the first
     * setInputMethod call always runs its setup.
     */
    public static final int INPUT_METHOD_UNKNOWN = -1;
    public static final int INPUT_METHOD_KEYBOARD = 0;
    public static final int INPUT_METHOD_SPEECH_RECOGNITION = 1;

    /**
     * Starting at -1 makes the first setLanguage with any other value count as a change.
     */
    private int currentLanguage = -1;
    private int inputMethod = INPUT_METHOD_UNKNOWN;

    // -100 means the speech fragment keeps its own input prop
    private int speechInputProp = -100;

    private float buttonX = 11.f;
    private float buttonY = 7f;
    private float buttonSize = 3.5f;

    private boolean initialized = false;
    private boolean startSpeechAutomatically = false;
    private boolean completeButtonOnVoiceVisible = true;
    /**
     * Latest text from whichever input is active; setInputText never stores null here.
     */
    private String inputText = "";
    private String completeButtonText = "Submit";

    private KeyboardFragment keyboardFragment = null;
    private SpeechRecognitionFragment speechFragment = null;
    private KeyboardLanguageSelectionFragment languageSelectionFragment = null;
    private UserInputListener userInputListener = null;
    private UserInputConfigurationEvent configurationEvent = null;
    private ButtonControl keyboardButton;
    private ButtonControl micButton;
    private TextboxControl inputTextbox;
    private SpeechRecognitionFragment.ShowPermissionsListener showPermissionsListener = null;

    /**
     * Checked once at construction; if the device reports no recognizer, voice input stays hidden
     * for every language.
     */
    private final boolean speechRecognitionAvailable;

    public UserInputControl(@NonNull BravebexContext context) {
        super(context);
        speechRecognitionAvailable = SpeechRecognizer.isRecognitionAvailable(getResourcesManager().getContext());
    }

    private void refreshVisibility() {
        // INPUT_METHOD_UNKNOWN matches no case, so nothing changes visibility before a method is
        // chosen.
        switch (inputMethod) {
            case INPUT_METHOD_KEYBOARD:
                showKeyboardLayout();
                break;
            case INPUT_METHOD_SPEECH_RECOGNITION:
                showSpeechLayout();
                break;
        }
    }

    @Override
    public void dismiss() {
        final EventBus eventBus = getEventBus();
        // Only a registered instance is unregistered, since dismiss can run on a control whose
        // init never registered it.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        super.dismiss();
    }

    @Override
    public int getCurrentLanguage() {
        return currentLanguage;
    }

    private int getInputLanguage() {
        return currentLanguage;
    }

    @Override
    public void init() {
        super.init();

        final ResourcesManager resourcesManager = getResourcesManager();

        keyboardButton = new ButtonControl();
        keyboardButton.setPivot(0.5f, 0.5f);
        // The keyboard and mic buttons share this position; each layout method shows at most one
        // of them.
        keyboardButton.setPosition(buttonX, buttonY, 0.f);
        keyboardButton.setSize(buttonSize, buttonSize);
        keyboardButton.setNormalSprite(resourcesManager.getSprite("keyboard_normal_img"));
        keyboardButton.setActiveSprite(resourcesManager.getSprite("keyboard_hover_img"));
        keyboardButton.setOnClickListener(this::onKeyboardButtonClick);
        addControl(keyboardButton);

        micButton = new ButtonControl();
        micButton.setPivot(0.5f, 0.5f);
        micButton.setPosition(buttonX, buttonY, 0.f);
        micButton.setSize(buttonSize, buttonSize);
        micButton.setNormalSprite(resourcesManager.getSprite("mic_normal_img"));
        micButton.setActiveSprite(resourcesManager.getSprite("mic_hover_img"));
        micButton.setOnClickListener(this::onMicButtonClick);
        addControl(micButton);

        inputTextbox = new TextboxControl();
        // The label's y is offset by half a button size from the buttons' center, 7 + 1.75 = 8.75
        // with the default values.
        ControlsBuilder.setBaseProperties(inputTextbox, buttonX, buttonY + buttonSize / 2, 0, .5f, .5f, buttonSize, 1f);
        inputTextbox.setGravityCenter();
        inputTextbox.setBackgroundColor(0);
        inputTextbox.setFocusable(false);
        addControl(inputTextbox);

        speechFragment = new SpeechRecognitionFragment(getBravebexContext());
        speechFragment.setPivot(0.5f, 0.5f);
        speechFragment.setVisibilityChecking(false);
        // Button text and visibility are read only here, so setCompleteButtonText and
        // setCompleteButtonOnVoiceInputVisibility matter only when called before init.
        speechFragment.setCompleteButtonText(completeButtonText);
        speechFragment.setCompleteButtonVisibility(completeButtonOnVoiceVisible);
        speechFragment.setShowPermissionsListener(showPermissionsListener);
        speechFragment.setSpeechRecognitionListener(new SpeechRecognitionFragment.SpeechRecognitionListener() {
            @Override
            public void onSpeechRecognitionResult(SpeechResultEvent speechResultEvent) {
                setInputText(speechResultEvent.result);
            }

            @Override
            public void onInputComplete() {
                if (userInputListener != null) {
                    userInputListener.onInputFinish(inputText);
                }
            }
        });
        // The speech fragment reads the language through getCurrentLanguage.
        speechFragment.setLanguageProvider(this);
        if (speechInputProp != -100) {
            speechFragment.setInputProp(speechInputProp);
        }

        addControl(speechFragment);

        keyboardFragment = new KeyboardFragment(getBravebexContext());
        keyboardFragment.setVisibilityChecking(false);
        keyboardFragment.setKeyboardListener(new KeyboardFragment.KeyboardListener() {
            @Override
            public void onTextChange(String text) {
                setInputText(text);
            }

            @Override
            public void onInputEnd() {
                if (userInputListener != null) {
                    userInputListener.onInputFinish(inputText);
                }
            }

            @Override
            public void onLanguageSwitch() {
                // Recognition is stopped and released while the picker is shown. inputMethod stays
                // the same, so onLanguageSelected can return to the earlier layout.
                if (inputMethod == INPUT_METHOD_SPEECH_RECOGNITION) {
                    speechFragment.stopSpeech();
                    speechFragment.releaseSpeechRecognizer();
                }
                showLanguageSelectionLayout();
            }
        });
        addControl(keyboardFragment);

        languageSelectionFragment = new KeyboardLanguageSelectionFragment(getBravebexContext());
        languageSelectionFragment.setVisibilityChecking(false);
        languageSelectionFragment.setVisible(false);
        languageSelectionFragment.setZ(-1.f);
        languageSelectionFragment.setLanguageSelectionListener(this::onLanguageSelected);
        // Gives the same value as getCurrentLanguage, passed as a separate method reference.
        languageSelectionFragment.setLanguageProvider(this::getInputLanguage);
        addControl(languageSelectionFragment);

        // Set before the onEvent call below because setLanguage does nothing until this flag is
        // true.
        initialized = true;

        // A default event guarantees configurationEvent is non-null, which checkVisibility relies
        // on.
        if (configurationEvent == null) {
            onEvent(new UserInputConfigurationEvent());
        }

        final EventBus eventBus = getEventBus();
        if (!eventBus.isRegistered(this)) {
            // registerSticky also delivers any sticky configuration event already posted, which
            // then replaces the defaults applied above.
            eventBus.registerSticky(this);
        }
    }

    //region EventBus callbacks
    public void onEvent(@NonNull final UserInputConfigurationEvent event) {
        this.configurationEvent = event;
        setLanguage(event.defaultInputLanguage);
        final int inputMethod;

        // Voice input is offered only if the device supports it and the event enables it for the
        // newly set language; otherwise keyboard is forced whatever the default says.
        if (!checkVisibility()) {
            inputMethod = INPUT_METHOD_KEYBOARD;
        } else {
            inputMethod = event.defaultInputMethod;
        }

        setInputMethod(inputMethod);
        // Runs even when setInputMethod changed nothing, since the mic button and label depend on
        // the new language's voice availability.
        refreshVisibility();
    }
    //endregion

    public void setCompleteButtonOnVoiceInputVisibility(boolean visible) {
        completeButtonOnVoiceVisible = visible;
    }

    public void setCompleteButtonText(String completeButtonText) {
        this.completeButtonText = completeButtonText;
    }

    public void setInputLanguageDescriptors(InputLanguageDescriptor... languages) {
        // Takes effect only after init creates the picker; descriptors passed earlier are dropped.
        if(languageSelectionFragment != null) {
            languageSelectionFragment.setLanguageDescriptors(Arrays.asList(languages));
        }
    }

    public void setLanguage(int language) {
        // Ignored before init and when the language is unchanged, so picking the current language
        // again triggers no restart.
        if (initialized && currentLanguage != language) {
            currentLanguage = language;
            keyboardFragment.setLanguage(language);
            // Word candidates are shown only for language 1.
            keyboardFragment.setCandidatesVisibility(language == 1);
            if (inputMethod == INPUT_METHOD_SPEECH_RECOGNITION) {
                // Rebuilds the recognizer after the change; the speech fragment reads the new
                // language through getCurrentLanguage.
                restartSpeechRecognition();
            }

            if (languageSelectionFragment != null) {
                languageSelectionFragment.invalidate();
            }
        }
    }

    public void setShowPermissionsListener(SpeechRecognitionFragment.ShowPermissionsListener showPermissionsListener) {
        this.showPermissionsListener = showPermissionsListener;
        if(speechFragment != null) {
            speechFragment.setShowPermissionsListener(showPermissionsListener);
        }
    }

    public void setSpeechInputProp(int speechInputProp) {
        // Stored so init can apply it if the fragment does not exist yet; otherwise it is applied
        // at once.
        this.speechInputProp = speechInputProp;
        if (speechFragment != null) {
            speechFragment.setInputProp(speechInputProp);
        }
    }

    public void setStartSpeechRecognitionAutomatically(boolean startSpeechAutomatically) {
        this.startSpeechAutomatically = startSpeechAutomatically;
    }

    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }

    private void onKeyboardButtonClick(Control control) {
        setInputMethod(INPUT_METHOD_KEYBOARD);
    }

    private void showLanguageSelectionLayout() {
        speechFragment.setVisible(false);
        keyboardFragment.setVisible(false);
        keyboardButton.setVisible(false);
        micButton.setVisible(false);
        inputTextbox.setVisible(false);
        languageSelectionFragment.setVisible(true);
    }

    private void showKeyboardLayout() {
        languageSelectionFragment.setVisible(false);
        speechFragment.setVisible(false);
        keyboardFragment.setVisible(true);
        // The keyboard layout hides the keyboard button. It shows the mic button and its label
        // only when voice input is available for the current language.
        keyboardButton.setVisible(false);

        boolean visibility = checkVisibility();
        micButton.setVisible(visibility);
        inputTextbox.setVisible(visibility);
    }

    private void showSpeechLayout() {
        languageSelectionFragment.setVisible(false);
        speechFragment.setVisible(true);
        keyboardFragment.setVisible(false);
        // The speech layout offers the keyboard button, and the label text set by setInputMethod
        // names it.
        keyboardButton.setVisible(true);
        micButton.setVisible(false);
        inputTextbox.setVisible(true);
    }

    private void onMicButtonClick(Control control) {
        setInputMethod(INPUT_METHOD_SPEECH_RECOGNITION);
    }

    private void onLanguageSelected(int language) {
        setLanguage(language);
        // The language switch left inputMethod unchanged, so this restores the keyboard or speech
        // layout shown before the picker.
        refreshVisibility();
    }

    private void setInputText(String inputText) {
        // null becomes empty text, so listeners and the keyboard history never receive null.
        if (inputText == null) {
            inputText = "";
        }
        this.inputText = inputText;
        if (this.userInputListener != null) {
            this.userInputListener.onTextChange(inputText);
        }
    }

    private void restartSpeechRecognition() {
        speechFragment.stopSpeech();
        speechFragment.releaseSpeechRecognizer();
        // Stop, release and re-init are done in order; recognition restarts only when automatic
        // start is enabled.
        speechFragment.initSpeachRecognizer();
        if (startSpeechAutomatically) {
            speechFragment.startSpeech();
        }
    }

    private boolean checkVisibility() {
        // voiceInputAvailability.get falls back to false for a language with no entry.
        return speechRecognitionAvailable
                && configurationEvent.voiceInputAvailability.get(currentLanguage, false);
    }

    private void setInputMethod(int inputMethod) {
        // Re-selecting the current method does nothing, so a repeated click neither clears text
        // nor restarts speech.
        if (inputMethod != this.inputMethod) {
            this.inputMethod = inputMethod;
            switch (inputMethod) {
                case INPUT_METHOD_KEYBOARD: {
                    // Seeds the keyboard with the current text, such as a speech result, so typing
                    // continues from it.
                    keyboardFragment.setInputHistory(inputText);
                    speechFragment.stopSpeech();
                    speechFragment.releaseSpeechRecognizer();
                    // Labels the mic button, which the keyboard layout may show.
                    inputTextbox.setText(getResourcesManager().getString(R.string.common_mic_label));
                }
                break;
                case INPUT_METHOD_SPEECH_RECOGNITION: {
                    // Switching to speech starts from empty text: the listener gets onTextChange
                    // with an empty string and the keyboard history is reset.
                    clearInput();
                    speechFragment.initSpeachRecognizer();
                    if (startSpeechAutomatically) {
                        speechFragment.startSpeech();
                    }
                    inputTextbox.setText(getResourcesManager().getString(R.string.common_keyboard_label));
                }
                break;
            }
            refreshVisibility();
        }
    }

    /**
     * onTextChange fires on each text update from either input, including the clear when switching
     * to speech. onInputFinish receives the text current when the active input reports completion.
     */
    public interface UserInputListener {
        void onInputFinish(String text);
        void onTextChange(String text);
    }

    public void clearInput() {
        setInputText("");
        // Keeps the keyboard's history in step with the emptied text.
        keyboardFragment.setInputHistory(inputText);
    }

    public void completeInput() {
        // Delegates to the active input; under INPUT_METHOD_UNKNOWN nothing happens.
        switch (inputMethod) {
            case INPUT_METHOD_KEYBOARD:
                keyboardFragment.completeInput();
                break;
            case INPUT_METHOD_SPEECH_RECOGNITION:
                speechFragment.completeInput();
                break;
        }
    }
}
