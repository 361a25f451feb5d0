/*
 * Runs a head-tracked HUD around a video player and switches it between an overlay mode and a
 * panel mode. In panel mode the overlay controls are hidden, the player is shrunk into one corner
 * and a live camera preview is shown. onCreate builds every control, onResume loads the selected
 * file and opens the camera, and onPause releases both. The GroupMenu pulls its icons through the
 * adapter methods and reports picks to onControlSelected. Player state changes set menuDirty,
 * which update consumes. drawCurrent feeds the orientation matrix into PanelParentProvider, the
 * parent of the preview control, and closes the panel when matrix[0] falls below -60 degrees.
 */
package in.bravebex.video.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Interpolator;

import in.bravebex.common.controls.ButtonControl;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.GroupMenu;
import in.bravebex.common.controls.GroupMenuAdapter;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlSelect;
import in.bravebex.common.controls.PlayerDisplayControl;
import in.bravebex.common.controls.PlayerVLCControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationTarget;
import in.bravebex.video.R;
import in.bravebex.video.components.SearchVideoFilesTask;

import java.io.IOException;

public class VideoHUDScene extends ActionsScene implements GroupMenuAdapter, OnControlSelect, PlayerVLCControl.OnStateChange {
	
	
	/**
	 * Menu icons indexed by group, then by state. Groups 0 and 1 have two states, picked by
	 * updateMenuState, and groups 2 and 3 have one. getGroupCount and getGroupSize read this
	 * table, so adding a row adds a menu group.
	 */
	private final int[][] iconIds = new int[][] {
			{ R.drawable.play_icon, R.drawable.pause_icon },
			{ R.drawable.volume_icon, R.drawable.volume_icon_disabled },
			{ R.drawable.disk_icon },
			{ R.drawable.lockscreen_icon },
	};
	
	/**
	 * Height in scene units of the camera preview panel. initCamera sets its width to the preview
	 * aspect ratio times this, so a 640x480 preview gives about 66.67 by 50.
	 */
	private final float panelSize = 50.f;
	
	/**
	 * Created in the constructor and made the parent of displayControl, so the rotations written
	 * to it in drawCurrent move the preview.
	 */
	private final PanelParentProvider parentProvider;
	
	private final int[] buttonGroups = new int[] { 0, 0, 0, 1 };
	
	
	private PlayerVLCControl player = null;
	private TextboxControl titleBox = null;
	private ImageControl menuBar = null;
	private ImageControl separatorLine = null;
	private GroupMenu groupMenu = null;
	private SurfaceTexture previewTexture;
	private String title = null;
	/**
	 * True in panel mode. handleBack toggles it and selecting group 3 sets it. onStateChanged and
	 * drawCurrent clear it. Each change must be followed by updateLayout so control visibility and
	 * the view match.
	 */
	private boolean panelOpen = false;
	private boolean muted = false;
	/**
	 * Set by the player state callback and consumed at the start of the next update, so the menu
	 * icons are refreshed on the update pass rather than inside the callback.
	 */
	private boolean menuDirty = false;
	private PlayerDisplayControl displayControl = null;

	public VideoHUDScene(SceneManager sceneManager,
			ResourcesManager resourcesManager, SoundManager soundManager) {
		super(sceneManager, resourcesManager, soundManager);
		parentProvider = new PanelParentProvider(this);
	}
	
	void showDefaultTitle() {
		setTitle(resourcesManager.getString(R.string.app_name));
	}
	
	/**
	 * Incremented by the preview frame listener and reset to zero by update after each pass; a
	 * value above zero means a new preview frame is waiting to be latched.
	 */
	int frameCount;
	/**
	 * Result of the last initCamera call in onResume; while true, update skips the preview texture
	 * entirely.
	 */
	private boolean cameraFailed;
	
