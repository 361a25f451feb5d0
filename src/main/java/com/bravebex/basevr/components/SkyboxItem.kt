/*
 * Describes one skybox choice: a single drawable for a mono image, left and right drawables for a
 * stereo pair, or a pair of URLs, each with a thumbnail resource and a title. The constructors
 * fill unused ids with -1 and unused URLs with empty strings, and the two derived flags read those
 * markers to tell the cases apart.
 */
package com.bravebex.basevr.components

import android.support.annotation.DrawableRes
import android.support.annotation.NonNull

class SkyboxItem {
    @DrawableRes
    val leftId: Int
    @DrawableRes
    val rightId: Int
    @DrawableRes
    val resTnId: Int
    val title: String

    @NonNull
    val leftUrl: String
    @NonNull
    val rightUrl: String

    val isRemote: Boolean
        get() = leftId <= 0 && rightId <= 0 && leftUrl.isNotEmpty()

    /**
     * A remote item with an empty right URL counts as mono, while a resource item counts as stereo
     * whenever its right id is not -1.
     */
    val isStereo: Boolean
        get() = rightId != -1 || isRemote && rightUrl.isNotEmpty()

    constructor(@DrawableRes resId: Int, title: String) {
        leftId = resId
        rightId = -1
        resTnId = resId
        this.title = title
        leftUrl = ""
        rightUrl = ""
    }

    constructor(@DrawableRes resId: Int, @DrawableRes resTnId: Int, title: String) {
        leftId = resId
        rightId = -1
        this.resTnId = resTnId
        this.title = title
        leftUrl = ""
        rightUrl = ""
    }

    constructor(@DrawableRes leftId: Int, @DrawableRes rightId: Int, @DrawableRes resTnId: Int, title: String) {
        this.leftId = leftId
        this.rightId = rightId
        this.resTnId = resTnId
        this.title = title
        leftUrl = ""
        rightUrl = ""
    }

    constructor(@NonNull leftUrl: String, @NonNull rightUrl: String, @DrawableRes resTnId: Int, title: String) {
        leftId = -1
        rightId = -1
        this.resTnId = resTnId
        this.title = title
        this.leftUrl = leftUrl
        this.rightUrl = rightUrl
    }
}
