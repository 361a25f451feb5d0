/*
 * Callbacks for the code-entry screen, letting a presenter show or hide errors, display the
 * number, toggle the confirm button and spacing, request permissions or move on.
 */
package `in`.bravebex.views

import com.bravebex.main.BaseMvpView

interface PhoneCodeView : BaseMvpView {
    fun showError(message : String)
    fun hideError()
    fun showNumber(phone : String)
    fun showEnterNameFragment()
    fun setConfirmationButtonEnable(isEnable : Boolean)
    fun setLargeLetterSpacingEnable(isEnable : Boolean)
    fun requestPermissions()
}
