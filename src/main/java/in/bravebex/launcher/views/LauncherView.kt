/*
 * Marker view type for the launcher; it adds no methods.
 */
package `in`.bravebex.launcher.views

import com.bravebex.main.BaseMvpView

interface LauncherView : BaseMvpView
