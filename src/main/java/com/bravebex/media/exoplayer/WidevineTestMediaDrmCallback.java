/*
 * Holds two license strings, set once at construction. There are no setters, so changing them
 * needs a new instance.
 */
package com.bravebex.media.exoplayer;

/**
 * License server settings for DASH streams: the license URL and its extra parameters; either may
 * be empty or null.
 */
public class WidevineTestMediaDrmCallback {
    private final String licenseUrl;
    private final String licenseParams;

    public WidevineTestMediaDrmCallback(String licenseUrl, String licenseParams) {
        this.licenseUrl = licenseUrl;
        this.licenseParams = licenseParams;
    }
}
