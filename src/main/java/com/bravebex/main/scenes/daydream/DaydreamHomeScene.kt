/*
 * Home scene whose tutorial is the Daydream shell tutorial, tagged tutorial_shell so that
 * finishing it records that property.
 */
package com.bravebex.main.scenes.daydream

import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Scene
import com.bravebex.main.scenes.MainHomeScene

class DaydreamHomeScene(bravebexContext: BravebexContext) : MainHomeScene(bravebexContext) {
    override fun getTutorial(): Scene = DaydreamShellTutorialScene(bravebexContext).apply { setTag("tutorial_shell") }
}
