// Stand-in for the content-shell browser engine (renamed package): the engine data directory (app_<suffix> under the app's data).
package org.telrorio.base;

import android.content.Context;

/**
 * getDataDirectory throws unless ContextUtils was given a context first.
 */
public class PathUtils {
    private static String suffix;

    public static void setPrivateDataDirectorySuffix(String dataDirSuffix) { suffix = dataDirSuffix; }

    public static String getDataDirectory() {
        return ContextUtils.applicationContext.getDir(suffix, Context.MODE_PRIVATE).getPath();
    }
}
