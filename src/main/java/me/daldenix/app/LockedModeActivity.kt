/*
 * Gives the task's recents entry a mode-specific title and icon when the activity is opened with a
 * "daldenix-mode" URI whose mode is in ModeList. onCreate calls setTaskDescription with null so
 * that the override builds that entry at startup, and any later call goes through the same
 * override.
 */
package me.daldenix.app

import android.app.ActivityManager
import android.os.Build
import android.os.Bundle

import `in`.bravebex.shell.R

import qc.ModeList

class LockedModeActivity : MainActivity() {

    // Mode taken from a "daldenix-mode:<mode>" intent URI, if it names a known mode.
    val lockedMode: String?
        get() {
            // Re-read from the current intent on every access, so a replaced intent changes the
            // result.
            val uri = intent?.data ?: return null
            if (uri.scheme != "daldenix-mode") return null
            val mode = uri.schemeSpecificPart ?: return null
            return if (ModeList.modes.contains(mode)) mode else null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTaskDescription(null)
    }

    override fun setTaskDescription(taskDescription: ActivityManager.TaskDescription?) {
        val mode = lockedMode
        if (mode == null) {
            // With no locked mode, a null description is dropped rather than passed on.
            taskDescription?.let { super.setTaskDescription(it) }
            return
        }

        val label = ModeList.getTitle(this, mode)
        // With no incoming description, the primary color is 0.
        val color = taskDescription?.primaryColor ?: 0
        // Any other known mode uses the news icon.
        val icon = when (mode) {
            "christian" -> R.mipmap.ic_mode_christian
            "education" -> R.mipmap.ic_mode_education
            "parents" -> R.mipmap.ic_mode_parents
            else -> R.mipmap.ic_mode_news
        }

        super.setTaskDescription(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityManager.TaskDescription.Builder()
                    .setLabel(label)
                    .setIcon(icon)
                    .setPrimaryColor(color)
                    .build()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ActivityManager.TaskDescription(label, icon, color)
            } else {
                // Before Android P the entry carries the label and color but no icon.
                ActivityManager.TaskDescription(label, null, color)
            }
        )
    }
}
