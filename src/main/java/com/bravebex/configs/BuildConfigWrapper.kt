package com.bravebex.configs

import android.content.Context
import android.content.Intent

import com.bravebex.infrastructure.IBuildConfigWrapper

class BuildConfigWrapper(private val context: Context) : IBuildConfigWrapper {

	override val applicationId: String
		get() = context.packageName

	override val launcherIntent: Intent
		get() = context.packageManager.getLaunchIntentForPackage(applicationId)!!

	// A Daydream build declares an entry that Daydream home starts (the DAYDREAM category).
	override val isDaydream: Boolean
		get() = context.packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN)
				.addCategory("com.google.intent.category.DAYDREAM").setPackage(applicationId), 0).isNotEmpty()

}
