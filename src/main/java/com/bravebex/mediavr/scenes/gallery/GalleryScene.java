package in.bravebex.gallery.scenes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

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
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.gallery.ImageItem;
import in.bravebex.gallery.R;

import java.util.ArrayList;

/**
 * The top level is a spiral menu of image buckets. Choosing one opens GalleryImagesScene with that
 * bucket's images.
 */
public class GalleryScene extends ActionsScene implements MenuAdapter, OnControlClick, OnControlSelect {
	private SpiralMenuControl menu = null;
	private ArrayList<ImageItem> allItems = new ArrayList<ImageItem>();
	private ArrayList<ImageItem> displayedItems = new ArrayList<ImageItem>();
	private TextboxControl loadingText = null;
	private TextboxControl titleText = null;
	private boolean isRoot = false;
    private boolean showNavigation = true;
    private boolean tutorialShown = false;	

	public GalleryScene(
			SceneManager sceneManager,
			ResourcesManager resourcesManager,
			SoundManager soundManager) {
		super(sceneManager, resourcesManager, soundManager);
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
		
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadBuckets();
				showLoadedImages();
			}
		})).start();
	}
	
	final void showLoadedImages() {
		// This shares the allItems instance rather than copying it. The menu reads it through
		// getCount and insertControl after requestLayout.
		displayedItems = allItems;
		if (displayedItems.isEmpty()) {
			loadingText.setText(resourcesManager.getString(R.string.empty));
		}
		if (menu != null) {
			menu.requestLayout();
		}
	}	
	
	@Override
	public boolean handleBack() {
		if (!super.handleBack()) {
			soundManager.play(1);
			menu.performClick();
		}
		return true;
	}
	
	/**
	 * Runs on the loader thread started in onCreate. Fills allItems with one item per bucket,
	 * ordered by the bucket's latest datetaken. Each item's path and size come from its best
	 * variant.
	 */
	final void loadBuckets() {
		allItems.clear();
		final ArrayList<ImageItem> buckets = new ArrayList<ImageItem>(); 
		ContentResolver contentResolver = resourcesManager.getContext().getContentResolver();
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String [] projection = new String [] {"bucket_id", "bucket_display_name", "datetaken", "_id"};
			// The selection closes the WHERE clause early and appends a GROUP BY, giving one row per bucket
			cursor = contentResolver.query(
					uri,
					projection,
					"1) GROUP BY 1,(2",
					null,
					"MAX(datetaken) DESC");

			// The count is logged as -1 when the provider returns no cursor.
			Log.i("ListingImages", " query count=" + (cursor != null ? cursor.getCount() : -1));

			if (cursor != null && cursor.moveToFirst()) {
				int idColumn = cursor.getColumnIndex("_id");
				int displayNameColumn = cursor.getColumnIndex("bucket_display_name");
				int pathColumn = cursor.getColumnIndex("bucket_id");

				do {
					// Each bucket row gives a placeholder item. Its mediaId comes from one image
					// row in the bucket and drives the thumbnail. bucketId is kept for the second
					// query, and there is no path until useBestVariant.
					buckets.add(new ImageItem(cursor.getInt(idColumn), cursor.getString(displayNameColumn), cursor.getString(pathColumn)));
				} 
				while (cursor.moveToNext());
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			Log.e("ListingImages", ex.toString());
		} finally {
			// Closing in finally means a failure partway through iteration still releases the
			// cursor.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
	    }
		}
		
		// Buckets whose image query finds nothing or fails are left out of allItems.
		for (ImageItem item : buckets) {
			if (loadImagesForBucket(item, contentResolver)) {
				item.useBestVariant();
				allItems.add(item);
			}
		}
	}

	/**
	 * Rebuilds item.variants from MediaStore, newest first. Returns false when no row matched or
	 * the query threw, so the caller drops the bucket.
	 */
	private boolean loadImagesForBucket(final ImageItem item, ContentResolver contentResolver) {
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

			// The bucket id is bound as a selection argument, not written into the selection text.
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
		return !item.variants.isEmpty();
	}

	@Override
	public int getCount() {
		return displayedItems.size();
	}
	
	@Override
	public Control getControl() {
		return new ImageControl();
	}

	@Override
	public void insertControl(Control control, int pos) {
		ImageControl c = (ImageControl) control;
		// pos indexes displayedItems and is stored as the control's timestamp for the selection
		// handlers.
		final ImageItem item = displayedItems.get(pos);
		c.setTimestamp(pos);
		final Context context = resourcesManager.getContext();
		final ContentResolver contentResolver = context.getContentResolver();
		c.setImageProvider(new ImageProvider() {
			
			@Override
			public Bitmap loadThumbnail() {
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
		int pos = (int) control.getTimestamp();
		
		// The range check skips a timestamp that falls outside the current list.
		if (pos >= 0 && pos < displayedItems.size()) {
			ImageItem item = displayedItems.get(pos);
			GalleryImagesScene scene = new GalleryImagesScene(sceneManager, resourcesManager, soundManager);
			scene.setImages(item.variants);
			sceneManager.showScene(scene);			
		}
	}
	
	@Override
	public void onControlSelected(Control control) {
		int pos = (int) control.getTimestamp();
		
		if (pos >= 0 && pos < displayedItems.size()) {
			ImageItem item = displayedItems.get(pos);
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
		// Without navigation the first slot is -1. Otherwise a root scene shows back and any other
		// scene shows home.
		return new int[] {showNavigation ? (isRoot ? R.drawable.back_normal : R.drawable.home_normal) : -1, R.drawable.tutorial_icon_normal };
	}
	
	@Override
	protected int[] showNextDialogue() {
		return new int[] {showNavigation ? (isRoot ? R.drawable.back_pressed : R.drawable.home_pressed) : -1, R.drawable.tutorial_icon_pressed };
	}

	@Override
	protected int[] createButtonIndices() {
		return new int[] {5, 0};
	}
	
	@Override
	public void onItemClicked(int id) {
		super.onItemClicked(id);
		switch (id) {
		case 0:
			close();
			break;
		// Button id 1 shows the default dialogue again, which leads to the tutorial.
		case 1:
			showDefaultDialogue();
			break;
		}
	}

	@Override
	public void update(long deltaTime) {
		super.update(deltaTime);
		// The menu takes input only while the buttons are collapsed and no dialogue is open.
		menu.setActive(!expanded && dialogue == null);
	}
	
	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}
  
  /**
   * The first call returns the stored tutorial_gallery flag, which defaults to false. Every later
   * call returns true.
   */
  @Override
  public boolean needsDefaultDialogue() {
    if (!tutorialShown) {
      tutorialShown = true;
      return resourcesManager.getBooleanProperty("tutorial_gallery", false);
    } else {
      return true;
    }
  }
  
  @Override
  public Scene getNextScene() {
    // The default dialogue leads to the gallery tutorial, keyed by the same property that
    // needsDefaultDialogue reads.
    GalleryTutorialScene scene = new GalleryTutorialScene(sceneManager, resourcesManager, soundManager);
    scene.setTutorialKey("tutorial_gallery");
    return scene;
  }	
	
}
