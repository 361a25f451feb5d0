/*
 * Phone-entry screen that collects a number, shows the chosen country's flag and starts Firebase
 * phone verification. Text edits and button taps go to the presenter, which calls back through the
 * view methods here to fill the field, toggle the verify button, and show errors or progress.
 * verifyPhone passes the typed number to PhoneAuthProvider and forwards each verification callback
 * to the presenter. The presenter can then move on through showCodePhoneFragment or
 * showEnterNameFragment.
 */
package `in`.bravebex.fragments

import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.View
import com.example.firebaseauthentication.R
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.squareup.picasso.Picasso
import `in`.bravebex.dialogs.CountriesListDialog
import `in`.bravebex.models.CountryModel
import `in`.bravebex.presenters.PhoneNumberPresenter
import `in`.bravebex.rx.RxSearch
import `in`.bravebex.utils.PhoneUtils
import `in`.bravebex.views.PhoneNumberView
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_phone_number.*
import java.util.concurrent.TimeUnit

class PhoneNumberFragment : BaseMvpFragment<PhoneNumberView, PhoneNumberPresenter>(), PhoneNumberView {
    override val baseView: PhoneNumberFragment = this
    override val contentResId = R.layout.fragment_phone_number

    /**
     * Lazy, so the provider instance is fetched on the first verifyPhone call.
     */
    private val phoneAuthProvider by lazy {
        PhoneAuthProvider.getInstance()
    }

    companion object {
        /**
         * Resolves to "PhoneNumberFragment_dialog" and identifies the countries dialog in the
         * fragment manager.
         */
        val DIALOG_TAG = PhoneNumberFragment::class.java.simpleName + "_dialog"

        fun newInstance(): PhoneNumberFragment {
            return PhoneNumberFragment()
        }
    }

    /**
     * For code "91" the field becomes "+91" and the cursor moves to the end, so typing continues
     * after the code.
     */
    override fun initPhoneNumberWithCode(code: String) {
        phoneNumberEditText?.let {
            it.setText("+$code")

            Selection.setSelection(it.text, it.text.length)
        }
    }

    override fun showError(message: String) {
        errorTextView?.let {
            it.text = message
            it.setVisible(true)
        }
    }

    override fun createPresenter(): PhoneNumberPresenter {
        return appInjector.getInstance<PhoneNumberPresenter>()
    }

    override fun hideError() {
        errorTextView?.apply {
            text = ""
            setVisible(false)
        }
    }

    /**
     * Hides the error together with the spinner and the "verifying" label.
     */
    override fun hideProgress() {
        progressView?.apply {
            setVisible(false)
        }

        verifyingTextView?.apply {
            setVisible(false)
        }

        errorTextView?.apply {
            setVisible(false)
        }
    }

    /**
     * Clears any earlier error so it is not shown beside the spinner.
     */
    override fun showProgress() {
        progressView?.apply {
            setVisible(true)
        }

        verifyingTextView?.apply {
            setVisible(true)
        }

        errorTextView.setVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        verifyButton.setOnClickListener {
            presenter.onVerifyClick()
        }

        countryImageView.setOnClickListener {
            presenter.onCountryClick()
        }

        // distinctUntilChanged drops a query equal to the one just before it, so the presenter is
        // not told twice about the same text.
        RxSearch.fromEditText(phoneNumberEditText)
                .distinctUntilChanged()
                .subscribe { query -> presenter.onPhoneQueryChanged(query) }

        // The presenter is told before every edit and gets the full text after it, alongside the
        // RxSearch stream above.
        phoneNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    presenter.onPhoneNumberChanged(it.toString())
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                presenter.onPhoneNumberChangedBefore()
            }
        })
    }

    /**
     * A null country shows the unknown-country icon. Otherwise the flag is loaded from assets,
     * with the same icon as placeholder and fallback.
     */
    override fun setCountryImage(item: CountryModel?) {
        if (item != null) {
            Picasso.get()
                    .load(PhoneUtils.getCountryUriFromAssets(item))
                    .placeholder(R.drawable.ic_unknown_country)
                    .error(R.drawable.ic_unknown_country)
                    .into(countryImageView)
        } else {
            countryImageView.setImageResource(R.drawable.ic_unknown_country)
        }
    }

    override fun setEnablingConfirmationButton(isEnabled: Boolean) {
        verifyButton?.isEnabled = isEnabled
    }

    /**
     * As in initPhoneNumberWithCode, the cursor is placed after the last character.
     */
    override fun setPhoneNumber(phone: String) {
        phoneNumberEditText?.let {
            it.setText(phone)

            Selection.setSelection(it.text, it.text.length)
        }
    }

    /**
     * The code screen gets the verificationId needed to build a credential from the SMS code.
     */
    override fun showCodePhoneFragment(verificationId: String, phoneNumber: String) {
        baseActivity.replaceFragment(PhoneCodeFragment.newInstance(verificationId, phoneNumber), true)
    }

    /**
     * The dialog receives the full list plus the current country.
     */
    override fun showCountriesDialog(countries: List<CountryModel>, currentCountry: CountryModel) {
        CountriesListDialog.newInstance(countries, currentCountry).show(parentFragmentManager, DIALOG_TAG)
    }

    override fun showEnterNameFragment() {
        baseActivity.replaceFragment(EnterNameFragment.newInstance(), true)
    }

    /**
     * Sends the field's text as typed, with a 60-second timeout, tied to the host activity.
     */
    override fun verifyPhone() {
        with(phoneAuthProvider) {
            verifyPhoneNumber(
                    phoneNumberEditText.text.toString(),
                    60L, TimeUnit.SECONDS,
                    baseActivity,
                    object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                        override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                            // Reads the field again when the callback fires and passes that text
                            // to the presenter with the verificationId.
                            presenter.onCodeSent(verificationId, phoneNumberEditText.text.toString())
                        }

                        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                            // Firebase can complete verification without a typed code, for example
                            // by instant or automatic retrieval. In that case the presenter gets
                            // the credential directly.
                            presenter.onVerificationCompleted(credential)
                        }

                        override fun onVerificationFailed(e: FirebaseException) {
                            presenter.onVerificationFailed(e)
                        }
                    }
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
