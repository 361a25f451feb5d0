/*
 * Shows a loading screen for one plugin while its details are fetched over EventBus, then replaces
 * itself with the plugin's first page. onCreate registers and posts request code 1 with the plugin
 * uid. A PluginEvent of type 1 opens the page named by defaultPage, and any other type becomes the
 * state shown in the status text. setItem must be called before onCreate, which reads item.uid.
 */
package in.bravebex.video.scenes;

import android.graphics.Color;
import android.util.Log;

import de.greenrobot.event.EventBus;

import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.video.R;
import in.bravebex.video.events.PluginEvent;
import in.bravebex.video.events.PluginsRequestEvent;
import in.bravebex.video.models.PluginItem;

public class PluginScene extends ActionsScene {
    private TextboxControl statusText = null;
    private PluginItem item = null;
    /**
     * Holds the last PluginEvent type other than 1: state 1 clears the text, 2 shows the
     * touch-to-update prompt, and anything else shows loading.
     */
    private int state = 0;

    public PluginScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        angleX = (float) (Math.PI / 2);

        statusText = new TextboxControl();
        statusText.setSize(30, 1);
        statusText.setPivot(0.5f, 0.5f);
        statusText.setPosition(0, 0, 0);
        statusText.setCentered();
        statusText.setBackgroundColor(Color.TRANSPARENT);
        statusText.setText(resourcesManager.getString(R.string.loading));
        addControl(statusText);

        try {
            EventBus.getDefault().register(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Posted after registering so that the reply can reach onEvent.
        EventBus.getDefault().post(new PluginsRequestEvent(1, item.uid));
    }

    @Override
    public boolean isOverlayVisible() {
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    protected int[] startDialogue() {
        return new int[]{R.drawable.back_normal};
    }

    @Override
    protected int[] showNextDialogue() {
        return new int[]{R.drawable.back_pressed};
    }

    @Override
    protected int[] createButtonIndices() {
        return new int[] {5};
    }

    @Override
    public boolean handleBack() {
        if(!super.handleBack()) {
            // When the superclass doesn't consume back, state 2 posts request code 0 and keeps the
            // scene, and any other state returns false so back proceeds.
            if (state != 2) {
                return false;
            } else
                EventBus.getDefault().post( new PluginsRequestEvent(0));
        }
        return true;
    }

    @Override
    public void onItemClicked(int index) {
        super.onItemClicked(index);
        switch (index) {
            case 0:
                close();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setScale(0);
        animateAlpha(1);
    }

    public void onEvent(PluginEvent event)
    {
        try {
            // Type 1 opens the plugin without changing state. Any exception is printed and logged
            // rather than thrown out of the event callback.
            if (event.type == 1)
                openPlugin(event.item);
            else {
                state = event.type;
                updateStatusText();
            }
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("fftf", e.toString());
        }
    }

    private void openPlugin(PluginItem plugin) {
        // "list" and "categories" both open the result scene, with listing type 0 and 1
        // respectively, and "search" opens the search scene. Any other value, null included, opens
        // nothing and leaves this scene showing. In each branch close() runs before showScene.
        if("list".equals(plugin.defaultPage)) {
            PluginSearchResultScene scene = new PluginSearchResultScene(sceneManager, resourcesManager, soundManager);
            scene.setPluginItem(plugin);
            scene.setListing(0, plugin.title);
            close();
            sceneManager.showScene(scene);
        }
        else if("search".equals(plugin.defaultPage)) {
            PluginSearchScene scene = new PluginSearchScene(sceneManager, resourcesManager, soundManager);
            scene.setPluginItem(plugin);
            close();
            sceneManager.showScene(scene);
        }
        else if("categories".equals(plugin.defaultPage)) {
            PluginSearchResultScene scene = new PluginSearchResultScene(sceneManager, resourcesManager, soundManager);
            scene.setPluginItem(plugin);
            scene.setListing(1, plugin.title);
            close();
            sceneManager.showScene(scene);
        }
    }

    private void updateStatusText() {
        switch (state) {
            case 1:
                statusText.setText("");
                break;
            case 2:
                statusText.setText(resourcesManager.getString(R.string.touch_to_update));
                break;
            default:
                statusText.setText(resourcesManager.getString(R.string.loading));
                break;
        }
    }


    /**
     * Must be called before onCreate, which dereferences item.uid.
     */
    public void setItem(PluginItem plugin) {
        this.item = plugin;
    }
}
