/*
 * Loads one skybox item and shows it through a lazily created SkyboxControl, fading it in once its
 * images are ready. The left and right images come either from app resources or from URLs backed
 * by a local "skybox" bitmap cache. They are set on two CustomSharedTexture instances that the
 * control reads. Loading runs off the caller's thread, so every completion path checks that
 * skyboxItem is still the item it started with and drops stale results. ensureControl must run
 * before refresh or draw do anything; setCurrentItem calls it first.
 */
package com.bravebex.basevr.framework

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.ValueCallback
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.bravebex.basevr.R
import com.bravebex.basevr.components.SharedTexture
import com.bravebex.basevr.components.SkyboxItem
import com.bravebex.basevr.controls.SkyboxControl
import com.bravebex.basevr.framework.engine.GlEngine
import com.bravebex.basevr.utils.FdLog
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

internal class SkyboxEngine {
	// Minimum time between two progress notifications
	val progressIntervalMs = 6 * 1000

	/**
	 * Read only when the control is created in ensureControl, so changing it afterwards does not
	 * reach an existing control.
	 */
	var parentProvider: ParentProvider? = null
	var skyboxControl: SkyboxControl? = null
		private set
	/**
	 * Volatile because loader threads and download callbacks compare it against their own item to
	 * detect that a newer item replaced it.
	 */
	@Volatile
	var skyboxItem: SkyboxItem? = null
		private set
	/**
	 * These two objects are handed to the control once and never replaced; only their bitmaps
	 * change.
	 */
	private val leftTexture = CustomSharedTexture()
	private val rightTexture = CustomSharedTexture()
	lateinit var bravebexContext: BravebexContext
	/**
	 * Opacity the control fades toward after a load; 0 is used to hide it.
	 */
	var targetAlpha = 0.6f

	/**
	 * Always returns true. A different item, or the same item whose textures are not loaded,
	 * triggers a reload; otherwise only the fade target is reapplied.
	 */
	fun setCurrentItem(item: SkyboxItem?): Boolean {
		ensureControl()

		skyboxControl?.let { skyboxControl: SkyboxControl ->
			var needRefresh = skyboxItem != item

			if (!needRefresh) {
				// Same item but textures empty, for example after a failed download, still counts
				// as needing a refresh.
				needRefresh = skyboxItem?.let { !isItemLoaded(it) } ?: false
			}

			if (needRefresh) {
				// Only the fade changes: skyboxItem keeps its previous value, so hasItem stays
				// true.
				if (item == null) {
					skyboxControl.targetAlpha = 0f
				} else {
					skyboxItem = item
					refreshCurrentSkybox()
				}
			} else {
				skyboxControl.targetAlpha = skyboxItem?.let { targetAlpha } ?: 0f
			}
		}

		return true
	}

	/**
	 * Clears both textures, then loads on a new thread each call; always returns true, even when
	 * no control or item exists.
	 */
	fun refreshCurrentSkybox(): Boolean {
		skyboxControl?.let { skyboxControl: SkyboxControl ->
			skyboxItem?.let { item: SkyboxItem ->
				skyboxControl.setStereo(item.isStereo)
				leftTexture.setBitmap(null)
				rightTexture.setBitmap(null)

				Thread {
					try {
						if (item.isRemote) {
							fetchRemotelySkybox(item)
						} else {
							decodeItemBitmaps(item)
						}
					} catch (e: OutOfMemoryError) {
						System.gc()
					} catch (e: Exception) {
						FdLog.e("SkyboxEngine", e)
					}
				}.apply { start() }
			}
		}

		return true
	}

