/*
 * Callback that receives the remote video chosen from a list.
 */
package com.bravebex.remote.fragments;

import com.bravebex.remote.services.data.RemoteVideoItemDescription;

public interface OnRemoteVideoClickListener {
    void onRemoteVideoSelected(RemoteVideoItemDescription description);
}
