/*
 * Shows a text-entry scene made of a translucent backing panel, a textbox that mirrors the typed
 * or dictated text, and a UserInputControl that produces that text. Subclasses receive the final
 * string through onInputFinished. The setters only store values. onCreate reads most of them when
 * it builds the controls, and onStart reads the skybox flag, so they must be set before the scene
 * is created. The scene can install the current skybox when none is present and remove it on stop,
 * and it can offer home, back and tutorial action buttons.
 */
package com.bravebex.basevr.scenes;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.keyboard.UserInputControl;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;

public abstract class SimpleInputScene extends ActionsScene {
    private static final String TAG = SimpleInputScene.class.getSimpleName();
    // -100 means no speech input prop is set
    protected int speechInputProp = -100;
    /**
     * Set by setTutorialProvider. isTutorialShown consumes it, so the tutorial is reported as
     * unseen at most once per provider.
     */
    protected boolean withTutorialScene = false;
    protected boolean withCompleteButtonOnVoiceInput = true;
    protected boolean startSpeechRecognitionAutomatically = false;
    /**
     * True only while this scene installed the skybox itself, so onStop never clears a skybox set
     * by someone else.
     */
    protected boolean isSkyboxAdded = false;
    protected String initText = null;
    protected String completeButtonText = null;
    protected RectangleControl background = null;
    protected UserInputControl userInput = null;
    protected TextboxControl inputTextbox = null;

    private boolean withSkybox = false;
    private boolean backActionButtonVisible = true;
    private boolean homeActionButtonVisible = false;
    private boolean tutorialActionButtonVisible = false;
    /**
     * When null, getTutorial falls back to the superclass tutorial.
     */
    private ITutorialProvider tutorialProvider = null;

    public SimpleInputScene(@NonNull BravebexContext context) {
        super(context);
    }

    /**
     * Runs from the input control's permission listener and asks the scene manager to show its
     * permission dialog for this scene.
     */
    private void startCurrentDialogue() {
        getBravebexContext().getSceneManager().showPermissionDialog(this);
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        // Buttons are added in the fixed order home, back, tutorial, each only when its flag is
        // set. With all flags false the list is empty.
        ArrayList<ActionItem> items = new ArrayList<>();

        // action ids: 0 - home, 1 - back, 2 - tutorial
        if (homeActionButtonVisible) {
            items.add(new ActionItem(0,
                    R.drawable.home_normal,
                    R.drawable.home_pressed,
                    getString(R.string.common_actionbar_home)));
        }

        if (backActionButtonVisible) {
            items.add(new ActionItem(1,
                    R.drawable.back_normal,
                    R.drawable.back_pressed,
                    getString(R.string.common_actionbar_back)));
        }

        if (tutorialActionButtonVisible) {
            items.add(new ActionItem(2,
                    R.drawable.tutorial_icon_normal,
                    R.drawable.tutorial_icon_pressed,
                    getString(R.string.common_actionbar_tutorial)));
        }

        return items;
    }

    @Override
    public Scene getTutorial() {
        return tutorialProvider != null ? tutorialProvider.getTutorialScene() : super.getTutorial();
    }

    @Override
    public boolean isTutorialShown() {
        // One-shot: with a provider set, the first call clears the flag and returns false, and
        // every later call returns true.
        if (withTutorialScene) {
            withTutorialScene = false;
            return false;
        }

        return true;
    }

