/*
 * Plays one video in a PlayerVLCControl, framed by a title bar, a separator line and a GroupMenu
 * of play, mute, search and lockscreen icons. setVideo must run before onCreate, because onCreate
 * looks up the stream from the stored description and starts playback at once. setMode may run
 * before or after, since applyMode only acts once the player exists and onCreate applies the
 * stored mode again. Player state callbacks only raise a flag, and the next update call refreshes
 * the menu selection from it. The hidden flag is toggled by back, set by the lockscreen icon and
 * cleared in drawCurrent, and it drives applyLayout, which decides which overlay controls show.
 */
package in.bravebex.youtube.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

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
import in.bravebex.youtube.R;
import in.bravebex.youtube.components.youtube.StreamInfo;
import in.bravebex.youtube.components.youtube.YoutubeHelpers;
import in.bravebex.youtube.components.youtube.YoutubeItemDescription;
import in.bravebex.youtube.components.youtube.YoutubeUrlHandler;

import java.io.IOException;

public class PlayerScene extends ActionsScene implements GroupMenuAdapter, OnControlSelect, PlayerVLCControl.OnStateChange {
    /**
     * Icons for each menu group, in the group order decoded in onControlSelected; in groups 0 and
     * 1 the column is the state that updateMenu selects (play or pause, volume on or off).
     */
    private final int[][] iconIds = new int[][] {
            new int[] {
                    R.drawable.play_icon,
                    R.drawable.pause_icon,
            },
            new int[] {
                    R.drawable.volume_icon,
                    R.drawable.volume_icon_disabled,
            },
            new int[] {
                    R.drawable.search_icon,
            },
            new int[] {
                    R.drawable.lockscreen_icon,
            },
    };
    private final int[] selectionStates = new int[] {
            0, 0, 0, 0,
    };
    private PlayerVLCControl player = null;
    private TextboxControl titleBox = null;
    private ImageControl menuBar = null;
    private ImageControl separatorLine = null;
    private GroupMenu menu = null;
    private String title = null;
    /**
     * True while the overlay is hidden; read by applyLayout and isOverlayVisible.
     */
    private boolean hidden = false;
    private boolean muted = false;
    private YoutubeItemDescription videoDescription;
    /**
     * Set by onStateChanged and cleared by update, so however many callbacks arrive between two
     * update calls, only one menu refresh runs.
     */
    private boolean refreshPending = false;
    /**
     * Set by setMode: values 0 to 3 pick a display mode and layer in applyMode, and 1 also selects
     * the alternate branch of applyLayout; other values change no player display settings.
     */
    private int mode = 0;

    public PlayerScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    public void setMode(int mode) {
        // Before onCreate the player is still null, so applyMode does nothing here and onCreate
        // applies the stored mode instead.
        this.mode = mode;
        applyMode();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs while every overlay control is still null, so the null checks in applyLayout skip
        // them and only the scene's own angle, smoothing and enabled fields are set.
        applyLayout(false);
        menuBar = new ImageControl();
        final Bitmap menuBg = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.menu_bar);
        menuBar.setBitmap(menuBg);
        menuBg.recycle();
        menuBar.setSize(30, 0.08f);
        menuBar.setPivot(0.5f, 0.5f);
        menuBar.setPosition(0, -8, 0);
        menuBar.setZOrder(-20);
        addControl(menuBar);

        titleBox = new TextboxControl();
        titleBox.setSize(30, 1.5f);
        titleBox.setCentered();
        titleBox.setTextColor(0xFFFFFFFF);
        titleBox.setBackgroundColor(0x00000000);
        titleBox.setZOrder(-10);
        titleBox.setPivot(0.5f, 0.5f);
        titleBox.setPosition(0, -9, 0);
        if (!TextUtils.isEmpty(title)) {
            titleBox.setText(title);
        }
        addControl(titleBox);

        player = new PlayerVLCControl(resourcesManager.getResources());
        player.setPosition(0, 0, 2);
        player.setSize(0, 11.5f);
        // The layer starts out equal to mode; applyMode at the end of onCreate overrides it for
        // modes 0, 2 and 3, while mode 1 keeps this value, layer 1.
        player.setLayerIndex(mode);
        player.setOnStateChangeListener(this);
        addControl(player);

