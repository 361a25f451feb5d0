/*
 * Runs the verification-code entry screen as the view half of a view–presenter pair. newInstance
 * packs the verification id and phone number into the arguments, and onCreate hands them to
 * PhoneCodePresenter. Verify clicks, code edits, the friends checkbox and permission results are
 * forwarded to the presenter. The presenter answers through the PhoneCodeView methods, which
 * toggle progress, errors, the verify button and letter spacing, or open EnterNameFragment.
 * requestPermissions asks for contact access unless a stored flag and the system rationale check
 * both say not to.
 */
package `in`.bravebex.fragments

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.example.firebaseauthentication.R
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible

import `in`.bravebex.presenters.PhoneCodePresenter
import `in`.bravebex.views.PhoneCodeView

import kotlinx.android.synthetic.main.fragment_phone_code.*

import org.jetbrains.anko.bundleOf

class PhoneCodeFragment : BaseMvpFragment<PhoneCodeView, PhoneCodePresenter>(), PhoneCodeView {

    override val baseView: PhoneCodeFragment = this

    override val contentResId: Int = R.layout.fragment_phone_code

    override fun requestPermissions() {
        // shouldShowRequestPermissionRationale returns false both before the first request and
        // after "don't ask again", so the stored flag tells these cases apart. Only when both
        // conditions hold is the presenter told the permission was cancelled.
        val isDontAskAgain = !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
        // The preference flag marks that the permission has already been asked for
        if (    isDontAskAgain &&
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Manifest.permission.READ_CONTACTS, false)) {
            presenter.onPermissionCanceled()
        }
        else {
            // This request code must match the one checked in onRequestPermissionsResult, or the
            // presenter never hears back.
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 9679)
        }
    }

    override fun hideError() {
        errorTextView?.apply {
            text = ""
            setVisible(false)
        }
    }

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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing keys become empty strings, so the presenter never receives null here. If
            // arguments itself is null, neither field is assigned.
            presenter.verificationId = it.getString(VERIFICATION_ID_ARG_KEY) ?: ""
            presenter.phone = it.getString(PHONE_ARG_KEY) ?: ""
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Granted and denied results both go to onPermissionsReceived, because grantResults is
            // never read; other request codes are ignored.
            9679 -> presenter.onPermissionsReceived()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        verifyButton.setOnClickListener {
            codeEditTextView.let { codeEditTextView ->
                presenter.onVerifyButtonClick(codeEditTextView.text.toString())
            }
        }

        val checkBox = friendsCheckBox
        // Sends the checkbox's initial state before the listener is attached, so the presenter has
        // a value even if the user never toggles it.
        presenter.onFriendsChecked(checkBox.isChecked)

        friendsCheckBox.setOnCheckedChangeListener { _, isChecked ->
            presenter.onFriendsChecked(isChecked)
        }

        codeEditTextView.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(str: CharSequence?, start: Int, count: Int, after: Int) {
                // Only the before and after callbacks are forwarded. afterTextChanged sends the
                // whole field rather than the changed range, so typing a third digit after "12"
                // sends "123".
                presenter.onCodeChangedBefore()
            }

            override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(str: Editable) {
                codeEditTextView?.let { codeEditTextView ->
                    presenter.onCodeChanged(codeEditTextView.text.toString())
                }
            }
        })
    }

    override fun setConfirmationButtonEnable(isEnable: Boolean) {
        verifyButton?.apply {
            isEnabled = isEnable
        }
    }

    override fun setLargeLetterSpacingEnable(isEnable: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            codeEditTextView.apply {
                // Below Lollipop the view has no letterSpacing property, so the call does nothing
                // there.
                letterSpacing = if (isEnable) 1.5f else 0f
            }
        }
    }

    override fun showEnterNameFragment() {
        baseActivity.replaceFragment(EnterNameFragment.newInstance(), true)
    }

    override fun showError(message: String) {
        errorTextView?.apply {
            text = message
            setVisible(true)
        }
    }

    override fun showNumber(phone: String) {
        // The string resource is used as a format pattern, and the phone number fills its
        // placeholder.
        titleView.text =
            requireContext().getString(R.string.firebase_auth_code_for_number_title).format(phone)
    }

    /**
     * Showing progress also hides the error view. hideProgress hides the error view but keeps its
     * text, unlike hideError, which clears it.
     */
    override fun showProgress() {
        progressView?.apply {
            setVisible(true)
        }
        verifyingTextView?.apply {
            setVisible(true)
        }
        errorTextView?.apply {
            setVisible(false)
        }
    }

    override fun createPresenter(): PhoneCodePresenter {
        return PhoneCodePresenter()
    }

    companion object {
        const val VERIFICATION_ID_ARG_KEY = "verificationId"
        const val PHONE_ARG_KEY = "phone"

        /**
         * Storing both values in the arguments lets onCreate restore them into the presenter
         * whenever the fragment is created from these arguments.
         */
        fun newInstance(verificationId: String, phone: String): PhoneCodeFragment {
            return PhoneCodeFragment().apply {
                arguments = bundleOf(VERIFICATION_ID_ARG_KEY to verificationId, PHONE_ARG_KEY to phone)
            }
        }
    }
}
