// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): type only, as named by the remote player controls.
package com.google.android.exoplayer;

public class MediaCodecTrackRenderer {
    public static class DecoderInitializationException extends Exception {
    }
}
