/*
 * Lists the device's video files in a paged grid and opens the chosen one in a player scene.
 * onCreate builds the header and the grid, and makes this scene the grid's adapter. onResume
 * starts a SearchVideoFilesTask whenever no videos are held. Its onVideosFound callback stores the
 * list, hides the loading text and asks the grid to lay out again. The grid then calls getCount,
 * getControl and insertControl, and a click maps the cell's timestamp back to an index into
 * videoFiles. onPause cancels a running search so no task outlives the visible scene.
 */
package in.bravebex.video.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.GridMenuControl;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.ImageProvider;
import in.bravebex.common.controls.MenuAdapter;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Text2BitmapHandler;
import in.bravebex.video.R;
import in.bravebex.video.components.SearchVideoFilesTask;
import in.bravebex.video.components.SearchVideoFilesTask.VideoFileDescription;

import java.util.ArrayList;
import java.util.List;

public class VideoListScene extends ActionsScene implements MenuAdapter, OnControlClick {
	
    /**
     * Grid of video thumbnails. It is set up in onCreate and laid out again when the search
     * returns.
     */
    GridMenuControl menu = null;
    TextboxControl statusText = null;
    private TextboxControl titleText = null;
    /**
     * The running search, kept so a new search or a pause can cancel it. It is null when no task
     * is held.
     */
    private AsyncTask searchTask = null;
    Text2BitmapHandler textBitmapHandler;
    /**
     * Search results. This stays null until the first search returns, and grid positions are
     * indices into it.
     */
    List<VideoFileDescription> videoFiles = null;
    /**
     * When false, -1 replaces the home icon in both dialogue arrays.
     */
    private boolean showHome = true;
    private boolean tutorialShown = false;
    /**
     * When true, a click opens VideoHUDScene instead of VideoScene.
     */
    private boolean useHud = false;

    public VideoListScene(SceneManager sceneManager,
			ResourcesManager resourcesManager, SoundManager soundManager) {
		super(sceneManager, resourcesManager, soundManager);
	}

    /**
     * Fallback image for videos that have no thumbnail. It is recycled in onDestroy.
     */
    Bitmap noPreview = null;
    
	@Override
	public void onCreate() {
		super.onCreate();
		// π/2 radians, the same value VideoScene uses for its normal layout.
		smoothY = 1.5707964f;
		ImageControl bar = new ImageControl();
        Bitmap b = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.menu_bar);
        bar.setBitmap(b);
        b.recycle();
        bar.setSize(30, 0.08f);
        bar.setPivot(0.5f, 0.5f);
        bar.setPosition(0, -8, 0);
        bar.setZOrder(-20);
        addControl(bar);
        
        titleText = new TextboxControl();
        titleText.setSize(30, 1.5f);
        titleText.setCentered();
        titleText.setTextColor(Color.WHITE);
        titleText.setBackgroundColor(Color.TRANSPARENT);
        titleText.setZOrder(-10);
        titleText.setPivot(0.5f, 0.5f);
        titleText.setPosition(0, -9, 0);
        titleText.setText(resourcesManager.getString(R.string.video_list_title));
        addControl(titleText);
        
