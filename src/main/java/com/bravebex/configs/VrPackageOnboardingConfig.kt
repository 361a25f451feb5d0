/*
 * Defaults to the VR list; stepsDefault is the very array stepsVr holds, so mutating one alters
 * both.
 */
package com.bravebex.configs

class VrPackageOnboardingConfig : IOnboardingConfig {

    override val stepsVr by lazy { intArrayOf(0, 2, 3, 5) }

    override val stepsMobile by lazy { intArrayOf(1, 3, 7, 8, 10, 11) }

    override val stepsMobileFromVr by lazy { intArrayOf(1, 7, 8, 10, 11) }

    override val stepsDefault: IntArray by lazy { stepsVr }

}
