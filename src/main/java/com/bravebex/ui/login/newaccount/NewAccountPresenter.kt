/*
 * Drives the new-account screen: it checks the entered name, signs the user up with a Firebase
 * token, optionally uploads an avatar, then moves to the next screen. onCreated must run before
 * onCreateNewAccount, because the token comes from the lateinit access data. Sign-up and upload
 * run in a coroutine on the presenter's scope, and every view and navigation call switches to the
 * main dispatcher.
 */
package com.bravebex.ui.login.newaccount

import android.net.Uri
import com.bravebex.android_core.Logger
import com.bravebex.authorization.common.AuthException
import com.bravebex.authorization.firebase.coroutines.data.FirebaseAccessData
import com.bravebex.authorization.firebase.coroutines.types.AuthTokenFirebase
import com.bravebex.base.BasePresenter
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.data.repository.IFirebaseRepository
import com.bravebex.di.ApplicationScope
import com.bravebex.main.R
import com.bravebex.ui.headset.HeadsetFragment
import com.bravebex.ui.loading.LoadingFragment
import com.bravebex.ui.login.phone.EnterPhoneFragment
import com.bravebex.util.StringUtil
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toothpick.Toothpick

class NewAccountPresenter : BasePresenter<NewAccountContract.IView>(), NewAccountContract.IPresenter {

    @Inject
    lateinit var commonRepository: ICommonRepository

    @Inject
    lateinit var firebaseRepository: IFirebaseRepository

    override var avatarUri: Uri? = null

    private lateinit var firebaseAccessData: FirebaseAccessData

    init {
        // Injecting in init means both repositories are set before any other method can use them.
        Toothpick.inject(this, Toothpick.openScopes(ApplicationScope::class.java))
    }

    override fun onCreated(firebaseAccessData: FirebaseAccessData) {
        this.firebaseAccessData = firebaseAccessData
    }

    override fun onCreateNewAccount(userName: String) {
        val error = validateName(userName)
        if (error == null) {
            // Reading firebaseAccessData here throws UninitializedPropertyAccessException if
            // onCreated was never called.
            createNewAccount(userName, AuthTokenFirebase(firebaseAccessData.token), avatarUri)
        } else {
            view?.showError(error)
        }
    }

    private fun createNewAccount(userName: String, authToken: AuthTokenFirebase, avatarUri: Uri?) {
        coroutineScope.launch {
            withContext(Dispatchers.Main) { view?.showProgress() }
            try {
                firebaseRepository.signUpWithFirebase(userName, authToken)
                // The avatar upload runs only after sign-up returns, so a sign-up failure skips
                // the upload and the navigation and goes to a catch block.
                avatarUri?.let {
                    Logger.d("Uploading avatar started...")
                    commonRepository.uploadUserAvatar(it)
                    Logger.d("Avatar Upload completed successfully.")
                }
                withContext(Dispatchers.Main) { nextFragment() }
            } catch (ex: AuthException) {
                withContext(Dispatchers.Main) { view?.showError(ex.message) }
            } catch (ex: Exception) {
                Logger.d("Exception catch = $ex")
                withContext(Dispatchers.Main) { view?.showError(ex.message) }
            } finally {
                // Progress is hidden on every path, including rethrown failures
                withContext(Dispatchers.Main) { view?.hideProgress() }
            }
        }
    }

    /**
     * Returns a string resource id for the first failed check, or null for a valid name. Order
     * matters: "a!" reports too short rather than bad symbols.
     */
    override fun validateName(name: String): Int? {
        return when {
            name.length < NAME_MIN_LENGTH -> R.string.error_name_invalid_short
            !StringUtil.isValidUserName(name) -> R.string.error_name_invalid_symbols
            name.length > NAME_MAX_LENGTH -> R.string.error_name_invalid_long
            else -> null
        }
    }

    override fun enterPhoneFragment() {
        navigator?.replaceFragment(EnterPhoneFragment())
    }

    /**
     * Back navigation leads to the same phone-entry screen as enterPhoneFragment.
     */
    override fun backFragment() {
        navigator?.replaceFragment(EnterPhoneFragment())
    }

    override fun nextFragment() {
        // When isDaydream is true, the user goes to the headset screen; otherwise they go to
        // loading.
        if (isDaydream) {
            navigator?.replaceFragment(HeadsetFragment())
        } else {
            navigator?.replaceFragment(LoadingFragment())
        }
    }

    companion object {
        /**
         * Both bounds are inclusive, so names of 3 to 60 characters pass the length checks.
         */
        const val NAME_MIN_LENGTH = 3
        const val NAME_MAX_LENGTH = 60
    }
}