    @Override
    public void onActionClicked(int actionId) {
        // Home (0) and back (1) both lead to onBack. Ids other than 0, 1 and 2 get only the
        // superclass handling above.
        super.onActionClicked(actionId);
        switch (actionId) {
            case 0:
            case 1:
                onBack();
                break;
            case 2:
                showTutorial();
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FdLog.d(TAG, "onCreate");

        setRangeY(1.5707964f);

        background = new RectangleControl();
        background.setColor(0, 0, 0);
        background.setAlpha(0.6f);
        background.setPivot(0.5f, 0.5f);
        background.setSize(33, 25);
        background.setZ(2f);
        addControl(background);

        inputTextbox = new TextboxControl();
        inputTextbox.setPivot(0, 0);
        inputTextbox.setPosition(-10, -9, 0);
        inputTextbox.setSize(20, 2);
        inputTextbox.setText("");
        inputTextbox.setGravityCenter();
        inputTextbox.setTextColor(Color.WHITE);
        inputTextbox.setCursorColor(Color.RED);
        inputTextbox.setBackgroundColor(0x44ffffff);

        // A non-null initial text replaces the empty text set above, and null keeps the box empty.
        if(initText != null){
            inputTextbox.setText(initText);
        }

        this.addControl(inputTextbox);

        userInput = new UserInputControl(getBravebexContext());
        userInput.setSize(20, 10);
        userInput.setY(1);
        // These flags are read only here, so changing them after onCreate does not reach the
        // control that is already built.
        userInput.setCompleteButtonOnVoiceInputVisibility(withCompleteButtonOnVoiceInput);
        userInput.setStartSpeechRecognitionAutomatically(startSpeechRecognitionAutomatically);

        if(completeButtonText != null) {
            userInput.setCompleteButtonText(completeButtonText);
        }

        userInput.setShowPermissionsListener(() -> startCurrentDialogue());

        userInput.setUserInputListener(new UserInputControl.UserInputListener() {
            @Override
            public void onInputFinish(String input) {
                // The cursor is hidden by making it transparent before subclasses receive the
                // final text.
                inputTextbox.setCursorColor(Color.TRANSPARENT);
                onInputFinished(input);
            }

            @Override
            public void onTextChange(String text) {
                // Each change from the input control is copied into the textbox, so the box shows
                // the current text.
                inputTextbox.setText(text);
            }
        });

        // Leaving the value at -100 keeps the input control's own default.
        if (speechInputProp != -100) {
            userInput.setSpeechInputProp(speechInputProp);
        }

        addControl(userInput);
    }

    /**
     * Receives the text once input finishes. Builder-created scenes forward it to a listener.
     */
    public abstract void onInputFinished(String input);

    @Override
    public void onStart() {
        super.onStart();
        FdLog.d(TAG, "onStart");

        // The current skybox is installed only when requested and when the manager has none, so an
        // existing skybox is kept.
        if (withSkybox) {
            if (!getBravebexContext().getSceneManager().hasSkybox()) {
                isSkyboxAdded = true;
                getSceneManager().setSkybox(getResourcesManager().getCurrentSkybox());
            }
        }

        // Starting at alpha 0 with a target of 1 fades the scene in.
        setAlpha(0);
        setTargetAlpha(1);
    }

    @Override
    public void onStop() {
        super.onStop();
        FdLog.d(TAG, "onStop");

        if (isSkyboxAdded) {
            isSkyboxAdded = false;
            getSceneManager().setSkybox(null);
        }
    }

    public void setBackActionButtonIsVisible(boolean val) {
        backActionButtonVisible = val;
    }

    public void setCompleteButtonOnVoiceInputVisibility(boolean val){
        withCompleteButtonOnVoiceInput = val;
    }

    public void setCompleteButtonText(String completeButtonText){
        this.completeButtonText = completeButtonText;
    }

    public void setHomeActionButtonIsVisible(boolean val) {
        homeActionButtonVisible = val;
    }

    public void setInitText(String initText) {
        this.initText = initText;
    }

    public void setShowTutorialActionButtonIsVisible(boolean val) {
        tutorialActionButtonVisible = val;
    }

    public void setSpeechInputProp(int speechInputProp) {
        this.speechInputProp = speechInputProp;
    }

    public void setStartSpeechRecognitionAutomatically(boolean start){this.startSpeechRecognitionAutomatically = start;}

    /**
     * Besides storing the provider, this turns the tutorial button and the one-shot tutorial flag
     * on for a non-null provider and off for null. It overrides any earlier
     * setShowTutorialActionButtonIsVisible call.
     */
    public void setTutorialProvider(ITutorialProvider tutorialProvider) {
        withTutorialScene = tutorialProvider != null;
        tutorialActionButtonVisible = tutorialProvider != null;
        this.tutorialProvider = tutorialProvider;
    }

    public void setWithSkybox(boolean withSkybox) {
        this.withSkybox = withSkybox;
    }
}
