/*
 * Collects options for a SimpleInputScene through chained calls and creates the scene in build.
 * build makes an anonymous SimpleInputScene whose onInputFinished forwards the text to the given
 * listener and dismisses the scene if dismissOnFinish was requested. build copies each option into
 * the scene through its setters, except dismissOnFinish. The scene reads dismissOnFinish from this
 * builder each time input finishes.
 */
package com.bravebex.basevr.scenes;

import android.support.annotation.NonNull;

import com.bravebex.basevr.framework.BravebexContext;

public class SimpleInputSceneBuilder {
    public interface InputFinishListener{
        void onInputFinish(String input);
    }

    // -100 means no speech input prop is set
    private int speechInputProp = -100;
    private boolean withSkybox = false;
    private boolean dismissOnFinish = false;
    /**
     * Defaults to false and build always passes it on, so built scenes have no back button unless
     * withBackActionButton is called. This differs from the scene's own default of true.
     */
    private boolean backActionButton = false;
    private boolean homeActionButton = false;
    private boolean startSpeechRecognitionAutomatically = false;
    private boolean completeButtonOnVoiceInput = true;
    private String initText = null;
    private String completeButtonText = null;
    private ITutorialProvider tutorialProvider = null;

    /**
     * Returns a new builder each time, so options from one call never carry over to the next.
     */
    public static SimpleInputSceneBuilder getBuilder(){
        return new SimpleInputSceneBuilder();
    }

    public SimpleInputScene build(@NonNull BravebexContext context, InputFinishListener listener){
        SimpleInputScene scene = new SimpleInputScene(context) {
            @Override
            public void onInputFinished(String input) {
                // The listener is invoked without a check, so build needs a non-null listener.
                listener.onInputFinish(input);

                // The flag is read through the builder when input finishes, so calling
                // dismissOnFinish after build still affects scenes this builder already made.
                if(SimpleInputSceneBuilder.this.dismissOnFinish){
                    dismiss();
                }
            }
        };

        scene.setWithSkybox(withSkybox);
        scene.setInitText(initText);
        scene.setCompleteButtonText(completeButtonText);
        // When no tutorial was requested this passes null, which hides the tutorial button.
        scene.setTutorialProvider(tutorialProvider);
        scene.setHomeActionButtonIsVisible(homeActionButton);
        scene.setBackActionButtonIsVisible(backActionButton);
        scene.setCompleteButtonOnVoiceInputVisibility(completeButtonOnVoiceInput);
        scene.setStartSpeechRecognitionAutomatically(startSpeechRecognitionAutomatically);

        // A value of -100 is skipped, which leaves the scene at its own -100 default.
        if (speechInputProp != -100) {
            scene.setSpeechInputProp(speechInputProp);
        }

        return scene;
    }

    /**
     * The flag-only calls switch their option one way; nothing on the builder switches it back.
     */
    public SimpleInputSceneBuilder dismissOnFinish(){
        this.dismissOnFinish = true;

        return this;
    }

    public SimpleInputSceneBuilder withBackActionButton(){
        this.backActionButton = true;

        return this;
    }

    public SimpleInputSceneBuilder withCompletionButtonText(String text){
        this.completeButtonText = text;

        return this;
    }

    public SimpleInputSceneBuilder withHomeActionButton(){
        this.homeActionButton = true;

        return this;
    }

    public SimpleInputSceneBuilder withInitText(String text){
        this.initText = text;

        return this;
    }

    public SimpleInputSceneBuilder withSkybox(){
        this.withSkybox = true;

        return this;
    }

    public SimpleInputSceneBuilder withStartSpeechRecognitionAutomatically(){
        this.startSpeechRecognitionAutomatically = true;

        return this;
    }

    public SimpleInputSceneBuilder withTutorial(ITutorialProvider tutorialProvider){
        this.tutorialProvider = tutorialProvider;

        return this;
    }

    public SimpleInputSceneBuilder withoutCompleteButtonOnVoiceInput(){
        this.completeButtonOnVoiceInput = false;

        return this;
    }

    /**
     * Stores trackingType as the speech input prop. Passing -100 has the same effect as not
     * calling this.
     */
    public SimpleInputSceneBuilder withoutSpeechInputProp(int trackingType){
        this.speechInputProp = trackingType;

        return this;
    }
}
