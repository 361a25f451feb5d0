/*
 * Every request takes its arguments in an untyped Bundle and returns void. The keys each request
 * reads are defined by the implementing bridge, not by this interface.
 */
package com.bravebex.remote.services.bridges;

import android.os.Bundle;

/**
 * One video source behind RemoteVideoApiService. Each request answers with events on the bus.
 */
public interface IRemoteVideoSourceApiBridge {
    void dismiss();

    void requestPlaylists(Bundle request);

    void requestListOfVideos(Bundle request);

    void requestVideo(Bundle request);

    void requestStream(Bundle request);

    void requestResourcesVideolist(Bundle request);

    void requestCompositedVideolist(Bundle request);
}
