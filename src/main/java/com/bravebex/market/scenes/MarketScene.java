/*
 * Builds the market's VR scene: a full-size tabbed panel holding two AppsFragment instances (all
 * apps and featured), plus an action bar with home, tutorial and search entries. onCreate creates
 * the fragments that click and the search callback later use. Action ids 0, 1 and 2 from
 * getActions are dispatched in onActionClicked. Search opens an input scene whose result is posted
 * as a tracking event and passed to whichever fragments are visible. The tutorial scene is tagged
 * with the same key that isTutorialShown reads, so finishing it stores the flag checked on later
 * visits.
 */
package com.bravebex.market.scenes;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.TabbedFragment;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.scenes.SimpleInputSceneBuilder;
import com.bravebex.basevr.utils.VrConstants;
import com.bravebex.infrastructure.events.ActionTrackerEvent;
import com.bravebex.market.R;
import com.bravebex.market.fragments.AppsFragment;

import java.util.ArrayList;

public class MarketScene extends ActionsScene implements OnControlClick {
    /**
     * Read by getActions: when false the home entry (id 0) is left out, but ids 1 and 2 keep their
     * numbers, so the switch in onActionClicked still matches them. It only affects action lists
     * built after setHomeButtonVisible is called.
     */
    private boolean homeButtonVisible = true;
    /**
     * Makes isTutorialShown consult the stored property on its first call only.
     */
    private boolean tutorialChecked = false;

    /**
     * Both fragments are assigned in onCreate; click compares against them and the search callback
     * dereferences them.
     */
    private AppsFragment featuredFragment = null;
    private AppsFragment appsFragment = null;

    public MarketScene(@NonNull final BravebexContext context) {
        super(context);
        setSize(34f, 25f);
    }

    @Override
    public void click(final Control control) {
        // The checks compare by identity, and the two fragments are distinct objects, so at most
        // one branch runs for a given control.
        if(control == featuredFragment) {
            featuredFragment.onClick();
        }

        if(control == appsFragment) {
            appsFragment.onClick();
        }
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        // The first argument of each ActionItem is the id that onActionClicked later receives.
        final ArrayList<ActionItem> actions = new ArrayList<>();

        if (homeButtonVisible) {
            actions.add(new ActionItem(
                    0,
                    R.drawable.home_normal,
                    R.drawable.home_pressed,
                    getString(R.string.common_actionbar_home))
            );
        }

        actions.add(new ActionItem(
                1,
                R.drawable.tutorial_icon_normal,
                R.drawable.tutorial_icon_pressed,
                getString(R.string.common_actionbar_tutorial))
        );

        actions.add(new ActionItem(
                2,
                R.drawable.search_normal,
                R.drawable.search_pressed,
                getString(R.string.market_actionbar_search))
        );

        return actions;
    }

    @Override
    public Scene getTutorial() {
        final MarketTutorialScene sceneTutorial = new MarketTutorialScene(getBravebexContext());
        // This tag equals the property key read in isTutorialShown; MarketTutorialScene.onFinish
        // writes true under its tag, so completing the tutorial sets that flag.
        sceneTutorial.setTag("tutorial_market");
        return sceneTutorial;
    }

    @Override
    protected void hideDialogue() {
        super.hideDialogue();
        // After a dialogue closes, autoclick is restored from the resources manager's setting.
        setAutoclickEnabled(getResourcesManager().getAutoclick());
    }

    @Override
    public boolean isTutorialShown() {
        // The first call returns the stored "tutorial_market" flag, or false if it was never
        // stored. Every later call returns true whatever is stored.
        if(!tutorialChecked) {
            tutorialChecked = true;
            return getResourcesManager().getProperty("tutorial_market", false);
        }
        return true;
    }

    @Override
    public void onActionClicked(final int action) {
        super.onActionClicked(action);

        switch (action) {
            case 2:
                show(SimpleInputSceneBuilder
                        .getBuilder()
                        .withBackActionButton()
                        .dismissOnFinish()
                        .withCompletionButtonText(getString(R.string.market_search_button))
                        .build(getBravebexContext(), new SimpleInputSceneBuilder.InputFinishListener() {
                            @Override
                            public void onInputFinish(final String text) {
                                // The query is tracked before it is applied, so a search is logged
                                // even if no fragment is visible.
                                final Bundle params = new Bundle();
                                params.putString("Query", text);
                                getEventBus().post(new ActionTrackerEvent("Market_Search", params));

                                // Only visible fragments receive the text; a fragment that is not
                                // visible is not called.
                                if (featuredFragment.isVisible()) {
                                    featuredFragment.onSearchTextChanged(text);
                                }

                                if (appsFragment.isVisible()) {
                                    appsFragment.onSearchTextChanged(text);
                                }
                            }
                        }));
                break;
            case 1:
                showTutorial();
                break;
            case 0:
                onBack();
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setZ(VrConstants.DEFAULT_SCENE_Z);
        // The value is 0.6 × π, wider than the π / 2 that ScreenshotScene passes to the same
        // setter.
        setRangeY(1.8849556f);

        final float width = getWidth();
        final float height = getHeight();

        final BravebexContext context = getBravebexContext();
        final TabbedFragment fragment = new TabbedFragment(context);
        // With the 34 × 25 size from the constructor, the panel takes the whole scene size and
        // sits at a vertical offset of -12.5.
        ControlsBuilder.setBaseProperties(fragment, 0, - height / 2, 0, 0.5f, 0f, width, height);
        addControl(fragment);

        featuredFragment = new AppsFragment(context);
        featuredFragment.setFeatured(true);

        appsFragment = new AppsFragment(context);

        // Tabs appear in the order added: all apps first, then featured.
        fragment.add(getString(R.string.market_title_apps), appsFragment);
        fragment.add(getString(R.string.market_title_featured_apps), featuredFragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        getSceneManager().setSkybox(getResourcesManager().getCurrentSkybox());

        // The scene fades in from zero alpha only when no dialogue is current; with a dialogue
        // present it is shown fully opaque at once.
        if (!hasCurrentDialogue()) {
            setAlpha(0f);
            setTargetAlpha(1f);
        } else {
            setAlpha(1f);
        }
    }

    public void setHomeButtonVisible(final boolean homeButtonVisible) {
        this.homeButtonVisible = homeButtonVisible;
    }
}
