/*
 * Builds a small in-scene menu for choosing how video is presented: a translucent background
 * rectangle with a paged menu on top, one fixed-height row per mode. update() picks which modes to
 * list for the video type, resizes everything to fit and leaves the menu transparent. show() fades
 * it in and starts a 3-second timer, and hide() fades it out. Picking a row hides the menu and
 * reports the mode through the mode listener, while background focus changes go to the focus
 * listener, so both listeners must be set before the menu is used.
 */
package com.bravebex.remote.fragments;

import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.menus.AbstractPageMenuControl;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.remote.adapters.LockMenuAdapter;
import com.bravebex.video.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockModeFragment extends FrameLayout {

    private final static String
            TAG = LockModeFragment.class.getSimpleName();

    /**
     * Height of one menu row; update() sets the fragment height to rows times this, so four rows
     * give a height of 4.
     */
    public static final float CELL_HEIGHT = 1f;

    public enum LockMode {
        THEATER_MODE,
        HUD_MODE,
        LOCK_MODE,
        NORMAL_MODE
    }

    public enum MenuMode {
        VIDEO_360,
        VIDEO_180,
        VIDEO_270,
        REGULAR
    }

    private AbstractPageMenuControl<LockMenuAdapter.LockItemHolder> menu;
    private LockMenuAdapter adapter;
    private RectangleControl background;
    private OnControlFocus focusListener;
    private Timer hideTimer;
    /**
     * Gates auto-hide on background unfocus: reset by show(), then set when the background gains
     * focus or when the show() timer fires after 3000 ms.
     */
    private boolean interacted = false;
    /**
     * Read only while update() builds the list, so changing it has no effect until update() runs
     * again.
     */
    private boolean hudAvailable = true;
    /**
     * Rebuilt in place by update() and handed to the adapter by both update() and setActive().
     */
    private List<LockModeItem> items = new ArrayList<>();
    private onLockModeListener modeListener;

    public interface onLockModeListener {
        void onChangeLockMode(LockMode mode);
    }

    public LockModeFragment(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * Stops any pending show() timer and reports this fragment itself as unfocused; focusListener
     * must already be set or this throws a NullPointerException.
     */
    public void hide() {
        setTargetAlpha(0);
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        focusListener.onControlUnfocused(this);
    }

    @Override
    public void init() {
        super.init();
        background = new RectangleControl();
        ControlsBuilder.setBaseProperties(background, 0, 0, 0.1f, 0, 0, getWidth(), getHeight());
        background.setColor(0.12f, 0.12f, 0.12f);
        background.setAlpha(0.7f);
        background.setDisableWhenTransparent(true);
        background.setAutoClick(false);
        // Focus on the background marks the menu as used, so a later unfocus closes it and reports
        // the background as unfocused after hide() has reported the fragment.
        background.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {
                if (control.isFocusable()) {
                    interacted = true;
                    focusListener.onControlFocused(control);
                }
            }

            @Override
            public void onControlUnfocused(Control control) {
                if (control.isFocusable() && interacted) {
                    hide();
                    focusListener.onControlUnfocused(control);
                }
            }
        });
        addControl(background);

        menu = new AbstractPageMenuControl<>(getBravebexContext());
        menu.setSize(getWidth(), getHeight());
        menu.setCellSize(getWidth(), CELL_HEIGHT);
        menu.setItemPadding(0);
        // A row click hides the menu before the new mode is announced; modeListener must be set
        // before any row can be clicked.
        adapter = new LockMenuAdapter(getBravebexContext(), new LockMenuAdapter.OnLockItemClickListener() {
            @Override
            public void onClick(LockMode mode, int position) {
                FdLog.d(TAG, "On mode click");
                hide();
                modeListener.onChangeLockMode(mode);
            }
        });
        menu.setAdapter(adapter);
        addControl(menu);
    }

    /**
     * Re-highlights the given mode on the existing rows without rebuilding them; does nothing
     * before init() has created the adapter.
     */
    public void setActive(LockMode mode) {
        if (adapter != null) {
            adapter.update(items, mode);
        }
    }

    public void setFocusListener(OnControlFocus focusListener) {
        this.focusListener = focusListener;
    }

    public void setHUDAvailable(boolean hudAvailable) {
        this.hudAvailable = hudAvailable;
    }

    public void setModeListener(onLockModeListener modeListener) {
        this.modeListener = modeListener;
    }

    public void show() {
        setTargetAlpha(1);
        interacted = false;
        hideTimer = new Timer();
        // java.util.Timer runs this task on its own background thread, not the thread that called
        // show().
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                interacted = true;
            }
        }, 3000L);
    }

    /**
     * REGULAR lists theater, HUD, lock and normal; the 360, 270 and 180 types list only HUD and
     * normal. HUD is left out of either list when it is unavailable.
     */
    public void update(MenuMode menuMode, LockMode currentMode) {
        switch (menuMode) {
            case REGULAR: {
                items.clear();
                items.add(new LockModeItem(LockMode.THEATER_MODE,
                        getResourcesManager().getString(R.string.video_theater_mode),
                        "theater_icon_active",
                        "theater_icon_hover",
                        "theater_icon_normal"));
                if (hudAvailable) {
                    items.add(new LockModeItem(LockMode.HUD_MODE,
                            getResourcesManager().getString(R.string.video_hud_mode),
                            "hud_icon_active",
                            "hud_icon_hover",
                            "hud_icon_normal"));
                }
                items.add(new LockModeItem(LockMode.LOCK_MODE,
                        getResourcesManager().getString(R.string.video_lock_mode),
                        "lock_icon_active",
                        "lock_icon_hover",
                        "lock_icon_normal"));
                items.add(new LockModeItem(LockMode.NORMAL_MODE,
                        getResourcesManager().getString(R.string.video_normal_mode),
                        "show_icon_active",
                        "show_icon_normal_hover",
                        "show_icon_normal"));
                break;
            }
            case VIDEO_360:
            case VIDEO_270:
            case VIDEO_180: {
                items.clear();
                if (hudAvailable) {
                    items.add(new LockModeItem(LockMode.HUD_MODE,
                            getResourcesManager().getString(R.string.video_hud_mode),
                            "hud_icon_active",
                            "hud_icon_hover",
                            "hud_icon_normal"));
                }
                items.add(new LockModeItem(LockMode.NORMAL_MODE,
                        getResourcesManager().getString(R.string.video_normal_mode),
                        "show_icon_active",
                        "show_icon_normal_hover",
                        "show_icon_normal"));
                break;
            }
        }

        // REGULAR with HUD gives 4 rows and a height of 4; a 180 video without HUD gives 1 row and
        // a height of 1.
        setHeight(items.size() * CELL_HEIGHT);

        // These null checks let update() run before init(), in which case only the item list and
        // the height change.
        if (background != null) {
            background.setSize(getWidth(), getHeight());
            background.updateSize();
        }

        if (menu != null) {
            menu.setSize(getWidth(), getHeight());
        }

        if (adapter != null) {
            adapter.update(items, currentMode);
        }

        if (menu != null) {
            menu.notifyDataSetChanged();
            menu.setCellSize(getWidth(), CELL_HEIGHT);
        }

        // Every rebuild leaves the menu invisible, so show() is needed to bring it back.
        setAlpha(0);
    }

    /**
     * One menu row: the mode it selects, its label and the sprite names for its active, hover and
     * normal states, handed to the adapter.
     */
    public class LockModeItem {
        public LockMode mode;
        public String title;
        public String spriteActive;
        public String spriteHover;
        public String spriteNormal;

        public LockModeItem(LockMode mode, String title, String spriteActive, String spriteHover, String spriteNormal) {
            this.mode = mode;
            this.title = title;
            this.spriteActive = spriteActive;
            this.spriteHover = spriteHover;
            this.spriteNormal = spriteNormal;
        }
    }
}
