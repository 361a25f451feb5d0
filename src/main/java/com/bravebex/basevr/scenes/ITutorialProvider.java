/*
 * Supplies the scene that SimpleInputScene shows as its tutorial.
 */
package com.bravebex.basevr.scenes;

import com.bravebex.basevr.framework.Scene;

public interface ITutorialProvider {
    Scene getTutorialScene();
}
