/*
 * Shared integer codes for the twelve video modes, 0 to 11 and each distinct, plus string
 * constants for video types, skyboxes and a search filter; the player controls group the mode
 * codes into four icon families.
 */
package com.bravebex;

public class VideoConstants {
    public static final int MODE_VIDEO_2D = 0;
    public static final int MODE_VIDEO_360 = 1;
    public static final int MODE_VIDEO_H3D = 2;
    public static final int MODE_VIDEO_V3D = 3;
    public static final int MODE_VIDEO_V360 = 4;
    public static final int MODE_VIDEO_180 = 5;
    public static final int MODE_VIDEO_270 = 6;
    public static final int MODE_VIDEO_H360 = 7;
    public static final int MODE_VIDEO_H180 = 8;
    public static final int MODE_VIDEO_V180 = 9;
    public static final int MODE_VIDEO_H270 = 10;
    public static final int MODE_VIDEO_V270 = 11;

    /**
     * Computed in double as minus pi over three, about -1.0472, then narrowed to float.
     */
    public static final float UNFREEZE_THRESHOLD = (float) (-Math.PI / 3.0);
    public static final String VIDEO_TYPE_NORMAL = "normal";
    public static final String VIDEO_TYPE_SPHERICAL = "spherical";
    public static final String VIDEO_TYPE_3D = "3d";
    public static final String SKYBOX_THEATER = "Theater";
    public static final String SKYBOX_FOREST = "Mystic forest";
    public static final String FILTER_SAFE_SEARCH = "IsSafeSearch";
}
