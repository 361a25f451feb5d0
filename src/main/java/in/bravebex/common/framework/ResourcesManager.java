/*
 * Holds app-wide resources for a scene-based OpenGL app: a context, memory and file caches, one
 * font slot, shared animation interpolators and a list of skybox choices. The auto-click setting
 * and the chosen skybox index are read lazily from a private SharedPreferences file and kept in
 * fields, with -1 meaning not yet loaded. Setters update the field and write through to the same
 * preferences. releaseResources deletes any font texture with GLES20 and clears the memory cache.
 */
package in.bravebex.common.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import in.bravebex.common.components.SkyboxItem;
import in.bravebex.common.utils.FileCache;
import in.bravebex.common.utils.MemoryCache;

import java.util.ArrayList;
import java.util.Arrays;

public class ResourcesManager {
	private static final String logTag = ResourcesManager.class.getSimpleName();
	/**
	 * One slot only; releaseResources depends on this size, since its texture id buffer also has
	 * exactly one slot indexed by the same loop counter.
	 */
	private static final Font[] fonts = new Font[1];
	private static String fontImageFile = "OpenSans.png";
	private static String glyphCharset = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_abcdefghijklmnopqrstuvwxyz°";
	private static float[] glyphPositions = new float[]{0f,
			0.0075805434f,
			0.008212255f,
			0.012002527f,
			0.012634239f,
			0.01958307f,
			0.020214781f,
			0.034112446f,
			0.03474416f,
			0.04548326f,
			0.04611497f,
			0.06190777f,
			0.06253948f,
			0.07770057f,
			0.07833228f,
			0.08212255f,
			0.08275426f,
			0.08843967f,
			0.089071386f,
			0.0953885f,
			0.096020214f,
			0.10675932f,
			0.10739103f,
			0.11813013f,
			0.118761845f,
			0.12318383f,
			0.12381554f,
			0.13013266f,
			0.13076437f,
			0.13455464f,
			0.13518636f,
			0.14339861f,
			0.14403032f,
			0.15476942f,
			0.15540114f,
			0.16234997f,
			0.16298167f,
			0.17372078f,
			0.1743525f,
			0.1850916f,
			0.1857233f,
			0.19772583f,
			0.19835755f,
			0.20909666f,
			0.20972836f,
			0.22046746f,
			0.22109918f,
			0.23183829f,
			0.23246999f,
			0.2432091f,
			0.24384081f,
			0.2545799f,
			0.25521162f,
			0.25900188f,
			0.2596336f,
			0.2646873f,
			0.26531902f,
			0.2760581f,
			0.27668983f,
			0.28742895f,
			0.28806064f,
			0.29879975f,
			0.29943147f,
			0.30890715f,
			0.30953884f,
			0.3272268f,
			0.3278585f,
			0.34238788f,
			0.34301957f,
			0.3550221f,
			0.35565382f,
			0.36828807f,
			0.36891976f,
			0.38218573f,
			0.38281745f,
			0.39292482f,
			0.39355654f,
			0.40366393f,
			0.40429565f,
			0.4181933f,
			0.41882503f,
			0.43145925f,
			0.43209097f,
			0.43588123f,
			0.43651295f,
			0.44283006f,
			0.44346178f,
			0.4554643f,
			0.45609602f,
			0.46620342f,
			0.4668351f,
			0.48325965f,
			0.48389134f,
			0.4971573f,
			0.497789f,
			0.5129501f,
			0.5135818f,
			0.5243209f,
			0.52495265f,
			0.5401137f,
			0.54074544f,
			0.55274796f,
			0.55337965f,
			0.56411874f,
			0.5647505f,
			0.576753f,
			0.5773847f,
			0.5900189f,
			0.5906507f,
			0.60454834f,
			0.60518f,
			0.62476313f,
			0.6253948f,
			0.63802904f,
			0.6386608f,
			0.6519267f,
			0.65255845f,
			0.6639292f,
			0.664561f,
			0.67087805f,
			0.6715098f,
			0.6797221f,
			0.68035376f,
			0.6866709f,
			0.6873026f,
			0.6986734f,
			0.6993051f,
			0.7100442f,
			0.71067595f,
			0.7207833f,
			0.72141504f,
			0.7327858f,
			0.7334176f,
			0.7428932f,
			0.74352497f,
			0.75489575f,
			0.7555275f,
			0.7662666f,
			0.7668983f,
			0.77574223f,
			0.776374f,
			0.7883765f,
			0.7890082f,
			0.7997473f,
			0.80037904f,
			0.8035376f,
			0.8041693f,
			0.8098547f,
			0.81048644f,
			0.82059383f,
			0.8212255f,
			0.8243841f,
			0.8250158f,
			0.842072f,
			0.8427037f,
			0.85344285f,
			0.85407454f,
			0.8654454f,
			0.86607707f,
			0.8774479f,
			0.8780796f,
			0.88945043f,
			0.8900821f,
			0.89766264f,
			0.8982944f,
			0.90777004f,
			0.9084018f,
			0.9159823f,
			0.916614f,
			0.92735314f,
			0.92798483f,
			0.93998736f,
			0.94061905f,
			0.9570436f,
			0.9576753f,
			0.9690461f,
			0.9696778f,
			0.98168033f,
			0.9823121f,
			0.99115604f,
			0.99178773f,
			0.9993683f};
	private static float lineHeight = 43.97222f;
	private Context context = null;
	/**
	 * Static, but the constructor assigns it, so every new manager replaces the caches and all
	 * instances share the pair made last.
	 */
	private static MemoryCache memoryCache = null;
	private static FileCache fileCache = null;
	/**
	 * -1 means the preference has not been read yet; otherwise 1 for on and 0 for off.
	 */
	private int autoClickState = -1;
	/**
	 * -1 means no index has been loaded or set yet; getSkyboxId resolves it.
	 */
	private int skyboxIndex = -1;
	private ArrayList<SkyboxItem> skyboxes = new ArrayList<>();
	private LinearInterpolator linearInterpolator = new LinearInterpolator();
	private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	private AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
	private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

