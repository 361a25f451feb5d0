/*
 * Shows a checkable list of permissions and turns the user's taps into calls on
 * PermissionsPresenter, which answers through the PermissionsView methods below. Checkbox toggles
 * and button clicks go to the presenter; it then pushes the list, enables the request button, asks
 * for permissions, shows dialogs or pages, or moves onboarding on. Permission requests use a fixed
 * request code, and only results carrying that code go back to the presenter. The one lazily built
 * adapter is attached in onViewCreated, is given data in setPermissions and is redrawn in
 * updatePermissions.
 */
package com.bravebex.onboarding.fragments

import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View

import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.BaseMvpFragment
import com.bravebex.onboarding.R
import com.bravebex.onboarding.adapters.PermissionsAdapter
import com.bravebex.onboarding.dialogs.ContinueWithoutPermissionsDialog
import com.bravebex.onboarding.models.PermissionItem
import com.bravebex.onboarding.presenters.PermissionsPresenter
import com.bravebex.onboarding.views.PermissionsView

import `in`.bravebex.launcher.activities.LauncherActivity
import `in`.bravebex.launcher.dialogs.GoToApplicationInfoDialog

import kotlinx.android.synthetic.main.fragment_permissions.*

import org.jetbrains.anko.browse

open class PermissionsFragment : BaseMvpFragment<PermissionsView, PermissionsPresenter>(), PermissionsView {

    /**
     * Built on first use, so the list, the listener and later updates all share this one instance.
     */
    private val adapter by lazy { PermissionsAdapter() }

    companion object {

        /**
         * Sent with every request from this screen; onRequestPermissionsResult drops results that
         * carry any other code.
         */
        const val REQUEST_CODE_PERMISSIONS_VR_ONBOARDING = 9471

        fun newInstance(): PermissionsFragment = PermissionsFragment()
    }

    override val contentResId: Int = R.layout.fragment_permissions

    override val baseView: PermissionsFragment = this

    override fun createPresenter(): PermissionsPresenter {
        return PermissionsPresenter()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_PERMISSIONS_VR_ONBOARDING) {
            // grantResults is not passed on, so the presenter gets only the names that were
            // requested.
            presenter.onPermissionResult(permissions.toList())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        policyButton.apply {
            // The string resource holds HTML, which is turned into a Spanned so its markup shows
            // as styled text.
            text = HtmlUtils.fromHtmlToSpanned(getString(R.string.permissions_policy))
            setOnClickListener { presenter.onPolicyButtonClick() }
        }

        usageButton.apply {
            text = HtmlUtils.fromHtmlToSpanned(getString(R.string.usage_policy))
            setOnClickListener { presenter.onTermsButtonClick() }
        }

        requestButton.apply {
            setOnClickListener { presenter.onRequestButtonClick() }
        }

        skipButton.apply {
            setOnClickListener { presenter.onSkipButtonClick() }
        }

        recyclerView.apply {
            // Inside apply, a bare this means the RecyclerView, so the fragment's context is named
            // explicitly.
            layoutManager = LinearLayoutManager(this@PermissionsFragment.context)
            // A bare adapter here would mean the RecyclerView's own property, so the qualified
            // this picks the fragment's lazy adapter.
            adapter = this@PermissionsFragment.adapter
        }

        // Each checkbox change passes the permission name and its new state to the presenter.
        adapter.listener = object : PermissionsAdapter.OnPermissionsSelectionListener {
            override fun onPermissionSelectionChanged(permission: String, checked: Boolean) {
                presenter.onPermissionSelectionChanged(permission, checked)
            }
        }

        permissionsIntroMessage.apply {
            text = getString(R.string.permissions_message_single_app)
        }
    }

    /**
     * If the host is not a LauncherActivity, the cast gives null and the elvis branch finishes the
     * host instead.
     */
    override fun openNextFragment() {
        (baseActivity as? LauncherActivity<*, *>)?.onNextFragment()
                ?: baseActivity.finish()
    }

    override fun requestPermissions(permissions: List<String>) {
        // Calls Fragment.requestPermissions with an array and a code, not this overload, so the
        // result comes back to this fragment's onRequestPermissionsResult.
        requestPermissions(permissions.toTypedArray(), REQUEST_CODE_PERMISSIONS_VR_ONBOARDING)
    }

    override fun setPermissions(permissions: List<PermissionItem>) {
        // Replaces the adapter's whole list, whereas updatePermissions only redraws the list it
        // already has.
        adapter.permissions = permissions
    }

    override fun setRequestButtonEnable(enabled: Boolean) {
        requestButton.isEnabled = enabled
    }

    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        // Asked through the host activity.
        return ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, permission)
    }

    override fun showContinueDialog() {
        // Shown on the child manager, tagged with the dialog class's canonical name.
        ContinueWithoutPermissionsDialog().show(
                childFragmentManager,
                ContinueWithoutPermissionsDialog::class.java.canonicalName)
    }

    override fun showGoToApplicationInfoDialog() {
        val title = getString(R.string.base_permissions_app_info_dialog_title)
        val content = getString(R.string.base_permissions_app_info_dialog_content)
        GoToApplicationInfoDialog.newInstance(title, content)
                .show(childFragmentManager, "go_to_settings_confirmation")
    }

    override fun showPolicy() {
        // Opens the page through Anko's browse, in whatever app handles the address.
        baseActivity.browse("http://vrlauncher.example/privacy-policy.html")
    }

    override fun showTerms() {
        baseActivity.browse("http://vrlauncher.example/terms-condition.html")
    }

    override fun updatePermissions() {
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Progress is not shown on this screen; both progress callbacks do nothing.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
    }
}
