// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): type only, as named by the remote player controls.
package com.google.android.exoplayer.audio;

public class AudioTrack {
    public static class InitializationException extends Exception {
    }

    public static class WriteException extends Exception {
    }
}
