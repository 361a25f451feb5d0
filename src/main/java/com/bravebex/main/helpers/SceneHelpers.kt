/*
 * Builds the sign-in scene for a sign-in type. The tutorial type gets a SignInTutorialScene, and
 * the listener is not used for it. The Facebook type, and any other value, gets a SignInScene with
 * the listener attached when it is non-null.
 */
package com.bravebex.main.helpers

import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.environment.MainModuleConfigurationEvent
import com.bravebex.main.interfaces.ISignInListener
import com.bravebex.main.scenes.SignInScene
import com.bravebex.main.scenes.SignInTutorialScene

object SceneHelpers {
    fun createSignInScene(bravebexContext: BravebexContext, listener: ISignInListener?,
                          signInType: Int = MainModuleConfigurationEvent.FACEBOOK_SIGNIN): ActionsScene {
        return if (signInType == MainModuleConfigurationEvent.FACEBOOK_SIGNIN) {
            val scene = SignInScene(bravebexContext)
            listener?.let {
                scene.setStatusListener(listener)
            }
            scene
        } else if (signInType == MainModuleConfigurationEvent.TUTORIAL_SIGNIN) {
            val scene = SignInTutorialScene(bravebexContext)
            scene
        } else {
            val scene = SignInScene(bravebexContext)
            listener?.let {
                scene.setStatusListener(listener)
            }
            scene
        }
    }
}
