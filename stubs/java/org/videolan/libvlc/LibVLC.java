// Stand-in for libVLC (org.videolan.libvlc.LibVLC): both the older API (new LibVLC(), init, static
// loadLibraries/getWorkaroundLibDir/setOnNativeCrashListener) and the 3.x LibVLC(Context). No native
// code: the instance only keeps the context that Media reads files through.
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.io.File;
import java.util.List;

public class LibVLC implements ILibVLC {
    public interface OnNativeCrashListener {
        void onNativeCrash();
    }

    private Context context;
    private boolean released;

    public LibVLC() {
    }

    public LibVLC(Context context) {
        this.context = context;
    }

    /**
     * Options are ignored and init always succeeds.
     */
    public boolean init(Context context, List<String> options) {
        this.context = context;
        return true;
    }

    @Override
    public Context getAppContext() {
        return context;
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    /** The stand-in has no native libraries to load, so loading always succeeds. */
    public static boolean loadLibraries(Context context) {
        return true;
    }

    public static File getWorkaroundLibDir(Context context) {
        return context == null ? null : context.getDir("vlc_lib", Context.MODE_PRIVATE);
    }

    /**
     * The listener is dropped, so it is never called.
     */
    public static void setOnNativeCrashListener(OnNativeCrashListener listener) {
    }
}
