/*
 * Runs the new-account screen. It reads serialized access data from its arguments and passes name
 * entry, avatar choice and navigation to a presenter, which reports back through the view
 * callbacks. The fragment attaches itself to the presenter before inflating its layout. It binds
 * its widgets only when the access data is present; otherwise it asks the presenter to go to the
 * phone screen. Choosing an avatar first checks camera and storage permissions and requests them
 * in a coroutine if needed, and the picked image arrives in the two avatar result overrides.
 */
package com.bravebex.ui.login.newaccount

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface

import com.bravebex.android_core.Logger
import com.bravebex.authorization.firebase.coroutines.data.FirebaseAccessData
import com.bravebex.base.BaseTakeAvatarFragment
import com.bravebex.base.IBaseView
import com.bravebex.common.AutoRotateIfRequiredTransformation
import com.bravebex.common.CropCircleTransformation
import com.bravebex.common.setGone
import com.bravebex.common.setInvisible
import com.bravebex.common.setVisible
import com.bravebex.main.R
import com.bravebex.util.ImageUtil
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.github.florent37.runtimepermission.kotlin.coroutines.experimental.askPermission
import com.squareup.picasso.Picasso

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewAccountFragment : BaseTakeAvatarFragment(), NewAccountContract.IView {

    /**
     * Created together with the fragment. takeView in onCreateView attaches this fragment as its
     * view.
     */
    override val presenter = NewAccountPresenter()

    /**
     * These widgets are assigned only in onViewCreated, after the access-data check passes. The
     * view callbacks below assume that path has run.
     */
    private lateinit var buttonNext: Button
    private lateinit var buttonBack: ImageButton
    private lateinit var nameEdit: EditText
    private lateinit var textError: TextView
    private lateinit var buttonError: ImageButton
    private lateinit var cameraImage: ImageView
    private lateinit var avatarImage: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var buttonAddAvatar: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        presenter.takeView(this)

        return inflater.inflate(R.layout.fragment_new_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null when there are no arguments or the key is absent. newInstance is the place that
        // stores this key.
        val firebaseData = arguments?.getSerializable(KEY_FIREBASE_TOKEN)

        if (firebaseData == null) {
            presenter.enterPhoneFragment()
            return
        }

        // The cast throws ClassCastException if some other Serializable was stored under the key.
        presenter.onCreated(firebaseData as FirebaseAccessData)

        // The layout's numberEdit view serves as the name field here, so its input type, length
        // limit and hint are set in code.
        nameEdit = view.findViewById(R.id.numberEdit)
        nameEdit.inputType = InputType.TYPE_CLASS_TEXT
        // += appends the 60-character limit to any filters the layout already set, rather than
        // replacing them.
        nameEdit.filters += InputFilter.LengthFilter(60)
        nameEdit.hint = getString(R.string.full_name)

        nameEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // validateName returns a string resource id, or null when the name is valid. It
                // runs after every edit, including the clear done by buttonError, so the error
                // text always follows the current input.
                val errorRes = presenter.validateName(s.toString())
                if (errorRes != null) {
                    textError.text = getString(errorRes)
                } else {
                    textError.text = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The camera image, the add button and the avatar image all lead to the same
        // permission-then-dialog flow.
        cameraImage = view.findViewById(R.id.cameraImage)
        cameraImage.setOnClickListener {
            takeAvatar()
        }

        buttonAddAvatar = view.findViewById(R.id.buttonAddAvatar)
        buttonAddAvatar.setOnClickListener {
            takeAvatar()
        }

        avatarImage = view.findViewById(R.id.avatarImage)
        avatarImage.setOnClickListener {
            takeAvatar()
        }

        buttonNext = view.findViewById(R.id.buttonNext)
        buttonNext.setOnClickListener {
            // Passes the raw text to the presenter, which does its own validation before creating
            // the account.
            presenter.onCreateNewAccount(nameEdit.text.toString())
        }

        buttonBack = view.findViewById(R.id.buttonBack)
        buttonBack.setOnClickListener {
            presenter.backFragment()
        }

        textError = view.findViewById(R.id.textErrorNumber)

        buttonError = view.findViewById(R.id.buttonError)
        buttonError.setOnClickListener {
            // Clearing fires the text watcher first; the error text is then emptied and the clear
            // button hidden.
            nameEdit.text.clear()
            textError.text = ""
            buttonError.setGone()
        }

        progressBar = view.findViewById(R.id.progressBar)
    }

    /**
     * A null message falls back to the generic default_error string.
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

    /**
     * Only the invalid-name path reveals the clear button next to the error.
     */
    override fun showErrorInvalidName(errorRes: Int) {
        showError(errorRes)
        buttonError.setVisible()
    }

    override fun showProgress() {
        // Invisible rather than gone keeps the buttons' space in the layout while loading.
        buttonNext.setInvisible()
        buttonBack.setInvisible()
        progressBar.setVisible()
    }

    override fun hideProgress() {
        buttonNext.setVisible()
        buttonBack.setVisible()
        progressBar.setGone()
    }

    private fun takeAvatar() {
        if (!isPermissionsAlreadyGranted()) {
            askPermissions()
        } else {
            showAvatarDialog()
        }
    }

    private fun isPermissionsAlreadyGranted(): Boolean {
        // With no context attached, this reports granted, so takeAvatar goes straight to
        // showAvatarDialog.
        val context = context ?: return true
        // Every permission must be granted. If one is missing, both are requested again.
        return PERMISSIONS.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun askPermissions() {
        // Runs on the main dispatcher because askPermission suspends until the user answers and
        // the dialogs below need the UI thread.
        coroutineScope.launch(Dispatchers.Main) {
            try {
                val result = askPermission(*PERMISSIONS)
                Logger.d("Permissions accepted :${result.accepted}")
                // Reached only when no PermissionException was thrown, so the avatar dialog opens
                // right after the grant.
                showAvatarDialog()
            } catch (e: PermissionException) {
                // When permissions were denied, "yes" re-requests them via askAgain, and "no"
                // dismisses the dialog and returns focus to the name field.
                if (e.hasDenied()) {
                    context?.let { nonNullContext ->
                        AlertDialog.Builder(nonNullContext)
                            .setMessage(R.string.permission_ask_again)
                            .setPositiveButton("yes") { _, _ ->
                                e.askAgain()
                            }
                            .setNegativeButton("no") { dialog, _ ->
                                dialog.dismiss()
                                nameEdit.requestFocus()
                            }
                            .show()
                    }
                }
                // Checked independently of hasDenied, so a permanent denial sends the user to the
                // app settings screen.
                if (e.hasForeverDenied()) {
                    e.goToSettings()
                }
            }
        }
    }

    /**
     * Hides the add controls and stores the uri on the presenter for account creation before
     * loading the preview.
     */
    override fun onAvatarSuccessResult(avatarUri: Uri) {
        super.onAvatarSuccessResult(avatarUri)
        buttonAddAvatar.setInvisible()
        cameraImage.setInvisible()
        avatarImage.setVisible()
        presenter.avatarUri = avatarUri
        // Reads the image's EXIF data so Picasso can rotate it upright, crop it to a circle and
        // fit it to the view's size.
        context?.let { nonNullContext ->
            val exif: ExifInterface = ImageUtil.getExifInterface(nonNullContext, avatarUri)
            Picasso.get().load(avatarUri)
                .placeholder(R.drawable.ic_avatar_placeholder)
                .transform(AutoRotateIfRequiredTransformation(exif, avatarUri))
                .transform(CropCircleTransformation())
                .centerCrop()
                .fit()
                .noFade()
                .into(avatarImage)
        }
    }

    /**
     * Restores the add controls and hides the avatar image.
     */
    override fun onAvatarErrorResult() {
        super.onAvatarErrorResult()
        buttonAddAvatar.setVisible()
        cameraImage.setVisible()
        avatarImage.setInvisible()
    }

    companion object {
        private const val KEY_FIREBASE_TOKEN = "KEY_FIREBASE_TOKEN"
        /**
         * Both permissions are checked and requested together as one group.
         */
        val PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        /**
         * Stores the access data under KEY_FIREBASE_TOKEN, which onViewCreated requires; without
         * it the screen redirects to phone entry.
         */
        fun newInstance(firebaseData: FirebaseAccessData): NewAccountFragment {
            val fragment = NewAccountFragment()
            val args = Bundle()
            args.putSerializable(KEY_FIREBASE_TOKEN, firebaseData)
            fragment.arguments = args
            return fragment
        }
    }
}
