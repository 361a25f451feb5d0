package in.bravebex.gallery.scenes;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.ImageProvider;
import in.bravebex.common.controls.MenuAdapter;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlSelect;
import in.bravebex.common.controls.SpiralMenuControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.gallery.ImageItem;
import in.bravebex.gallery.R;

import java.util.ArrayList;

/**
 * The second level is a spiral menu of the images in one bucket. Choosing an image opens it in
 * GalleryFullImageScene.
 */
public class GalleryImagesScene extends ActionsScene implements MenuAdapter, OnControlClick, OnControlSelect {
	private SpiralMenuControl menu = null;
	private ArrayList<ImageItem> images = new ArrayList<ImageItem>();
	private TextboxControl loadingText = null;
	private TextboxControl titleText = null;

	public GalleryImagesScene(
			SceneManager sceneManager,
			ResourcesManager resourcesManager,
			SoundManager soundManager) {
		super(sceneManager, resourcesManager, soundManager);
	}

	public void setImages(ArrayList<ImageItem> images) {
		// Copies the list so changes to the caller's list cannot shift positions. This must run
		// after onCreate, because loadingText is created there.
		this.images = new ArrayList<ImageItem>(images);
		if (this.images.isEmpty()) {
			loadingText.setText(resourcesManager.getString(R.string.empty));
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		rotation = (float) (Math.PI / 4);
		dialogueDistance = 30;
		final ImageControl settingsBackground = new ImageControl();
		Bitmap menuBackground = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.menu_bar);
		settingsBackground.setBitmap(menuBackground);
		menuBackground.recycle();
		settingsBackground.setSize(30, 0.08f);
		settingsBackground.setPivot(0.5f, 0.5f);

		settingsBackground.setPosition(0, -8, 0);
		settingsBackground.setZOrder(20);
		addControl(settingsBackground);
		
		titleText = new TextboxControl();
		titleText.setSize(30, 1.5f);
		titleText.setZOrder(11);
		titleText.setPivot(0.5f, 0.5f);
		titleText.setPosition(0, -10, 1);
				
		titleText.setCentered();
		titleText.setBackgroundColor(0);
		addControl(titleText);


		menu = new SpiralMenuControl.Builder(resourcesManager)
		.build(R.drawable.menu_select);
		menu.setZ(0);
		menu.setY(-6);
		menu.setAdapter(this);
		
		loadingText = new TextboxControl();
		loadingText.setSize(30, 1);
		loadingText.setPivot(0.5f, 0.5f);
		loadingText.setPosition(0, 0, 0);
		loadingText.setCentered();
		loadingText.setBackgroundColor(0);
		loadingText.setText(resourcesManager.getString(R.string.loading));
		menu.setTextbox(loadingText);
		menu.setSelectListener(this);
		menu.setOnClickListener(this);
		addControl(menu);
	}
	
	@Override
	public boolean handleBack() {
		if (!super.handleBack()) {
			soundManager.play(1);
			// If the base class did not handle back, it is passed on as a click on the menu.
			menu.performClick();
		}
		return true;
	}

	@Override
	public int getCount() {
		return images.size();
	}
	
	@Override
	public Control getControl() {
		return new ImageControl();
	}

	@Override
	public void insertControl(Control control, int pos) {
		ImageControl c = (ImageControl) control;
		final ImageItem item = images.get(pos);
		// The list position is stored as the timestamp. onItemSelected and onControlSelected read
		// it back to find the image.
		c.setTimestamp(pos);
		final Context context = resourcesManager.getContext();
		final ContentResolver contentResolver = context.getContentResolver();
		c.setImageProvider(new ImageProvider() {
			
			@Override
			public Bitmap loadThumbnail() {
				// Asks MediaStore for the MINI_KIND thumbnail by media id. When none comes back,
				// the no_preview drawable is shown.
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, item.mediaId,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_preview);
				}
				return bitmap;
			}
		});
	}

	@Override
	public void onItemSelected(Control control) {
		// The timestamp holds the position from insertControl. The range check skips positions
		// outside the current list.
		int pos = (int) control.getTimestamp();
		
		if (pos >= 0 && pos < images.size()) {
			ImageItem item = images.get(pos);
			GalleryFullImageScene scene = new GalleryFullImageScene(sceneManager, resourcesManager, soundManager);
			scene.setItem(item);
			sceneManager.showScene(scene);			
		}
	}
	
	@Override
	public void onControlSelected(Control control) {
		int pos = (int) control.getTimestamp();
		
		if (pos >= 0 && pos < images.size()) {
			ImageItem item = images.get(pos);
			titleText.setText(item.displayName);		
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		alpha = 0;
		animateAlpha(1);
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
		// There is one button, matching the single icon in startDialogue and showNextDialogue.
		return new int[] {5};
	}
	
	@Override
	public void onItemClicked(int id) {
		super.onItemClicked(id);
		switch (id) {
		case 0:
			close();
			break;
		}
	}

	@Override
	public void update(long deltaTime) {
		super.update(deltaTime);
		// The menu takes input only while the buttons are collapsed and no dialogue is open.
		menu.setActive(!expanded && dialogue == null);
	}
	
}
