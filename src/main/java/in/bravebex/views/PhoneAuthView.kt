/*
 * Callbacks a presenter uses to show phone-linking errors or finish the screen with a result code.
 */
package `in`.bravebex.views

import com.bravebex.main.BaseMvpView

interface PhoneAuthView : BaseMvpView {
    fun showErrorAlreadyLinked()
    fun showErrorUsedByAnother()
    fun showErrorGeneral()
    fun finishWithResultCode(resultCode : Int)
}
