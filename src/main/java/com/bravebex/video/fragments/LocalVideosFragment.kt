/*
 * Shows the device's local videos as a folder grid and a per-folder file grid, but only after the
 * native VLC library has loaded. Until then a ring and a label show load progress or an error.
 * Once loaded, it posts FindLocalVideosRequestEvent, and the LocalVideosFoundResultEvent reply
 * fills both adapters. Later metadata events patch single entries in place. currentStatus,
 * libraryLoadingProgress, videos and inFolder are shared by the event handlers and lifecycle
 * methods. init must run before onStart or any event, because the menus and adapters are lateinit.
 */
package com.bravebex.video.fragments

import android.Manifest
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.RingControl
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.fragments.menus.LoadingPageMenuFragment
import com.bravebex.basevr.fragments.menus.WithPermissionsPageMenuFragment
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.video.R
import com.bravebex.video.adapters.FoldersPageMenuAdapter
import com.bravebex.video.adapters.LocalVideoPageMenuAdapter
import com.bravebex.video.components.LocalVideoMetadataLoader
import com.bravebex.video.services.data.LocalVideoFileData
import com.bravebex.video.services.events.FindLocalVideosRequestEvent
import com.bravebex.video.services.events.LocalVideoMetadataLoadedEvent
import com.bravebex.video.services.events.LocalVideosFoundResultEvent
import de.greenrobot.event.EventBus
import org.videolan.libvlc.LibrariesManager
import org.videolan.libvlc.VlcResultEvent
import java.io.File
import kotlin.math.min

class LocalVideosFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {

	val hasFiles: Boolean
		get() = videos.isNotEmpty()

	/**
	 * While the library is still loading, the setter leaves menu visibility alone so the ring and
	 * label stay in front. Leaving a folder (false) empties the file grid.
	 */
	var inFolder = false
		set(value) {
			field = value
			if (currentStatus != STATUS_VLC_LOADING) {
				filesMenu.isVisible = value
				foldersMenu.isVisible = !value
			}
			if (!value) {
				filesAdapter.items = arrayListOf()
				filesMenu.resetDataset()
			}
		}
	// UI
	private lateinit var filesMenu: WithPermissionsPageMenuFragment<ViewControl>
	// UI
	private lateinit var foldersMenu: WithPermissionsPageMenuFragment<ViewControl>
	private lateinit var filesAdapter: LocalVideoPageMenuAdapter
	private lateinit var foldersAdapter: FoldersPageMenuAdapter
	private val metadataLoader = LocalVideoMetadataLoader(EventBus.getDefault())
	protected val progressControl: RingControl by lazy { RingControl() }
	protected val labelControl: TextboxControl by lazy { TextboxControl() }
	private var libraryLoadingProgress = -1
	private var videos = arrayListOf<LocalVideoFileData>()
	private var currentStatus = STATUS_NONE
	var listener: IVideoListChangesListener? = null

	/**
	 * libraryLoadingProgress is read as follows: 0..100 is percent loaded, -2 is a generic error,
	 * -3 is not enough space, and -1 or any other out-of-range value leaves the display unchanged.
	 * Once the library is loaded, a scan is requested unless results are already in.
	 */
	private fun updateLoadingState() {
		if (LibrariesManager.instance.isNativeLibraryLoaded) {
			progressControl.isVisible = false
			labelControl.isVisible = false
			libraryLoadingProgress = -1
			if (currentStatus != STATUS_LOADED) {
				setStatus(STATUS_LOADING)
				eventBus.post(FindLocalVideosRequestEvent(0))
			}
		} else if (libraryLoadingProgress < 0 || 100 < libraryLoadingProgress) {
			when (libraryLoadingProgress) {
				-2 -> {
					progressControl.isVisible = false
					labelControl.isVisible = true
					labelControl.text = bravebexContext.resourcesManager.getString(R.string.video_library_error)
				}
				-3 -> {
					progressControl.isVisible = false
					labelControl.isVisible = true
					labelControl.text = bravebexContext.resourcesManager.getString(R.string.video_library_not_enough_space)
				}
			}
		} else {
			progressControl.isVisible = true
			// For example, 45 fills the ring to 0.45.
			progressControl.setProgress(libraryLoadingProgress / 100f)
			labelControl.isVisible = true
			labelControl.text = bravebexContext.resourcesManager.getString(R.string.video_library_progress)
		}
	}

