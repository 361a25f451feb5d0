/*
 * Holds app-wide resources: shared memory and file caches, four reusable interpolators, the skybox
 * list with the selected entry, named sprite buckets, and typed settings stored in a private
 * SharedPreferences file. Registering a sprite bucket parses its asset file at once and decodes
 * its sheet bitmap on a background thread; dismiss releases every bucket. Autoclick and the
 * current skybox are read lazily from preferences on first use and written back when set, so later
 * reads come from fields rather than storage.
 */
package com.bravebex.basevr.framework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.components.SkyboxItem;
import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.components.SpriteBucket;
import com.bravebex.basevr.utils.FdLog;
import com.bravebex.basevr.utils.FileCache;
import com.bravebex.basevr.utils.MemoryCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ResourcesManager {
	private static final String TAG = ResourcesManager.class.getSimpleName();
	/**
	 * Static, so all instances share the caches, and each new ResourcesManager replaces them.
	 */
	private static MemoryCache memoryCache;
	private static FileCache fileCache;
	private Context context = null;
	/**
	 * -1 means not yet read from preferences; otherwise 1 or 0 mirrors the autoclick setting.
	 */
	private int autoclickState = -1;
	private boolean recenterButtonEnabled = false;
	/**
	 * Stays -1 until getCurrentSkybox first resolves it; after that it is an index into
	 * skyboxList.
	 */
	private int skyboxIndex = -1;
	private int defaultSkyboxIndex = 0;
	private ArrayList<SkyboxItem> skyboxList = new ArrayList<SkyboxItem>();
	private LinearInterpolator linearInterpolator = new LinearInterpolator();
	private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	private AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
	private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
	/**
	 * Keyed by bucket name, which is also the asset file parsed for that bucket's sprites.
	 */
	private Map<String, SpriteBucketItem> spriteBuckets = new HashMap<>();

	public ResourcesManager(Context context) {
		this.context = context;
		memoryCache = new MemoryCache();
		fileCache = new FileCache(context);
	}

	/**
	 * The sprite definitions are added synchronously from the asset named after the bucket, while
	 * the sheet bitmap is decoded on a new thread. The texture may therefore still have no bitmap
	 * when this method returns.
	 */
	private void loadBucketItem(SpriteBucketItem item) {
		final SharedTexture texture = item.getTexture();
		item.getBucket().add(texture, Utilities.readAssetFile(getResources().getAssets(), item.getName()));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Failures are swallowed: if decoding throws, setBitmap is not reached, and on
				// OutOfMemoryError a garbage collection is requested.
				try {
					texture.setBitmap(BitmapFactory.decodeResource(getResources(), item.getIndex()));
				} catch (final Exception e) {
				} catch (OutOfMemoryError e) {
					System.gc();
				}
			}
		}).start();
	}

	public void addSkyboxRes(@DrawableRes int id) {
		skyboxList.add(new SkyboxItem(id, ""));
	}

	public void addSkyboxRes(@DrawableRes int id, String title) {
		skyboxList.add(new SkyboxItem(id, title));
	}

	/**
	 * Passes idLeft again as the third SkyboxItem argument, the position where the four-id
	 * overload takes id_Title.
	 */
	public void addSkyboxRes(@DrawableRes int idLeft, @DrawableRes int idRight, String title) {
		skyboxList.add(new SkyboxItem(idLeft, idRight, idLeft, title));
	}

	public void addSkyboxRes(@DrawableRes int idLeft, @DrawableRes int idRight, @DrawableRes int id_Title, String title) {
		skyboxList.add(new SkyboxItem(idLeft, idRight, id_Title, title));
	}

	public void addSkyboxRes(@NonNull String url, @NonNull String url2, @DrawableRes int res, String title) {
		skyboxList.add(new SkyboxItem(url, url2, res, title));
	}

	/**
	 * Duplicate names are ignored, so each name is loaded once until dismiss clears the map.
	 */
	public void addSpriteBucket(String bucketName, int spriteSheetResId) {
		if (!spriteBuckets.containsKey(bucketName)) {
			final SpriteBucketItem item = new SpriteBucketItem(bucketName, spriteSheetResId);
			spriteBuckets.put(bucketName, item);
			loadBucketItem(item);
		}
	}

	public void dismiss() {
		memoryCache.clear();
		for (SpriteBucketItem item : spriteBuckets.values()) {
			item.release();
		}
		spriteBuckets.clear();
	}

	/**
	 * Releases the bucket's sprites and texture but keeps its map entry. Afterwards,
	 * addSpriteBucket with this name does nothing, and getSpriteBucket still returns the cleared
	 * bucket.
	 */
	public void dismissSpriteBucket(@NonNull String bucketName) {
		final SpriteBucketItem item = spriteBuckets.get(bucketName);
		if (null != item) {
			item.release();
		}
	}

	public AccelerateDecelerateInterpolator getAccelerateDecelerateInterpolator() {
		return accelerateDecelerateInterpolator;
	}

	public AccelerateInterpolator getAccelerateInterpolator() {
		return accelerateInterpolator;
	}

	/**
	 * Read from preferences once, defaulting to true when the key is unset or unreadable; later
	 * calls use the cached state.
	 */
	public boolean getAutoclick() {
		if (autoclickState == -1) {
			autoclickState = this.getProperty("PREFERENCE_AUTOCLICK", true) ? 1 : 0;
		}
		return autoclickState == 1;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Resolves the stored index on the first call made while the list is non-empty, and does not
	 * re-read it afterwards. Example: with three skyboxes and a stored 5, the index falls back to
	 * defaultSkyboxIndex. Returns null if the list is empty or the chosen index is out of range.
	 */
	public SkyboxItem getCurrentSkybox() {
		if (skyboxIndex == -1 && !skyboxList.isEmpty()) {

			skyboxIndex = getProperty("currentSkybox", -1);
			if (skyboxIndex < 0 || skyboxIndex >= skyboxList.size()) {
				skyboxIndex = defaultSkyboxIndex;
			}
		}
		return skyboxIndex >= 0 && skyboxIndex < skyboxList.size() ? skyboxList.get(skyboxIndex) : null;
	}

	public DecelerateInterpolator getDecelerateInterpolator() {
		return decelerateInterpolator;
	}

	public FileCache getFileCache() {
		return fileCache;
	}

	public LinearInterpolator getLinearInterpolator() {
		return linearInterpolator;
	}

	public MemoryCache getMemoryCache() {
		return memoryCache;
	}

	/**
	 * Each typed getter reads the same package-named private preferences file and returns
	 * def_value when the key is missing or any exception is thrown.
	 */
	public boolean getProperty(String key, boolean def_value) {
		boolean value = def_value;
		try {
			value = context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE).getBoolean(key, value);
			FdLog.d(TAG, "getProperty: " + value + "  " + key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public int getProperty(String key, int def_value) {
		int value = def_value;
		try {
			value = context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE).getInt(key, value);
			FdLog.d(TAG, "getProperty: " + value + "  " + key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public long getProperty(String key, long def_value) {
		long value = def_value;
		try {
			value = context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE).getLong(key, value);
			FdLog.d(TAG, "getProperty: " + value + "  " + key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public float getProperty(String key, float def_value) {
		float value = def_value;
		try {
			value = context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE).getFloat(key, value);
			FdLog.d(TAG, "getProperty: " + value + "  " + key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public Resources getResources() {
		return context != null ? context.getResources() : null;
	}

	public int getSkyboxIndex() {
		return skyboxIndex;
	}

	public ArrayList<SkyboxItem> getSkyboxList() {
		return skyboxList;
	}

	/**
	 * Searches the buckets in HashMap order, which is unspecified, so if two buckets hold the same
	 * sprite name either one may be returned. Logs a warning and returns null when no bucket has
	 * the sprite.
	 */
	public Sprite getSprite(@NonNull String spriteName) {
		for (SpriteBucketItem item : spriteBuckets.values()) {
			Sprite sprite = item.getBucket().getSprite(spriteName);
			if (null != sprite) {
				return sprite;
			}
		}
		FdLog.w(TAG, "can't find: " + spriteName);
		return null;
	}

	/**
	 * The named bucket must already have been added, because getSpriteBucket returns null for
	 * unknown names.
	 */
	public Sprite getSprite(@NonNull String spriteBucketName, @NonNull String spriteName) {
		final Sprite sprite = getSpriteBucket(spriteBucketName).getSprite(spriteName);

		if (null == sprite) {
			FdLog.w(TAG, "can't find: " + spriteName + " in sprite bucket " + spriteBucketName);
		}
		return sprite;
	}

	public SpriteBucket getSpriteBucket(@NonNull String spriteBucketName) {
		final SpriteBucketItem item = spriteBuckets.get(spriteBucketName);
		return item != null ? item.getBucket() : null;
	}

	public String getString(int res_id) {
		return context.getString(res_id);
	}

	public boolean hasRecenterButton() {
		return recenterButtonEnabled;
	}

	/**
	 * Updates the cached state before persisting, so getAutoclick sees the new value at once.
	 */
	public void setAutoclick(boolean value) {
		autoclickState = value ? 1 : 0;
		setProperty("PREFERENCE_AUTOCLICK", autoclickState == 1);
	}

	public void setDefaultSkyboxIndex(int index) {
		defaultSkyboxIndex = index;
	}

	/**
	 * apply() updates the in-memory preferences immediately and writes to disk asynchronously;
	 * exceptions are only printed.
	 */
	public void setProperty(String key, boolean value) {
		try {
			context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
			FdLog.d(TAG, "setProperty: " + value + "  " + key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setProperty(String key, int value) {
		try {
			context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
			FdLog.d(TAG, "setProperty: " + value + "  " + key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setProperty(String key, long value) {
		try {
			context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
			FdLog.d(TAG, "setProperty: " + value + "  " + key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setProperty(String key, float value) {
		try {
			context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
			FdLog.d(TAG, "setProperty: " + value + "  " + key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRecenterButton(boolean value) {
		recenterButtonEnabled = value;
	}

	/**
	 * Out-of-range positions are ignored, and selecting the already current index skips the
	 * preference write.
	 */
	public void setSkyboxIndex(int pos) {
		if (pos >= 0 && pos < skyboxList.size()) {
			if (skyboxIndex != pos) {
				skyboxIndex = pos;
				setProperty("currentSkybox", skyboxIndex);
			}
		}
	}

	/**
	 * Pairs a bucket's parsed sprite list with the shared texture that holds its sheet; index is
	 * the drawable resource decoded into that texture.
	 */
	private static class SpriteBucketItem {
		final SpriteBucket bucket;
		final SharedTexture texture;
		final String name;
		final int index;

		public SpriteBucketItem(String name, int index) {
			this.bucket = new SpriteBucket();
			this.texture = new SharedTexture();
			this.name = name;
			this.index = index;
		}

		/**
		 * Clears the sprite list and deletes the texture; addSpriteBucket calls loadBucketItem
		 * only for new names, so nothing here reloads either of them.
		 */
		public void release() {
			bucket.clear();
			texture.deleteTexture();
		}

		public SpriteBucket getBucket() {
			return bucket;
		}

		public SharedTexture getTexture() {
			return texture;
		}

		public String getName() {
			return name;
		}

		public int getIndex() {
			return index;
		}
	}
}
