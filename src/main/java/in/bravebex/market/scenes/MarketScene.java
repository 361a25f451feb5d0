/*
 * Shows the listed apps installed on the device as a paged grid of icons and launches one when its
 * button is clicked. onCreate builds the grid with this scene as its adapter and starts a
 * background thread that fills appItems through ApplicationManager. update notices when the list
 * arrives, sets the status text once and asks the grid to lay out again. The grid calls getCount,
 * getControl and insertControl to build buttons, and each button keeps its list index so
 * onControlClick can find the app.
 */
package in.bravebex.market.scenes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;

import de.greenrobot.event.EventBus;

import in.bravebex.common.controls.ButtonControl;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.GridMenuControl;
import in.bravebex.common.controls.MenuAdapter;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.events.OrientationListenerEvent;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.market.R$drawable;
import in.bravebex.market.R$string;
import in.bravebex.market.components.ApplicationManager;
import in.bravebex.market.components.ApplicationManager$AppItem;

import java.util.List;

public class MarketScene extends ActionsScene implements MenuAdapter, OnControlClick {

    /**
     * Null until the loader thread sets it; if ApplicationManager returns null it stays null, and
     * the status text keeps showing the loading string.
     */
    List<ApplicationManager$AppItem> appItems = null;
    private GridMenuControl gridMenu = null;
    private TextboxControl statusTextbox = null;

    /**
     * Makes the step in update run only once after the list arrives.
     */
    private boolean appsLoaded = false;

    private boolean tutorialChecked = false;
    private boolean homeEnabled = true;

    public MarketScene(SceneManager sceneManager,
                        ResourcesManager resourcesManager,
                        SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        panelAngle = 2.3561945F;

        gridMenu = new GridMenuControl.Builder(resourcesManager.getResources(), soundManager).build(
                R$drawable.prev_page,
                R$drawable.next_page,
                R$drawable.menu_select
        );
        gridMenu.setCellSize(4.0F, 4.0F);
        gridMenu.setGap(3.0F, 2.0F);
        gridMenu.setSpacing(5.0F);
        gridMenu.setRowCount(3);
        gridMenu.setColumnCount(5);
        gridMenu.setButtonMetrics(3.0F, 2.0F);
        gridMenu.setAdapter(this);

        statusTextbox = new TextboxControl();
        statusTextbox.setSize(30.0F, 1.0F);
        statusTextbox.setPivot(0.5F, 0.5F);
        statusTextbox.setPosition(0.0F, 0.0F, 0.0F);
        statusTextbox.setCentered();
        statusTextbox.setBackgroundColor(Color.TRANSPARENT);
        statusTextbox.setText(resourcesManager.getString(R$string.loading));
        // The textbox starts with the loading string, which showEmptyList later replaces.
        gridMenu.setTextbox(statusTextbox);

        addControl(gridMenu);

        // installed apps are loaded off the render thread; update() picks up the result
        new Thread(new AppItemsLoader(this)).start();
    }

    @Override
    public void update(long deltaTime) {
        super.update(deltaTime);

        // Both checks are needed: appItems != null means the loader has finished, and appsLoaded
        // stops the text and layout from being redone every frame.
        if (!appsLoaded && appItems != null) {
            appsLoaded = true;
            showEmptyList();
        }
    }

    private void showEmptyList() {
        // The empty-list message is set whatever the number of items loaded; requestLayout then
        // lets the grid redo its layout now that getCount returns the list size.
        statusTextbox.setText(resourcesManager.getString(R$string.empty_apps_list));
        gridMenu.requestLayout();
    }

    @Override
    public int getCount() {
        // Returns 0 while loading, so the grid has no cells before the list is in.
        return appItems == null ? 0 : appItems.size();
    }

    @Override
    public Control getControl() {
        ButtonControl control = new ButtonControl();
        control.setHoverScale(1.0F);
        control.setImageProvider(this);
        return control;
    }

    @Override
    public void insertControl(final Control control, final int index) {
        final ButtonControl buttonControl = (ButtonControl) control;
        final ApplicationManager$AppItem item = appItems.get(index);
        // The list index is stored in the button's timestamp and read back in onControlClick to
        // pick the app.
        buttonControl.setTimestamp(index);
        buttonControl.setDrawables(item.icon, null);
    }

    @Override
    public void onControlClick(Control control) {

        try {
            // Posted in its own try, so a failure here does not stop the app launch below.
            EventBus.getDefault().post(new OrientationListenerEvent(true));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            final Context context = resourcesManager.getContext();
            final PackageManager pm = context.getPackageManager();
            // Any exception in finding or starting the app is printed and ignored, and the click
            // does nothing further.
            final Intent intent = pm.getLaunchIntentForPackage(appItems.get((int) control.getTimestamp()).packageName);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isOverlayVisible() {
        return true;
    }

    @Override
    protected int[] startDialogue() {
        // When homeEnabled is false the home slot gets -1 instead of a drawable; this array and
        // showNextDialogue both list the home icon first and the help icon second.
        return new int[]{homeEnabled ? R$drawable.home_normal : -1,
                R$drawable.tutorial_icon_normal};
    }

    @Override
    protected int[] showNextDialogue() {
        return new int[]{homeEnabled ? R$drawable.home_pressed : -1,
                R$drawable.tutorial_icon_pressed};
    }

    @Override
    protected int[] createButtonIndices() {
        return new int[]{5, 0};
    }

    @Override
    public void onItemClicked(int menuItemId) {
        super.onItemClicked(menuItemId);

        switch (menuItemId) {
            case 0: // home
                close();
                break;

            case 1: // help
                showDefaultDialogue();
                break;
        }
    }

    @Override
    public boolean shouldShowTutorial() {
        // The stored flag is read only on the first call, defaulting to false if never set; every
        // later call returns true.
        if (!tutorialChecked) {
            tutorialChecked = true;
            return resourcesManager.getBooleanProperty("tutorial_vrapps", false);
        }
        return true;
    }

    @Override
    public Scene createTutorialScene() {
        AppsTutorialScene tutorialScene = new AppsTutorialScene(sceneManager, resourcesManager, soundManager);
        // The same key that shouldShowTutorial reads, so finishing this tutorial changes what that
        // first read returns.
        tutorialScene.setTutorialKey("tutorial_vrapps");
        return tutorialScene;
    }

    /**
     * Static nested class that holds the scene explicitly; it runs once on the thread started in
     * onCreate and only writes appItems.
     */
    static class AppItemsLoader implements Runnable {
        final MarketScene scene;

        AppItemsLoader(final MarketScene scene) {
            this.scene = scene;
        }

        @Override
        public void run() {
            scene.appItems = ApplicationManager.getAppItems(scene.resourcesManager.getContext(), scene.resourcesManager.getResources());
        }
    }
}
