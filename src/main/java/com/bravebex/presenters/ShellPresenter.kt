package com.bravebex.presenters

import android.net.Uri
import android.os.Bundle

import com.bravebex.flat.models.ResourceWithModeModel
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.interactors.DisposableObjectStorageInteractor
import com.bravebex.interactors.FileInfoInteractor
import com.bravebex.models.AutoDumpObject
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.views.ShellView

import `in`.bravebex.launcher.models.ExternalImageModel
import `in`.bravebex.launcher.models.ExternalVideoModel
import `in`.bravebex.launcher.presenters.LauncherPresenter
import `in`.bravebex.models.NotificationResourceModel
import `in`.bravebex.models.ShareModel

import javax.inject.Inject

import org.json.JSONObject

class ShellPresenter @Inject
constructor(private val actionTracker: IActionTracker,
            private val fileInfoInteractor: FileInfoInteractor,
            private val objectStorageInteractor: DisposableObjectStorageInteractor
) : LauncherPresenter<ShellView>() {

    // The MIME check uses contains, so any type holding "image/" or "video/" matches. A null type
    // skips media loading, but the path check below still runs.
    fun onIntentData(type: String?, data: Uri?) {
        if (type != null) {
            if (type.contains("image/")) {
                data?.let {
                    fileInfoInteractor.loadExternalImage(it) { model: ExternalImageModel? ->
                        objectStorageInteractor.addObject(AutoDumpObject(model))
                    }
                }
            } else if (type.contains("video/")) {
                data?.let {
                    fileInfoInteractor.loadExternalVideo(it) { model: ExternalVideoModel? ->
                        objectStorageInteractor.addObject(AutoDumpObject(model))
                    }
                }
            }
        }
        // This runs whatever the type branch did, so one intent can queue both a media object and
        // a share object.
        if (data != null) {
            val path = data.path ?: ""
            if (path.contains("/v/")) {
                // Only a leading "/v/" is stripped: "/v/abc" gives "abc", while "/x/v/abc" passes
                // through whole.
                objectStorageInteractor.addObject(AutoDumpObject(ShareModel(path.removePrefix("/v/"))))
            }
        }
    }

    // Always returns false, with or without extras. The payload and resource_item blocks are
    // independent, so each can add its own object.
    fun onIntentExtras(extras: Bundle?): Boolean = extras?.run {
        getString("payload")?.let {
            // A payload that is not JSON, or that lacks "resource", throws JSONException out of
            // this method.
            JSONObject(it).getJSONObject("resource")?.let {
                it.getString("id")?.let {
                    objectStorageInteractor.addObject(
                            AutoDumpObject(NotificationResourceModel(it)))
                }
            }
        }

        // getInt yields 0 when "resource_mode" is absent.
        getParcelable<ResourceModel>("resource_item")?.let {
            objectStorageInteractor
                    .addObject(
                            AutoDumpObject(
                                    ResourceWithModeModel(
                                            it,
                                            getInt("resource_mode"))))
        }

        false
    } ?: false

    fun onOpenByFlatShortcut() {
        actionTracker.logAction("open_flat_shortcut", Bundle.EMPTY)
    }
}
