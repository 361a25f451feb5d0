/*
 * Takes progress values as doubles for three stages, while the nested observer receives
 * whole-number percentages.
 */
package com.bravebex.application.loading

interface ILoaderProgress {
    fun updateObbProgress(progress: Double)
    fun updateZipProgress(progress: Double)
    fun unzipProgress(progress: Double)

    fun interface ILoaderProgressObserver {
        fun observe(percentage: Int)
    }
}
