/*
 * Scene in which the user picks a display mode by choosing one stereo tab and one projection tab.
 * Tab listeners write the two tab positions into fields, and the OK action maps them through
 * modeTable to a single mode number for the registered listener. setCurrentMode only sets those
 * fields, and onCreate copies them into the tabs, so the tabs show a given mode only if
 * setCurrentMode runs before onCreate. Both actions close the scene.
 */
package com.bravebex.video.scenes;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Tabs;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.video.R;

import java.util.ArrayList;

public class ModeSelectionScene extends ActionsScene {

    public interface OnModeSelectionChangedListener {
        void onModeSelectionChanged(int mode);
    }

    // Display mode indexed by [projection tab][stereo tab]
    private static final int[][] modeTable = new int[][] {
            {0, 2, 3},
            {5, 8, 9},
            {6, 10, 11},
            {1, 7, 4}
    };

    private Tabs stereoTabs;
    private Tabs projectionTabs;

    private int currentMode = 0;
    /**
     * The selected tab positions; the default of 0 and 0 maps to mode 0.
     */
    private int stereoIndex = 0;
    private int projectionIndex = 0;
    private OnModeSelectionChangedListener modeChangedListener = null;

    public ModeSelectionScene(@NonNull BravebexContext context) {
        super(context);
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        ArrayList<ActionItem> actions = new ArrayList<>();
        // Action id 0 is back and id 1 is OK; onActionClicked switches on these ids.
        ActionItem item = new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back));
        actions.add(item);
        item = new ActionItem(1, R.drawable.check_icon_normal, R.drawable.check_icon_pressed, getString(R.string.common_actionbar_ok));
        actions.add(item);
        return actions;
    }

    @Override
    public void onActionClicked(final int actionId) {
        super.onActionClicked(actionId);
        switch (actionId) {
            case 0: {
                onBack();
                break;
            }
            case 1: {
                // The mode is reported only when both indices fall inside modeTable and a listener
                // is set; the scene closes either way.
                if (startCurrentDialogue() && modeChangedListener != null) {
                    int mode = modeTable[projectionIndex][stereoIndex];
                    modeChangedListener.onModeSelectionChanged(mode);
                }
                onBack();
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setRangeY(2.3561945f);

        // This black rectangle is made non-clickable so it does not consume clicks meant for the
        // tabs.
        Control bgFade = ControlsBuilder.createRectangle(0, 0, -0.1f, 0.5f, 0.5f, 16f, 12f, Color.BLACK, false);
        bgFade.setClickable(false);
        addControl(bgFade);

        stereoTabs = new Tabs(getResourcesManager());
        stereoTabs.setLayoutId(R.layout.simple_tab_item_with_icon);
        ControlsBuilder.setBaseProperties(stereoTabs, 0, -3, -0.125f, 0.5f, 0.5f, 15.2f, 4.8f);
        // The order of the tabs fixes the stereo index, which is the column of modeTable: 0 is 2D,
        // 1 is horizontal 3D and 2 is vertical 3D.
        stereoTabs.add(R.drawable.video_mode_2d);
        stereoTabs.add(R.drawable.video_mode_horizontal3d);
        stereoTabs.add(R.drawable.video_mode_vertical3d);
        stereoTabs.setListener(new Tabs.OnTabsListener() {
            @Override
            public void OnTabChanged(Tabs tabs, int index) {
                stereoIndex = index;
            }
        });
        // Selects the index set by setCurrentMode, or 0 if it was never called.
        stereoTabs.setIndex(stereoIndex);
        addControl(stereoTabs);


        projectionTabs = new Tabs(getResourcesManager());
        projectionTabs.setLayoutId(R.layout.simple_tab_item);
        ControlsBuilder.setBaseProperties(projectionTabs, 0, 3, -0.125f, 0.5f, 0.5f, 15.2f, 4.8f);
        // The order of the tabs fixes the projection index, which is the row of modeTable: 0 is
        // FLAT up to 3 for 360.
        projectionTabs.add("FLAT");
        projectionTabs.add("180");
        projectionTabs.add("270");
        projectionTabs.add("360");
        projectionTabs.setListener(new Tabs.OnTabsListener() {
            @Override
            public void OnTabChanged(Tabs tabs, int index) {
                projectionIndex = index;
            }
        });
        projectionTabs.setIndex(projectionIndex);
        addControl(projectionTabs);
    }

    /**
     * The first switch finds the column that holds the mode and the second finds its row; for
     * example, mode 9 gives stereo 2 and projection 1. A value outside 0 to 11 matches no case and
     * leaves both indices as they were.
     */
    public void setCurrentMode(int mode) {
        currentMode = mode;
        //Select mode
        switch (currentMode) {
            case 0:
            case 1:
            case 5:
            case 6:
                stereoIndex = 0;
                break;
            case 2:
            case 7:
            case 8:
            case 10:
                stereoIndex = 1;
                break;
            case 3:
            case 4:
            case 9:
            case 11:
                stereoIndex = 2;
                break;
        }
        switch (currentMode) {
            case 0:
            case 2:
            case 3:
                projectionIndex = 0;
                break;
            case 1:
            case 4:
            case 7:
                projectionIndex = 3;
                break;
            case 5:
            case 8:
            case 9:
                projectionIndex = 1;
                break;
            case 6:
            case 10:
            case 11:
                projectionIndex = 2;
                break;
        }
    }

    public void setModeSelectionChangedListener(OnModeSelectionChangedListener modeSelectionChangedListener) {
        modeChangedListener = modeSelectionChangedListener;
    }

    /**
     * Guards the modeTable lookup: it returns true only when projectionIndex is in 0 to 3 and
     * stereoIndex is in 0 to 2, the table's dimensions.
     */
    private boolean startCurrentDialogue() {
        if (projectionIndex < 0 || projectionIndex >= 4) {
            return false;
        }
        if (stereoIndex < 0 || stereoIndex >= 3) {
            return false;
        }
        return true;
    }
}
