/*
 * Bundles the scene manager, resources manager and event bus, and the two-argument constructor
 * falls back to EventBus's default instance.
 */
package com.bravebex.basevr.framework

import de.greenrobot.event.EventBus

class BravebexContext(
        val sceneManager: SceneManager,
        val resourcesManager: ResourcesManager,
        val eventBus: EventBus) {

    constructor(sceneManager: SceneManager, resourcesManager: ResourcesManager) : this(sceneManager, resourcesManager, EventBus.getDefault())
}
