/*
 * Static checks of the device environment. The private constructor keeps the class from being
 * instantiated.
 */
package com.bravebex.basevr.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class EnvironmentUtils {
    private EnvironmentUtils() {
    }

    /** True when the package manager knows the package. */
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
