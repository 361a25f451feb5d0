/*
 * Declares no members of its own; it only extends LauncherView.
 */
package com.bravebex.views

import `in`.bravebex.launcher.views.LauncherView

interface ShellView : LauncherView
