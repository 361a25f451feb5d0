/*
 * Base presenter for the name screen: OK clicks do nothing unless a subclass overrides them, and a
 * loaded profile finishes the view's activity.
 */
package `in`.bravebex.launcher.presenters

import com.bravebex.main.BaseMvpPresenter
import `in`.bravebex.launcher.views.BaseEnterNameView

open class BaseEnterNamePresenter<V : BaseEnterNameView> : BaseMvpPresenter<V>() {

    open fun onOkButtonClick(name: String) {
    }

    /**
     * The profile is there: the name step is done.
     */
    open fun onGettingProfile() {
        view?.finishActivity()
    }
}
