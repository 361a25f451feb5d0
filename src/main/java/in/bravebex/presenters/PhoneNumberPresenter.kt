/*
 * Drives the phone-number entry screen. onCreate loads the country list, a default country and any
 * bravebex token. Then, as the user types, it infers the country from the leading dialing-code
 * digits, reformats the text with libphonenumber and enables confirmation only for valid numbers.
 * Verification callbacks from the view become Firebase events or error messages. Firebase token
 * responses become link or auth requests, and a delivered access token posts a sticky
 * authenticated request and opens the name screen. phoneCountry, defaultPhoneCode and
 * defaultPhoneCountry are rewritten both by typing inference and by picks from the country dialog.
 */
package `in`.bravebex.presenters

import android.content.Context

import com.example.firebaseauthentication.R
import com.bravebex.interactors.PhoneCountryInteractor
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import `in`.bravebex.events.CountryClickEvent
import `in`.bravebex.events.FirebaseAccessTokenEvent
import `in`.bravebex.events.FirebaseAuthCredentialEvent
import `in`.bravebex.events.FirebaseAuthResponseEvent
import `in`.bravebex.events.FirebaseLinkRequestEvent
import `in`.bravebex.events.FirebaseRequestEvent
import `in`.bravebex.interactors.CountryInteractor
import `in`.bravebex.models.CountryModel
import `in`.bravebex.views.PhoneNumberView

import javax.inject.Inject

import kotlin.math.min

