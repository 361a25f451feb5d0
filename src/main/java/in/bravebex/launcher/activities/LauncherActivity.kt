/*
 * Base activity for launcher screens on the MVP base class, with a single-frame layout and empty
 * progress hooks. Before the base onCreate runs, an intent carrying a type or data gets new-task
 * and clear-task flags. A fresh start without such data instead raises the stored execution
 * counter. Subclasses must supply onNextFragment.
 */
package `in`.bravebex.launcher.activities

import android.content.Intent
import android.os.Bundle
import com.bravebex.main.BaseMvpActivity
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty
import `in`.bravebex.launcher.presenters.LauncherPresenter
import `in`.bravebex.launcher.views.LauncherView
import `in`.bravebex.launchers.base.R

abstract class LauncherActivity<TView : LauncherView, TPresenter : LauncherPresenter<TView>> : BaseMvpActivity<TView, TPresenter>(), LauncherView {

    private val layoutId = R.layout.activity_single_frame

    override fun getLayoutId(): Int = layoutId

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    protected fun hasIntentData(): Boolean {
        return intent.type != null || intent.data != null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (hasIntentData()) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        } else if (savedInstanceState == null) {
            // A missing counter reads as -1, so the first counted launch stores 0, the second 1,
            // and so on.
            setProperty("executecount", getProperty("executecount", -1) + 1)
        }
        super.onCreate(savedInstanceState)
    }

    abstract fun onNextFragment()

    open fun startMobileFragments() {

    }
}
