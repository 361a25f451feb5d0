// Stand-in for GeckoView's org.mozilla.gecko.mozglue.GeckoLoader (patched build): where the engine
// libraries are loaded from (null = the APK).
package org.mozilla.gecko.mozglue;

public class GeckoLoader {
    public static String customLibraryPath;
}
