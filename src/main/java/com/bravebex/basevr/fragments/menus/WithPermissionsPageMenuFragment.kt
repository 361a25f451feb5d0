/*
 * A page menu that shows its normal loaded content only when every permission in permissions is
 * granted. Otherwise it shows a button and a message asking for them. init builds the button,
 * makes it grow on focus and post a PermissionsRequestEvent on click, adds it, then runs the
 * parent's init. Each update checks the permissions and either reveals the button and message, or
 * hides the button and defers to the parent's update.
 */
package com.bravebex.basevr.fragments.menus

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.widget.TextView

import com.bravebex.basevr.R
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.events.PermissionsRequestEvent
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext

open class WithPermissionsPageMenuFragment<ItemFragment : Control>(bravebexContext: BravebexContext) : LoadingPageMenuFragment<ItemFragment>(bravebexContext) {

    var permissions: List<String> = emptyList()
    var permissionRequiredMessage: String? = resourcesManager.getString(R.string.common_permission_required)
    protected lateinit var permissionRequireButton: ViewControl

    /**
     * True when no listed permission is denied, so an empty list counts as granted.
     */
    fun hasPermissions(): Boolean {
        return !permissions.any { ContextCompat.checkSelfPermission(resourcesManager.context, it) != PackageManager.PERMISSION_GRANTED }
    }

    override fun init() {
        permissionRequireButton = ViewControl(bravebexContext)
        // Passes half the width and half the height plus 1.5, so a 10 by 8 page gives 5 and 5.5.
        ControlsBuilder.setBaseProperties(permissionRequireButton, width / 2, height / 2 + 1.5f, -1f, 0.5f, 0.5f, 6.0f, 1.2f)
        permissionRequireButton!!.setFixedSize(6.0f, 1.2f)
        permissionRequireButton!!.setLayoutId(R.layout.permissions_require_button)
        // The title view can only be found after the layout is inflated, so its text is set in
        // this listener.
        permissionRequireButton!!.setOnInflateListener { _ -> (permissionRequireButton!!.findViewById(R.id.title) as TextView).setText(resourcesManager.getString(R.string.common_permission_require_button)) }
        permissionRequireButton.setOnFocusListener(object : OnControlFocus {
            override fun onControlFocused(control: Control) {
                // Grows the button by 10% while it has focus and returns it to normal size when
                // focus leaves.
                permissionRequireButton.setTargetScale(1.1f)
            }

            override fun onControlUnfocused(control: Control) {
                permissionRequireButton.setTargetScale(1.0f)
            }
        })
        permissionRequireButton.setOnClickListener(object : OnControlClick {
            override fun click(control: Control?) {
                // Only posts the event, so the actual permission request is left to whoever
                // subscribes on the bus.
                eventBus.post(PermissionsRequestEvent())
            }
        })
        addControl(permissionRequireButton!!)

        super.init()
    }

    override fun update() {
        // While permissions are missing, the parent's update is skipped entirely.
        if (!hasPermissions()) {
            permissionRequireButton!!.setAlpha(1f)
            // Reuses the empty-state label to show the permission message.
            emptyLabel.alpha = 1f
            emptyLabel.setText(permissionRequiredMessage)
        } else {
            // Alpha 0 hides the button but leaves it among the controls.
            permissionRequireButton!!.setAlpha(0f)
            super.update()
        }
    }
}