class PhoneNumberPresenter @Inject constructor(
    private val countryInteractor: CountryInteractor,
    private val phoneCountryInteractor: PhoneCountryInteractor
) : BaseMvpPresenter<PhoneNumberView>() {
    /**
     * Set only from a sticky AuthenticatedEvent in onCreate; when it is non-null, onEvent takes
     * the link path instead of a new auth request.
     */
    private var bravebexToken: String? = null
    private var phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
    private var countries = emptyList<CountryModel>()
    private lateinit var defaultPhoneCountry: String
    private lateinit var defaultPhoneCode: String
    /**
     * True after no dialing code matched the typed digits, so the next change retries inference
     * even if the current code still looks usable.
     */
    private var countryUnresolved = false
    private lateinit var phoneCountry: CountryModel

    /**
     * Valid numbers get INTERNATIONAL formatting. Anything else collapses to "+" plus its digits
     * only, so "+1 (23" becomes "+123". Parsing uses the current phoneCountry as the region.
     */
    private fun getNationalPhoneNumber(phone: String): String = getPhoneNumber(phone)?.takeIf { isValidNumber(it) }?.let { phoneNumber ->
        phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
    } ?: "+${phone.replace("[^0-9]".toRegex(), "")}"

    private fun getPhoneCode(phoneCountry: String): String {
        // The country match ignores case and falls back to an empty string when nothing matches,
        // which includes the case where countries has not been loaded yet.
        return countries.find { model -> model.country.equals(phoneCountry, ignoreCase = true) }?.code ?: ""
    }

    // Picks the country whose dialing code is the longest prefix of the first three digits
    private fun getPhoneCountry(phone: String): String {
        var maxLength = 0
        var result = ""
        // Only the first three digits are compared, so codes longer than three digits can never
        // match.
        val subPhone = phone.substring(0, min(3, phone.length))
        val filteredList = countries.filter { model ->
            model.code.length <= subPhone.length && subPhone.substring(0, model.code.length).equals(model.code, ignoreCase = true)
        }
        // With codes "3" and "35" and phone "3591", subPhone is "359"; both codes match and "35"
        // wins. The strict > keeps the earlier list entry on equal lengths.
        filteredList.forEach { model ->
            val length = model.code.length
            if(length > maxLength) {
                maxLength = length
                result = model.country
            }
        }
        return result
    }

    private fun getPhoneNumber(phone: String): Phonenumber.PhoneNumber? {
        return if (phone.isNotEmpty()) {
            try {
                // Stripping non-digits also removes the "+", so the digits are read as a number of
                // phoneCountry's region.
                phoneUtil.parse(phone.replace("[^0-9]".toRegex(), ""), phoneCountry.country.toUpperCase())
            } catch (_: NumberParseException) {
                null
            }
        } else null
    }

    private fun isValidNumber(phoneNumber: Phonenumber.PhoneNumber?): Boolean {
        return phoneNumber != null && phoneNumber.hasNationalNumber() && phoneUtil.isValidNumber(phoneNumber)
    }

    fun onCodeSent(verificationId: String, phoneNumber: String) {
        view?.showCodePhoneFragment(verificationId, phoneNumber)
    }

    fun onCountryClick() {
        view?.showCountriesDialog(countries, phoneCountry)
    }
    @Suppress("DEPRECATION")
    override fun onCreate(context: Context) {
        super.onCreate(context)
        countryInteractor.requestAssetCountries { countries ->
            this.countries = countries
        }
        // phoneCountry is lateinit and only set here, so onStart, onCountryClick and
        // onPhoneNumberChanged throw if this callback has not run yet. It reads the countries
        // loaded just above to look up the code.
        phoneCountryInteractor.requestPhoneCountry { country ->
            defaultPhoneCountry = country
            defaultPhoneCode = getPhoneCode(defaultPhoneCountry)
            phoneCountry = CountryModel(defaultPhoneCode, defaultPhoneCountry)
        }
        getStickyEvent(AuthenticatedEvent::class.java)?.let { event ->
            bravebexToken = event.bravebexToken
        }
    }

    @Suppress("unused")
    fun onEvent(event: FirebaseAuthResponseEvent) {
        if(event.token.isNotEmpty()) {
            // An existing bravebex token means the Firebase token is linked to it; otherwise a new
            // auth request is sent.
            if (bravebexToken != null) post(FirebaseLinkRequestEvent(0, event.token)) else post(FirebaseRequestEvent(FirebaseRequestEvent.REQUEST_AUTH, 0, "", event.token))
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: FirebaseAccessTokenEvent) {
        // Statuses 2 and 3 both only hide progress. Status 1 with an empty token does nothing, and
        // unlisted statuses are ignored.
        when (event.status) {
            0 -> {
                view?.showProgress()
            }
            2 -> {
                view?.hideProgress()
            }
            3 -> {
                view?.hideProgress()
            }
            1 -> {
                if(event.accessToken.isNotEmpty()) {
                    // The request is posted sticky, so a subscriber that registers later still
                    // receives it.
                    postSticky(UserAuthenticatedRequestEvent(UserAuthenticatedData("firebase", event.accessToken)))
                    view?.hideProgress()
                    view?.showEnterNameFragment()
                }
            }
        }
    }

    fun onPhoneNumberChanged(plusPhone: String) {
        if (plusPhone.isNotEmpty()) {
            // Drops the leading character, expected to be "+", so the prefix checks compare bare
            // digits.
            val phone = plusPhone.substring(1)
            // && binds tighter than ||. Inference reruns after an earlier failure, or when a
            // non-empty current code is no longer a prefix of the digits.
            if (countryUnresolved || phoneCountry.code.isNotEmpty() && !phone.startsWith(phoneCountry.code)) {
                countryUnresolved = false
                // The default country wins whenever its code is a prefix, even if a longer code
                // would also match.
                val country = if(defaultPhoneCode.isNotEmpty()) {
                    if(phone.startsWith(defaultPhoneCode)) defaultPhoneCountry else getPhoneCountry(phone)
                } else {
                    getPhoneCountry(phone)
                }

                if (country.isNotEmpty()) {
                    phoneCountry = CountryModel(getPhoneCode(country), country)
                    view?.setCountryImage(phoneCountry)
                } else {
                    view?.setCountryImage(null)
                    countryUnresolved = true
                }
            }
        }
        // Runs on every change. Empty input parses to null, so the button is disabled.
        view?.setEnablingConfirmationButton(isValidNumber(getPhoneNumber(plusPhone)))
    }

    fun onPhoneNumberChangedBefore() {
        view?.hideError()
    }

    fun onPhoneQueryChanged(query: String) {
        val phone = getNationalPhoneNumber(query)

        // setPhoneNumber is called only when the formatted text differs from what the view sent.
        if (phone != query) {
            view?.setPhoneNumber(phone)
        }
    }

    override fun onStart() {
        super.onStart()
        // Needs the country callback from onCreate to have set phoneCountry.
        view?.setCountryImage(phoneCountry)
        view?.setEnablingConfirmationButton(false)
        view?.initPhoneNumberWithCode(phoneCountry.code)
    }

    fun onVerificationCompleted(credential: PhoneAuthCredential) {
        post(FirebaseAuthCredentialEvent(credential))
    }

    fun onVerificationFailed(exception: FirebaseException) {
        // Without a context, nothing is hidden or shown, so any progress indicator stays visible.
        context?.let { context ->
            view?.hideProgress()
            view?.showError(
                when (exception) {
                    is FirebaseAuthInvalidCredentialsException -> context.getString(R.string.firebase_auth_phone_number_wrong_format_error)
                    is FirebaseTooManyRequestsException -> context.getString(R.string.firebase_auth_sms_quota_error)
                    else -> context.getString(R.string.firebase_auth_internal_error)
                }
            )
        }
    }

    fun onVerifyClick() {
        view?.showProgress()
        view?.verifyPhone()
    }

    @Suppress("unused")
    fun onEventMainThread(event: CountryClickEvent) {
        // A pick from the dialog also replaces the defaults, so later inference prefers the picked
        // country's code.
        defaultPhoneCode = event.country.code
        defaultPhoneCountry = event.country.country
        phoneCountry = CountryModel(defaultPhoneCode, defaultPhoneCountry)
        view?.setCountryImage(phoneCountry)
        view?.initPhoneNumberWithCode(phoneCountry.code)
    }
}
