/*
 * Presents the plugin list as a 3-row by 5-column grid of icons with titles, and opens a
 * PluginScene for a tapped entry. The list arrives as a PluginsListEvent through a sticky
 * registration made in onCreate and dropped in onDestroy. That event sets items and loadState and
 * asks the grid to lay out again. As MenuAdapter, the grid calls getCount for the size, getControl
 * for an empty clickable image and insertControl to bind a position. Clicks map back to items
 * through the control's timestamp. With loadState 2, the back action posts a new list request.
 */
package in.bravebex.video.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import de.greenrobot.event.EventBus;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.GridMenuControl;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.ImageProvider;
import in.bravebex.common.controls.MenuAdapter;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.Text2BitmapHandler;
import in.bravebex.video.R;
import in.bravebex.video.events.PluginsListEvent;
import in.bravebex.video.events.PluginsRequestEvent;
import in.bravebex.video.models.PluginItem;

import java.util.List;

public class PluginsListScene extends ActionsScene
        implements MenuAdapter, OnControlClick {
    private TextboxControl titleText;
    private GridMenuControl gridMenu;
    private List<PluginItem> items;
    /**
     * Shared by every cell's image provider to draw the item title onto its bitmap; it is created
     * in onCreate before the grid gets its adapter.
     */
    Text2BitmapHandler textRenderer;
    private boolean showHome;
    private boolean tutorialShown;
    private TextboxControl statusText;
    /**
     * 1 selects the empty text, 2 the touch-to-update text and enables the reload in handleBack;
     * any other value selects the loading text.
     */
    private int loadState;

    @Override
    public void onCreate() {
        super.onCreate();
        rotationAngle = 1.5707964f;
        ImageControl menuStrip = new ImageControl();
        Bitmap bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.menu_bar);
        menuStrip.setBitmap(bitmap);
        bitmap.recycle();
        menuStrip.setSize(30, 0.08f);
        menuStrip.setPivot(0.5f, 0.5f);
        menuStrip.setPosition(0, -8, 0);
        menuStrip.setZOrder(-20);
        addControl(menuStrip);

        titleText = new TextboxControl();
        titleText.setSize(30, 1.5f);
        titleText.setCentered();
        titleText.setTextColor(0xFFFFFFFF);
        titleText.setBackgroundColor(0x00000000);
        titleText.setZOrder(-10);
        titleText.setPivot(0.5f, 0.5f);
        titleText.setPosition(0, -9, 0);
        titleText.setText(resourcesManager.getString(R.string.plugins_list_title));
        addControl(titleText);

        textRenderer = new Text2BitmapHandler(resourcesManager.getContext(), 0xFFFFFFFF, 28, 256, 256);
        gridMenu = new GridMenuControl.Builder(resourcesManager.getResources(), soundManager)
                .build(R.drawable.prev_page, R.drawable.next_page, R.drawable.menu_select);
        gridMenu.setCellSize(5, 5);
        gridMenu.setGap(1, .5f);
        gridMenu.setOffsetZ(0);
        gridMenu.setOffsetY(3);
        gridMenu.setRowCount(3);
        gridMenu.setColumnCount(5);
        gridMenu.setButtonMetrics(3, 2);
        gridMenu.setAdapter(this);

        statusText = new TextboxControl();
        statusText.setSize(30, 1);
        statusText.setPivot(0.5f, 0.5f);
        statusText.setPosition(0, 0, 0);
        statusText.setCentered();
        statusText.setBackgroundColor(0x00000000);
        statusText.setText(resourcesManager.getString(R.string.loading));
        gridMenu.setTextbox(statusText);

        addControl(gridMenu);
        try {
            // A sticky registration delivers the most recently posted sticky PluginsListEvent at
            // once, so a list that arrived before this scene was created still fills the grid.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isOverlayVisible() {
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected int[] startDialogue() {
        // The first entry is -1 whenever showHome is false; the second entry is the tutorial icon,
        // which onItemClicked handles as index 1.
        return new int[]{
                showHome ? R.drawable.home_normal : -1,
                R.drawable.tutorial_icon_normal
        };
    }

    @Override
    protected int[] showNextDialogue() {
        return new int[]{
                showHome ? R.drawable.home_pressed : -1,
                R.drawable.tutorial_icon_pressed
        };
    }

    @Override
    protected int[] createButtonIndices() {
        return new int[]{
                5,
                0
        };
    }

    @Override
    public boolean handleBack() {
        // The base class handles back first, and the reload request is only considered when it
        // does not consume the event.
        if(super.handleBack())
            return true;
        // after a failed load, this action asks for the plugin list again
        if(loadState == 2) {
            PluginsRequestEvent event = new PluginsRequestEvent(0);
            EventBus.getDefault().post(event);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClicked(int index) {
        super.onItemClicked(index);
        switch (index) {
            case 0:
                close();
                break;
            case 1:
                showDefaultDialogue();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setScale(0);
        animateAlpha(1);
    }

    @Override
    public int getCount() {
        // Zero until the first event arrives, so the grid shows no cells before the list is
        // loaded.
        return items == null ? 0 : items.size();
    }

    @Override
    public Control getControl() {
        ImageControl imageControl = new ImageControl();
        imageControl.setOnClickListener(this);
        return imageControl;
    }

    @Override
    public void insertControl(Control control, final int position) {
        ImageControl imageControl = (ImageControl) control;
        // The position indexes items directly and is stored as the timestamp that onClick reads
        // back, so items must not shrink between binding and clicking.
        final PluginItem item = items.get(position);
        imageControl.setTimestamp(position);
        imageControl.setImageProvider(new ImageProvider() {
            @Override
            public Bitmap loadBitmap() {
                // A missing icon falls back to a freshly decoded no_preview bitmap, which is
                // recycled after drawText. The item's own icon is never recycled, because later
                // loads of the same cell reuse it.
                Bitmap bitmap = item.icon;
                if(bitmap == null)
                    bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.no_preview);
                Bitmap result = textRenderer.drawText(bitmap, item.title);
                if(bitmap != item.icon)
                    bitmap.recycle();
                return result;
            }
        });
    }

    @Override
    public void onClick(Control control) {
        // Reverses insertControl: a cell bound to position 7 carries timestamp 7 and opens
        // items.get(7).
        int item = (int) control.getTimestamp();
        PluginItem pluginItem = items.get(item);
        PluginScene pluginScene = new PluginScene(sceneManager, resourcesManager, soundManager);
        pluginScene.setItem(pluginItem);
        sceneManager.showScene(pluginScene);
    }

    @Override
    public boolean needsDefaultDialogue() {
        // Every call after the first returns true. The first call returns the stored plugins_video
        // flag, which defaults to false when it is absent.
        if (tutorialShown) {
            return true;
        }
        tutorialShown = true;
        String preference = "plugins_video";
        return resourcesManager.getBooleanProperty(preference, false);
    }

    @Override
    public Scene getNextScene() {
        VideoTutorialScene tutorialScene = new VideoTutorialScene(sceneManager, resourcesManager, soundManager);
        tutorialScene.setTutorialKey("plugins_video");
        return tutorialScene;
    }

    public void onEvent(PluginsListEvent event) {
        try {
            // Both fields are replaced before updateStatusText so it reads the new state; any
            // exception is caught and logged so it does not escape the bus callback.
            loadState = event.type;
            items = event.items;
            updateStatusText();
            statusText.setVisible(false);
            gridMenu.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("fftf", e.toString());
        }
    }

    private void updateStatusText(){
        // For example, an event with type 2 shows the touch_to_update string, while type 0 or 3
        // falls through to loading.
        switch (loadState){
            case 1:
                statusText.setText(resourcesManager.getString(R.string.empty));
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
     * Passes null for all three managers, while onCreate reads resourcesManager and soundManager.
     */
    protected PluginsListScene() {
        super(null, null, null);
    }
}
