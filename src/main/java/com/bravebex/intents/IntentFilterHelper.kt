/*
 * Turns incoming intents into singleton state: a shared image or local video, or a remote video
 * chosen by extras. For image and video MIME types the data URI is resolved through OpenFileUtils.
 * The result is serialized as a nano protobuf into imageInfoBytes or localVideoInfoBytes, and then
 * each registered listener's onDataReady is called. Remote mode, id and title come from extras and
 * persist until clearData or a later intent replaces them.
 */
package com.bravebex.intents

import android.content.Intent
import com.bravebex.android_core.UsedInUnity
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.application.loading.RemoteLibrary
import com.bravebex.basevr.utils.FdLog
import com.bravebex.local_video.LocalVideoSearchHandler
import com.bravebex.local_video.data.nano.LocalVideo
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.google.protobuf.nano.CodedOutputByteBufferNano
import java.io.File

@UsedInUnity
object IntentFilterHelper {
    /**
     * Listeners are notified in insertion order. Adding the same listener twice makes it receive
     * onDataReady twice, and remove drops only one occurrence.
     */
    var intentFilterHelperListeners = ArrayList<IIntentFilterHelperListener>()

    @JvmStatic
    fun addIntentFilterHelperListener(listener: IIntentFilterHelperListener) {
        intentFilterHelperListeners.add(listener)
    }

    @JvmStatic
    fun removeIntentFilterHelperListener(listener: IIntentFilterHelperListener) {
        intentFilterHelperListeners.remove(listener)
    }

    @JvmStatic
    var imageInfoBytes: ByteArray? = null
    /**
     * Serialized LocalVideoFileData from the last video intent. An image intent leaves it
     * untouched, so both byte arrays may be set at once.
     */
    @JvmStatic
    var localVideoInfoBytes: ByteArray? = null
    @JvmStatic
    var remoteVideoMode = 0
    @JvmStatic
    var remoteVideoId: String? = null
    @JvmStatic
    var remoteVideoTitle = ""

    @JvmStatic
    fun clearData() {
        imageInfoBytes = null
        localVideoInfoBytes = null
        remoteVideoMode = 0
        remoteVideoTitle = ""
        remoteVideoId = null
    }

    /**
     * Creates the remote libraries folder if it is missing, then loads the three libraries in list
     * order. This runs on every video intent, before metadata is read.
     */
    private fun loadVideoLibraries() {
        val vlcLibs = listOf(
            RemoteLibrary("c++_shared"),
            RemoteLibrary("vlc"),
            RemoteLibrary("vlcjni")
        )
        val remoteLibrariesFolder =
            ApplicationConfiguration.remoteLibrariesFolder(ApplicationConfiguration.context)
        if (!remoteLibrariesFolder.exists()) {
            remoteLibrariesFolder.mkdirs()
        }
        for (vlcLib in vlcLibs) {
            vlcLib.load(remoteLibrariesFolder)
        }
    }

    fun initializeMediaFilter(intent: Intent) {
        val type = intent.type
        if (type != null) {
            // These are substring tests, so "image/jpeg" takes this branch, and a type containing
            // both image/ and video/ never reaches the video check. A null type or null data URI
            // changes nothing and notifies nobody.
            if (type.contains("image/")) {
                val uri = intent.data
                if (uri != null) {
                    val photo = OpenFileUtils.getExternalImageModel(uri)
                    imageInfoBytes = ByteArray(photo.serializedSize)
                    photo.writeTo(CodedOutputByteBufferNano.newInstance(imageInfoBytes))
                    for (intentFilterHelperListener in intentFilterHelperListeners) {
                        intentFilterHelperListener.onDataReady()
                    }
                }
            } else if (type.contains("video/")) {
                val uri = intent.data
                if (uri != null) {
                    loadVideoLibraries()
                    val path = OpenFileUtils.getExternalVideoModel(uri)
                    FdLog.w("VLC ", path)
                    // If metadata is null, the !! throws out of this method, leaving
                    // localVideoInfoBytes unchanged and no listener notified.
                    val metadata = LocalVideoSearchHandler().getVideoMetadataRequestEventSync(path)!!
                    val fileData =
                        LocalVideo.LocalVideoFileData().apply {
                            this.path = path
                            this.metadata = metadata
                            folder = File(path).parent
                        }
                    localVideoInfoBytes = ByteArray(fileData.serializedSize)
                    fileData.writeTo(CodedOutputByteBufferNano.newInstance(localVideoInfoBytes))
                    for (intentFilterHelperListener in intentFilterHelperListeners) {
                        intentFilterHelperListener.onDataReady()
                    }
                }
            } else {
                clearData()
            }
        }
    }

    fun initializeRemoteVideoFilter(intent: Intent?) {
        if (intent == null) {
            return
        }
        // Nothing is read unless resource_mode is present. Earlier id and title are not reset, so
        // they carry over when this intent supplies neither.
        if (intent.hasExtra("resource_mode")) {
            val extras = intent.extras
            if (extras != null) {
                remoteVideoMode = extras.getInt("resource_mode")
                FdLog.d("Open video with mode "+remoteVideoMode)

                try {
                    val resourceItem = extras.getParcelable<ResourceModel>("resource_item")
                    if (resourceItem != null) {
                        remoteVideoId = resourceItem.schemeId
                        remoteVideoTitle = resourceItem.title
                    }
                } catch (ignore: Exception) {
                    FdLog.d("cannot read resourceModel")
                }

                // String extras override the parcelable values only when present: an item title
                // "A" with resource_title "B" gives "B", and without resource_title it stays "A".
                remoteVideoId = extras.getString("resource_scheme_id") ?: remoteVideoId
                remoteVideoTitle = extras.getString("resource_title") ?: remoteVideoTitle
            }
        }
    }
}
