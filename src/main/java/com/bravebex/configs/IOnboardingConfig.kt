/*
 * Lists onboarding step ids as IntArrays for each launch context.
 */
package com.bravebex.configs

interface IOnboardingConfig {

    val stepsVr: IntArray

    val stepsMobile: IntArray

    val stepsMobileFromVr: IntArray

    val stepsDefault: IntArray

}
