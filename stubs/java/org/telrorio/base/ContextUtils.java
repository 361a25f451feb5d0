// Stand-in for the content-shell browser engine (renamed package): holds the application context.
package org.telrorio.base;

import android.content.Context;

/**
 * Only stores the context, which PathUtils reads.
 */
public class ContextUtils {
    static Context applicationContext;

    public static void initApplicationContext(Context context) { applicationContext = context; }
}
