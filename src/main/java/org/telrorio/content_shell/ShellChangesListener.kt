/*
 * Callback contract with no default bodies, so an implementer must handle every change
 * notification the shell sends.
 */
package org.telrorio.content_shell

/**
 * Events about Shell content changes.
 */
interface ShellChangesListener {
    fun onUpdateUrl(url: String)
    fun onFullscreenChanged(enterFullscreen: Boolean)
    fun onLoadingChanged(loading: Boolean)
    fun onLoadProgressChanged(progress: Double)
    fun onEnableUiControlChanged(controlId: Int, enabled: Boolean)
    fun onEditableFieldFocused()
}
