// Stand-in for the content-shell browser engine (renamed package): child process parameters.
package org.telrorio.content.browser;

/**
 * The constructor ignores its arguments, and the registered default is never read.
 */
public class ChildProcessCreationParams {
    private static ChildProcessCreationParams defaultParams;

    public ChildProcessCreationParams(String packageName, boolean isExternalService, int libraryProcessType, boolean bindToCaller) {}

    public static void registerDefault(ChildProcessCreationParams params) { defaultParams = params; }
}
