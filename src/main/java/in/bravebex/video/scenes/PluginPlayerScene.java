/*
 * Plays one plugin result inside the 3D scene and overlays a grouped control menu for play/pause,
 * mute, view mode and a lock action. onCreate builds the controls, registers on EventBus and posts
 * a playback request for the result item, and the PluginResultEvent reply starts the player on its
 * url or path. Menu selections toggle player state or cycle viewMode, and applyMenuState then sets
 * the camera fields inherited from ActionsScene and shows or hides the overlay. A player state
 * change only sets a flag, which update turns into a menu refresh on the next frame.
 */
package in.bravebex.video.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.GroupMenu;
import in.bravebex.common.controls.GroupMenuAdapter;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.OnControlSelect;
import in.bravebex.common.controls.PlayerVLCControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.video.R;
import in.bravebex.video.events.PluginResultEvent;
import in.bravebex.video.events.PluginsRequestEvent;
import in.bravebex.video.models.PluginItem;
import in.bravebex.video.models.PluginResultItem;

public class PluginPlayerScene extends ActionsScene implements GroupMenuAdapter, OnControlSelect, PlayerVLCControl.OnStateChange {
    private PluginResultItem item;
    /**
     * Holds one row per menu group and one icon per option; each option index matches the value
     * updateMenu selects, so group 2's four icons line up with viewMode 0 to 3.
     */
    private final int[][] controlIcons = new int[][] {
            {R.drawable.play_icon, R.drawable.pause_icon},
            {R.drawable.volume_icon, R.drawable.volume_icon_disabled},
            {
                    R.drawable.mode_2d,
                    R.drawable.spherical_view_icon,
                    R.drawable.mode_horizontal3d,
                    R.drawable.mode_vertical3d
            },
            {R.drawable.lockscreen_icon}
    };
    private final int[] defaultModes = new int[] {0,0,1,0};
    private PlayerVLCControl player = null;
    private TextboxControl titleBox = null;
    private ImageControl menuBar = null;
    private ImageControl separator = null;
    private GroupMenu menu = null;
    private String title = null;
    /**
     * While true, the title, bar, separator and menu are hidden and enabled is false;
     * isOverlayVisible returns its inverse.
     */
    private boolean menuOpen = false;
    private boolean muted = false;
    /**
     * Set by onStateChanged and consumed in update, so the menu refresh happens in the scene's
     * update loop rather than inside the player's callback.
     */
    private boolean pendingRefresh = false;

    /**
     * Indexes group 2's icons and picks the display mode and layer in applyViewMode. It stays in
     * 0..3 through the modulo-4 cycle in onControlSelected, and setViewModeFromItem sets it only
     * to 0 or 1.
     */
    private int viewMode = 0;

    public PluginPlayerScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This runs before any control exists, so the null checks in applyMenuState let it set
        // only the camera fields.
        applyMenuState(false);

