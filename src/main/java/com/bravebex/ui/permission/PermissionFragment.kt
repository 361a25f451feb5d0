/*
 * Asks the user for audio-recording and storage permissions, or lets them skip. In every case the
 * flow ends in presenter.nextFragment. The screen advances at once if every permission is already
 * granted. Asking runs as a coroutine on the main dispatcher. A denial offers one re-ask through a
 * dialog, and a permanent denial sends the user to settings.
 */
package com.bravebex.ui.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.bravebex.authorization.common.Logger
import com.bravebex.base.BaseFragment
import com.bravebex.main.R
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.github.florent37.runtimepermission.kotlin.coroutines.experimental.askPermission

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class PermissionFragment : BaseFragment(), PermissionContract.IView {
    private lateinit var buttonSkip: Button
    private lateinit var buttonAskPermissions: Button

    override val presenter = PermissionPresenter()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        presenter.takeView(this)
        return inflater.inflate(R.layout.fragment_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buttonSkip = view.findViewById(R.id.buttonSkip)
        buttonAskPermissions = view.findViewById(R.id.buttonAskPermissions)
        buttonSkip.setOnClickListener {
            presenter.nextFragment()
        }
        buttonAskPermissions.setOnClickListener {
            askPermissions()
        }

        // Skips the screen entirely when nothing is left to grant.
        if (isPermissionsAlreadyGranted()) presenter.nextFragment()
    }

    /**
     * firstOrNull returns the first permission that is not granted, or null when all are granted.
     * For example, if RECORD_AUDIO is granted and WRITE_EXTERNAL_STORAGE is not, it returns
     * WRITE_EXTERNAL_STORAGE, and the result is false. A null context also yields null, which
     * counts as granted.
     */
    private fun isPermissionsAlreadyGranted() =
            context?.let { context ->
                PERMISSIONS.firstOrNull { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
            }.isNullOrEmpty()

    private fun askPermissions() {
        coroutineScope.launch(Dispatchers.Main) {
            try {
                // Suspends until the user answers; any denial surfaces as PermissionException
                // rather than as a result.
                val result = this@PermissionFragment.askPermission(*PERMISSIONS)

                Logger.d("Permissions accepted :${result.accepted}")

                presenter.nextFragment()
            } catch (e: PermissionException) {
                // The two checks are independent, so one exception can both show the dialog and
                // open settings.
                if (e.hasDenied()) {
                    context?.let { context ->
                        AlertDialog.Builder(context)
                                .setMessage(R.string.permission_ask_again)
                                .setPositiveButton("yes") { dialog, which ->
                                    e.askAgain()
                                } //ask again
                                .setNegativeButton("no") { dialog, which ->
                                    dialog.dismiss()
                                    // Declining the re-ask still moves on, just as skipping does.
                                    presenter.nextFragment()
                                }
                                .show()
                    }

                }

                if (e.hasForeverDenied()) {
                    //the list of forever denied permissions, user has check 'never ask again'
                    e.goToSettings();
                }
            }
        }
    }

    companion object {
        val PERMISSIONS = arrayOf<String>(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

}
