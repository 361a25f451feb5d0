/*
 * The view contract the name presenter uses to show errors and close.
 */
package `in`.bravebex.launcher.views

import com.bravebex.main.BaseMvpView

interface BaseEnterNameView : BaseMvpView {
    fun showError(error: String)

    fun finishActivity()
}
