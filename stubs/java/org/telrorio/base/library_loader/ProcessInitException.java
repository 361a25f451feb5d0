// Stand-in for the content-shell browser engine (renamed package): the native library failed to load.
package org.telrorio.base.library_loader;

/**
 * Carries only a message.
 */
public class ProcessInitException extends Exception {
    public ProcessInitException(String message) { super(message); }
}