	private fun updateLibraryError(value: Int) {
		// This forces a value at or below -2, so a non-negative code such as 7 becomes -2 and
		// shows the generic error, while -3 is kept as is.
		libraryLoadingProgress = min(value, -2)
		updateLoadingState()
	}

	private fun updateLibraryProgress(value: Int) {
		libraryLoadingProgress = value
		updateLoadingState()
	}

	/**
	 * Repeating the current status does nothing. Any status other than VLC loading hides the ring
	 * and label and shows whichever menu matches inFolder.
	 */
	private fun setStatus(value: Int) {
		if (currentStatus != value) {
			currentStatus = value
			if (value != STATUS_VLC_LOADING) {
				labelControl.isVisible = false
				progressControl.isVisible = false
				filesMenu.isVisible = inFolder
				foldersMenu.isVisible = !inFolder
			} else {
				labelControl.isVisible = true
				progressControl.isVisible = true
			}
		}
	}

	/**
	 * inFolder is set last, and its setter then reapplies the same menu visibility unless the
	 * library is still loading.
	 */
	fun folderSelected(descriptor: ArrayList<LocalVideoFileData>) {
		foldersMenu.isVisible = false
		filesMenu.isVisible = true
		filesAdapter.items = descriptor
		filesMenu.status = LoadingPageMenuFragment.STATUS_LOADED
		filesMenu.resetDataset()

		inFolder = true
	}

	override fun init() {
		// A tap does one of two things. While the library has failed or not started, it retries
		// the native library check. After a scan that found nothing, it starts a new scan.
		setOnClickListener { _ ->
			if (currentStatus == STATUS_VLC_LOADING && (libraryLoadingProgress < 0 || 100 < libraryLoadingProgress)) {
				LibrariesManager.instance.checkNativeLibrary()
			} else if (!hasFiles && currentStatus == STATUS_LOADED) {
				setStatus(STATUS_LOADING)
				EventBus.getDefault().post(FindLocalVideosRequestEvent(0))
			}
		}
		filesAdapter = LocalVideoPageMenuAdapter(bravebexContext, parent, 3, 3) { file -> listener?.fileSelected(file) }
		filesAdapter.localVideoMetadataLoader = metadataLoader
		filesMenu = WithPermissionsPageMenuFragment(bravebexContext)
		filesMenu.setSize(width, height)
		filesMenu.adapter = filesAdapter
		filesMenu.setMenuPadding(0.2f, 1f, 0.2f, 1f)
		filesMenu.isVisible = false
		filesMenu.permissions = listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
		filesMenu.errorMessage = resourcesManager.getString(R.string.video_error_loading_video)
		addControl(filesMenu)

		foldersAdapter = FoldersPageMenuAdapter(bravebexContext, parent, 3, 3) { folders ->
			folderSelected(folders)
			listener?.folderSelected(folders)
		}
		foldersAdapter.localVideoMetadataLoader = metadataLoader
		foldersMenu = WithPermissionsPageMenuFragment(bravebexContext)
		foldersMenu.setSize(width, height)
		foldersMenu.adapter = foldersAdapter
		foldersMenu.setMenuPadding(3f, 3.6f, 3f, 3.6f)
		foldersMenu.isVisible = false
		foldersMenu.permissions = listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
		addControl(foldersMenu)

		progressControl.setPivot(0.5f, 1f)
		progressControl.setSize(4f, 4f)
		progressControl.setRingWidth(0.4f)
		progressControl.x = width / 2f
		progressControl.y = height / 2f
		addControl(progressControl)

		labelControl.setTextAutowidth(true)
		labelControl.height = 1f
		labelControl.setGravityCenter()
		labelControl.setPivot(0.5f, 0.5f)
		labelControl.x = progressControl.x
		labelControl.y = progressControl.getBottom() + 1f
		labelControl.isVisible = false
		addControl(labelControl)

		// Starting in VLC loading keeps both menus hidden until updateLoadingState sees the
		// library as loaded.
		setStatus(STATUS_VLC_LOADING)
	}