	private fun fetchRemotelySkybox(item: SkyboxItem) {
		val resourcesManager = bravebexContext.resourcesManager
		val sceneManager = bravebexContext.sceneManager
		val cacheType = "skybox"

		// If every needed file is cached, bitmaps are read synchronously on this thread and no
		// notifications are shown.
		if (!isItemCached(resourcesManager.context, cacheType, item)) {
			sceneManager.addNotification(
				resourcesManager.getString(R.string.common_skybox_loading_started)
			)

			val loadingProgress = resourcesManager.getString(R.string.common_skybox_loading_progress)
			// Starting the clock now means the first progress message appears only after 6000 ms,
			// and later ones at least 6000 ms apart.
			var startProgressTime = System.currentTimeMillis()

			val progressCallback = object : ValueCallback<Int> {
				override fun onReceiveValue(progress: Int) {
					if (System.currentTimeMillis() - startProgressTime < progressIntervalMs) {
						return
					}

					// 0 and 100 are skipped; completion has its own "finished" message.
					if (progress in 1..99) {
						sceneManager.addNotification(
							String.format(Locale.getDefault(), loadingProgress, progress)
						)

						startProgressTime = System.currentTimeMillis()
					}
				}
			}


			// For stereo items the right download starts only after the left bitmap arrives, so
			// the two run one after another.
			val resultLeftCallback = object : ValueCallback<Bitmap> {
				override fun onReceiveValue(leftBitmap: Bitmap?) {
					if (item.isStereo) {
						fetchImageWithCache(item.rightUrl, object : ValueCallback<Int> {
							override fun onReceiveValue(progress: Int) {
								progressCallback.onReceiveValue(Utilities.interpolate(progress, 0, 100, 50, 100))
							}
						}, object : ValueCallback<Bitmap> {
							override fun onReceiveValue(rightBitmap: Bitmap?) {
								// The user may have picked another item during the download; its
								// textures must not be overwritten.
								if (skyboxItem !== item) return
								setBitmaps(leftBitmap, rightBitmap)
								sceneManager.addNotification(
									resourcesManager.getString(R.string.common_skybox_loading_finished)
								)
							}
						}, object : ValueCallback<String> {
							override fun onReceiveValue(errorDetails: String?) {
								showLoadFailure(errorDetails)
							}
						})
					} else {
						if (skyboxItem !== item) return
						setBitmaps(leftBitmap, null)
						sceneManager.addNotification(
							resourcesManager.getString(R.string.common_skybox_loading_finished)
						)
					}
				}
			}

			FdLog.d("SkyboxEngine", "fetchImageWithCache started for " + item.leftUrl)
			fetchImageWithCache(item.leftUrl, object : ValueCallback<Int> {
				override fun onReceiveValue(progress: Int) {
					progressCallback.onReceiveValue(
						Utilities.interpolate(progress, 0, 100, 0, if (item.isStereo) 50 else 100)
					)
				}
			}, resultLeftCallback, object : ValueCallback<String> {
				override fun onReceiveValue(errorDetails: String?) {
					showLoadFailure(errorDetails)
				}
			})
		} else {
			// If a cached file fails to decode, nothing is set and no failure message is shown.
			val leftBitmap = Utilities.getCachedBitmap(resourcesManager.context, cacheType, item.leftUrl)

			if (leftBitmap != null) {
				if (item.isStereo) {
					val rightBitmap = Utilities.getCachedBitmap(resourcesManager.context, cacheType, item.rightUrl)

					if (rightBitmap != null && skyboxItem === item) {
						setBitmaps(leftBitmap, rightBitmap)
					}
				} else if (skyboxItem === item) {
					setBitmaps(leftBitmap, null)
				}
			}
		}
	}

	fun hasItem(): Boolean {
		return skyboxItem != null
	}

	/**
	 * Does nothing until ensureControl has created the control.
	 */
	fun draw(
		glEngine: GlEngine,
		view: FloatArray,
		headView: FloatArray,
		perspective: FloatArray,
		dispatchId: Int
	) {
		skyboxControl?.onDraw(glEngine, view, headView, perspective, dispatchId)
	}

	/**
	 * For mono items the right texture keeps the null set by refreshCurrentSkybox.
	 */
	private fun decodeItemBitmaps(item: SkyboxItem) {
		val resources = bravebexContext.resourcesManager.resources

		val leftBitmap = BitmapFactory.decodeResource(resources, item.leftId)
		val rightBitmap = if (item.isStereo) BitmapFactory.decodeResource(resources, item.rightId) else null

		if (skyboxItem !== item) return

		leftTexture.setBitmap(leftBitmap)

		if (item.isStereo) {
			rightTexture.setBitmap(rightBitmap)
		}

		// Resetting alpha to 0 before setting the target restarts the fade-in from invisible.
		skyboxControl?.alpha = 0f
		skyboxControl?.targetAlpha = targetAlpha
	}

	/**
	 * Becomes true only after getTextureId has returned a positive id following the last
	 * setBitmap.
	 */
	private fun isItemLoaded(item: SkyboxItem): Boolean {
		return leftTexture.loadedTexture && (!item.isStereo || rightTexture.loadedTexture)
	}

	/**
	 * A null rightBitmap for mono items marks the right texture for deletion.
	 */
	private fun setBitmaps(leftBitmap: Bitmap?, rightBitmap: Bitmap?) {
		leftTexture.setBitmap(leftBitmap)
		rightTexture.setBitmap(rightBitmap)

		skyboxControl?.alpha = 0f
		skyboxControl?.targetAlpha = targetAlpha
	}

