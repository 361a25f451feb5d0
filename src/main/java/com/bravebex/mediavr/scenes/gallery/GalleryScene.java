/*
 * Lists the device's image buckets on a spiral menu, one entry per bucket, and opens the chosen
 * bucket's images in a GalleryImagesScene. onCreate builds the controls with a loading text and
 * then starts a background thread that runs loadBuckets and then showLoadedImages. loadBuckets
 * makes one MediaStore query, newest first, to keep a placeholder item per bucket, then a second
 * query per bucket fills its variants and useBestVariant picks its path, dropping buckets with no
 * rows. showLoadedImages points displayedItems at the result and sets the adapter again so the
 * menu reads the new list.
 */
package com.bravebex.mediavr.scenes.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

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
import com.bravebex.basevr.framework.Scene;
import com.bravebex.mediavr.MenuAdapter;
import com.bravebex.mediavr.R;
import com.bravebex.mediavr.SpiralMenuControl;
import in.bravebex.gallery.ImageItem;

import java.util.ArrayList;
import java.util.HashSet;

public class GalleryScene extends ActionsScene implements MenuAdapter, OnControlClick, OnControlSelect {
	private SpiralMenuControl menu = null;
	private ArrayList<ImageItem> allItems = new ArrayList<ImageItem>();
	/**
	 * What the menu shows, which starts empty, so the menu built in onCreate has no entries until
	 * showLoadedImages runs.
	 */
	private ArrayList<ImageItem> displayedItems = new ArrayList<ImageItem>();
	private TextboxControl loadingText = null;
	private TextboxControl titleText = null;
	/**
	 * Set through setRoot, and read only by getActions to choose between back and home.
	 */
	private boolean isRoot = false;
    /**
     * Starts true and is read only by getActions, where false drops the first action.
     */
    private boolean showNavigation = true;
    /**
     * Latched by the first call to isTutorialShown.
     */
    private boolean tutorialShown = false;	