	/**
	 * Without the MainThread suffix, EventBus calls this handler on the posting thread. The
	 * metadata is applied only if its thumbnail file exists on disk.
	 */
	fun onEvent(event: LocalVideoMetadataLoadedEvent) {
		if (File(event.data.pathToTumbnail).exists()) {
			val index = videos.indexOfFirst { item -> item.path == event.pathToMedia }
			if (index >= 0) {
				// Old values are taken before the replacement so both adapters can find the entry
				// under its old path and folder.
				val (oldPath, oldFolder) = videos[index]
				val newItem = videos[index].copy(metadata = event.data)
				videos[index] = newItem
				filesAdapter.updateDescriptionMetadata(oldPath, event.data)
				foldersAdapter.updateDescriptionMetadata(oldFolder, oldPath, event.data)
			}
		}
	}

	/**
	 * Here the status codes map as follows: 0 is a progress report, 1 triggers a recheck of the
	 * loaded state, and 4 is an error. Other codes are ignored.
	 */
	fun onEventMainThread(event: VlcResultEvent) {
		when (event.status) {
			0 -> updateLibraryProgress(event.value)
			1 -> updateLoadingState()
			4 -> updateLibraryError(event.value)
		}
	}

	override fun onStart() {
		super.onStart()

		val eventBus = EventBus.getDefault()
		// This guard keeps a repeated onStart from registering twice.
		if (!eventBus.isRegistered(this)) {
			eventBus.register(this)
		}

		if (currentStatus == STATUS_VLC_LOADING) {
			// Progress is re-read from the manager because VLC events posted while stopped were
			// not received.
			libraryLoadingProgress = LibrariesManager.instance.libraryLoadingProgress
			updateLoadingState()
		}

		if (currentStatus != STATUS_VLC_LOADING) {
			if (!hasFiles) {
				setStatus(STATUS_LOADING)
				filesMenu.status = LoadingPageMenuFragment.STATUS_LOADING
				filesMenu.update()
				eventBus.post(FindLocalVideosRequestEvent(0))
			} else {
				setStatus(STATUS_LOADED)
			}
		}

		metadataLoader.init()
	}

	/**
	 * The fragment unregisters before super.onStop so no events reach it during or after teardown.
	 * The metadata loader is closed here and reopened by init in onStart.
	 */
	override fun onStop() {
		val eventBus = EventBus.getDefault()
		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this)
		}

		super.onStop()

		metadataLoader.close()
	}

	fun onEvent(event: LocalVideosFoundResultEvent) {
		setStatus(STATUS_LOADED)
		// Any result that is not an ArrayList is replaced by an empty list, so hasFiles turns
		// false.
		videos = event.videos as? ArrayList<LocalVideoFileData> ?: arrayListOf<LocalVideoFileData>()

		filesAdapter.items = videos
		filesMenu.status = LoadingPageMenuFragment.STATUS_LOADED
		filesMenu.resetDataset()

		// Folders are rebuilt from scratch on every result so that entries from a previous scan do
		// not remain.
		foldersAdapter.clearFolders()
		foldersAdapter.addFiles(videos)
		foldersMenu.status = LoadingPageMenuFragment.STATUS_LOADED
		foldersMenu.resetDataset()
	}

	interface IVideoListChangesListener {
		fun fileSelected(file: LocalVideoFileData)
		fun folderSelected(folder: List<LocalVideoFileData>)
	}

	companion object {
		/**
		 * STATUS_NONE is only the starting value, which makes the first setStatus call always take
		 * effect.
		 */
		const val STATUS_NONE = -1
		const val STATUS_VLC_LOADING = 0
		const val STATUS_LOADING = 1
		const val STATUS_LOADED = 2
	}
}
