package com.bravebex.basevr.framework.gestures;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.framework.TouchInfo;

/**
 * Turns touchpad drags along one axis into scroll steps of `step` diameters, reporting whole steps
 * and the leftover fraction.
 */
public class TouchpadScrollDetector extends TouchpadGestureDetector {
    public static final int SCROLL_DIRECTION_NONE = 0;
    public static final int SCROLL_DIRECTION_VERTICAL = 1;
    public static final int SCROLL_DIRECTION_HORIZONTAL = 2;

    public static final String TAG = TouchpadSwipeDetector.class.getSimpleName();
    private TouchpadScrollListener scrollListener;
    private float accumulatedY;
    private float accumulatedX;
    private TouchInfo lastTouch;
    /**
     * If set to SCROLL_DIRECTION_NONE, the scroll direction determined by maximum coordinate delta
     */
    private int scrollDirection = SCROLL_DIRECTION_NONE;
    /**
     * The axis in use for the current gesture; reset() puts it back to scrollDirection.
     */
    private int activeDirection = scrollDirection;

    /**
     * Scroll step in touchpad diameters value
     */
    private float step;

    public TouchpadScrollDetector() {
        // 0.2 means one step per fifth of the touchpad diameter.
        this(0.2f);
    }

    public TouchpadScrollDetector(float step) {
        setStep(step);
    }

    @Override
    public boolean onTouchEvent(@NonNull TouchInfo touchInfo, @Nullable Control targetControl) {
        // 6 is the touchpad source
        if (touchInfo.getSource() != 6) {
            return false;
        }
        switch (touchInfo.getAction()) {
            case 1:
                return recordTouch(touchInfo);
            case 2:
                return handleMove(touchInfo);
            case 3:
                handleCancel(touchInfo);
                return false;
            default:
                return false;

        }
    }

    private boolean handleMove(TouchInfo touchInfo) {
        boolean result = false;
        // The first move after a down or a reset only records lastTouch, because lastTouch is set
        // after this block even when nothing is reported.
        if (lastTouch != null && scrollListener != null) {
            float horiz;
            float vert;
            // With no fixed direction, the first move locks the axis by its larger delta, and a
            // tie goes vertical. The lock holds until reset(), so the other axis accumulates
            // nothing.
            if (activeDirection == SCROLL_DIRECTION_NONE) {
                horiz = touchInfo.getX() - lastTouch.getX();
                vert = touchInfo.getY() - lastTouch.getY();
                if (Math.abs(horiz) > Math.abs(vert)) {
                    activeDirection = SCROLL_DIRECTION_HORIZONTAL;
                } else {
                    activeDirection = SCROLL_DIRECTION_VERTICAL;
                }
            }
            switch (activeDirection) {
                case SCROLL_DIRECTION_HORIZONTAL:
                    horiz = touchInfo.getX() - lastTouch.getX();
                    accumulatedX += horiz;
                    float signX = sign(accumulatedX);
                    // accumulate multiple scrolls
                    while (step >= EPS && step - signX * accumulatedX < EPS) {
                        result |= scrollListener.onHorizontalScroll(signX);
                        accumulatedX -= signX * step;
                    }
                    result |= scrollListener.onHorizontalScroll(accumulatedX/step);
                    break;
                case SCROLL_DIRECTION_VERTICAL:
                    vert = touchInfo.getY() - lastTouch.getY();
                    accumulatedY += vert;
                    float signY = sign(accumulatedY);
                    // accumulate multiple scrolls
                    while (step >= EPS && step - signY *accumulatedY < EPS) {
                        result |= scrollListener.onVerticalScroll(signY);
                        accumulatedY -= signY *step;
                    }
                    result |= scrollListener.onVerticalScroll(accumulatedY /step);
                    break;
            }
        }
        lastTouch = touchInfo;
        return result;
    }

    private float sign(float f) {
        return f > 0 ? 1 : -1;
    }

    private void handleCancel(TouchInfo touchInfo) {
        // Processes the last position before reporting. cancel is sent even if no down was
        // recorded, as long as a listener is set.
        handleMove(touchInfo);
        if (scrollListener != null) {
            // Prevent division by zero
            if (Math.abs(step) < EPS) {
                scrollListener.cancel(0, 0);
            } else {
                scrollListener.cancel(accumulatedX/step, accumulatedY /step);
            }
        }
        reset();
    }

    private boolean recordTouch(TouchInfo touchInfo) {
        lastTouch = touchInfo;
        return false;
    }

    @Override
    public void reset() {
        accumulatedY = 0;
        accumulatedX = 0;
        lastTouch = null;
        // The locked axis is dropped, so the next gesture chooses again when scrollDirection is
        // NONE.
        activeDirection = scrollDirection;
    }

    public void setScrollListener(TouchpadScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
        // This also overrides the axis of a gesture already in progress.
        activeDirection = scrollDirection;
    }

    public void setStep(float step) {
        // Clamped to [0, TOUCHPAD_DIAMETER]; the guard in handleCancel covers the 0 case.
        this.step = step < 0 ? 0 : step > TOUCHPAD_DIAMETER ?TOUCHPAD_DIAMETER: step;
    }

    public interface TouchpadScrollListener {
        /**
         * Called on every vertical move with the scrolled fraction of a step.
         * A full step is reported as 1 or -1.
         *
         * @param step Scrolled fraction of a step.
         * @return True if event should be consumed by this listener, false otherwise.
         */
        boolean onVerticalScroll(float step);

        /**
         * Called on every horizontal move with the scrolled fraction of a step.
         * A full step is reported as 1 or -1.
         *
         * @param step Scrolled fraction of a step.
         * @return True if event should be consumed by this listener, false otherwise.
         */
        boolean onHorizontalScroll(float step);

        /**
         * Called when the scroll ends or is interrupted
         *
         * @param hStep Remaining horizontal fraction of a step.
         * @param vStep Remaining vertical fraction of a step.
         * @return True if event should be consumed by this listener, false otherwise.
         */
        boolean cancel(float hStep, float vStep);
    }
}
