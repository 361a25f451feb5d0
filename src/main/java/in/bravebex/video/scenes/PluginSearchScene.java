/*
 * Shows an on-screen keyboard for typing a search term for one plugin item. When non-empty text is
 * submitted, it opens a PluginSearchResultScene that carries the item, the search mode and the
 * text. While the scene is resumed, speech results arriving on the EventBus are passed to the
 * keyboard. A SpeechCommandEvent is posted on create and another with a different code on destroy.
 * setPluginItem should be called before text is submitted, because the item is forwarded as it
 * stands.
 */
package in.bravebex.video.scenes;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import in.bravebex.common.controls.KeyboardControl;
import in.bravebex.common.events.SpeechCommandEvent;
import in.bravebex.common.events.SpeechResultEvent;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.video.R;
import in.bravebex.video.models.PluginItem;

public class PluginSearchScene extends ActionsScene implements KeyboardControl.OnKeyboardListener {
    private KeyboardControl keyboardControl = null;
    private PluginItem pluginItem = null;
    /**
     * Forwarded unchanged to the result scene, and nothing in this class assigns it, so it stays
     * 0.
     */
    private int searchMode = 0;

    public PluginSearchScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        rotationAngle = 1.5707964f;
        // Sent before the keyboard is built; onDestroy posts the counterpart with code 1 before
        // tearing the scene down.
        SpeechCommandEvent commandEvent = new SpeechCommandEvent(0);
        EventBus.getDefault().post(commandEvent);

        keyboardControl = new KeyboardControl(resourcesManager);
        keyboardControl.setSize(100, 100);
        keyboardControl.setPosition(0, 1, 0);
        keyboardControl.setOnKeyboardListener(this);
        keyboardControl.setEnterKeyResId(R.drawable.search_key);
        addControl(keyboardControl);
    }

    @Override
    public boolean isOverlayVisible() {
        return true;
    }

    @Override
    public void onDestroy() {
        SpeechCommandEvent commandEvent = new SpeechCommandEvent(1);
        EventBus.getDefault().post(commandEvent);
        super.onDestroy();
    }

    @Override
    protected int[] startDialogue() {
        return new int[]{
                R.drawable.back_normal,
        };
    }

    @Override
    protected int[] showNextDialogue() {
        return new int[]{
                R.drawable.back_pressed,
        };
    }

    /**
     * Holds one entry, as do both drawable arrays; onItemClicked treats index 0 as the action that
     * closes this scene.
     */
    @Override
    protected int[] createButtonIndices() {
        return new int[]{
                5,
        };
    }

    @Override
    public void onItemClicked(int index) {
        super.onItemClicked(index);
        switch (index){
            case 0:
                close();
                break;
        }
    }

    @Override
    public void onTextSubmitted(String text) {
        // Null or empty text is ignored, so the keyboard stays up and no result scene opens.
        if(!TextUtils.isEmpty(text))
        {
            PluginSearchResultScene pluginScene = new PluginSearchResultScene(sceneManager, resourcesManager, soundManager);
            pluginScene.setPluginItem(pluginItem);
            pluginScene.setKeywordSearch(searchMode, text);
            sceneManager.showScene(pluginScene);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Paired with unregister in onPause, so speech results reach onEvent only while this
            // scene is resumed; any exception from the bus is only logged so resume still
            // finishes.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setScale(0);
        animateAlpha(1);
    }

    @Override
    public void onPause() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Called by EventBus for each SpeechResultEvent and passes the recognized text straight to the
     * keyboard.
     */
    public void onEvent(SpeechResultEvent event) {
        keyboardControl.setText(event.text);
    }

    public void setPluginItem(PluginItem pluginItem) {
        this.pluginItem = pluginItem;
    }
}
