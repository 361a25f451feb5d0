/*
 * Immutable result of stereo and panoramic recognition that turns the numeric stereo mode into
 * tags and display strings. Stereo mode 0 is 2D, 1 is vertical and 2 is horizontal, and any other
 * value maps to "none". is360 and isPanoramic both return the same flag.
 */
package com.bravebex.video.utils;

public class RecognizerResult {

    private final boolean panoramic;

    private final int stereoMode;

    public RecognizerResult(final boolean panoramic, final int stereoMode) {
        this.panoramic = panoramic;
        this.stereoMode = stereoMode;
    }

    public String get3dTag() {
        // Example: mode 2 gives "horizontal3d" here and "horizontal stereo" from getModeString.
        switch (stereoMode) {
            case 0:
                return "2d";
            case 1:
                return "vertical3d";
            case 2:
                return "horizontal3d";
            default:
                return "none";
        }
    }

    public String getModeString() {
        switch (stereoMode) {
            case 0:
                return "2d mode";
            case 1:
                return "vertical stereo";
            case 2:
                return "horizontal stereo";
            default:
                return "none";
        }
    }

    public String getPanoramicString() {
        return panoramic ? "panoramic" : "flat";
    }

    public int getStereoMode() {
        return stereoMode;
    }

    public boolean is360() {
        return panoramic;
    }

    public boolean isPanoramic() {
        return panoramic;
    }

}