	public GalleryScene(@NonNull BravebexContext bravebexContext) {
		super(bravebexContext);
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
		menu.setY(-6);
		menu.setAdapter(this);
		
		loadingText = new TextboxControl();
		loadingText.setSize(30, 1);
		loadingText.setPivot(0.5f, 0.5f);
		loadingText.setPosition(0, 0, 0);
		loadingText.setGravityCenter();
		loadingText.setBackgroundColor(0);
		loadingText.setText(getString(R.string.mediavr_loading));
		addControl(loadingText);
		menu.setOnItemSelectedListener(this);
		menu.setOnClickListener(this);
		addControl(menu);
		
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Both steps run on this worker thread, which starts only after onCreate has
				// created menu and loadingText, both of which showLoadedImages uses.
				loadBuckets();
				showLoadedImages();
			}
		})).start();
	}
	
	final void showLoadedImages() {
		// This shares the allItems instance rather than copying it. The menu reads it through
		// getCount and bindControl once setAdapter lays it out again.
		displayedItems = allItems;
		// Replaces the loading text with the empty message when no bucket had images, and with a
		// blank line otherwise.
		loadingText.setText(displayedItems.isEmpty() ? getString(R.string.mediavr_empty) : "");
		if (menu != null) {
			menu.setAdapter(this);
		}
	}	
	
	@Override
	public boolean onClick(@Nullable Control control) {
		if (!super.onClick(control) && menu.isEnable()) {
			getEventBus().post(new SoundEvent(1));
			menu.click();
		}
		return true;
	}
	
	/**
	 * Clearing first makes each call rebuild allItems from scratch instead of appending to it.
	 */
	final void loadBuckets() {
		allItems.clear();
		final ArrayList<ImageItem> buckets = new ArrayList<ImageItem>(); 
		// HashSet.add returns false for an id already seen, so each bucket gets one placeholder.
		// With rows ordered newest first as (b1, img9), (b2, img7), (b1, img5), the placeholders
		// are b1 with mediaId 9 and b2 with mediaId 7.
		final HashSet<String> bucketIds = new HashSet<String>();
		ContentResolver contentResolver = getResourcesManager().getContext().getContentResolver();
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String [] projection = new String [] {"bucket_id", "bucket_display_name", "datetaken", "_id"};
			// MediaStore takes no GROUP BY in the selection from Android 10 on, so the rows come
			// newest first and the first row of each bucket stands for it below.
			cursor = contentResolver.query(
					uri,
					projection,
					null,
					null,
					"datetaken DESC");

			Log.i("ListingImages", " query count=" + (cursor != null ? cursor.getCount() : -1));

			if (cursor != null && cursor.moveToFirst()) {
				int idColumn = cursor.getColumnIndex("_id");
				int displayNameColumn = cursor.getColumnIndex("bucket_display_name");
				// Despite its name, pathColumn indexes bucket_id, not a file path.
				int pathColumn = cursor.getColumnIndex("bucket_id");

				do {
					// Each bucket's newest row gives a placeholder item. Its mediaId drives the
					// thumbnail. bucketId is kept for the second query, and there is no path
					// until useBestVariant.
					if (bucketIds.add(cursor.getString(pathColumn))) {
						buckets.add(new ImageItem(cursor.getInt(idColumn), cursor.getString(displayNameColumn), cursor.getString(pathColumn)));
					}
				} 
				while (cursor.moveToNext());
			}
		} catch(Exception ex) {
			// An exception stops the scan, but the buckets gathered before it are still loaded by
			// the loop below.
			ex.printStackTrace();
			Log.e("ListingImages", ex.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
	    }
		}
		
		// Buckets keep the newest-first order of the first query, and a bucket whose second query
		// yields no rows is left out of allItems.
		for (ImageItem item : buckets) {
			if (loadImagesForBucket(item, contentResolver)) {
				item.useBestVariant();
				allItems.add(item);
			}
		}
	}

	private boolean loadImagesForBucket(final ImageItem item, ContentResolver contentResolver) {
		// The placeholder constructor always creates variants, and clearing it here keeps a
		// repeated load from doubling the list.
		item.variants.clear();
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String [] projection = new String [] {
					"_id",
					"_data",
					"width",
					"height",
	        "_display_name"};

			// Ordered newest first like the first query, so the first variant is the same image
			// whose _id became the placeholder's mediaId.
			cursor = contentResolver.query(
					uri,
					projection,
					"bucket_id = ?",
					new String[] {item.bucketId},
					"datetaken DESC");

			if (cursor != null && cursor.moveToFirst()) {
				int idColumn = cursor.getColumnIndex("_id");
				int widthColumn = cursor.getColumnIndex("width");
				int heightColumn = cursor.getColumnIndex("height");

				int pathColumn = cursor.getColumnIndex("_data");
				int displayNameColumn = cursor.getColumnIndex("_display_name");

				do {
					// Each row becomes a full ImageItem with path and size, whose constructor
					// flags it panoramic from width and height.
					long id = cursor.getLong(idColumn);
					int width = cursor.getInt(widthColumn);
					int height = cursor.getInt(heightColumn);
					String path = cursor.getString(pathColumn);
					String displayName = cursor.getString(displayNameColumn);
					ImageItem variant = new ImageItem(id, path, displayName, width, height);
					item.variants.add(variant);
				} 
				while (cursor.moveToNext());
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			Log.e("ListingImages", ex.toString());
		} finally {
			if (cursor != null  && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Returns true when at least one row was read, including when an exception stopped the
		// loop after some rows.
		return !item.variants.isEmpty();
	}

	@Override
	public int getCount() {
		return displayedItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		return displayedItems.get(position);
	}

	@Override
	public Control createControl() {
		return new ImageControl();
	}

	@Override
	public void bindControl(Control control, int pos) {
		ImageControl c = (ImageControl) control;
		// pos indexes displayedItems and is stored as the control's uid for the selection
		// handlers.
		final ImageItem item = displayedItems.get(pos);
		c.setUid(pos);
		final Context context = getResourcesManager().getContext();
		final ContentResolver contentResolver = context.getContentResolver();
		c.setImageProvider(new ImageProvider() {
			
			@Override
			public Bitmap getImage() {
				// mediaId is the bucket's newest image, so the cover shows that image even when
				// useBestVariant took its path from a panoramic variant.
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
		int pos = (int) control.getUid();
		
		// The range check skips a uid that falls outside the current list.
		if (pos >= 0 && pos < displayedItems.size()) {
			ImageItem item = displayedItems.get(pos);
			GalleryImagesScene scene = new GalleryImagesScene(getBravebexContext());
			// Hands over the bucket's variants, which GalleryImagesScene copies into its own list.
			scene.setImages(item.variants);
			show(scene);			
		}
	}
	
	@Override
	public void selected(Control control) {
		int pos = (int) control.getUid();
		
		if (pos >= 0 && pos < displayedItems.size()) {
			ImageItem item = displayedItems.get(pos);
			titleText.setText(item.displayName);		
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setAlpha(0);
		setTargetAlpha(1f);
	}
	
	@Override
	protected ArrayList<ActionItem> getActions() {
		// Without navigation there is no first action. Otherwise a root scene shows back and any
		// other scene shows home.
		final ArrayList<ActionItem> actions = new ArrayList<>();
		if (showNavigation) {
			actions.add(isRoot ? new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back))
					: new ActionItem(0, R.drawable.home_normal, R.drawable.home_pressed, getString(R.string.common_actionbar_home)));
		}
		// The tutorial action keeps id 1 whether or not the navigation action is present.
		actions.add(new ActionItem(1, R.drawable.tutorial_icon_normal, R.drawable.tutorial_icon_pressed, getString(R.string.common_actionbar_tutorial)));
		return actions;
	}
	
	@Override
	public void onActionClicked(int id) {
		super.onActionClicked(id);
		switch (id) {
		case 0:
			onBack();
			break;
		// Action id 1 shows the tutorial again.
		case 1:
			showTutorial();
			break;
		}
	}

	@Override
	public void onUpdate(long deltaTime) {
		super.onUpdate(deltaTime);
		// The menu takes input only while the actions are hidden and no dialogue is open.
		menu.setEnable(!actionsVisible && !hasCurrentDialogue());
	}
	
	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}
  
  @Override
  public boolean isTutorialShown() {
    // The first call sets the flag and returns the stored tutorial_gallery property, defaulting to
    // false, and every later call returns true whatever that property holds.
    if (!tutorialShown) {
      tutorialShown = true;
      return getResourcesManager().getProperty("tutorial_gallery", false);
    } else {
      return true;
    }
  }
  
  @Override
  public Scene getTutorial() {
    // The tutorial is keyed by the same property that isTutorialShown reads.
    GalleryTutorialScene scene = new GalleryTutorialScene(getBravebexContext());
    scene.setTag("tutorial_gallery");
    return scene;
  }	
	
}
