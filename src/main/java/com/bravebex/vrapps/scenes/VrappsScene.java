/*
 * Main VR apps scene: lists installed VR applications and switches between a list fragment, an
 * empty-state fragment and a loading text according to ApplicationsListEvent status. It creates
 * the ApplicationManager in onCreate and dismisses it in onDestroy. In every onStart it registers
 * on the default EventBus before requesting the application list. The action bar offers home
 * (optional), tutorial and add; add opens an InstalledAppsScene that shares this scene's manager.
 * Whether the tutorial was seen is read from the "tutorial_vrapps" property only on the first
 * check.
 */
package com.bravebex.vrapps.scenes;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.market.R;
import com.bravebex.networking.services.ConstantsNetworkConfiguration;
import com.bravebex.vrapps.components.AppItem;
import com.bravebex.vrapps.components.ApplicationManager;
import com.bravebex.vrapps.events.ApplicationsListEvent;
import com.bravebex.vrapps.fragments.EmptyVrappsFragment;
import com.bravebex.vrapps.fragments.VrAppsFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VrappsScene extends ActionsScene {
    private static final String logTag = VrappsScene.class.getSimpleName();

    /**
     * -1 until the first event; afterwards it holds the last status received, and 1 means the list
     * is ready.
     */
    private int lastStatus = -1;
    private EventBus eventBus = EventBus.getDefault();
    private ApplicationManager applicationManager = null;
    private TextboxControl titleTextbox = null;
    private TextboxControl statusTextbox = null;
    private VrAppsFragment vrAppsFragment = null;
    private EmptyVrappsFragment emptyFragment = null;
    /**
     * Once set, isTutorialShown reports true for the rest of this scene instance's life.
     */
    private boolean tutorialChecked = false;
    /**
     * Read each time getActions builds the action list.
     */
    private boolean homeButtonVisible = true;

    public VrappsScene(@NonNull final BravebexContext context) {
        super(context);
    }

    /**
     * Creates a fresh InstalledAppsScene on each call. It is given this scene's manager, so its
     * additions go through the same instance that onDestroy dismisses.
     */
    private void startCurrentDialogue() {
        final InstalledAppsScene addAppsScene = new InstalledAppsScene(getBravebexContext());
        addAppsScene.setApplicationManager(applicationManager);
        getSceneManager().show(addAppsScene, InstalledAppsScene.class.getCanonicalName());
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        final ArrayList<ActionItem> actions = new ArrayList<>();
        // Hiding home only drops id 0; ids 1 and 2 stay fixed, so the switch in onActionClicked
        // still matches.
        if(homeButtonVisible) {
            actions.add(new ActionItem(0, R.drawable.home_normal, R.drawable.home_pressed, getString(R.string.common_actionbar_home)));
        }
        actions.add(new ActionItem(1, R.drawable.tutorial_icon_normal, R.drawable.tutorial_icon_pressed, getString(R.string.common_actionbar_tutorial)));
        actions.add(new ActionItem(2, R.drawable.market_add_normal, R.drawable.market_add_pressed, getString(R.string.market_actionbar_add)));
        return actions;
    }

    @Override
    public Scene getTutorial() {
        final AppsTutorialScene scene = new AppsTutorialScene(getBravebexContext());
        // This tag equals the key read in isTutorialShown, so finishing the tutorial sets the very
        // flag this scene checks.
        scene.setTag("tutorial_vrapps");
        return scene;
    }

    @Override
    public boolean isTutorialShown() {
        // The first call returns the stored flag, defaulting to false when it is absent. Every
        // later call returns true, so the tutorial is not offered again automatically during this
        // instance's life.
        if(!tutorialChecked) {
            tutorialChecked = true;
            return getResourcesManager().getProperty("tutorial_vrapps", false);
        } else {
            return true;
        }
    }

    @Override
    public void onActionClicked(final int actionId) {
        super.onActionClicked(actionId);
        switch (actionId) {
            case 0:
                onBack();
                break;
            case 1:
                showTutorial();
                break;
            case 2:
                startCurrentDialogue();
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setRangeY((float) (135 * Math.PI / 180));
        // onStart and onDestroy both use this manager, so they depend on onCreate having run
        // first.
        applicationManager = new ApplicationManager(getResourcesManager(), ConstantsNetworkConfiguration.INSTANCE);
        final ImageControl menuBar = new ImageControl();
        menuBar.setDisableWhenTransparent(true);
        menuBar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.market_menu_bar));
        menuBar.setSize(30, 0.08f);
        menuBar.setPivot(0.5f, 0.5f);
        menuBar.setPosition(0, -8, 0);
        menuBar.setSortIndex(-20);
        addControl(menuBar);
        titleTextbox = new TextboxControl();
        titleTextbox.setDisableWhenTransparent(true);
        titleTextbox.setSize(30, 1.5f);
        titleTextbox.setGravityCenter();
        titleTextbox.setTextColor(Color.WHITE);
        titleTextbox.setBackgroundColor(0);
        titleTextbox.setSortIndex(-10);
        titleTextbox.setPivot(0.5f, 0.5f);
        titleTextbox.setY(-9);
        titleTextbox.setText(getString(R.string.market_vrapps_title));
        addControl(titleTextbox);
        statusTextbox = new TextboxControl();
        statusTextbox.setDisableWhenTransparent(true);
        statusTextbox.setSize(30, 1);
        statusTextbox.setPivot(0.5f, 0.5f);
        statusTextbox.setGravityCenter();
        statusTextbox.setBackgroundColor(0);
        addControl(statusTextbox);
        vrAppsFragment = new VrAppsFragment(getBravebexContext());
        vrAppsFragment.setDisableWhenTransparent(true);
        vrAppsFragment.setSize(25, 18);
        vrAppsFragment.setY(1);
        vrAppsFragment.setPivot(0.5f, 0.5f);
        // Both fragments stay hidden until a status-1 event decides which one to show.
        vrAppsFragment.setAlpha(0);
        addControl(vrAppsFragment);
        emptyFragment = new EmptyVrappsFragment(getBravebexContext());
        emptyFragment.setDisableWhenTransparent(true);
        emptyFragment.setSize(18, 18);
        emptyFragment.setY(2);
        emptyFragment.setPivot(0.5f, 0.5f);
        emptyFragment.setAlpha(0);
        addControl(emptyFragment);
    }

    @Override
    public void onDestroy() {
        // The manager is dismissed before the base class destroys the scene, then dropped.
        applicationManager.dismiss();
        applicationManager = null;
        super.onDestroy();
    }

    /**
     * Status 1 shows the list fragment, or the empty fragment if the list has no items; any other
     * status hides both and shows the loading text. For example, status 0 gives status text alpha
     * 1 and both fragments 0. Status 1 with three apps gives the list alpha 1 and the status text
     * 0.
     */
    public void onEvent(final ApplicationsListEvent event) {
        lastStatus = event.getStatus();
        FdLog.d(logTag, "ApplicationsListEvent: " + lastStatus);
        if (lastStatus == 1) {
            final List<AppItem> items = event.getInstalledVrApplications();
            vrAppsFragment.setItems(items);
            if(items.isEmpty()) {
                vrAppsFragment.setAlpha(0);
                emptyFragment.setAlpha(1);
            } else {
                vrAppsFragment.setAlpha(1);
                emptyFragment.setAlpha(0);
            }
        } else {
            vrAppsFragment.setAlpha(0);
            emptyFragment.setAlpha(0);
            statusTextbox.setText(getString(R.string.market_loading));
        }
        statusTextbox.setAlpha(lastStatus != 1 ? 1 : 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (!eventBus.isRegistered(this)) {
                // Registering before requestApplications means a reply posted at once is not
                // missed. Sticky registration also replays the last ApplicationsListEvent straight
                // away.
                eventBus.registerSticky(this);
            }
        } catch (final Exception exception) {
            FdLog.e(logTag, exception);
        }
        // The list is requested on every start, so returning from InstalledAppsScene refreshes it.
        applicationManager.requestApplications();
        getSceneManager().setSkybox(getResourcesManager().getCurrentSkybox());
        setAlpha(0);
        setTargetAlpha(1f);
    }

    @Override
    public void onStop() {
        try {
            eventBus.unregister(this);
        } catch (final Exception exception) {
            FdLog.e(exception);
        }
        super.onStop();
    }

    public void setHomeButtonVisible(final boolean homeButtonVisible) {
        this.homeButtonVisible = homeButtonVisible;
    }

    @Override
    public boolean isCursorVisible() {
        // Always shows the cursor while this scene is active.
        return true;
    }
}
