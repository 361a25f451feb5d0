/*
 * Runs the loading screen by rotating quotes on a timer while forwarding download and unzip
 * progress from the shared broadcast channel of ApplicationConfiguration to the view. onResume
 * maps each progress state to a view call. Each error or success state stops the quote timer, and
 * an unzip success marks the library as downloaded and moves on through nextFragment. runQuoteShow
 * and onResume each cancel their previous timer or job before starting a new one.
 */
package com.bravebex.ui.loading

import android.content.Context
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.application.loading.DownloadProgressState
import com.bravebex.base.BasePresenter
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.di.ApplicationScope
import com.bravebex.main.R
import com.bravebex.ui.rotate.RotateFragment
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import toothpick.Toothpick

open class LoadingPresenter : BasePresenter<LoadingContract.IView>(), LoadingContract.IPresenter {

    companion object {
        private const val QUOTE_START_DELAY = 3000L
        private const val QUOTE_ROTATION_DELAY = 6000L
    }

    private var timer: Timer? = null
    private var progressJob: Job? = null
    @Inject
    lateinit var commonRepository: ICommonRepository
    /**
     * Only ever grows, and the view gets the raw count: the first tick at 3 s shows 0, then 1 at 9
     * s, 2 at 15 s, and so on.
     */
    private var quoteIndex = 0

    init {
        Toothpick.inject(this, Toothpick.openScopes(ApplicationScope::class.java))
    }

    override fun runQuoteShow() {
        // Cancelling first means a repeated call, such as from a retry, never leaves two timers
        // running at once.
        timer?.cancel()

        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer's own thread, so each tick switches to the main
                    // dispatcher before touching the view.
                    coroutineScope.launch(Dispatchers.Main) {
                        view?.showQuote(quoteIndex++)
                    }
                }
            }, QUOTE_START_DELAY, QUOTE_ROTATION_DELAY)
        }
    }

    override fun onResume(context: Context?) {
        val currentView = view
        if (currentView != null && context != null) {
            progressJob?.cancel()
            progressJob = coroutineScope.launch(Dispatchers.Main) {
                // Each resume replaces the previous subscription with its own. The loop runs until the channel closes
                // or the coroutine is cancelled, and finally then releases the subscription.
                val channel = ApplicationConfiguration.downloadBroadcastChannel.openSubscription()
                try {
                    for (progress in channel) {
                        when (progress.state) {
                            DownloadProgressState.DOWNLOAD_PROGRESS,
                            DownloadProgressState.UNZIP_PROGRESS ->
                                currentView.onProgressChanged(progress.percent)
                            DownloadProgressState.DOWNLOAD_ERROR -> {
                                currentView.showError(R.string.loading_failed)
                                // Stops the quotes, and a retry restarts them through
                                // runQuoteShow.
                                timer?.cancel()
                            }
                            DownloadProgressState.UNZIP_ERROR -> {
                                currentView.showError(R.string.loading_unzip_failed)
                                timer?.cancel()
                            }
                            DownloadProgressState.DOWNLOAD_SUCCESS -> {
                                currentView.showDescription(R.string.loading_complete_unpacking)
                                timer?.cancel()
                            }
                            DownloadProgressState.UNZIP_SUCCESS -> {
                                // The library counts as ready only after unpacking, because
                                // DOWNLOAD_SUCCESS just updates the description.
                                ApplicationConfiguration.onLibraryDownloaded(context, true)
                                timer?.cancel()
                                nextFragment()
                            }
                            else -> Unit
                        }
                    }
                }
                finally {
                    channel.cancel()
                }
            }
        }
    }

    /**
     * Open so that a subclass can replace the navigation step taken after a successful unzip.
     */
    open fun nextFragment() {
        navigator?.replaceFragment(RotateFragment())
    }

    /**
     * A null context still resets the bar and restarts the quotes but starts no new download.
     */
    fun onRetryButtonClicked(context: Context?) {
        if (context != null) {
            ApplicationConfiguration.downloadLibraries()
        }

        view?.onProgressChanged(0)

        runQuoteShow()
    }
}
