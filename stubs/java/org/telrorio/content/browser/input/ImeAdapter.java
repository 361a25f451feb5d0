// Stand-in for the content-shell browser engine (renamed package): keyboard glue of a page.
package org.telrorio.content.browser.input;

/**
 * Does nothing; sendSyntheticKeyPress always reports false.
 */
public class ImeAdapter {
    public void setInputMethodManagerWrapperForTest(InputMethodManagerWrapper wrapper) {}

    public boolean sendSyntheticKeyPress(int keyCode, int flags) { return false; }
}
