package com.bravebex.local_video

import com.bravebex.android_core.UsedInUnity

/**
 * Interface that helps notify that required videos data have found
 */
@UsedInUnity
interface LocalVideoSearchResultListener {
    /**
     * Called on the main thread after folderData has been filled.
     */
    fun onGetDataFolder()
    /**
     * byteArray is a serialized LocalVideoFileDataList with one entry.
     */
    fun onUpdateFilesInfo(byteArray: ByteArray)
}
