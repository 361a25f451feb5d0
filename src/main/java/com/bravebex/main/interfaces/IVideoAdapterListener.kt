/*
 * Callback fired when a remote video item is selected in a list.
 */
package com.bravebex.main.interfaces

import com.bravebex.remote.services.data.RemoteVideoItemDescription

interface IVideoAdapterListener {
    fun onVideoItemClicked(item: RemoteVideoItemDescription)
}
