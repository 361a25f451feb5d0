/*
 * A value pair of two int settings, fixed at construction and read through getters.
 * defaultConfiguration is one shared static instance with both values zero.
 */
package com.bravebex.remote;

public class RemoteVideoSourceConfiguration {
    protected int videoType;
    protected int videoSource;

    public static RemoteVideoSourceConfiguration defaultConfiguration = new RemoteVideoSourceConfiguration(0, 0);

    public RemoteVideoSourceConfiguration(int videoType, int videoSource) {
        this.videoType = videoType;
        this.videoSource = videoSource;
    }

    public int getVideoSource() {
        return videoSource;
    }

    public int getVideoType() {
        return videoType;
    }
}