        // Draws each video's display name onto its thumbnail, inside the image provider set in
        // insertControl.
        textBitmapHandler = new Text2BitmapHandler(resourcesManager.getContext(), Color.WHITE, 28, 400, 300);
        noPreview = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.no_preview);
        menu = new GridMenuControl.Builder(resourcesManager.getResources(), soundManager).build(R.drawable.prev_page, R.drawable.next_page, R.drawable.menu_select);
        menu.setCellSize(5, 5);
        menu.setGap(1f, 0.5f);
        menu.setTopMargin(0);
        menu.setDepth(3.0f);
        // Three rows by five columns of cells.
        menu.setRowCount(3);
        menu.setColumnCount(5);
        menu.setButtonMetrics(3, 2);
        menu.setAdapter(this);
        
   	 	statusText = new TextboxControl();
        statusText.setSize(30, 1.0f);
        statusText.setPivot(0.5f, 0.5f);
        statusText.setPosition(0, 0, 0);
        statusText.setCentered();
        statusText.setBackgroundColor(Color.TRANSPARENT);
        statusText.setText(resourcesManager.getString(R.string.loading));
        // The grid shows its textbox, with the loading or empty text, while it has no cells.
        menu.setTextbox(statusText);
        addControl(menu);
	}
	
	@Override
	public void onDestroy() {
		if(noPreview != null) {
			noPreview.recycle();
			noPreview = null;
		}
		super.onDestroy();
	}
	
	/**
	 * The first call reports whether the video tutorial was finished, read from the
	 * "tutorial_video" property with false as the default. Every later call returns true.
	 * VideoTutorialScene, built by getNextScene with that key, sets the property to true when it
	 * finishes.
	 */
	@Override
	public boolean needsDefaultDialogue() {
		if(!tutorialShown) {
			tutorialShown = true;
			return resourcesManager.getBooleanProperty("tutorial_video", false);
		}
		return true;
	}

	@Override
	public Scene getNextScene() {
		VideoTutorialScene scene = new VideoTutorialScene(sceneManager, resourcesManager, soundManager);
		scene.setTutorialKey("tutorial_video");
		return scene;
	}

	@Override
	public boolean isOverlayVisible() {
		return true;
	}
	
	@Override
	protected int[] startDialogue() {
		// Gives the two dialogue icons in the order onItemClicked numbers them: 0 is home and 1 is
		// the tutorial. showNextDialogue returns the pressed variants in the same order.
		return new int[] {showHome ? R.drawable.home_normal : -1, R.drawable.tutorial_icon_normal };
	}

	@Override
	protected int[] showNextDialogue() {
		return new int[] {showHome ? R.drawable.home_pressed : -1, R.drawable.tutorial_icon_pressed };
	}

	@Override
	protected int[] createButtonIndices() {
		return new int[] { 5, 0 };
	}
	
	@Override
	public void onItemClicked(int index) {
		// Index 0 closes the scene, and index 1 opens the default dialogue again.
		super.onItemClicked(index);
		switch(index) {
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
		// An empty result counts the same as no result, so each resume after an empty search
		// searches again.
		if(videoFiles == null || videoFiles.isEmpty()) {
			startSearch();
		}
	}
	
	private void startSearch() {
		// Cancels any task still running from an earlier resume, because searchTask holds only one
		// task.
		cancelSearch();
		searchTask = new SearchVideoFilesTask(resourcesManager.getContext(), resourcesManager.getMemoryCache(), resourcesManager.getFileCache()) {
			@Override
			protected void onVideosFound(ArrayList<VideoFileDescription> videos) {
				try {
					videoFiles = videos;
					// Switches the status text to R.string.empty and hides it. requestLayout then
					// lets the grid build its cells from the new list.
					statusText.setText(resourcesManager.getString(R.string.empty));
					statusText.setVisible(false);
					menu.requestLayout();
				}
				catch(Exception e) {
					e.printStackTrace();
					Log.e("fftf", e.toString());
				}
			}
						
		}.execute();
	}
	
   	private void cancelSearch() {
		if(searchTask != null) {
			try {
				// cancel(true) also interrupts the task's thread if it is running. searchTask is
				// cleared so the next search starts a fresh task.
				searchTask.cancel(true);
				searchTask = null;
			}
			catch(Exception e) {
				e.printStackTrace();
				Log.e("fftf", e.toString());
			}
		}
	}
    
	@Override
	public void onPause() {
		// Cancelled before super.onPause, so no search keeps running while the scene is paused.
		cancelSearch();
		super.onPause();
	}
	

	@Override
	public int getCount() {
		// Returns zero until the first search returns, leaving the grid with no cells.
		return videoFiles == null ? 0 : videoFiles.size();
	}

	@Override
	public Control getControl() {
		// Every cell shares this scene as its click listener, and onClick tells cells apart by
		// their timestamp.
		ImageControl image = new ImageControl();
		image.setOnClickListener(this);
		return image;
	}
	
	@Override
	public void insertControl(Control control, final int position) {
		ImageControl image = (ImageControl) control;
		final VideoFileDescription description = videoFiles.get(position);
		// The timestamp carries the list position, which onClick reads back to pick the file.
		image.setTimestamp(position);
		image.setImageProvider(new ImageProvider() {
			
			@Override
			public Bitmap getBitmap() {
				// Runs each time the control asks for its image. It uses the thumbnail, or
				// noPreview when there is none, with the display name drawn on by
				// textBitmapHandler.
				Bitmap preview = description.getThumbnail();
				if(preview == null) {
					preview = noPreview;
				}
				preview = textBitmapHandler.renderText(preview, getDisplayName(description));
				return preview;
			}
		});
	}
	
	@Override
	public void onClick(Control control) {
		// This is the position stored by insertControl. It indexes the current videoFiles list.
		int position = (int) control.getTimestamp();
		final VideoFileDescription file = videoFiles.get(position);
		if(useHud) {
			VideoHUDScene scene = new VideoHUDScene(sceneManager, resourcesManager, soundManager);
			scene.setSelectedFile(file);
			sceneManager.showScene(scene);
		}
		else {
			VideoScene scene = new VideoScene(sceneManager, resourcesManager, soundManager);
			scene.setVideo(file);
			sceneManager.showScene(scene);
		}
	}
	
	 private String getDisplayName(VideoFileDescription description) {
		 // Prefers the title, then the MIME type, then the path. For example, an empty title with
		 // a mimeType of "video/mp4" gives "video/mp4".
		 return TextUtils.isEmpty(description.title) ? (TextUtils.isEmpty(description.mimeType) ? description.path : description.mimeType) : description.title;
	}
	 
}
