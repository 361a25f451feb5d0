/*
 * Holds shared constants: language codes, animation direction signs, a scale of size units,
 * default z positions and alphas for scenes and popups, an alpha animation duration, and
 * preference key names.
 */
package com.bravebex.basevr.utils;

public final class VrConstants {

    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_CHINESE = 1;
    /**
     * LANGUAGE_UNKNOWN is -1, outside the 0 and 1 used for the known languages.
     */
    public static final int LANGUAGE_UNKNOWN = -1;

    /**
     * The two directions are +1 and -1, so either one can serve as a sign multiplier.
     */
    public static final int ANIMATION_DIRECTION_FORWARD = 1;
    public static final int ANIMATION_DIRECTION_BACK = -1;

    /**
     * Each size step doubles the one before it, from 1/16 up to 16; after that, XLARGE adds 8 and
     * XXLARGE adds 8 more.
     */
    public static final float SIZE_XMICRO = 0.0625f;
    public static final float SIZE_MICRO = 0.125f;
    public static final float SIZE_XXXSMALL = 0.25f;
    public static final float SIZE_XXSMALL = 0.5f;
    public static final float SIZE_XSMALL = 1.0f;
    public static final float SIZE_SMALL = 2.0f;
    public static final float SIZE_NORMAL = 4.0f;
    public static final float SIZE_MEDIUM = 8.0f;
    public static final float SIZE_LARGE = 16.0f;
    public static final float SIZE_XLARGE = 24.0f;
    public static final float SIZE_XXLARGE = 32.0f;

    public static final float DEFAULT_POPUP_Z = 10.0f;
    
    /**
     * These two are not final, so they can be reassigned at runtime; the scene default works out
     * to 4 * 7 = 28.
     */
    public static float DEFAULT_SCENE_Z = SIZE_NORMAL * 7;
    public static float DEFAULT_INACTIVE_SCENE_Z = SIZE_XXLARGE;

    public static final long DEFAULT_ALPHA_ANIMATION_TIME = 400;

    public static final float DEFAULT_SCENE_ALPHA = 1.0f;
    public static final float DEFAULT_INACTIVE_SCENE_ALPHA = 0.3f;

    /**
     * Each key string equals the name of its constant.
     */
    public static final String PREFERENCE_AUTOCLICK = "PREFERENCE_AUTOCLICK";
    public static final String PREFERENCE_MAGNET_CLICK = "PREFERENCE_MAGNET_CLICK";
    public static final String PREFERENCE_SCREEN_GLOWING = "PREFERENCE_SCREEN_GLOWING";
    public static final String PREFERENCE_QR_CONTROLLERS = "PREFERENCE_QR_CONTROLLERS";
}
