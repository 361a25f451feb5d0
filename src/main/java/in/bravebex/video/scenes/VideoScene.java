/*
 * Plays one video file in a player control, shown under a title bar and above a grouped button
 * menu. setVideo picks the file; onResume starts it, or after a pause resumes it if it was
 * playing, and onPause records that state and pauses. Menu selections are decoded from each
 * control's timestamp. They toggle play and mute, close the scene, cycle four view modes or enter
 * HUD mode, which hides the header, menu and overlay. The player's state callback only raises
 * pendingRefresh, and update re-syncs the menu icons on the next call. HUD mode is toggled by back
 * while the first view angle is at or above -π/3, and is cleared by drawCurrent once that angle is
 * below it.
 */
package in.bravebex.video.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import in.bravebex.video.R;
import in.bravebex.video.components.SearchVideoFilesTask.VideoFileDescription;

public class VideoScene extends ActionsScene implements GroupMenuAdapter, OnControlSelect, PlayerVLCControl.OnStateChange {

	/**
	 * One row per menu group, and an icon's position in its row is the item number GroupMenu
	 * selects. Row 3 lists the view modes in viewMode order, 0 to 3.
	 */
	private final int [][] buttonIcons = new int[][] {
			new int[] { R.drawable.play_icon, R.drawable.pause_icon },
			new int[]{ R.drawable.volume_icon, R.drawable.volume_icon_disabled },
			new int[] { R.drawable.disk_icon },
			new int[] { R.drawable.mode_2d, R.drawable.spherical_view_icon, R.drawable.mode_horizontal3d, R.drawable.mode_vertical3d },
			new int[] { R.drawable.lockscreen_icon } 
	};

	private final int [] buttonGroups = new int[] { 0, 0, 0, 1, 1 };
	private VideoFileDescription video;
	
	private PlayerVLCControl player = null;
	private TextboxControl titleBox = null;
	private ImageControl menuBar = null;
	private ImageControl separatorLine = null;
	private GroupMenu groupMenu = null;
	private String title = null;
	/**
	 * When true, the title, bar, separator, menu and scene overlay are hidden and enabled is
	 * false.
	 */
	private boolean hudMode = false;
	private boolean muted = false;
	/**
	 * Set by the player's state callback and consumed by update.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Index into row 3 of buttonIcons. applyViewMode maps it to the player's display mode and
	 * layer.
	 */
	private int viewMode = 0;
	/**
	 * Path last passed to playFile, so onResume calls playFile again only for a different file.
	 */
	private String playingPath = null;
	/**
	 * Whether the player was playing when the scene last paused.
	 */
	private boolean resumePlaying = false;

	public VideoScene(SceneManager sceneManager,
			ResourcesManager resourcesManager, SoundManager soundManager) {
		super(sceneManager, resourcesManager, soundManager);
	}

	void addTitleControl() {
		setTitle(resourcesManager.getString(R.string.app_name));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Runs before any control exists, which is why updateLayout null-checks each one. Here it
		// only sets the camera targets.
		updateLayout(false);
		
		menuBar = new ImageControl();
        Bitmap b = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.menu_bar);
        menuBar.setBitmap(b);
        b.recycle();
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
        if(!TextUtils.isEmpty(title)) {
        	titleBox.setText(title);
        }
        addControl(titleBox);
        
        player = new PlayerVLCControl(resourcesManager.getResources());
        player.setPosition(0, 0, 2);
        player.setSize(0, 11.5f);
        // Starts on the layer that matches viewMode, and applyViewMode below sets the full mode.
        player.setLayerIndex(viewMode);
        player.setOnStateChangeListener(this);
        addControl(player);

