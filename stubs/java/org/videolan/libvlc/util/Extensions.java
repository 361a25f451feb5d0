// Stand-in for libVLC (org.videolan.libvlc.util.Extensions): the video file extensions.
package org.videolan.libvlc.util;

import java.util.Arrays;
import java.util.HashSet;

public class Extensions {
    public static final HashSet<String> VIDEO = new HashSet<>(Arrays.asList(".3g2", ".3gp", ".3gp2",
            ".3gpp", ".avi", ".divx", ".flv", ".m2ts", ".m4v", ".mkv", ".mov", ".mp4", ".mpeg", ".mpg",
            ".mts", ".ogm", ".ogv", ".ts", ".vob", ".webm", ".wmv"));
}
