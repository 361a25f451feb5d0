/*
 * Carries a stream fetcher version number, normally one of the three constants. The constructor
 * stores any int unchecked.
 */
package com.bravebex.remote.events;

public class YoukuStreamFetcherEvent {

    public static final int YOUKU_STREAM_FETCHER_V1 = 1;
    public static final int YOUKU_STREAM_FETCHER_V2 = 2;
    public static final int YOUKU_STREAM_FETCHER_V3 = 3;

    private final int version;

    public YoukuStreamFetcherEvent(final int version) {
        this.version = version;
    }

    public int getYoukuStreamFetcherVersion() {
        return version;
    }
}
