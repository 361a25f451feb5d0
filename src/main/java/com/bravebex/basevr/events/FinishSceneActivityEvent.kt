package com.bravebex.basevr.events

/**
 * Use this event in your business logic to finish SceneActivity.
 */
class FinishSceneActivityEvent
