/*
 * Exposes build-time facts: the Daydream flag, the application ID and the launcher intent.
 */
package com.bravebex.infrastructure

import android.content.Intent

interface IBuildConfigWrapper {

    val isDaydream: Boolean

    val applicationId: String

    val launcherIntent: Intent

}
