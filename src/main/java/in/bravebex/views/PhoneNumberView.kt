/*
 * Callbacks for the number-entry screen, through which a presenter shows errors, offers the
 * country picker and flag, sets the number, toggles confirmation and moves to code or name entry.
 */
package `in`.bravebex.views

import com.bravebex.main.BaseMvpView

import `in`.bravebex.models.CountryModel

interface PhoneNumberView : BaseMvpView {
    fun verifyPhone()
    fun hideError()
    fun showError(message : String)
    fun showCountriesDialog(countries : List<CountryModel>, currentCountry : CountryModel)
    /**
     * Passes the verification id together with the number to the code-entry step.
     */
    fun showCodePhoneFragment(verificationId : String, phoneNumber : String)
    fun showEnterNameFragment()
    fun setEnablingConfirmationButton(isEnabled : Boolean)
    /**
     * The country may be null.
     */
    fun setCountryImage(item : CountryModel?)
    fun setPhoneNumber(phone: String)
    fun initPhoneNumberWithCode(code : String)
}
