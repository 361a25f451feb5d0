/*
 * Empty presenter base for launcher views; it adds nothing to BaseMvpPresenter.
 */
package `in`.bravebex.launcher.presenters

import com.bravebex.main.BaseMvpPresenter
import `in`.bravebex.launcher.views.LauncherView

open class LauncherPresenter<V : LauncherView> : BaseMvpPresenter<V>()
