/*
 * Turns pointer input into single-finger touchscreen MotionEvents and delivers them to the current
 * browser session's pan-zoom controller. Each send method launches a coroutine on the main
 * dispatcher. That coroutine writes into one shared PointerCoords slot, builds an event through
 * generateEvent, dispatches it and recycles it. The shared pointer arrays and downTime are changed
 * only inside these main-dispatcher coroutines. Touch down is preceded by a hover exit, and touch
 * up is followed by a hover enter. Until setBrowserSession supplies a session, events are still
 * built but reach no controller.
 */
package com.bravebex.browser.wrappers

import android.content.Context
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import com.bravebex.android_core.UsedInUnity
import com.bravebex.browser.BrowserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@UsedInUnity
class GeckoInputInteractionWrapperObject(
    private val context: Context,
    private val deviceId: Int = 0
) : AbstractGeckoInputInteractionWrapperObject() {

    /**
     * Null until setBrowserSession is called, and every dispatch goes through a null-checked
     * chain, so a missing session, GeckoSession or controller silently skips the event.
     */
    private var browserSession: BrowserSession? = null
    private val pointerProperties: Array<MotionEvent.PointerProperties> =
        Array(1) {
            MotionEvent.PointerProperties()
                .apply {
                    id = 0
                    toolType = MotionEvent.TOOL_TYPE_FINGER
                }
        }
    /**
     * Set only on touch down and passed as the down time of every later event, hover and scroll
     * included, until the next down; 0 before the first down.
     */
    private var downTime = 0L
    /**
     * Contact size is fixed at 2f. The send methods overwrite x, y, pressure and the scroll axes
     * in place, so values carry over between calls: pressure stays 1f from a down through its
     * moves until the up sets 0f.
     */
    private val pointerCoords: Array<MotionEvent.PointerCoords> =
        Array(1) {
            MotionEvent.PointerCoords().apply {
                toolMajor = 2f
                toolMinor = 2f
                touchMajor = 2f
                touchMinor = 2f
            }
        }

    override fun setBrowserSession(browserSession: BrowserSession?) {
        this.browserSession = browserSession
    }

    /**
     * Event time is now, and down time is the last touch down; the caller owns the returned event
     * and recycles it right after dispatch.
     */
    private fun generateEvent(action: Int): MotionEvent {
        return MotionEvent.obtain(
            downTime,
            SystemClock.uptimeMillis(),
            action,
            1,
            pointerProperties,
            pointerCoords,
            0,
            0,
            0f,
            0f,
            deviceId,
            0,
            InputDevice.SOURCE_TOUCHSCREEN,
            0
        )
    }

    override fun sendHoverEnterEvent(x: Float, y: Float) {
        GlobalScope.launch(Dispatchers.Main) {
            pointerCoords[0].x = x
            pointerCoords[0].y = y
            val event = generateEvent(MotionEvent.ACTION_HOVER_ENTER)
            browserSession?.session?.panZoomController?.onMotionEvent(event)
            event.recycle()
        }
    }

    /**
     * isDown chooses a drag (ACTION_MOVE through onTouchEvent) or a plain pointer move
     * (ACTION_HOVER_MOVE through onMotionEvent).
     */
    override fun sendMoveEvent(x: Float, y: Float, isDown: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            pointerCoords[0].x = x
            pointerCoords[0].y = y
            val event =
                generateEvent(if (isDown) MotionEvent.ACTION_MOVE else MotionEvent.ACTION_HOVER_MOVE)
            if (isDown) browserSession?.session?.panZoomController?.onTouchEvent(event)
            else browserSession?.session?.panZoomController?.onMotionEvent(event)
            event.recycle()
        }
    }

    override fun sendHoverExitEvent(x: Float, y: Float) {
        GlobalScope.launch(Dispatchers.Main) {
            pointerCoords[0].x = x
            pointerCoords[0].y = y
            val event = generateEvent(MotionEvent.ACTION_HOVER_EXIT)
            browserSession?.session?.panZoomController?.onMotionEvent(event)
            event.recycle()
        }
    }

    override fun sendTouchDownEvent(x: Float, y: Float) {
        GlobalScope.launch(Dispatchers.Main) {
            downTime = SystemClock.uptimeMillis()
            pointerCoords[0].x = x
            pointerCoords[0].y = y
            pointerCoords[0].pressure = 1f
            // The hover ends before the touch begins
            var event = generateEvent(MotionEvent.ACTION_HOVER_EXIT)
            browserSession?.session?.panZoomController?.onMotionEvent(event)
            event.recycle()

            event = generateEvent(MotionEvent.ACTION_DOWN)
            browserSession?.session?.panZoomController?.onTouchEvent(event)
            event.recycle()
        }
    }

    override fun sendTouchUpEvent(x: Float, y: Float) {
        GlobalScope.launch(Dispatchers.Main) {
            pointerCoords[0].x = x
            pointerCoords[0].y = y
            // Cleared so the hover enter below and later hover moves carry no pressure.
            pointerCoords[0].pressure = 0f
            var event = generateEvent(MotionEvent.ACTION_UP)
            browserSession?.session?.panZoomController?.onTouchEvent(event)
            event.recycle()

            event = generateEvent(MotionEvent.ACTION_HOVER_ENTER)
            browserSession?.session?.panZoomController?.onMotionEvent(event)
            event.recycle()
        }
    }

    override fun sendScrollEvent(scrollX: Float, scrollY: Float) {
        GlobalScope.launch(Dispatchers.Main) {
            // Position is left unchanged, so the scroll is reported at the last pointer x and y.
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_HSCROLL, scrollX)
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, scrollY)
            val event = generateEvent(MotionEvent.ACTION_SCROLL)
            browserSession?.session?.panZoomController?.onMotionEvent(event)
            event.recycle()
            // Axes are reset because the coords are shared; otherwise a later move or touch event
            // would carry the stale scroll values.
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_HSCROLL, 0f)
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, 0f)
        }
    }

}
