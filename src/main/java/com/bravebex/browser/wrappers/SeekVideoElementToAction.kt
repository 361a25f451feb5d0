/*
 * Callable that seeks the page's video by loading a javascript: URI into the wrapper's
 * geckoSession. The load is launched on the main dispatcher so loadUri runs on the Android main
 * thread whichever thread calls invoke.
 */
package com.bravebex.browser.wrappers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SeekVideoElementToAction(private val time: Double,
                               private val wrapper :GeckoDelegateWrapperObject): () -> Unit{
    override operator fun invoke() {
        GlobalScope.launch(Dispatchers.Main) {
            // For time 12.5 the URI body is document.querySelector('video').currentTime = 12.5, so
            // only the first video element in the document is moved.
            wrapper.geckoSession.loadUri("javascript:{document.querySelector('video').currentTime = " + time.toString() + "}")
        }
    }
}