	public ResourcesManager(final Context context) {
		this.context = context;

		ResourcesManager.memoryCache = new MemoryCache();
		ResourcesManager.fileCache = new FileCache(context);
		// Empties the shared static font slot, so a newly built manager starts with no font
		// loaded.
		Arrays.fill(fonts, null);
	}

	public static class Font {
		public int textureId;
		public float width;
		public String name;
		public float[] uvCoords;
	}

	public MemoryCache getMemoryCache() {
		return memoryCache;
	}

	public FileCache getFileCache() {
		return fileCache;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Returns null instead of throwing when the manager was built without a context.
	 */
	public Resources getResources() {
		if (context != null) {
			return context.getResources();
		}
		return null;
	}

	/**
	 * Each slot is cleared before its texture is deleted. Ids of 0 or below are skipped, because 0
	 * is never a texture name that GL generates.
	 */
	public void releaseResources() {
		final int[] textures = new int[1];
		for (int i = 0; i < fonts.length; i++) {
			final Font font = fonts[i];
			fonts[i] = null;
			if ((font != null) && (font.textureId > 0)) {
				textures[i] = font.textureId;
				GLES20.glDeleteTextures(1, textures, 0);
			}
		}
		memoryCache.clear();
	}

	public String getString(final int id) {
		return context.getString(id);
	}

	/**
	 * Reads the preference once, defaulting to true when it is unset, and then answers from the
	 * cached state. setAutoClick keeps the cache and the stored value in step.
	 */
	public boolean isAutoClick() {
		if (autoClickState == -1) {
			autoClickState = getBooleanProperty("PREFERENCE_AUTOCLICK", true) ? 1 : 0;
		}

		return autoClickState == 1;
	}

	public void setAutoClick(boolean autoClick) {
		autoClickState = autoClick ? 1 : 0;
		setBooleanProperty("PREFERENCE_AUTOCLICK", autoClickState == 1);
	}

	/**
	 * All four property helpers use one file, the package name plus "_preference", in private
	 * mode. Any exception is printed and swallowed, so a failed setter leaves the stored value
	 * unchanged and a failed getter returns the default.
	 */
	public void setBooleanProperty(String key, boolean value) {
		try {
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE);
			sp.edit().putBoolean(key, value).apply();
			Log.d(logTag, "setProperty: " + value + "  " + key);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setIntProperty(String key, int value) {
		try {
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE);
			sp.edit().putInt(key, value).apply();
			Log.d(logTag, "setProperty: " + value + "  " + key);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean getBooleanProperty(final String key, final boolean defaultValue) {
		boolean result = defaultValue;
		try {
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE);
			result = sp.getBoolean(key, defaultValue);
			Log.d(logTag, "getPropertyBoolean: " + result + "  " + key);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public int getIntProperty(final String key, final int defaultValue) {
		int result = defaultValue;
		try {
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preference", Context.MODE_PRIVATE);
			result = sp.getInt(key, defaultValue);
			Log.d(logTag, "getPropertyInteger: " + result + "  " + key);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public LinearInterpolator getLinearInterpolator() {
		return linearInterpolator;
	}

	public AccelerateInterpolator getAccelerateInterpolator() {
		return accelerateInterpolator;
	}

	public DecelerateInterpolator getDecelerateInterpolator() {
		return decelerateInterpolator;
	}

	/**
	 * Reads the stored index only once skyboxes exist; if called while the list is empty, the
	 * index stays -1 and is read on a later call. A stored value outside the list falls back to 0:
	 * with three skyboxes, a stored 5 or the default -1 both give index 0. Returns -1 while no
	 * skybox is registered.
	 */
	public int getSkyboxId() {
		if ((skyboxIndex == -1) && !skyboxes.isEmpty()) {
			skyboxIndex = getIntProperty("skybox_index", -1);
			if ((skyboxIndex < 0) || (skyboxIndex >= skyboxes.size())) {
				skyboxIndex = 0;
			}
		}
		return (skyboxIndex >= 0) && (skyboxIndex < skyboxes.size()) ? skyboxes.get(skyboxIndex).getResourceId() : -1;
	}

	/**
	 * Skyboxes are appended in call order, and the index kept in preferences refers to this order,
	 * so registering them in another order changes which skybox a saved index selects.
	 */
	public void addSkybox(@DrawableRes int drawableId, @DrawableRes int previewId, String label) {
		skyboxes.add(new SkyboxItem(drawableId, previewId, label));
	}

	/**
	 * Out-of-range indexes are ignored, and an unchanged index is not written again. Setting an
	 * index before getSkyboxId has run means the stored value is never read.
	 */
	public void setSkyboxIndex(int skyboxIndex) {
		if ((skyboxIndex >= 0)
				&& (skyboxIndex < skyboxes.size())
				&& (this.skyboxIndex != skyboxIndex)) {
			this.skyboxIndex = skyboxIndex;
			setIntProperty("skybox_index", this.skyboxIndex);
		}
	}

	/**
	 * Returns the live list rather than a copy, so adding or removing entries shifts what the
	 * stored index selects.
	 */
	public ArrayList<SkyboxItem> getSkyboxes() {
		return skyboxes;
	}
}
