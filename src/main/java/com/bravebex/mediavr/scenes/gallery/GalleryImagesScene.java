/*
 * Shows the images of one bucket as thumbnails on a spiral menu and opens the chosen one full
 * size. setImages fills the list, then onCreate builds a bar, a title line, a text line and the
 * menu, and gives the menu this scene as its adapter, so the menu asks getCount, createControl and
 * bindControl for its items. Each bound control gets a thumbnail provider and its list position as
 * uid. Selecting a control puts its name in the title, and clicking it opens a
 * GalleryFullImageScene for that item.
 */
package com.bravebex.mediavr.scenes.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.ImageProvider;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlSelect;
import com.bravebex.basevr.controls.SpriteControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.events.SoundEvent;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.mediavr.MenuAdapter;
import com.bravebex.mediavr.R;
import com.bravebex.mediavr.SpiralMenuControl;
import in.bravebex.gallery.ImageItem;

import java.util.ArrayList;

public class GalleryImagesScene extends ActionsScene implements MenuAdapter, OnControlClick, OnControlSelect {
	private SpiralMenuControl menu = null;
	private ArrayList<ImageItem> images = new ArrayList<ImageItem>();
	private TextboxControl loadingText = null;
	private TextboxControl titleText = null;

	public GalleryImagesScene(@NonNull BravebexContext bravebexContext) {
		super(bravebexContext);
	}

	public void setImages(ArrayList<ImageItem> images) {
		// Copies the list so changes to the caller's list cannot shift positions. This runs before
		// onCreate, which shows the empty text for an empty list.
		this.images = new ArrayList<ImageItem>(images);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		setRangeY((float) (Math.PI / 4));
		final SpriteControl settingsBackground = new SpriteControl();
		settingsBackground.setSprite(getResourcesManager().getSprite("menu_bar"));
		settingsBackground.setSize(30, 0.08f);
		settingsBackground.setPivot(0.5f, 0.5f);

		settingsBackground.setPosition(0, -8, 0);
		settingsBackground.setSortIndex(20);
		addControl(settingsBackground);
		
		titleText = new TextboxControl();
		titleText.setSize(30, 1.5f);
		titleText.setSortIndex(11);
		titleText.setPivot(0.5f, 0.5f);
		titleText.setPosition(0, -10, 1);
				
		titleText.setGravityCenter();
		titleText.setBackgroundColor(0);
		addControl(titleText);


		menu = new SpiralMenuControl.Builder(getBravebexContext())
		.build(R.drawable.main_menu_select);
		menu.setZ(0);
		// The menu sits at y -6, above the bar at -8 and the title at -10.
		menu.setY(-6);
		menu.setAdapter(this);
		
		loadingText = new TextboxControl();
		loadingText.setSize(30, 1);
		loadingText.setPivot(0.5f, 0.5f);
		loadingText.setPosition(0, 0, 0);
		loadingText.setGravityCenter();
		loadingText.setBackgroundColor(0);
		// The list is already set here, so there is no loading phase, and a blank string leaves
		// the centre line clear whenever there are images.
		loadingText.setText(images.isEmpty() ? getString(R.string.mediavr_empty) : "");
		addControl(loadingText);
		// Both listeners point back at this scene, whose selected and click methods read the uid
		// that bindControl stores.
		menu.setOnItemSelectedListener(this);
		menu.setOnClickListener(this);
		addControl(menu);
	}
	
	@Override
	public boolean onClick(@Nullable Control control) {
		if (!super.onClick(control) && menu.isEnable()) {
			getEventBus().post(new SoundEvent(1));
			// If the base class did not take the click, it is passed on to the menu.
			menu.click();
		}
		// Returns true in every case, so the click counts as handled even when the menu is
		// disabled and nothing else happens.
		return true;
	}

	@Override
	public int getCount() {
		return images.size();
	}
	
	@Override
	public Object getItem(int position) {
		// position comes from the menu, and a value outside 0 to getCount() - 1 makes
		// ArrayList.get throw IndexOutOfBoundsException.
		return images.get(position);
	}

	@Override
	public Control createControl() {
		return new ImageControl();
	}

	@Override
	public void bindControl(Control control, int pos) {
		ImageControl c = (ImageControl) control;
		final ImageItem item = images.get(pos);
		// The list position is stored as the uid. click and selected read it back to find the
		// image.
		c.setUid(pos);
		final Context context = getResourcesManager().getContext();
		final ContentResolver contentResolver = context.getContentResolver();
		c.setImageProvider(new ImageProvider() {
			
			@Override
			public Bitmap getImage() {
				// The MediaStore mini thumbnail for the image's mediaId is fetched only when the
				// control asks the provider for it, and when MediaStore has none the no-preview
				// drawable is shown instead.
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, item.mediaId,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mediavr_no_preview);
				}
				return bitmap;
			}
		});
	}

	@Override
	public void click(Control control) {
		// The uid holds the position from bindControl. The range check skips positions outside
		// the current list.
		int pos = (int) control.getUid();
		
		if (pos >= 0 && pos < images.size()) {
			ImageItem item = images.get(pos);
			// A new full-image scene is built for each click, and setItem must come before show
			// because that scene's onCreate reads item.path and item.panoramic.
			GalleryFullImageScene scene = new GalleryFullImageScene(getBravebexContext());
			scene.setItem(item);
			show(scene);			
		}
	}
	
	@Override
	public void selected(Control control) {
		int pos = (int) control.getUid();
		
		if (pos >= 0 && pos < images.size()) {
			ImageItem item = images.get(pos);
			// For a variant item, displayName holds the file's own display name from MediaStore
			// rather than the bucket name.
			titleText.setText(item.displayName);		
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each start fades the scene in from fully transparent to opaque.
		setAlpha(0);
		setTargetAlpha(1f);
	}
	
	@Override
	protected ArrayList<ActionItem> getActions() {
		final ArrayList<ActionItem> actions = new ArrayList<>();
		// Back is the only action, with id 0, which onActionClicked maps to onBack.
		actions.add(new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)));
		return actions;
	}
	
	@Override
	public void onActionClicked(int id) {
		super.onActionClicked(id);
		switch (id) {
		case 0:
			onBack();
			break;
		}
	}

	@Override
	public void onUpdate(long deltaTime) {
		super.onUpdate(deltaTime);
		// The menu takes input only while the actions are hidden and no dialogue is open.
		menu.setEnable(!actionsVisible && !hasCurrentDialogue());
	}
	
}
