package com.bravebex.basevr.framework.gestures;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.framework.TouchInfo;

/**
 * Reports a swipe on action 3 when the time since action 1 and the travelled distance fall within
 * the configured limits.
 */
public class TouchpadSwipeDetector extends TouchpadGestureDetector {
    public static final String TAG = "TouchpadSwipeDetector";
    private TouchpadSwipeListener swipeListener;
    /**
     * Minimum swipe time to prevent misswipes:
     */
    private int minSwipeTime;
    /**
     * Maximum swipe time:
     */
    private int maxSwipeTime;
    private float minDistanceSwipe;

    public TouchpadSwipeDetector() {
        // The time limits are in the units of getTimestamp(), and the distance is in touchpad
        // diameters.
        this(100, 1000, 0.35f);
    }

    public TouchpadSwipeDetector(int minSwipeTime, int maxSwipeTime, float minDistanceSwipe) {
        this.minSwipeTime = minSwipeTime;
        this.maxSwipeTime = maxSwipeTime;
        this.minDistanceSwipe = minDistanceSwipe;
    }

    private TouchInfo startTouch;

    @Override
    public boolean onTouchEvent(@NonNull TouchInfo touchInfo, @Nullable Control targetControl) {
        // 6 is the touchpad source
        if (touchInfo.getSource() != 6) {
            return false;
        }
        switch (touchInfo.getAction()) {
            case 1:
                startTouch = touchInfo;
                return false;
            case 3:
                // Both time bounds are strict, so a duration exactly equal to either limit is
                // rejected.
                if (startTouch != null
                        && swipeListener != null
                        && touchInfo.getTimestamp() - startTouch.getTimestamp() < maxSwipeTime
                        && touchInfo.getTimestamp() - startTouch.getTimestamp() > minSwipeTime) {
                    float distanceX = touchInfo.getX() - startTouch.getX();
                    float distanceY = touchInfo.getY() - startTouch.getY();
                    // The dominant axis must exceed the other by more than EPS, so an exactly
                    // diagonal swipe reports nothing.
                    if (Math.abs(distanceX) - Math.abs(distanceY) > EPS && Math.abs(distanceX) > minDistanceSwipe) {
                        // The start is cleared before the callback, so a swipe fires only once per
                        // down.
                        reset();
                        return distanceX > 0 ? swipeListener.onSwipeRight() : swipeListener.onSwipeLeft();
                    } else if (Math.abs(distanceY) - Math.abs(distanceX) > EPS && Math.abs(distanceY) > minDistanceSwipe) {
                        reset();
                        // Positive Y counts as down, as positive X counts as right.
                        return distanceY > 0 ? swipeListener.onSwipeDown() : swipeListener.onSwipeUp();
                    }
                }
                // When no swipe is reported, startTouch is left as is until the next action 1
                // replaces it.
                return false;
            default:
                return false;
        }
    }

    @Override
    public void reset() {
        startTouch = null;
    }

    public void setSwipeListener(TouchpadSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setMinSwipeTime(int minSwipeTime) {
        this.minSwipeTime = minSwipeTime;
    }

    public void setMaxSwipeTime(int maxSwipeTime) {
        this.maxSwipeTime = maxSwipeTime;
    }

    public void setMinDistanceSwipe(float minDistanceSwipe) {
        this.minDistanceSwipe = minDistanceSwipe;
    }

    public interface TouchpadSwipeListener {
        /**
         * Called when swipe to the right detected
         *
         * @return True if event should be consumed by this listener, false otherwise.
         */
        boolean onSwipeRight();

        /**
         * Called when swipe to the left detected
         *
         * @return True if event should be consumed by this listener, false otherwise.
         */
        boolean onSwipeLeft();

        /**
         * Called when swipe up detected
         *
         * @return True if event should be consumed by this listener, false otherwise.
         */
        boolean onSwipeUp();

        /**
         * Called when swipe down detected
         *
         * @return True if event should be consumed by this listener, false otherwise.
         */
        boolean onSwipeDown();
    }
}
