// Stand-in for the content-shell browser engine (renamed package): starts the browser process; no engine process here, so startup reports success at once.
package org.telrorio.content.browser;

import org.telrorio.base.library_loader.ProcessInitException;

/**
 * Ignores its arguments; onSuccess(false) runs before startup returns, and onFailure never runs.
 */
public class BrowserStartupController {
    public interface StartupCallback {
        void onSuccess(boolean alreadyStarted);

        void onFailure();
    }

    public static BrowserStartupController get(int processType) { return new BrowserStartupController(); }

    public void startBrowserProcessesAsync(boolean startGpuProcess, StartupCallback callback) throws ProcessInitException {
        callback.onSuccess(false);
    }
}