        String videoUrl = null;
        try {
            // Builds the watch URL from the video id and asks YoutubeUrlHandler for stream info
            // with the fixed arguments 22 and true; the type field of the returned info becomes
            // the URL handed to the player.
            StreamInfo streamInfo = YoutubeUrlHandler.getStreamInfo(22, true, YoutubeHelpers.buildWatchUrl(videoDescription.videoId));
            videoUrl = streamInfo == null ? null : streamInfo.type;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when the lookup returned null or threw IOException, in which case videoUrl is
        // null.
        player.playUrl(videoUrl);

        separatorLine = new ImageControl();
        final Bitmap lineBg = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.separator_line);
        separatorLine.setBitmap(lineBg);
        lineBg.recycle();
        separatorLine.setSize(10, 0.06f);
        separatorLine.setPivot(0.5f, 0.5f);
        separatorLine.setPosition(0, 8.5f, 0);
        separatorLine.setZOrder(-20);
        addControl(separatorLine);


        menu = new GroupMenu.Builder(resourcesManager).build();
        menu.setPosition(0, 9, 0);
        menu.setPivot(0.5f, 0);
        menu.setAdapter(this);
        menu.setOnSelectListener(this);

        addControl(menu);

        // Sets the first menu selection from the player's playing state and the muted flag before
        // any state callback arrives.
        updateMenu();