        separatorLine = new ImageControl();
        b = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.separator_line);
        separatorLine.setBitmap(b);
        b.recycle();
        separatorLine.setSize(10, 0.06f);
        separatorLine.setPivot(0.5f, 0.5f);
        separatorLine.setPosition(0, 8.5f, 0);
        separatorLine.setZOrder(-20);
        addControl(separatorLine);
        
        groupMenu = new GroupMenu.Builder(resourcesManager).build();
        groupMenu.setPosition(0, 9, 0);
        groupMenu.setPivot(0.5f, 0.0f);
        groupMenu.setAdapter(this);
        groupMenu.setOnSelectListener(this);
        addControl(groupMenu);
        // Needs both player and groupMenu, so it runs after both are built.
        updateMenuState();
        applyViewMode();
        // Without a video, the title falls back to the app name.
        if(video == null) {
        	addTitleControl();
        }
	}
	
	@Override
	public void update(long deltaTime) {
		// A refresh requested by onStateChanged runs here once per update call, however many state
		// changes arrived.
		if(pendingRefresh) {
			pendingRefresh = false;
			updateMenuState();
		}
		super.update(deltaTime);
	}
	
	/**
	 * Sets the camera targets and control visibility for the current viewMode and hudMode. In mode
	 * 1 the title, bar and separator stay hidden whether or not HUD mode is on, and only the menu
	 * and progress bar follow hudMode. In the other modes the progress bar stays shown, and
	 * everything else is hidden in HUD mode.
	 */
	private void updateLayout(boolean animate) {
		if(viewMode == 1) {
			smoothY = 1.5707964f;
			smoothX = distance;
			smoothZ = distance;
			angleX = 0;
			angleZ = 0;
			// Without animation, the Y angle snaps to the view's second angle. For example,
			// angles[1] = π/2 gives degreesY = 90.
			if(!animate && angles != null) {
				angleY = angles[1];
				degreesY = (float)(angleY * 180.0 / Math.PI);
			}
			degreesX = 0;
			degreesZ = 0;
			applyRotation();
			enabled = !hudMode;
			if(titleBox != null) {
				titleBox.setVisible(false);
			}
			if(menuBar != null) {
				menuBar.setVisible(false);
			}
			if(separatorLine != null) {
				separatorLine.setVisible(false);
			}
			if(groupMenu != null) {
				groupMenu.setVisible(!hudMode);
			}
			if(player != null) {
				player.setProgressVisible(!hudMode);
			}
		}
		else {
	        if(hudMode) {
	        	// HUD mode in the other view modes zeroes the smooth targets and leaves the
	        	// rotation angles as they are.
	        	smoothY = 0;
	        	smoothX = 0;
	        	smoothZ = 0;
	        }
	        else {
	        	smoothY = 1.5707964f;
	        	smoothX = distance;
	        	smoothZ = distance;
	        	angleX = 0;
	        	angleZ = 0;
	        	degreesX = 0;
	        	degreesZ = 0;
	        	applyRotation();
	        }
	        if(player != null) {
	        	player.setProgressVisible(true);
	        }
	        enabled = !hudMode;
	        if(titleBox != null) {
	        	titleBox.setVisible(!hudMode);
	        }
	        if(menuBar != null) {
	        	menuBar.setVisible(!hudMode);
	        }
	        if(separatorLine != null) {
	        	separatorLine.setVisible(!hudMode);
	        }
	        if(groupMenu != null) {
	        	groupMenu.setVisible(!hudMode);
	        }
		}
	}
	
	public void setTitle(String title) {
		this.title = title;
		if(titleBox != null && !TextUtils.isEmpty(this.title)) {
			titleBox.setText(title);
		}
	}

	@Override
	public boolean handleBack() {
		// Back always counts as handled. When the base class does not use it and the first angle
		// is at or above -π/3 (-60°), back toggles HUD mode.
		if(!super.handleBack()) {
			if(angles != null && angles[0] >= -1.0471976f) {
				hudMode = !hudMode;
				updateLayout(false);
			}
		}
		return true;
	}

	@Override
	protected int[] startDialogue() {
		return new int[] { R.drawable.back_normal };
	}

	@Override
	protected int[] showNextDialogue() {
		return new int[] { R.drawable.back_pressed };
	}

	@Override
	protected int[] createButtonIndices() {
		return new int[] { 5 };
	}

	@Override
	public void onItemClicked(int index) {
		super.onItemClicked(index);
		switch(index) {
			case 0:
				close();
				break;
		}
	}
	
	@Override
	public boolean isOverlayVisible() {
		return !hudMode;
	}
	
	@Override
	public void onStateChanged() {
		// Only flags the refresh; update applies it.
		pendingRefresh = true;
	}

	public void setVideo(VideoFileDescription video) {
		this.video = video;
		this.playingPath = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(video != null) {
			// Uses the same naming rule as the video list: the title, then the MIME type, then the
			// path.
			String title = TextUtils.isEmpty(video.title) ? (TextUtils.isEmpty(video.mimeType) ? video.path : video.mimeType) : video.title;
			setTitle(title);
			String path = video.file.getAbsolutePath();
			// A different file goes to playFile. The same file resumes only if it was playing when
			// the scene paused.
			if(!path.equals(playingPath)) {
				playingPath = path;
				player.playFile(path);
			}
			else if(resumePlaying && !player.isPlaying()) {
				player.togglePlayPause();
			}
		}
	}

	@Override
	public int getGroupCount() {
		return buttonIcons.length;
	}

	@Override
	public int getGroupSize(int group) {
		return buttonIcons[group].length;
	}

	@Override
	public Control getControl(int group, int item) {
		ImageControl control = new ImageControl();
		control.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), buttonIcons[group][item]));
		return control;
	}
	
	@Override
	public void onPause() {
		if(player != null) {
			// Read before pause, so onResume knows whether to resume playback.
			resumePlaying = player.isPlaying();
			player.pause();
		}
		super.onPause();
	}

	@Override
	public void onControlSelected(Control control) {
		// The timestamp encodes group * 100 + item
		long index = control.getTimestamp();
		boolean updateLayout = false;
		// For example, a timestamp of 302 gives button 3 and item 2.
		int button = (int) (index / 100);
		int item = (int) (index % 100);
		switch(button) {
			case 0:
				player.togglePlayPause();
				break;
			case 1:
				muted = !muted;
				player.setMuted(muted);
				break;
			case 2:
				close();
				break;
			case 3:
				// Cycles 0, 1, 2, 3 and then back to 0.
				viewMode = (viewMode + 1) % 4;
				applyViewMode();
				updateLayout = true;
				break;
			case 4:
				// The lock icon only enters HUD mode. Back or drawCurrent leaves it.
				hudMode = true;
				updateLayout = true;
				break;
		}
		// Icons are re-synced on every selection, before any layout change.
		updateMenuState();
		if(updateLayout) {
			updateLayout(true);
		}
	}
	
	/**
	 * Maps viewMode to display mode and layer. 0 gives mode 0 and layer 0, and 1 gives mode 2 and
	 * keeps the current layer. 2 gives mode 1 and layer 2, and 3 gives mode 1 and layer 1.
	 */
	private void applyViewMode() {
		switch(viewMode) {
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
	}
	
	private void updateMenuState() {
		// Group 0 shows item 1 while playing, group 1 shows item 1 while muted, and group 3 shows
		// the icon at viewMode.
		groupMenu.selectItem(0, player.isPlaying() ? 1 : 0);
		groupMenu.selectItem(1, muted ? 1 : 0);
		groupMenu.selectItem(3, viewMode);
	}
	
	@Override
	protected void drawCurrent(float[] angles) {
		super.drawCurrent(angles);
		// Leaves HUD mode once the first angle drops below -π/3, the other side of the test in
		// handleBack.
		if(hudMode && angles[0] < -1.0471976f) {
			hudMode = false;
			updateLayout(false);
		}
	}


}
