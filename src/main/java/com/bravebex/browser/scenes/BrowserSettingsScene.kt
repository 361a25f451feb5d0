/*
 * Builds a settings scene with three parts: a subscription text panel, a paged row of skybox
 * thumbnails, and a display-distance bar flanked by min and max labels. onCreate lays out every
 * control relative to the background rectangle and the control placed above it. Distance flows
 * through applyDistance, which stores the scene distance, redraws the bar through updateProgress
 * and then notifies the listener. onStart resyncs the bar and the skybox and registers on the
 * event bus. Subscription events then refresh the panel text, and onDestroy unregisters before the
 * scene is torn down.
 */
package com.bravebex.browser.scenes

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.support.annotation.StringRes
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

import com.bravebex.HtmlUtils
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.ImageProvider
import com.bravebex.basevr.controls.ImageWithLabelControl
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.ProgressControl
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.controls.menus.AnimationPageMenuAdapter
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Utilities
import com.bravebex.basevr.utils.FdLog
import com.bravebex.browser.R
import com.bravebex.browser.events.ChromiumSubscriptionChanged
import com.bravebex.browser.extensions.setImageProvider
import com.bravebex.video.fragments.PageMenuFragment
import kotlin.math.min

class BrowserSettingsScene(bravebexContext: BravebexContext) : ActionsScene(bravebexContext), OnControlClick {
    /**
     * The controls are created lazily and first touched in onCreate, so later calls reuse the same
     * instances.
     */
    private val progressControlLazy = lazy { ProgressControl(bravebexContext) }
    private val progressControl by progressControlLazy
    private val subscriptionInfoControlLazy = lazy { ViewControl(bravebexContext) }
    private val subscriptionInfoControl by subscriptionInfoControlLazy
    private val subscriptionButtonLazy = lazy { ViewControl(bravebexContext) }
    private val subscriptionButton by subscriptionButtonLazy
    /**
     * Read once at construction; the adapter's count and every bound position index into this
     * list.
     */
    private val skyboxList = resourcesManager.skyboxList

    /**
     * Scene distance in MIN_SCENE_DISTANCE..MAX_SCENE_DISTANCE units, not a 0..1 fraction; it is
     * public, so onStart redraws the bar from whatever value it holds.
     */
    var distance = 0f
    var listener: IDistanceChangesListener? = null

    // Maps a 0..1 fraction onto the scene distance range and notifies the listener.
    private fun applyDistance(distance: Float) {
        this.distance = Utilities.interpolate(distance, 0f, 1f, MIN_SCENE_DISTANCE, MAX_SCENE_DISTANCE)
        updateProgress()
        listener?.onDistanceChanged(this.distance)
    }

    /**
     * Runs the reverse of applyDistance's mapping, from the -12..12 range onto 0..1000, then
     * truncates with toLong so the bar gets an integer out of 1000.
     */
    private fun updateProgress() {
        progressControl.setProgress(Utilities.interpolate(distance, MIN_SCENE_DISTANCE, MAX_SCENE_DISTANCE, 0f, 1000f).toLong(), 1000)
    }

    /**
     * Passes no button text, so setSubscriptionTexts falls to its zero case and keeps the upgrade
     * button hidden.
     */
    private fun showSubscriptionDetails() {
        setSubscriptionTexts(R.string.browser_subscription_details)
    }

