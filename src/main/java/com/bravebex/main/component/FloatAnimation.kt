/*
 * Supplies an Animation with a caller-chosen loop count and duration and no start delay, whose
 * start, cancel, animate and stop callbacks do nothing; being open, subclasses can override any of
 * them.
 */
package com.bravebex.main.component

import com.bravebex.basevr.controls.Entity
import com.bravebex.basevr.framework.animation.Animation

open class FloatAnimation(private val loops: Int, private val duration: Long) : Animation {
    override fun getLoops() = loops

    override fun getDuration() = duration

    override fun getStartDelay() = 0.toLong()

    override fun onStart(pTarget: Entity?) {

    }

    override fun onCancelled(pTarget: Entity?) {

    }

    override fun onAnimate(pTarget: Entity?, pValue: Float) {

    }

    override fun onStop(pTarget: Entity?) {

    }
}
