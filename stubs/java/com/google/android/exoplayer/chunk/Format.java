// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): type only, as named by the remote player controls.
package com.google.android.exoplayer.chunk;

public class Format {
}
