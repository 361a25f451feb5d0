package com.bravebex.basevr.framework.gestures;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.framework.TouchInfo;
import com.bravebex.basevr.utils.FdLog;

/**
 * Turns touchpad movement around touchpadCenter into scroll steps of `step` degrees. A scroll is
 * active only while lastAngle >= 0; the angles it records always lie in (0, 360].
 */
public class TouchpadCircularScrollDetector extends TouchpadGestureDetector {
    public static final String TAG = TouchpadSwipeDetector.class.getSimpleName();
    /**
     * Touchpad center coordinates
     */
    private PointF touchpadCenter = new PointF(0.5f, 0.5f);
    /**
     * Angle, at which scroll event happens.
     * Should be positive
     */
    private float step;

    private float accumulatedAngle;
    /**
     * Last recorded touch angle in degrees, negative when no scroll is in progress
     */
    private float lastAngle = -1;
    /**
     * Square of radius. Touches within this radius will cancel the scroll
     */
    private float minDistanceToCenterSquared = 0.0225f;
    private TouchpadCircularScrollListener scrollListener;

    public TouchpadCircularScrollDetector() {
        // Defaults to one scroll step per 10 degrees of rotation.
        this(10);
    }

    public TouchpadCircularScrollDetector(float step) {
        setStep(step);
    }

    @Override
    public boolean onTouchEvent(@NonNull TouchInfo touchInfo, @Nullable Control targetControl) {
        FdLog.d(TAG, touchInfo.toString());
        // 6 is the touchpad source
        if (touchInfo.getSource() != 6) {
            return false;
        }
        switch (touchInfo.getAction()) {
            case 1:
                return recordAngle(touchInfo);
            case 2:
                return handleMove(touchInfo);
            case 3:
                handleCancel(touchInfo);
                return false;
            default:
                return false;

        }
    }

    private void handleCancel(TouchInfo touchInfo) {
        // The final position is processed first so the remainder passed to cancel includes the
        // last movement.
        handleMove(touchInfo);
        cancelScroll();
    }

    private void cancelScroll() {
        FdLog.d(TAG, "cancel");
        if (lastAngle >= 0 && scrollListener != null) {
            // Guards the division below, since setStep allows a step of 0.
            if (Math.abs(step) < EPS) {
                scrollListener.cancel(0);
            } else {
                scrollListener.cancel(accumulatedAngle / step);
            }
        }
        // State is always reset, even when no scroll was active or no listener is set.
        reset();
    }

    private boolean handleMove(TouchInfo touchInfo) {
        if (isNearCenter(touchInfo)) {
            // After this lastAngle is -1, so the block below is skipped and rotation is not
            // tracked again until the next action 1.
            cancelScroll();
        }
        // angle change between lastAngle and the current angle
        float currentAngle = getAngle(touchInfo);
        boolean result = false;
        if (lastAngle >= 0 && scrollListener != null) {
            float delta = getAngleDelta(lastAngle, currentAngle);
            accumulatedAngle += delta;
            if (delta > 1) {
                FdLog.d(TAG, "onActionMove. delta = " + delta + "; accumulated angle for step = " + accumulatedAngle);
            }
            // sign() treats exactly 0 as negative.
            float s = sign(accumulatedAngle);
            // accumulate multiple scrolls
            while (step >= EPS && step - s * accumulatedAngle < EPS) {
                result |= scrollListener.onCircularScroll(s);
                accumulatedAngle -= s * step;
            }
            result |= scrollListener.onCircularScroll(accumulatedAngle/step);
            // lastAngle only advances while a scroll is active, so deltas are always measured
            // between consecutive moves.
            lastAngle = currentAngle;
        }
        return result;
    }

    private float getAngleDelta(float angle1, float angle2) {
        // Crossing the 0/360 line is taken as the shorter way round: 350 to 10 gives -340 + 360 =
        // +20, never -340.
        float delta = angle2 - angle1;
        // taking into account 360 degree boundary
        if (delta < -180) {
            delta += 360;
        } else if (delta > 180) {
            delta -= 360;
        }
        return delta;
    }

    private float sign(float a) {
        return a > 0 ? 1 : -1;
    }

    private boolean recordAngle(TouchInfo touchInfo) {
        // A touch that starts inside the center radius does not start a scroll, and lastAngle
        // keeps its previous value.
        if (!isNearCenter(touchInfo)) {
            lastAngle = getAngle(touchInfo);
        }
        return false;
    }

    @Override
    public void reset() {
        accumulatedAngle = 0;
        lastAngle = -1;
    }

    public void setScrollListener(TouchpadCircularScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setStep(float step) {
        // A negative step is clamped to 0.
        this.step = step < 0 ? 0 : step;
    }

    public void setMinDistanceToCenter(float minDistanceToCenter) {
        // Only the square is stored, so a negative radius acts the same as its absolute value.
        this.minDistanceToCenterSquared = minDistanceToCenter * minDistanceToCenter;
    }

    public void setTouchpadCenter(float centerX, float centerY) {
        this.touchpadCenter.set(centerX, centerY);
    }

    private float getAngle(TouchInfo touchInfo) {
        float angle = (float) Math.toDegrees(Math.atan2(
                touchInfo.getY() - touchpadCenter.y,
                touchInfo.getX() - touchpadCenter.x));
        // atan2 gives (-180, 180] degrees; shifting non-positive values gives (0, 360]. For
        // example, -90 becomes 270 and 0 becomes 360. This keeps lastAngle >= 0 as the "active"
        // marker.
        if (!(angle > 0)) {
            angle += 360;
        }
        return angle;
    }

    private boolean isNearCenter(TouchInfo touchInfo) {
        return isWithinRadius(
                touchInfo.getX() - touchpadCenter.x,
                touchInfo.getY() - touchpadCenter.y);
    }

    /**
     * Checks if the given point lies in cirle with center in touchpadCenter
     * @param dX
     * @param dY
     * @return if the given point lies within distance to center
     */
    private boolean isWithinRadius(float dX, float dY) {
        return dX * dX + dY * dY <= this.minDistanceToCenterSquared;
    }

    public interface TouchpadCircularScrollListener {
        /**
         * Called on every move with the scrolled fraction of a step.
         * A full step is reported as 1 or -1.
         *
         * @param step Scrolled fraction of a step.
         * @return True if event should be consumed by this listener, false otherwise.
         */
        boolean onCircularScroll(float step);

        /**
         * Called when the scroll ends or is interrupted
         *
         * @param step Remaining fraction of a step.
         * @return True if event should be consumed by this listener, false otherwise.
         */
        boolean cancel(float step);
    }
}
