package com.bravebex.auth.listeners

import com.bravebex.networking.model.ProfileItem

/**
 * Profile callback listener.
 */
interface IProfile {

    /**
     * Called when profile has been loaded.
     *
     * @param profile Profile of the logged user.
     */
    fun onLoad(profile: ProfileItem)

    /**
     * Called when profile starts to load.
     */
    fun onLoading() {}

    /**
     * Called when profile loading failed.
     */
    fun onFailed()

    /**
     * Called when profile loading failed permanently. Falls back to [onFailed] by default.
     */
    fun onFailedPermanently() {
        // Implementers that don't tell permanent failures apart get ordinary failure handling, so
        // overriding onFailed alone covers both cases.
        onFailed()
    }

    /**
     * Called when the user is not authorized.
     */
    fun onUnauthorized() {}
}