	private fun showLoadFailure(errorDetails: String?) {
		val sceneManager = bravebexContext.sceneManager

		sceneManager.addNotification(
			bravebexContext.resourcesManager.getString(R.string.common_skybox_loading_failed)
		)

		FdLog.e("SkyboxEngine", "Can't load skybox! Reasons: $errorDetails")
	}

	/**
	 * On a cache miss the file is downloaded straight into the cache path, then decoded from
	 * there. If decoding returns null, neither resultCallback nor errorCallback fires.
	 */
	private fun fetchImageWithCache(
		url: String,
		progress: ValueCallback<Int>,
		resultCallback: ValueCallback<Bitmap>,
		errorCallback: ValueCallback<String>
	) {
		val resourcesManager = bravebexContext.resourcesManager

		if (Utilities.existsCachedBitmap(resourcesManager.context, "skybox", url)) {
			val bitmap = Utilities.getCachedBitmap(resourcesManager.context, "skybox", url)

			if (bitmap != null) {
				resultCallback.onReceiveValue(bitmap)
			}
		} else {
			val file = Utilities.getCachedBitmapFile(resourcesManager.context, "skybox", url)

			// Progress is clamped to 0..100; for example, 30 MB of 60 MB gives 30 000 000 * 100 /
			// 60 000 000 = 50.
			AndroidNetworking.download(url, file.parent, file.name)
				.setTag("skybox")
				.setPriority(Priority.MEDIUM)
				.setPercentageThresholdForCancelling(99)
				.build()
				.setDownloadProgressListener { bytesDownloaded, totalBytes ->
					progress.onReceiveValue(
						max(
							0L,
							min(bytesDownloaded * 100 / totalBytes, 100L)
						).toInt()
					)
				}
				.startDownload(object : DownloadListener {
					override fun onDownloadComplete() {
						val newBitmap = Utilities.getCachedBitmap(resourcesManager.context, "skybox", url)

						if (newBitmap != null) {
							resultCallback.onReceiveValue(newBitmap)
						}
					}

					// Only the library's error detail string is passed on; showLoadFailure logs it
					// and notifies.
					override fun onError(anError: ANError) {
						errorCallback.onReceiveValue(anError.errorDetail)
					}
				})
		}
	}

	/**
	 * Creates the control at most once, wiring it to the two textures and parentProvider before
	 * init.
	 */
	fun ensureControl() {
		if (skyboxControl == null) {
			skyboxControl = SkyboxControl().apply {
				ControlsBuilder.setBaseProperties(
					this,
					0.0f, 0.0f, 0.0f,
					0.5f, 0.5f, 0.5f,
					200f, 200f, 200f
				)
				setSharedTexture(leftTexture, rightTexture)
				parent = parentProvider
				init()
			}
		}
	}

	companion object {
		/**
		 * A stereo item counts as cached only when both left and right files exist.
		 */
		private fun isItemCached(
			context: Context,
			cacheType: String,
			item: SkyboxItem
		): Boolean {
			return Utilities.existsCachedBitmap(context, cacheType, item.leftUrl) &&
					(!item.isStereo ||
							Utilities.existsCachedBitmap(context, cacheType, item.rightUrl))
		}
	}

	/**
	 * Deletion requested by a null bitmap is deferred to the next getTextureId call, which returns
	 * -1 and clears both flags. setBitmap is called from loader threads, so all three methods are
	 * synchronized to keep the flags consistent with the texture.
	 */
	class CustomSharedTexture : SharedTexture() {
		internal var removeTexture = false
		var loadedTexture = false

		@Synchronized
		override fun getTextureId(): Int {
			return when {
				removeTexture -> {
					deleteTexture()
					removeTexture = false
					loadedTexture = false
					-1
				}
				else -> super.getTextureId().apply {
					// Any id of 0 or below leaves the texture counted as not loaded.
					loadedTexture = (this > 0)
				}
			}
		}

		@Synchronized
		override fun setBitmap(bitmap: Bitmap?) {
			// Any new bitmap resets loadedTexture, so isItemLoaded reports false until the next
			// successful getTextureId.
			removeTexture = (bitmap == null)
			loadedTexture = false

			super.setBitmap(bitmap)
		}

		@Synchronized
		override fun setBitmap(bitmap: Bitmap?, recycle: Boolean) {
			removeTexture = (bitmap == null)
			loadedTexture = false

			super.setBitmap(bitmap, recycle)
		}
	}

}
