/*
 * Merges OBB, zip and unzip progress into one percentage and posts each change to the observer on
 * the main thread.
 */
package com.bravebex.application.loading

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoaderProgress(private val context: Context, private val progressObserver: ILoaderProgress.ILoaderProgressObserver) : ILoaderProgress {
    var obbProgress = 0.0
    var zipProgress = 0.0
    var unzipProgress = 0.0
    private var oldPercentage = 0
    override fun updateObbProgress(progress: Double) {
        obbProgress = progress
        update()
    }

    override fun updateZipProgress(progress: Double) {
        zipProgress = progress
        update()
    }

    override fun unzipProgress(progress: Double) {
        unzipProgress = progress
        update()
    }

    private fun update() {
        // All three stages weigh equally, so 1.0, 0.5 and 0.0 give 150 / 3 = 50, and toInt
        // truncates.
        val percentage = ((zipProgress + obbProgress + unzipProgress) * 100.0 / 3).toInt()
        // Only a change in the whole percent is posted, and since oldPercentage starts at 0, a
        // first result of 0 is never posted.
        if (percentage != oldPercentage) {
            oldPercentage = percentage
            GlobalScope.launch(Dispatchers.Main) {
                progressObserver.observe(percentage)
            }
        }
    }

}
