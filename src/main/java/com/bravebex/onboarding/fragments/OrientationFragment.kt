/*
 * Onboarding screen for the headset orientation step, acting as the view half of an MVP pair with
 * OrientationPresenter. onViewCreated wires every click and checkbox change to a presenter call,
 * and the presenter answers through the OrientationView methods below: open a screen, show the
 * forum or tutorial, or adjust the headset layouts. onCreate tells the presenter which headset
 * type applies before any of that. usingController is shared between the checkbox listener and
 * setHeadsetType, which uses it to decide whether the controller hint is visible. The activity may
 * rotate freely only between onStart and onStop, and onConfigurationChanged asks the presenter to
 * re-check orientation after each rotation.
 */
package com.bravebex.onboarding.fragments

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible
import com.bravebex.onboarding.R
import com.bravebex.onboarding.extensions.isDaydreamActivity
import com.bravebex.onboarding.presenters.OrientationPresenter
import com.bravebex.onboarding.views.OrientationView
import `in`.bravebex.launcher.getProperty
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_orientation.*
import org.jetbrains.anko.browse
import org.jetbrains.anko.bundleOf

class OrientationFragment : BaseMvpFragment<OrientationView, OrientationPresenter>(),
    OrientationView {

    companion object {
        const val ICON_EMPTY = 0
        const val ICON_FLAT = 1
        const val ICON_BACK = 2
        /**
         * The icon choice is stored under the "leftIcon" key that onViewCreated reads back. Any
         * value other than the three constants leaves both left controls in their layout state.
         */
        fun newInstance(leftIcon: Int = ICON_EMPTY): OrientationFragment {
            return OrientationFragment().apply {
                arguments = bundleOf(
                    "leftIcon" to leftIcon
                )
            }
        }
    }

    /**
     * Starts from the stored "PREFERENCE_QR_CONTROLLERS" property and then follows the checkbox.
     * setHeadsetType reads it, so it must be set before the presenter first calls that method.
     */
    private var usingController: Boolean = false

    /**
     * Resolved on first use instead of at construction, so the injector is only touched when a
     * transition is actually opened.
     */
    private val transitions: IAppTransitions by lazy {
        appInjector.getInstance(IAppTransitions::class)
    }

    override val contentResId = R.layout.fragment_orientation

    override fun createPresenter(): OrientationPresenter = appInjector.getInstance(OrientationPresenter::class)

    override val baseView: OrientationFragment = this

    /**
     * There is no progress indicator on this screen, so both progress callbacks do nothing.
     */
    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun onBack() {
        baseActivity.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter.checkOrientation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Daydream activities map to 1 and all others to 0. openVr compares against the same value
        // 1, so the two must stay in step.
        presenter.headsetType = if (baseActivity.isDaydreamActivity()) {
            1
        } else {
            0
        }
    }

    override fun onStart() {
        super.onStart()
        // Orientation is unlocked only while this fragment is started. onStop locks portrait again
        // before the activity moves on.
        baseActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onStop() {
        baseActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        startupSkipView?.setOnClickListener { presenter.onSkipClick() }
        mobileButtonView?.setOnClickListener { presenter.onMobileClick() }
        mobileTextView?.setOnClickListener { presenter.onMobileClick() }
        arrowBackButtonView?.setOnClickListener { presenter.onBackClick() }
        arrowBackTextView?.setOnClickListener { presenter.onBackClick() }
        settingButtonView?.setOnClickListener { presenter.onSettingsButtonClick() }
        forumImageView?.setOnClickListener { presenter.onForumButtonClick() }
        startupForumButtonView?.setOnClickListener { presenter.onForumButtonClick() }
        // Defaults to false when the property has never been written.
        usingController = context.getProperty("PREFERENCE_QR_CONTROLLERS", false)
        // The checked state is set before the listener is attached, so restoring the stored value
        // does not send a spurious callback to the presenter.
        usingControllerCheckboxView?.isChecked = usingController
        usingControllerCheckboxView?.setOnCheckedChangeListener { _, isChecked ->
            usingController = isChecked
            presenter.onUsingControllerCheckboxClick(isChecked)
        }
        usingControllerImageView?.setOnClickListener { presenter.onUsingControllerClick() }
        usingControllerTextView?.text = HtmlUtils.fromHtmlToSpanned(getString(R.string.base_using_bravebex_controller_title))
        usingControllerTextView?.setOnClickListener { presenter.onUsingControllerClick() }

        // Bundle.getInt returns 0 for a missing key, which equals ICON_EMPTY. A fragment built
        // without newInstance therefore shows no left control.
        arguments?.getInt("leftIcon")?.let { leftIcon ->
            when (leftIcon) {
                ICON_EMPTY -> {

                }
                ICON_FLAT -> {
                    mobileButtonView?.setVisible(true)
                    mobileTextView?.setVisible(true)
                }
                ICON_BACK -> {
                    arrowBackButtonView?.setVisible(true)
                    arrowBackTextView?.setVisible(true)
                }
                else -> {
                }
            }
        }
    }

    override fun openSettings() {
        transitions.openSettings(baseActivity, false)
    }

    override fun openVr(headsetType: Int) {
        if (headsetType == 1) {
            transitions.openDaydream(baseActivity)
        } else {
            transitions.openVr(baseActivity)
        }
    }

    override fun setHeadsetSelection(isDaydream: Boolean) {
        // The selection layout appears only when the presenter reports a Daydream headset and the
        // activity is a Daydream one as well. In setup mode its listener is cleared, so the hidden
        // layout cannot report headset changes.
        if (!isDaydream || !baseActivity.isDaydreamActivity()) {
            setupTextView?.text = getString(R.string.onboarding_orientation_setup_title)
            headsetSetupLayout?.setVisible(true)
            headsetSelectionLayout?.setVisible(false)
            headsetSelectionLayout?.listener = null
        } else {
            setupTextView?.text = getString(R.string.onboarding_orientation_select_title)
            headsetSetupLayout?.setVisible(false)
            headsetSelectionLayout?.setVisible(true)
            headsetSelectionLayout?.listener = { headsetType ->
                presenter.onHeadsetChanged(headsetType)
            }

        }
    }

    override fun setHeadsetType(headsetType: Int) {
        // First, visibility follows the checkbox alone. In a Daydream activity with the controller
        // in use, headsetType 1 then hides the hint again, while 0 keeps it shown.
        if (!usingController) {
            usingControllerContainer?.setInvisible(true)
            usingControllerHint?.setInvisible(true)
        } else {
            usingControllerContainer?.setInvisible(false)
            usingControllerHint?.setInvisible(false)
        }

        if (baseActivity.isDaydreamActivity()) {
            if (usingController) {
                usingControllerContainer?.setInvisible(headsetType == 1)
                usingControllerHint?.setInvisible(headsetType == 1)
            }

            // The selection layout is only shown in Daydream activities, so only there does it
            // receive the current type.
            headsetSelectionLayout?.setHeadsetType(headsetType)
        }
    }

    override fun showForum() {
        baseActivity.browse("http://community.example/")
    }

    override fun showQRTutorial() {
        baseActivity.replaceFragment(QrTutorialFragment.newInstance(), true)
    }

    override fun startMobileFragments() {
        transitions.openMobileShell(baseActivity)
    }
}
