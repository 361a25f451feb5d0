/*
 * Drives a phone-number entry screen that re-parses, validates and reformats the number on every
 * edit, and hands the final text to the presenter when Next is tapped. The fragment registers
 * itself with the presenter before its layout is inflated, but its view fields are bound only in
 * onViewCreated, so presenter calls back into the view must wait until then. Errors go to one text
 * field, which is shared by parse failures, invalid numbers and other exceptions. Progress mode
 * hides the navigation buttons while the spinner shows.
 */
package com.bravebex.ui.login.phone

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bravebex.base.BaseFragment
import com.bravebex.base.IBaseView
import com.bravebex.common.setGone
import com.bravebex.common.setInvisible
import com.bravebex.common.setVisible
import com.bravebex.main.R
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.Phonenumber

class EnterPhoneFragment : BaseFragment(), EnterPhoneContract.IView {
    private lateinit var buttonNext: Button
    private lateinit var buttonBack: ImageButton
    private lateinit var buttonError: ImageButton
    private lateinit var phoneNumber: EditText
    private lateinit var textError: TextView

    private lateinit var progressBar: ProgressBar
    override val presenter = EnterPhonePresenter()

    /**
     * Guards against re-entry: setText inside afterTextChanged fires the watcher again on the same
     * call stack, and this flag makes that nested call do nothing.
     */
    private var isAfterTextChangedInProgress: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Runs before inflation, so the presenter holds this view while the lateinit fields below
        // are still unset.
        presenter.takeView(this)
        return inflater.inflate(R.layout.fragment_enter_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        phoneNumber = view.findViewById(R.id.numberEdit)
        phoneNumber.inputType = InputType.TYPE_CLASS_PHONE
        // The prefix is set before the watcher is attached, so it is not parsed or validated on
        // startup.
        phoneNumber.setText(presenter.prefixPhone)
        phoneNumber.addTextChangedListener(numberTextWatcher)
        buttonNext = view.findViewById(R.id.buttonNext)
        buttonNext.setOnClickListener {
            presenter.onVerifyPhoneNumber(activity as AppCompatActivity, phoneNumber.text.toString())
        }


        buttonBack = view.findViewById(R.id.buttonBack)
        buttonBack.setOnClickListener { presenter.backFragment() }

        textError = view.findViewById(R.id.textErrorNumber)
        buttonError = view.findViewById(R.id.buttonError)
        // Clears the input and error text; the cleared text is blank, so the watcher leaves the
        // error state alone and the button is hidden here.
        buttonError.setOnClickListener {

            phoneNumber.text.clear()
            textError.text = ""
            buttonError.setGone()
        }
        progressBar = view.findViewById(R.id.progressBar)
    }

    /**
     * A null message falls back to the default error string, while an empty string clears the
     * field.
     */
    override fun showError(error: String?) {
        if (error != null) {
            textError.text = error
        } else {
            textError.text = getString(R.string.default_error)
        }
    }

    override fun showError(errorRes: Int) {
        showError(getString(errorRes))
    }

    override fun showErrorInvalidNumber(errorRes: Int) {
        showError(errorRes)
        buttonError.setVisible()
    }

    /**
     * Passes an empty string rather than null, so the field is cleared instead of showing the
     * default error.
     */
    override fun hideErrorInvalidNumber() {
        showError("")
        buttonError.setInvisible()
    }
    private val numberTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            synchronized(this) {
                if (!isAfterTextChangedInProgress) {
                    // Blank input skips parsing, so any earlier error stays on screen.
                    if (!s.isBlank()) {
                        try {
                            isAfterTextChangedInProgress = true
                            val text = s.toString()
                            val numberParsed = presenter.parseNumber(text)
                            if (presenter.isValidNumber(numberParsed)) {
                                hideErrorInvalidNumber()
                            } else {
                                showErrorInvalidNumber(R.string.error_phone_number)
                            }

                            // The number is reformatted even when it is invalid, as long as it
                            // parsed.
                            val numberFormatted = presenter.formatNumber(numberParsed)
                            phoneNumber.setText(numberFormatted)
                            // setText would otherwise move the caret, so it is put back at the end
                            // of the newly formatted text.
                            phoneNumber.setSelection(numberFormatted.length)
                        } catch (ex: NumberParseException) {
                            showErrorInvalidNumber(R.string.error_phone_number)
                        } catch (ex: Exception) {
                            showError(ex.message)
                        } finally {
                            isAfterTextChangedInProgress = false
                        }
                    }
                }
            }
        }

    }

    override fun showProgress() {
        buttonNext.setInvisible()
        buttonBack.setInvisible()
        progressBar.setVisible()
    }

    override fun hideProgress() {
        buttonNext.setVisible()
        buttonBack.setVisible()
        progressBar.setGone()
    }

    override fun onDestroyView() {
        // Detaches the watcher from this view's EditText because the same watcher object is
        // attached again to the next view in onViewCreated.
        phoneNumber.removeTextChangedListener(numberTextWatcher)
        super.onDestroyView()
    }
}