	 /**
	  * Opens the camera only when none is held and returns true at once if one already is. The
	  * method sizes and hides displayControl, creates its texture, hooks a frame counter and
	  * starts the preview. It reads displayControl, so it must run after onCreate. On any
	  * exception it releases a partly opened camera, nulls the field and returns false.
	  */
	 protected boolean initCamera() {     
	      Log.d("fftf", "initCamera: "+ camera +" mCameraInitFailed: " + cameraFailed);
	      boolean callCameraOpen = camera == null;
	      if(callCameraOpen) {
	         try {
	            camera = Camera.open();
	            Camera.Size previewSize = camera.getParameters().getPreviewSize();
	            // Dividing by a float keeps the fraction: a 1280x720 preview gives 1.777…, where
	            // integer division would give 1.
	            float aspectRatio = previewSize.width / (float) previewSize.height;
	            
	            
	            displayControl.setSize(aspectRatio * panelSize, panelSize);
	            displayControl.initTexture();

	            
	            // The preview stays hidden until panel mode; from then on updateLayout sets its
	            // visibility to panelOpen.
	            displayControl.setVisible(false);
	            previewTexture = displayControl.getSurfaceTexture();
	            // The listener only counts frames; the texture itself is latched later in update
	            // through updateTexImage.
	            previewTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

					@Override
					public void onFrameAvailable(
							SurfaceTexture surfaceTexture) {
						frameCount++;
					}
				});
	            // A failure to attach the texture is only logged, and the preview is still started
	            // afterwards.
	            try {
					camera.setPreviewTexture(previewTexture);
				} catch (IOException e) {
					Log.e("Setting preview texture", e.getMessage());
				} //set the surface to be used for live preview
	            camera.startPreview();        
	            // Reset after the preview starts so update only latches frames that arrive from
	            // here on.
	            frameCount = 0;
	            Log.d("fftf", "initCamera success: "+camera);
	         } 
	         catch (final Exception ex) {
	            Log.e("CAMERA", ex.toString());
	            ex.printStackTrace();
	            if(camera != null) {
	               camera.release();
	            }
	            camera = null;
	            return false;
	         }
	      }
	      return true;
	   }
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Runs while every control is still null, so only the view fields are set to their
		// overlay-mode defaults; the null checks inside skip the controls.
		updateLayout();
		
		menuBar = new ImageControl();
		
		Bitmap menuBarImage = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.menu_bar);
		menuBar.setBitmap(menuBarImage);
		menuBarImage.recycle();
		
		float menuBarWidth = 30.f;
		float menuBarHeight = 0.08f;
		
		menuBar.setSize(menuBarWidth, menuBarHeight);
		
		menuBar.setPivot(0.5f, 0.5f);
		
		final float barOffsetZ = 0.f;
		final float barOffsetY = -7.f;
		menuBar.setPosition(0.f, barOffsetY, barOffsetZ);
		
		// Sort indices used here are -20 for the menu bar and separator, -10 for the title and
		// -100 for the preview; their relative values set the draw order between these controls.
		menuBar.setSortIndex(-20);		
		addControl(menuBar);
		
		titleBox = new TextboxControl();
		
		final float titleBoxWidth = 30;
		final float titleBoxHeight = 1.5f;
		
		titleBox.setSize(titleBoxWidth, titleBoxHeight);
		
		titleBox.setGravityCenter();
		titleBox.setTextColor(Color.WHITE);
		titleBox.setBackgroundColor(Color.TRANSPARENT);
	
		titleBox.setSortIndex(-10);
		
		titleBox.setPivot(0.5f, 0.5f);
		
		final float titleBoxOffsetY = -8.f;
		titleBox.setPosition(0.f, titleBoxOffsetY, 0.f);
		
		// setTitle may have run before onCreate, when the box did not exist yet; only a non-empty
		// stored title is copied in.
		if (!TextUtils.isEmpty(title)) {			
			titleBox.setText(title);
		}
		
		addControl(titleBox);
		
		player = new PlayerVLCControl(resourcesManager.getResources());
	
		
		player.setPosition(0.f, 0.f, 2);
		player.setSize(0, 11.5f);
		
		player.setOnStateChangeListener(this);
		addControl(player);		
		// A colour int of 0 is fully transparent ARGB, so both the player's background and its
		// text are invisible.
		player.setBackgroundColor(0);
		player.setTextColor(0);
		
		// Finds the clicked button by identity in topButtons. A click on the already selected
		// button changes nothing. topSelected picks the corner updateLayout uses in panel mode.
		final OnControlClick topClickListener = new OnControlClick() {
			
			@Override
			public void onClick(Control control) {
				int index = -1;
				
				for (int i = 0; i < topButtons.length; i++) {
					if (topButtons[i] == control) {
						index = i;
						break;
					}
				}
				
				if (index >= 0 && topSelected != index) {
					topSelected = index;
					refreshTopButtons();
				}
			}
		};
		
		// The four corner buttons share x = 0 and are stacked at y = -6, -3, 0 and 3, one
		// topButtonsScale apart.
		topButtons[0] = new ButtonControl();
		
		Bitmap iconLT = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.icon_left_top);
		topButtons[0].setIcons(iconLT, null);
		iconLT.recycle();
		
		final double textOffsetX = 0.0d;
		final double textOffsetY = -0.8d;
		
		topButtons[0].setTextOffset(textOffsetX, textOffsetY);
		
		topButtons[0].setPivot(0.5f, 0.5f);
		
		final float topButtonsScale = 3;
		
		topButtons[0].setSize(topButtonsScale, topButtonsScale);
		topButtons[0].setPosition(0.f, -6.f, 1.f);
		topButtons[0].setHoverScale(1.1f);
		
		topButtons[0].setOnClickListener(topClickListener);
		addControl(topButtons[0]);
		
		// -6 + 3 = -3 for the second button; each later button adds another 3.
		float exitButtonOffsetY = -6.f + topButtonsScale;
				
		topButtons[1] = new ButtonControl();
		
		Bitmap iconRT = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.icon_right_top);
		topButtons[1].setIcons(iconRT, null);
		iconRT.recycle();
		
		
		topButtons[1].setTextOffset(textOffsetX, textOffsetY);
		topButtons[1].setPivot(0.5f, 0.5f);		
		topButtons[1].setSize(topButtonsScale, topButtonsScale);
		topButtons[1].setPosition(0.f, exitButtonOffsetY, 1.f);		
		topButtons[1].setHoverScale(1.1f);
		
		topButtons[1].setOnClickListener(topClickListener);
		addControl(topButtons[1]);
		
		exitButtonOffsetY += topButtonsScale;
		
		topButtons[2] = new ButtonControl();
		
		Bitmap iconRB = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.icon_right_bottom);
		topButtons[2].setIcons(iconRB, null);
		iconRB.recycle();
		
		topButtons[2].setPivot(0.5f, 0.5f);
		topButtons[2].setTextOffset(textOffsetX, textOffsetY);
		
		topButtons[2].setSize(topButtonsScale, topButtonsScale);
		topButtons[2].setHoverScale(1.1f);
		
		topButtons[2].setPosition(0.f, exitButtonOffsetY, 1.f);		
		topButtons[2].setOnClickListener(topClickListener);
		addControl(topButtons[2]);
		
		
		
		topButtons[3] = new ButtonControl();		
		
		Bitmap iconLB = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.icon_left_bottom);
		topButtons[3].setIcons(iconLB, null);
		iconLB.recycle();
		topButtons[3].setPivot(0.5f, 0.5f);
		
		topButtons[3].setSize(topButtonsScale, topButtonsScale);
		topButtons[3].setTextOffset(textOffsetX, textOffsetY);		
		topButtons[3].setHoverScale(1.1f);
		
		exitButtonOffsetY += topButtonsScale;
		
		topButtons[3].setPosition(0.f, exitButtonOffsetY, 1.f);
		topButtons[3].setOnClickListener(topClickListener);
		addControl(topButtons[3]);
		
		refreshTopButtons();
		
		// Same lookup as the corner buttons, for sizeButtons; sizeSelected indexes sizeScales when
		// panel mode scales the player.
		final OnControlClick leftClickListener = new OnControlClick() {
			
			@Override
			public void onClick(Control control) {
				int index = -1;
				
				for (int i = 0; i < sizeButtons.length; i++) {
					if (sizeButtons[i] == control) {
						index = i;
						break;
					}
				}
				
				if (index >= 0 && sizeSelected != index) {
					sizeSelected = index;
					refreshSizeButtons();
				}
			}
		};
				
		sizeButtons[0] = new ButtonControl();
		
		Bitmap iconSL0 = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.icon_size_0);
		sizeButtons[0].setIcons(iconSL0, null);
		iconSL0.recycle();
		
		// The y offset is negated here, so the size buttons place their text at +0.8 where the
		// corner buttons use -0.8.
		sizeButtons[0].setTextOffset(textOffsetX, -textOffsetY);
		
		sizeButtons[0].setPivot(0.5f, 0.5f);
		
		sizeButtons[0].setSize(topButtonsScale, topButtonsScale);
		sizeButtons[0].setPosition(0.f, -6.f, 1.f);
		sizeButtons[0].setHoverScale(1.1f);
		
		sizeButtons[0].setOnClickListener(leftClickListener);
		addControl(sizeButtons[0]);
		
		// The size buttons get the same y values as the corner buttons: -6, -3, 0 and 3, all at x
		// = 0.
		float exitButtonOffsetX = -6.f + topButtonsScale;
				
		sizeButtons[1] = new ButtonControl();
		
		Bitmap iconSL1 = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.icon_size_1);
		sizeButtons[1].setIcons(iconSL1, null);
		iconSL1.recycle();
		
		sizeButtons[1].setTextOffset(textOffsetX, -textOffsetY);
		sizeButtons[1].setPivot(0.5f, 0.5f);		
		sizeButtons[1].setSize(topButtonsScale, topButtonsScale);
		sizeButtons[1].setPosition(0.f, exitButtonOffsetX, 1.f);		
		sizeButtons[1].setHoverScale(1.1f);
		
		sizeButtons[1].setOnClickListener(leftClickListener);
		addControl(sizeButtons[1]);
		
		exitButtonOffsetX += topButtonsScale;
		
		sizeButtons[2] = new ButtonControl();
		
		Bitmap iconSL2 = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.icon_size_2);
		sizeButtons[2].setIcons(iconSL2, null);
		iconSL2.recycle();
		
		sizeButtons[2].setPivot(0.5f, 0.5f);
		sizeButtons[2].setTextOffset(textOffsetX, -textOffsetY);
		
		sizeButtons[2].setSize(topButtonsScale, topButtonsScale);
		sizeButtons[2].setHoverScale(1.1f);
		
		sizeButtons[2].setPosition(0.f, exitButtonOffsetX, 1.f);		
		sizeButtons[2].setOnClickListener(leftClickListener);
		addControl(sizeButtons[2]);
		
		
		
		sizeButtons[3] = new ButtonControl();		
		
		Bitmap iconSL3 = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.icon_size_3);
		sizeButtons[3].setIcons(iconSL3, null);
		iconSL3.recycle();
		sizeButtons[3].setPivot(0.5f, 0.5f);
		
		sizeButtons[3].setSize(topButtonsScale, topButtonsScale);
		sizeButtons[3].setTextOffset(textOffsetX, -textOffsetY);		
		sizeButtons[3].setHoverScale(1.1f);
		
		exitButtonOffsetX += topButtonsScale;
		
		sizeButtons[3].setPosition(0.f, exitButtonOffsetX, 1.f);
		sizeButtons[3].setOnClickListener(leftClickListener);
		addControl(sizeButtons[3]);
		
		refreshSizeButtons();
		
		separatorLine = new ImageControl();
		
		Bitmap separatorLineImage = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.separator_line);
		separatorLine.setBitmap(separatorLineImage);
		separatorLineImage.recycle();
		
		float separatorLineWidth = 10.f;
		float separatorLineHeight = 0.06f;
		
		separatorLine.setSize(separatorLineWidth, separatorLineHeight);		
		separatorLine.setPivot(0.5f, 0.5f);
		
		final float separatorLineY = 8.5f;
		separatorLine.setPosition(0.f, separatorLineY, 0.f);
		
		separatorLine.setSortIndex(-20);		
		addControl(separatorLine);
		
		// The scene acts as both adapter and select listener, so the menu's icons come from
		// iconIds and its picks reach onControlSelected.
		groupMenu = new GroupMenu.Builder(resourcesManager).build();
		
		final float menuOffsetY = 9.f;
		groupMenu.setPosition(0.f, menuOffsetY, 0.f);
		
		groupMenu.setPivot(0.5f, 0.f);
		groupMenu.setAdapter(this);
		groupMenu.setOnSelectListener(this);
		addControl(groupMenu);
		
		// Needs both player and groupMenu, which is why it comes after both are created.
		updateMenuState();
		
		// With a file selected the title comes from onResume instead; without one the app name is
		// shown.
		if (selectedFile == null) {
			showDefaultTitle();
		}
		
		// Sized to a square here; initCamera later widens it to the camera's aspect ratio.
		displayControl = new PlayerDisplayControl(); 


	
		displayControl.setPosition(0, 0, 11);
		displayControl.setSortIndex(-100);
		displayControl.setSize(panelSize, panelSize);
		displayControl.setPivot(0.5f, 0.5f);
		
		addControl(displayControl);
		displayControl.setParent(parentProvider);
	}
	
	/**
	 * Player scale in panel mode for each size button; the default sizeSelected of 3 gives 0.8.
	 */
	float[] sizeScales = new float[] { 0.4f, 0.55f, 0.7f, 0.8f };
	
	int topSelected = 0;
	int sizeSelected = 3;
	
	ButtonControl[] topButtons = new ButtonControl[4];
	ButtonControl[] sizeButtons = new ButtonControl[4];
	
	/**
	 * Stops at the first null entry, so it can run while onCreate is still filling the array. The
	 * selected button is tinted blue, made unclickable and not enlarged on hover. All buttons are
	 * hidden in panel mode.
	 */
	final void refreshTopButtons() {		
		if (topButtons != null) {
			for (int i = 0; i < topButtons.length; i++) {
				if (topButtons[i] == null) break;
				
				topButtons[i].setVisible(!panelOpen);
				
				topButtons[i].setHoverScale(i == topSelected ? 1.f : 1.1f);
				topButtons[i].setClickable(i != topSelected);
				if (i == topSelected) {
					topButtons[i].setColor(0.5f, 0.5f, 1);
				} else {
					topButtons[i].setColor(1, 1, 1);
				}
			}
		}
	}
	
	/**
	 * Same rules as refreshTopButtons, applied to the size buttons and sizeSelected.
	 */
	final void refreshSizeButtons() {
		if (sizeButtons != null) {
			for (int i = 0; i < sizeButtons.length; i++) {
				if (sizeButtons[i] == null) break;
				
				sizeButtons[i].setVisible(!panelOpen);
				
				sizeButtons[i].setHoverScale(i == sizeSelected ? 1.f : 1.1f);
				sizeButtons[i].setClickable(i != sizeSelected);
				if (i == sizeSelected) {
					sizeButtons[i].setColor(0.5f, 0.5f, 1);
				} else {
					sizeButtons[i].setColor(1, 1, 1);
				}
			}
		}
	}
	
		
	/**
	 * Refreshes deferred menu state first, then latches at most one preview frame per pass.
	 * frameCount is cleared even when updateTexImage throws, so a failing frame is not retried.
	 * The base update runs last.
	 */
	@Override
	public void update(final long timestamp) {		
		if (menuDirty) {
			menuDirty = false;
			updateMenuState();
		}
		
		
		
		if (!cameraFailed) {
			try {
				if (frameCount > 0) {
	
					
					previewTexture.updateTexImage();
					
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			frameCount = 0;
		}     
		
		super.update(timestamp);		
	}
	
	/**
	 * Panel mode zeroes the view angle and distances and shifts the scene by half the player width
	 * toward the chosen corner, with a small display offset of opposite sign. With width 10 and
	 * topSelected 0 the offsets are (-5, -5) and the display offset is (0.4, -0.4); with
	 * topSelected 2 they are (5, 5) and (-0.4, 0.4). Overlay mode restores the defaults and calls
	 * resetView.
	 */
	private void updateLayout() {
			
		if (panelOpen) {
			distanceZ = 0.f;
			
			angleX = 0.f;
			distanceX = 0.f;
			if (player != null) {
				float playerWidth = player.getWidth();
				
				float panelOffset = playerWidth / 2.f;
				
				this.offsetX = topSelected == 0 || topSelected == 3 ? -panelOffset : panelOffset;
				this.offsetY = topSelected == 0 || topSelected == 1 ? -panelOffset : panelOffset;
				
				float offsetX = topSelected == 0 || topSelected == 1 ? 0.4f : -0.4f;
				float offsetY = topSelected == 0 || topSelected == 3 ? -0.4f : 0.4f;
				
				player.setDisplayOffset(offsetX, offsetY);
				player.setScale(sizeScales[sizeSelected]);
			}
			
		} else {
			if (player != null) {
				player.setDisplayOffset(0, 0);
				player.setScale(1);
			}
			offsetX = 0.f;
			offsetY = 0.f;
			offsetZ = 0.f;
			
			// default view angle in radians
			angleX = 1.8479956f;
			distanceX = defaultDistance;
			distanceZ = defaultDistance;
			
			pivotX = 0;
			pivotY = 0;
			pivotZ = 0;
			
			scale = 0.f;
			
			resetView();
		}
		
		// Inherited flag, cleared in panel mode.
		enabled = !panelOpen;
		
		if (titleBox != null) {
			titleBox.setVisible(!panelOpen);
		}
		
		if (player != null) {
			player.setControlsVisible(!panelOpen);
			player.invalidate();
		}
		if (menuBar != null) {
			menuBar.setVisible(!panelOpen);
		}
		if (separatorLine != null) {
			separatorLine.setVisible(!panelOpen);			
		}
		if (displayControl != null) {
			displayControl.setVisible(panelOpen);
		}
		if (groupMenu != null) {
			groupMenu.setVisible(!panelOpen);
		}
		
		// Called last so the buttons take their visibility from the panelOpen value just applied.
		refreshTopButtons();
		refreshSizeButtons();
	}
	
	/**
	 * Always stores the title but only shows non-empty text, so setting an empty title leaves the
	 * previous text on screen.
	 */
	public void setTitle(String title) {		
		this.title = title;
		if (titleBox != null && !TextUtils.isEmpty(title)) {			
			titleBox.setText(title);
		}
	}

	/**
	 * Toggles panel mode only when the base class did not consume the back press and the pitch is
	 * at or above the same -60 degree limit drawCurrent uses. Returning true in every case means
	 * back is never passed further up.
	 */
	@Override
	public boolean handleBack() {
		// -1.0471976 rad is -60 degrees
		if (!super.handleBack() && angles != null && angles[0] >= -1.0471976f) {
			panelOpen = !panelOpen;
			updateLayout();	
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
	
	/**
	 * Item 0 closes the scene; other indices only reach the base handler.
	 */
	@Override
	public void onItemClicked(final int index) {
		super.onItemClicked(index);
		
		switch (index) {
		case 0:
			close();
			break;                
		}
	}
	
	/**
	 * The overlay shows only outside panel mode.
	 */
	@Override
	public boolean isOverlayVisible() {
		return !panelOpen;
	}

	

	/**
	 * If playback stops while the panel is open, the scene returns to overlay mode. The menu
	 * refresh waits for the next update through menuDirty.
	 */
	@Override
	public void onStateChanged() {
		if (panelOpen && !player.isPlaying()) {
			panelOpen = false;
			updateLayout();
		}
		menuDirty = true;
	}
	
	/**
	 * Set through setSelectedFile before the scene resumes; onResume reads it for the title and
	 * video path.
	 */
	private SearchVideoFilesTask.VideoFileDescription selectedFile = null;

	public void setSelectedFile(SearchVideoFilesTask.VideoFileDescription selectedItem) {
		this.selectedFile = selectedItem;
	}
	
	/**
	 * Static, so one camera handle is shared by every instance; initCamera opens it and onPause
	 * releases and nulls it.
	 */
	private static Camera camera = null;
	   
	/**
	 * The title falls back from title to displayName to fileName, so an entry with an empty title
	 * and display name shows its file name. initCamera runs after the video path is set, and its
	 * result is inverted into cameraFailed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(null != selectedFile) {
			String title = "";
			if(!TextUtils.isEmpty(selectedFile.title)){
				title = selectedFile.title;
			} else if(!TextUtils.isEmpty(selectedFile.displayName)){
				title = selectedFile.displayName;
			} else {
				title = selectedFile.fileName;
			} 
			setTitle(title);
			player.setVideoPath(selectedFile.file.getAbsolutePath());
		}
		
		cameraFailed = !initCamera();
		
		groupMenu.setVisible(true);
	}

	@Override
	public int getGroupCount() {
		return iconIds.length;
	}

	@Override
	public int getGroupSize(final int index) {
		return iconIds[index].length;
	}

	@Override
	public Control getControl(int group, int index) {
		// Builds a new control on every call. The index is the state column of the group's row in
		// iconIds.
		final ImageControl imageControl = new ImageControl();		
		imageControl.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), iconIds[group][index]));
		return imageControl;
	}

	
	/**
	 * Releases the camera before the base pause and nulls it so the next initCamera opens it
	 * again.
	 */
	@Override
	public void onPause() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (player != null) {
			player.stop();
		}
		super.onPause();		
	}
	
	/**
	 * The menu group number is the uid divided by 100, so a uid of 305 lands in case 3 and opens
	 * the panel. Case 0 toggles playback, case 1 toggles mute, case 2 closes, and case 3 alone
	 * needs a layout pass.
	 */
	@Override
	public void onControlSelected(Control control) {
		final int number = (int) (control.getUid() / 100L);
		
		boolean needLayoutUpdate = false;
		
		
		switch (number) {
		case 0:
			player.togglePlayback();
			
			break;
		case 1:
			muted = !muted;
			player.setMuted(muted);
			break;
		case 2:
			close();
			break;
		case 3:
			needLayoutUpdate = true;
			panelOpen = true;
			break;
		}
		
		// Run after every pick because play and mute both change which icon their group shows.
		updateMenuState();
		
		if (needLayoutUpdate) {
			updateLayout();
		}
	}
	
	/**
	 * State 1 selects the second icon of the group: pause while playing and the disabled volume
	 * icon while muted.
	 */
	private void updateMenuState() {
		groupMenu.setGroupState(0, player.isPlaying() ? 1 : 0);
		groupMenu.setGroupState(1, muted ? 1 : 0);
	}
	
	/**
	 * Passes matrix[0], [1] and [2] to the provider's Z, X and Y setters before drawing, so the
	 * preview follows the head. After drawing, a matrix[0] below -60 degrees closes the panel, the
	 * same limit that stops handleBack from opening it.
	 */
	@Override
	protected void drawCurrent(float[] matrix) {
		parentProvider.setRotationZ(matrix[0]);
		parentProvider.setRotationX(matrix[1]);
		parentProvider.setRotationY(matrix[2]);
		displayControl.invalidate();
		super.drawCurrent(matrix);
		if (panelOpen) {
			// -1.0471976 rad is -60 degrees
			if (matrix[0] < -1.0471976f) {
				panelOpen = false;
				updateLayout();
			}
		}
	}
	
	
	
	
	/**
	 * A parent transform for the preview control that converts the scene's radian rotations to
	 * degrees and forwards resources and animation requests to the owning scene.
	 */
	public static class PanelParentProvider extends ParentProvider {
	
		final VideoHUDScene scene;
	
		protected PanelParentProvider(VideoHUDScene scene) {
			super();
			this.scene = scene;
		}

		@Override
		public float getAngle() {
			return angle;
		}
	
		private float angle = 0.f;

		public void setRotationX(float rotationX) {
			// Radians to degrees: 0.5 rad gives about 28.65.
			this.angle = (float) (rotationX * 180.0 / Math.PI);
		}
	
		private float x = 0.f;
		@Override
		public float getX() {
			return x;
		}
	
		private float y = 0.f;
		@Override
		public float getY() {
			return y;
		}
	
		/**
		 * Never changed, so the preview's parent scale stays 1.
		 */
		private float scale = 1.f;
		@Override
		public float getScale() {
			return scale;
		}

		public void setRotationY(float rotationY) {
			this.y = (float) (rotationY * 180.0 / Math.PI);
		}

		public void setRotationZ(float rotationZ) {
			this.x = (float) (rotationZ * 180.0 / Math.PI);
		}

		@Override
		public ResourcesManager getResources() {
			return scene.resourcesManager;
		}

		@Override
		public Animation animate(Animation animation, AnimationTarget target,
				String targetProperty, Interpolator interpolator) {
			return scene.sceneManager.animate(animation, target, targetProperty, interpolator);
		}
	}
}