        // Applies the stored mode now that the player exists; its applyLayout(true) call keeps the
        // current yaw.
        applyMode();
    }

    @Override
    public void update(long timeDelta) {
        if(refreshPending) {
            // The flag is cleared before updateMenu, so a callback raised during the refresh sets
            // it again and is handled on the next update.
            refreshPending = false;

            updateMenu();
        }
        super.update(timeDelta);
    }

    /**
     * Sets the scene's smoothing, rotation and enabled fields and the overlay visibility from mode
     * and hidden; skipRotation keeps the current yaw instead of copying it from angles.
     */
    private void applyLayout(boolean skipRotation) {
        // In mode 1 the smoothing is reset whether or not the overlay is hidden. The title, menu
        // bar and separator stay hidden in both states, and only the menu, the player progress and
        // enabled follow hidden.
        if(mode == 1) {
            smoothY = (float)Math.PI / 2;
            smoothX = smoothDefault;
            smoothZ = smoothDefault;
            angleX = 0;
            angleZ = 0;
            if(!skipRotation && angles != null) {
                // Copies the yaw from angles[1] and keeps degreesY in step; for example, an angle
                // of PI/2 gives 90 degrees.
                angleY = angles[1];
                degreesY = (float)(angleY * 180.0 / Math.PI);
            }
            degreesX = 0;
            degreesZ = 0;
            refreshControls();

            if(player != null) {
                player.setProgressVisible(!hidden);
            }
            enabled = !hidden;

            if(titleBox != null) {
                titleBox.setVisible(false);
            }
            if(menuBar != null) {
                menuBar.setVisible(false);
            }
            if(separatorLine != null) {
                separatorLine.setVisible(false);
            }
            if(menu != null) {
                menu.setVisible(!hidden);
            }
        } else {
            // Outside mode 1, hiding sets all three smoothing values to 0 and leaves the angles as
            // they are. Showing resets the smoothing, zeroes X and Z and refreshes the controls.
            if (hidden) {
                smoothY = 0;
                smoothX = 0;
                smoothZ = 0;
            } else {
                smoothY = (float) Math.PI / 2;
                smoothX = smoothDefault;
                smoothZ = smoothDefault;
                angleX = 0;
                angleZ = 0;
                degreesX = 0;
                degreesZ = 0;
                refreshControls();
            }

            // Outside mode 1 the progress bar stays visible, while every other overlay control
            // follows hidden.
            if (player != null) {
                player.setProgressVisible(true);
            }
            enabled = !hidden;

            if (titleBox != null) {
                titleBox.setVisible(!hidden);
            }
            if (menuBar != null) {
                menuBar.setVisible(!hidden);
            }
            if (separatorLine != null) {
                separatorLine.setVisible(!hidden);
            }
            if (menu != null) {
                menu.setVisible(!hidden);
            }
        }
    }

    public void setTitle(String title) {
        // The title is kept even before onCreate, which then applies it to titleBox; a null or
        // empty title never replaces text already shown.
        this.title = title;
        if(titleBox != null && !TextUtils.isEmpty(this.title)) {
            titleBox.setText(this.title);
        }
    }

    @Override
    public boolean handleBack() {
        // -1.0471976F is -60 degrees of pitch
        if(!super.handleBack() && angles != null && angles[0] >= -1.0471976F) {
            hidden = !hidden;
            applyLayout(false);
        }
        // Returns true whether or not the overlay toggled.
        return true;
    }

    /**
     * Normal and pressed drawables for the single back button, paired with the one index from
     * createButtonIndices.
     */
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
        // One index for each button; 4 + 1 evaluates to 5.
        return new int[]{
                4 + 1,
        };
    }

    @Override
    public void onItemClicked(int uid) {
        super.onItemClicked(uid);
        // Only uid 0 has its own action here, closing the scene; other uids reach only the base
        // handler above.
        switch (uid) {
            case 0:
                close();
                break;
        }
    }

    @Override
    public boolean isOverlayVisible() {
        return !hidden;
    }

    public void setVideo(YoutubeItemDescription video) {
        // Stores the description that onCreate reads for the stream lookup, and copies its title
        // through setTitle. It must therefore be called with a non-null video before the scene is
        // created.
        this.videoDescription = video;
        setTitle(video.title);
    }

    @Override
    public void onStateChanged() {
        // Only raises the flag; update does the menu refresh on its next call.
        refreshPending = true;
    }

    @Override
    public int getGroupCount() {
        // GroupMenu sizes itself from iconIds: four groups, the first two with two columns and the
        // last two with one.
        return iconIds.length;
    }

    @Override
    public int getGroupSize(int group) {
        return iconIds[group].length;
    }

    @Override
    public Control getControl(int group, int column) {
        // Decodes a fresh bitmap from iconIds for each cell that GroupMenu requests.
        final ImageControl result = new ImageControl();
        final Bitmap iconImage = BitmapFactory.decodeResource(resourcesManager.getResources(), iconIds[group][column]);

        result.setBitmap(iconImage);

        return result;
    }

    @Override
    public void onPause() {
        // Pauses playback before the base class pause; the null check covers a pause that comes
        // before onCreate has built the player.
        if(player != null)
            player.pause();

        super.onPause();
    }

    @Override
    public void onControlSelected(Control control) {
        // menu item ids are group * 100 + index
        final long timestamp = control.getTimestamp();
        // Decodes the id; for example, 101 gives group 1 and index 1.
        final int group = (int) (timestamp/100);
        final int index = (int) (timestamp%100);

        switch (group) {
            case 0:
                // The play or pause icon is brought in line with the new state by updateMenu
                // below.
                player.togglePlayPause();
                break;

            case 1:
                muted = !muted;
                player.setMuted(muted);
                break;

            case 2:
                // close() is called twice, and the early return skips updateMenu.
                close();
                close();
                return;

            case 3:
                // The lockscreen icon only hides the overlay and never shows it; back or
                // drawCurrent brings it back.
                hidden = true;
                applyLayout(false);
                break;
        }

        // Shows the new playing and muted state on the menu at once instead of waiting for a state
        // callback.
        updateMenu();
    }

    private void applyMode() {
        if (player != null) {
            // Maps mode to the player's display mode and layer: 0 gives display 0 on layer 0, 1
            // gives display 2 and keeps the layer set in onCreate, 2 gives display 1 on layer 2,
            // and 3 gives display 1 on layer 1.
            switch (mode) {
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
            // skipRotation is true, so a mode change keeps the current yaw instead of copying it
            // from angles.
            applyLayout(true);
        }
    }

    private void updateMenu() {
        // Column 1 of group 0 is the pause icon, so it is selected while the player plays; column
        // 1 of group 1 is the disabled volume icon, selected while muted. Needs both menu and
        // player, so it runs only after onCreate.
        menu.selectItem(0, player.isPlaying() ? 1 : 0);
        menu.selectItem(1, muted ? 1 : 0);
    }

    @Override
    protected void drawCurrent(float[] timeDelta) {
        super.drawCurrent(timeDelta);
        // Brings the overlay back once the first value passed in falls below the same -60 degree
        // threshold that handleBack uses; for example, -1.2 unhides while -0.5 leaves it hidden.
        if(hidden && timeDelta[0] < -1.0471976F) {
            hidden = false;
            applyLayout(false);
        }
    }
}