    /**
     * One back action with id 0.
     */
    override fun getActions() =
            arrayListOf(ActionsScene.ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, resourcesManager.getString(R.string.common_actionbar_back)))

    /**
     * Every action id leads back, since the scene offers only the back action.
     */
    override fun onActionClicked(action: Int) {
        super.onActionClicked(action)
        onBack()
    }

    override fun onCreate() {
        super.onCreate()
        // Any action id goes back, because the scene defines only the back action.
        setRangeY(Math.toRadians(90.0).toFloat())
        setSize(24f, 20f)
        setDisableFocusWithoutCursor(false)
        // Reads width and height after setSize, so the backdrop is 24 by 20; every later position
        // is offset from its edges.
        val background = ControlsBuilder.createRectangle(0f, 0f, 0f, 0.5f, 0.5f, width, height, 0xB30D1826.toInt(), -10, false, null, null)
        addControl(background)
        val subscriptionButton = subscriptionButton
        val subscriptionButtonView = TextView(resourcesManager.context)
        subscriptionButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24f)
        subscriptionButtonView.setBackgroundResource(R.drawable.button_orange_background)
        subscriptionButtonView.gravity = Gravity.CENTER
        subscriptionButtonView.maxLines = 1
        subscriptionButtonView.ellipsize = TextUtils.TruncateAt.END
        subscriptionButtonView.setTextColor(Color.WHITE)
        subscriptionButton.view = subscriptionButtonView
        subscriptionButton.uid = ID_UPGRADE
        subscriptionButton.setOnClickListener(this)
        // The button is 8 wide with a centre pivot, so right minus 4 (half its width) minus 1
        // leaves a 1-unit margin; top plus 0.7 (half of 1.4) plus 1 does the same vertically.
        subscriptionButton.setPosition(background.right - 4f - 1f, background.top + 0.7f + 1f, 0f)
        subscriptionButton.setFixedSize(8f, 1.4f)
        subscriptionButton.setPivot(0.5f, 0.5f)
        addControl(subscriptionButton)
        // Sits at top + 1.4 + 2: a 1-unit margin, the 1.4-high button, then a 1-unit gap, spanning
        // the width minus 1 on each side.
        val dividerUpgrade1 = ControlsBuilder.createRectangle(background.left + 1f, background.top + 1.4f + 2f, 0f, 0f, 0.5f, background.width - 2f * 1f, 0.05f, 0x80FFFFFF.toInt(), false)
        addControl(dividerUpgrade1)
        val upgradeInfo = subscriptionInfoControl
        val upgradeInfoView = TextView(resourcesManager.context)
        upgradeInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24f)
        upgradeInfoView.gravity = Gravity.CENTER_VERTICAL
        upgradeInfoView.maxLines = 3
        upgradeInfoView.ellipsize = TextUtils.TruncateAt.END
        upgradeInfoView.setTextColor(Color.WHITE)
        upgradeInfoView.setText(R.string.browser_subscribe_pro_details)
        upgradeInfo.view = upgradeInfoView
        upgradeInfo.setPosition(background.left + 1f, background.top + 1f + 0.7f, 0f)
        // The width subtracts the 8-unit button plus 3 units of spacing, so the text never runs
        // under the button; height 0 is passed as given.
        upgradeInfo.setFixedSize(background.width - 8f - 3f, 0f)
        upgradeInfo.pivotY = 0.5f
        addControl(upgradeInfo)
        val scenesInfo = ControlsBuilder.createTextboxControl(0f, dividerUpgrade1.bottom + 1f + 0.5f, 0f, 0.5f, 0.5f, 0f, 1f, Color.WHITE, 0, getString(R.string.browser_choose_a_scene))
        scenesInfo.setTextAutowidth(true)
        scenesInfo.setGravityCenter()
        addControl(scenesInfo)
        val skyboxesPageMenu = PageMenuFragment<ImageWithLabelControl>(bravebexContext)
        // Full scene width and 8 units high, with the top pivot placed 0.4 below the "choose a
        // scene" label.
        ControlsBuilder.setBaseProperties(skyboxesPageMenu, 0f, scenesInfo.bottom + 0.4f, 0f, 0.5f, 0.0f, this.width, 8f)
        skyboxesPageMenu.adapter = SkyboxAdapter()
        skyboxesPageMenu.setMenuPadding(0.2f, 0.5f, 0.2f, 0.5f)
        skyboxesPageMenu.isVisible = true
        skyboxesPageMenu.arrowSize = 1f
        addControl(skyboxesPageMenu)
        val distanceTitle = ControlsBuilder.createTextboxControl(0f, skyboxesPageMenu.bottom + 1f, 0f, 0.5f, 0.5f, 0f, 1f, Color.WHITE, 0, getString(R.string.browser_display_distance_title))
        distanceTitle.setGravityCenter()
        distanceTitle.setTextAutowidth(true)
        addControl(distanceTitle)
        val minDistance = ControlsBuilder.createTextboxControl(background.left + 1f, distanceTitle.bottom + 1f, 0f, 0f, 0.5f, 1.6f, 1f, Color.WHITE, 0, getString(R.string.browser_display_distance_min))
        minDistance.setGravityCenter()
        // Min and max labels jump straight to the ends of the range by passing fraction 0 or 1.
        minDistance.setOnClickListener {
            applyDistance(0f)
        }
        addControl(minDistance)
        val maxDistance = ControlsBuilder.createTextboxControl(background.right - 1f, distanceTitle.bottom + 1f, 0f, 1f, 0.5f, 1.6f, 1f, Color.WHITE, 0, getString(R.string.browser_display_distance_max))
        maxDistance.setGravityCenter()
        maxDistance.setOnClickListener {
            applyDistance(1f)
        }
        addControl(maxDistance)
        val progressControl = progressControl
        // Fills the gap between the min and max labels, leaving 1 unit on each side, hence the
        // minus 2.
        ControlsBuilder.setBaseProperties(progressControl, minDistance.right + 1f, distanceTitle.bottom + 1f, 0f, 0f, 0.5f, maxDistance.left - minDistance.right - 2f, 1.3f)
        progressControl.isFocusable = true
        progressControl.setProgressSprite(resourcesManager.getSprite("progress_background"), resourcesManager.getSprite("progress_background_select"))
        progressControl.setProgressBarSprite(resourcesManager.getSprite("progress_selector"))
        progressControl.setOnClickListener {
            // Forwards the bar's own position as the fraction that applyDistance maps into the
            // distance range.
            applyDistance(progressControl.position.toFloat())
        }
        addControl(progressControl)
        // Must come after the views above are assigned, because setSubscriptionTexts casts each
        // control's view to TextView.
        showSubscriptionDetails()
    }

    /**
     * Event-bus callback for subscription changes; it is only delivered while the scene is
     * registered between onStart and onDestroy.
     */
    fun onEvent(event: ChromiumSubscriptionChanged) {
        showSubscriptionDetails()
    }

    /**
     * Pages skyboxList in cells of four columns by one row; controls are created, bound, unbound
     * and removed through the menu adapter's lifecycle.
     */
    inner class SkyboxAdapter : AnimationPageMenuAdapter<ImageWithLabelControl>(parentProvider) {
        override fun createControl(width: Float, height: Float): ImageWithLabelControl {
            // Reserves 1 unit of cell height for the label; in a 5 by 8 cell the image is min(5,
            // 7) = 5 square.
            val imageSize = min(width, height - 1f)
            val control = ImageWithLabelControl()
            control.setSize(width, height)
            control.setPivot(0.5f, 0.5f)
            control.setImageSize(imageSize, imageSize)
            control.setTextPadding(0.2f)
            control.setTextSize(width, 0.6f)
            control.alpha = 1f
            control.setTextColor(Color.WHITE)
            control.isVisible = true
            return control
        }

        /**
         * Unbound controls are hidden and made fully transparent rather than dismissed; only
         * removeControl releases them.
         */
        override fun unbindControl(control: ImageWithLabelControl) {
            control.isVisible = false
            control.alpha = 0f
        }

        override fun removeControl(control: ImageWithLabelControl) {
            control.dismiss()
        }

        override fun getCount() = skyboxList.size

        override fun getColumns() = 4

        override fun getRows() = 1

        /**
         * Rebinding replaces the text, click, image and focus handlers, so a reused control
         * carries nothing over from its previous position.
         */
        override fun bindControl(control: ImageWithLabelControl, position: Int, pageOffset: Int) {
            val skybox = skyboxList[position]
            control.setText(skybox.title)
            control.setOnClickListener {
                // Applies the skybox at once and saves its thumbnail resource id under
                // BROWSER_SKYBOX_PREFERENCE_ID.
                sceneManager.setSkybox(skybox)
                resourcesManager.setProperty(BROWSER_SKYBOX_PREFERENCE_ID, skybox.resTnId)
            }
            control.setImageProvider(object : ImageProvider() {
                override fun getImage(): Bitmap? {
                    return try {
                        // Decodes the thumbnail resource on request; any failure is logged and
                        // yields null instead of throwing.
                        BitmapFactory.decodeResource(resourcesManager.resources, skybox.resTnId)
                    } catch (exception: Exception) {
                        FdLog.e(TAG, exception)
                        null
                    }
                }
            })
            control.setOnFocusListener(object : OnControlFocus {
                override fun onControlFocused(control: Control) {
                    // Focus enlarges the thumbnail to 110% and unfocus returns it to normal size.
                    control.setTargetScale(1.1f)
                }

                override fun onControlUnfocused(control: Control) {
                    control.setTargetScale(1f)
                }
            })
        }
    }

    /**
     * Receives the converted scene distance, not the 0..1 fraction.
     */
    interface IDistanceChangesListener {
        fun onDistanceChanged(distance: Float)
    }

    override fun onStart() {
        super.onStart()
        // Syncs the bar with the distance field, which may have been set from outside since
        // onCreate.
        updateProgress()

        sceneManager.setSkybox(resourcesManager.currentSkybox)

        try {
            // The isRegistered check keeps repeated onStart calls from registering twice;
            // registerSticky is used and any exception is logged rather than rethrown.
            if (!eventBus.isRegistered(this)) {
                eventBus.registerSticky(this)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no event reaches the scene after teardown; errors
        // are only logged.
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
        super.onDestroy()
    }

    override fun click(control: Control) {
    }

    /**
     * A buttonTextRes of 0 means no button, so the button is hidden; otherwise it is shown with
     * the HTML-parsed text. invalidateView follows each text change so the control redraws.
     */
    private fun setSubscriptionTexts(@StringRes infoTextRes: Int, @StringRes buttonTextRes: Int = 0) {
        val infoView = subscriptionInfoControl.view as TextView
        infoView.setText(HtmlUtils.fromHtmlToSpanned(getString(infoTextRes)))
        subscriptionInfoControl.invalidateView()
        if (buttonTextRes == 0) {
            subscriptionButton.isVisible = false
        } else {
            subscriptionButton.isVisible = true
            val buttonView = subscriptionButton.view as TextView
            buttonView.setText(HtmlUtils.fromHtmlToSpanned(getString(buttonTextRes)))
            subscriptionButton.invalidateView()
        }
    }

    companion object {
        const val TAG = "BrowserSettingsScene"
        const val BROWSER_SKYBOX_PREFERENCE_ID = "browser.skybox"
        const val ID_UPGRADE = 1L
        /**
         * Symmetric bounds: fraction 0 maps to -12 and fraction 1 maps to 12.
         */
        const val MAX_SCENE_DISTANCE = 12f
        const val MIN_SCENE_DISTANCE = -12f
    }
}
