/*
 * Shows the rotate screen and passes its taps to a RotatePresenter, which chooses between opening
 * the forum page and launching a VR activity. The presenter is attached and checks the orientation
 * in onCreateView, before the layout is inflated, so starting in landscape can launch VR at once.
 * While started, the fragment lets the activity rotate; leaving portrait rebuilds the content and
 * calls openVr, and onStop forces portrait again.
 */
package com.bravebex.ui.rotate

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bravebex.android_core.Logger
import com.bravebex.base.BaseFragment
import com.bravebex.common.browseUrl
import com.bravebex.eventsender.lib.EventSender
import com.bravebex.main.R
import com.bravebex.startapppopups.PopupManager
import com.bravebex.vr.CardboardActivity
import com.bravebex.vr.DaydreamActivity

class RotateFragment : BaseFragment(), RotateContract.IView {

    override val presenter: RotatePresenter = RotatePresenter()

    private lateinit var forumButton: Button

    private lateinit var buttonSkip: Button

    private lateinit var forumImage: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // takeView must come first, because onCreate reads the orientation through the attached
        // view.
        presenter.takeView(this)
        presenter.onCreate()

        return inflater.inflate(R.layout.fragment_rotate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
    }

    /**
     * Also runs from onConfigurationChanged after the activity content is replaced, so the
     * lateinit fields then point at the new views.
     */
    private fun bindViews(view: View) {
        forumImage = view.findViewById(R.id.forumImage)
        forumImage.setOnClickListener {
            presenter.showForum()
        }

        forumButton = view.findViewById(R.id.forumButton)
        forumButton.setOnClickListener {
            presenter.showForum()
        }

        buttonSkip = view.findViewById(R.id.buttonSkip)
        buttonSkip.setOnClickListener {
            presenter.openVr()
        }
    }

    override fun onStart() {
        super.onStart()

        // Unlocking rotation lets a device turn reach onConfigurationChanged.
        baseActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        activity?.also {
            PopupManager().onAppStarted(
                it,
                "in.bravebex.shell",
                true,
                true,
                true,
                0) {

            }
            // The host activity must be an AppCompatActivity, or this cast throws
            // ClassCastException.
            EventSender.getInstance(it.applicationContext).onStart(it as AppCompatActivity)
        }
    }

    override fun onStop() {
        baseActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity?.also {
            EventSender.getInstance(it.applicationContext).onStop(it as AppCompatActivity)
        }
        super.onStop()
    }

    override fun browseUrl(url: String) {
        activity?.let {
            it.browseUrl(url)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than portrait swaps the whole activity content for this layout,
        // rebinds its buttons and calls openVr, so a second such change finishes the activity.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            (activity)?.let {
                it.setContentView(R.layout.fragment_rotate)
                bindViews(it.findViewById<View>(android.R.id.content))
            }
            presenter.openVr()
        }
    }

    override fun startCardboardVr() {
        Logger.d("startCardboardVr()")
        val intent = Intent(context, CardboardActivity::class.java)
        intent.flags = ACTIVITY_VR_FLAGS
        activity?.startActivity(intent)
    }

    override fun startDaydreamVr() {
        Logger.d("startDaydreamVr()")
        val intent = Intent(context, DaydreamActivity::class.java)
        intent.flags = ACTIVITY_VR_FLAGS
        activity?.startActivity(intent)
    }

    companion object {
        /**
         * With CLEAR_TOP, an existing instance of the VR activity in the task is brought forward
         * and the activities above it are cleared.
         */
        const val ACTIVITY_VR_FLAGS: Int =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        const val TAG_RATE_APP = "rateapp"
    }
}
