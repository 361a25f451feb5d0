/*
 * Carries one composited fetch result: the merged videos, the total count, and the provider items
 * consumed so far.
 */
package com.bravebex.remote.services.bridges;

import com.bravebex.remote.services.data.RemoteVideoItemDescription;

import java.util.List;

public class CompositedVideoListCrate {
    public List<RemoteVideoItemDescription> compositedVideos;
    public int total;
    public int providerItemsActual;
}