        menuBar = new ImageControl();
        Bitmap bt = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.menu_bar);
        menuBar.setBitmap(bt);
        // The decoded bitmap is recycled right after being handed over, so this relies on
        // setBitmap not needing it afterwards.
        bt.recycle();
        menuBar.setSize(30, 0.08f);
        menuBar.setPivot(0.5f, 0.5f);
        menuBar.setPosition(0, -7, 0);
        menuBar.setZOrder(-20);
        addControl(menuBar);

        titleBox = new TextboxControl();
        titleBox.setSize(30, 1.5f);
        titleBox.setCentered();
        titleBox.setTextColor(Color.WHITE);
        titleBox.setBackgroundColor(Color.TRANSPARENT);
        titleBox.setZOrder(-10);
        titleBox.setPivot(0.5f, 0.5f);
        titleBox.setPosition(0, -8, 0);
        if(!TextUtils.isEmpty(title))
            titleBox.setText(title);
        addControl(titleBox);

        player = new PlayerVLCControl(resourcesManager.getResources());
        player.setPosition(0, 0, 2);
        player.setSize(0, 11.5f);
        // The starting layer comes from viewMode, which setViewModeFromItem may have set before
        // onCreate; applyViewMode below sets the matching display mode.
        player.setLayerIndex(viewMode);
        player.setOnStateChangeListener(this);
        addControl(player);

        separator = new ImageControl();
        bt = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.separator_line);
        separator.setBitmap(bt);
        bt.recycle();
        separator.setSize(10, 0.06f);
        separator.setPivot(0.5f, 0.5f);
        separator.setPosition(0, 8.5f, 0);
        separator.setZOrder(-20);
        addControl(separator);

        menu = new GroupMenu.Builder(resourcesManager).build();
        menu.setPosition(0, 9, 0);
        menu.setPivot(0.5f, 0f);
        menu.setAdapter(this);
        menu.setOnSelectListener(this);
        addControl(menu);

        // updateMenu uses both menu and player, so it must follow their creation.
        updateMenu();

        applyViewMode();

        // Registering before requestPlayback lets the PluginResultEvent sent in reply reach
        // onEvent. A registration failure is only printed, and the request is still posted.
        try {
            EventBus.getDefault().register(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        requestPlayback();
    }

    @Override
    public void update(long diffMillis) {
        // The flag is cleared before refreshing, so a state change raised during updateMenu
        // schedules another refresh.
        if(pendingRefresh) {
            pendingRefresh = false;
            updateMenu();
        }
        super.update(diffMillis);
    }

    /**
     * Sets the inherited camera fields and overlay visibility from viewMode and menuOpen. refresh
     * is true only from applyViewMode, and only a false call copies the current yaw from angles,
     * so angles[1] = PI/4 gives degreesY = 45.
     */
    private void applyMenuState(boolean refresh) {
        // Spherical mode keeps the title, bar and separator hidden whatever menuOpen is; only the
        // menu follows menuOpen.
        if (viewMode == 1) {
            angleX = (float) (Math.PI / 2);
            offsetX = distance;
            offsetZ = distance;
            offsetY = 0;
            angleZ = 0;
            if (!refresh && angles != null) {
                angleY = angles[1];
                degreesY = (float) (angleY * 180.0 / Math.PI);
            }
            degreesX = 0;
            degreesZ = 0;
            refreshControls();
            enabled = !menuOpen;
            if (titleBox != null) {
                titleBox.setVisible(false);
            }
            if (menuBar != null) {
                menuBar.setVisible(false);
            }
            if (separator != null) {
                separator.setVisible(false);
            }
            if (menu != null) {
                menu.setVisible(!menuOpen);
            }
        } else {
            // Outside spherical mode, an open menu sets angleX and the X/Z offsets to 0, while a
            // closed one restores the same pose the spherical branch uses.
            if (menuOpen) {
                angleX = 0;
                offsetX = 0;
                offsetZ = 0;
            } else {
                angleX = (float) (Math.PI / 2);
                offsetX = distance;
                offsetZ = distance;
                offsetY = 0;
                angleZ = 0;
                degreesX = 0;
                degreesZ = 0;
                refreshControls();
            }
            // In both branches, enabled and menu visibility follow !menuOpen.
            enabled = !menuOpen;
            if (titleBox != null) {
                titleBox.setVisible(!menuOpen);
            }
            if (menuBar != null) {
                menuBar.setVisible(!menuOpen);
            }
            if (separator != null) {
                separator.setVisible(!menuOpen);
            }
            if (menu != null) {
                menu.setVisible(!menuOpen);
            }
        }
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


    public void onEvent(PluginResultEvent event)
    {
        // Only type 1 starts playback, and event.item must then be non-null. url wins, path is
        // used only when url is empty, and nothing plays when both are empty.
        if(event.type == 1) {
            String url = event.item.url;
            String path = event.item.path;
            if (!TextUtils.isEmpty(url))
                player.playUrl(url);
            else if (!TextUtils.isEmpty(path))
                player.playFile(path);
        }
    }

    private void requestPlayback(){
        // Sends request code 4 with this scene's result item, so setResultItem must have been
        // called before onCreate.
        EventBus.getDefault().post( new PluginsRequestEvent(4, item));
    }


    public void setTitle(String title) {
        // The title is stored so that onCreate can show it if the textbox doesn't exist yet; an
        // empty title leaves the current text unchanged.
        this.title = title;
        if(titleBox != null && !TextUtils.isEmpty(this.title))
            titleBox.setText(this.title);
    }

    @Override
    public boolean handleBack() {
        if(!super.handleBack()) {
            // Back toggles the menu only while angles[0] is at or above -PI/3 (about -1.047);
            // below that, drawCurrent closes it instead. The method returns true in every case, so
            // back alone never leaves this scene.
            if(angles != null && angles[0] >= (float) (-Math.PI / 3)) {
                menuOpen = !menuOpen;
                applyMenuState(false);
            }
        }
        return true;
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
    public void onItemClicked(int index) {
        super.onItemClicked(index);
        // Index 0 closes the scene; other indices are left to the superclass.
        switch (index) {
            case 0:
                close();
                break;
        }
    }

    @Override
    public boolean isOverlayVisible() {
        return !menuOpen;
    }


    public void setResultItem(PluginResultItem item) {
        // Dereferences item.title, so item must be non-null.
        this.item = item;
        setTitle(this.item.title);
    }

    @Override
    public void onStateChanged() {
        pendingRefresh = true;
    }

    /**
     * Starts from viewMode 0 and sets 1 when videoTypes contains "spherical"; call it before
     * onCreate for it to set the starting layer.
     */
    public void setViewModeFromItem(PluginItem plugin) {
        viewMode = 0;
        if(Utilities.containsString(plugin.videoTypes, "spherical"))
            viewMode = 1;
        else if(Utilities.containsString(plugin.videoTypes, "3d")) {
        }
    }

    // region Control menu

    @Override
    public int getGroupCount() {
        return controlIcons.length;
    }

    @Override
    public int getGroupSize(int group) {
        return controlIcons[group].length;
    }

    @Override
    public Control getControl(int group, int index) {
        // Each call builds a new ImageControl and decodes the icon at controlIcons[group][index]
        // again.
        ImageControl control = new ImageControl();
        control.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), controlIcons[group][index]));
        return control;
    }

    @Override
    public void onPause() {
        // player is null before onCreate, so the check covers a pause that arrives first.
        if(player != null)
            player.pause();
        super.onPause();
    }

    @Override
    public void onControlSelected(Control control) {
        // The timestamp is decoded as group*100 + index, so 203 gives group 2 and index 3; only
        // the group decides the action here.
        long code = control.getTimestamp();
        int group = (int) (code / 100);
        int index = (int) (code % 100);
        switch (group) {
            case 0:
                player.togglePlayPause();
                break;
            case 1:
                muted = !muted;
                player.setMuted(muted);
                break;
            case 2:
                // Cycles 0, 1, 2, 3, 0; from 3 the next mode is (3+1)%4 = 0.
                viewMode = (viewMode + 1) % 4;
                applyViewMode();
                break;

            case 3:
                // The lock action only opens; closing happens through back or drawCurrent.
                menuOpen = true;
                applyMenuState(false);
                break;
        }
        // Resyncs every group's selection after any action, including a viewMode change made
        // above.
        updateMenu();
    }

    private void applyViewMode() {
        // Mode 1 changes only the display mode and keeps the last layer index; the other modes set
        // both.
        switch (viewMode) {
            case 0:
                player.setDisplayMode(0);
                player.setLayerIndex(0);
                break;
            case 1:
                player.setDisplayMode(2);
                break;
            case 2:
                player.setDisplayMode(1);
                player.setLayerIndex(2);
                break;
            case 3:
                player.setDisplayMode(1);
                player.setLayerIndex(1);
                break;
        }
        // Passes refresh=true so that switching modes keeps the current angleY instead of copying
        // it from angles.
        applyMenuState(true);
    }

    private void updateMenu() {
        // Option 1 of groups 0 and 1 is the pause icon and the disabled-volume icon, so it is
        // selected while playing or muted; group 3 is never selected.
        menu.selectItem(0, player.isPlaying()?1:0);
        menu.selectItem(1, muted?1:0);
        menu.selectItem(2, viewMode);
    }
    // endregion

    @Override
    protected void drawCurrent(float[] angles) {
        super.drawCurrent(angles);

        // Checked every frame: once angles[0] falls below -PI/3 while the menu is open, the menu
        // closes, matching the threshold in handleBack.
        if (menuOpen) {
            if (angles[0] < (float) (-Math.PI / 3)) {
                menuOpen = false;
                applyMenuState(false);
            }
        }
    }
}
