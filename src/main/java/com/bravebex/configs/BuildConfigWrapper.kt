/*
 * Derives build facts from the Context at each read rather than from constants.
 */
package com.bravebex.configs

import android.content.Context
import android.content.Intent

import com.bravebex.infrastructure.IBuildConfigWrapper

class BuildConfigWrapper(private val context: Context) : IBuildConfigWrapper {

	override val applicationId: String
		get() = context.packageName

	override val launcherIntent: Intent
		get() = context.packageManager.getLaunchIntentForPackage(applicationId)!!

	override val isDaydream: Boolean
		get() = false

}
