/*
 * Runs timed animations that advance each time onUpdate is called, typically once per frame.
 * startAnimation wraps an Animation in an AnimationItem and appends it to a shared list. When a
 * non-empty tag is given, any earlier item under that tag is cancelled and dropped, so at most one
 * item per tag is live. Each item measures wall-clock time from its first update plus the start
 * delay, feeds an interpolated fraction to onAnimate, and calls onStop once its loop count is
 * reached; onUpdate then removes it. The list and the tag map are read and changed only while
 * holding the list's lock.
 */
package com.bravebex.basevr.framework.animation;

import android.text.TextUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;
import java.util.HashMap;

public class Animator {

    /**
     * Per-run state for one animation. currentLoop of -1 means onStart has not been called yet.
     * stopped is true from construction until onStart, so isStopped also reports true while the
     * start delay is still pending.
     */
    public static class AnimationItem {
        private Animation animation;
        private Entity entity;
        private final Interpolator interpolator;
        private String tag;

        private long startTime = 0;
        private int currentLoop = -1;
        private boolean stopped;
        private boolean ended;

        private void update() {
            final long timePassed = System.currentTimeMillis();
            // A startTime of 0 marks the first update, and the start is pushed forward by the
            // delay. Example: a delay of 500 first seen at t=1000 gives startTime 1500, so an
            // update at t=1200 has elapsed -200 and returns early.
            if (startTime == 0) {
                startTime = timePassed + animation.getStartDelay();
            }
            final long elapsedTime = timePassed - startTime;

            // We have not even started running yet...
            if (elapsedTime < 0) {
                return;
            }

            // Are we done yet?
            if (isFinished()) {
                return;
            }

            // First update after the start delay: notify the animation
            if (!hasStarted()) {
                animation.onStart(entity);
                stopped = false;
            }

            long duration = animation.getDuration();
            // A non-positive duration would divide by zero below, so the item gets onStart then
            // onStop in the same update, with no onAnimate, and is marked ended.
            if (duration <= 0) {
                animation.onStop(entity);
                stopped = true;
                ended = true;
                return;
            }

            // Example: duration 1000 and elapsed 2500 give currentLoop 2 and raw fraction 0.5.
            // With getLoops() 2, the item is now finished, so the fraction is forced to 1 and the
            // final frame shows the end state rather than a point halfway through a third pass.
            currentLoop = (int)(elapsedTime / duration);
            float fraction = ((float)(elapsedTime % duration)) / duration;
            if (isFinished()) {
                fraction = 1.f;
            }

            fraction = interpolator.getInterpolation(fraction);
            animation.onAnimate(entity, fraction);
            if (isFinished()) {
                animation.onStop(entity);
                stopped = true;
            }
        }

        /**
         * Only marks the item and notifies it; the caller must remove it from the list and the tag
         * map.
         */
        private void cancel() {
            stopped = true;
            animation.onCancelled(entity);
        }

        public Animation getAnimation() {
            return animation;
        }

        public String getTag() {
            return tag;
        }

        public boolean isStopped() {
            return stopped;
        }

        private AnimationItem(Animation animation, Entity entity, String tag, Interpolator interpolator) {
            this.animation = animation;
            this.entity = entity;
            this.tag = tag;
            // A null interpolator falls back to linear, so the fraction passed to onAnimate equals
            // the raw time fraction.
            this.interpolator = interpolator != null ? interpolator : new LinearInterpolator();
            this.stopped = true;
        }

        private boolean hasStarted() {
            return currentLoop >= 0;
        }

        boolean isFinished() {
            // A loop count of 0 or less repeats forever. Unless its duration is 0 or less, such an
            // item is only removed by stopAnimation or by a new animation with the same tag.
            int loops = animation.getLoops();
            return ended || (loops > 0 && currentLoop >= loops);
        }
    }

    /**
     * Also serves as the lock that guards both this list and the tag map.
     */
    private final ArrayList<AnimationItem> animations = new ArrayList<AnimationItem>();
    /**
     * Holds only items started with a non-empty tag, one per tag.
     */
    private HashMap<String, AnimationItem> animationsByTag = new HashMap<String, AnimationItem>();

    public AnimationItem getAnimation(String tag) {
        synchronized (animations) {
            return animationsByTag.get(tag);
        }
    }

    public void onUpdate() {
        synchronized (animations) {
            // After a removal, i is decremented so the element that shifted into index i is not
            // skipped.
            for (int i = 0; i < animations.size(); i++) {
                AnimationItem animation = animations.get(i);
                animation.update();
                if (animation.isFinished()) {
                    animations.remove(i--);

                    final String tag = animation.getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        // The map entry under this tag is always this item, because a replaced
                        // item is taken out of the list when it is replaced, so removing by tag
                        // cannot drop a newer animation.
                        animationsByTag.remove(tag);
                    }
                }
            }
        }
    }

    /**
     * Without a tag the item cannot be looked up or stopped, and it runs until it finishes on its
     * own.
     */
    public Animation startAnimation(Animation animation, Entity owner) {
        return startAnimation(animation, owner, null, null);
    }

    public Animation startAnimation(Animation animation, Entity owner, String tag) {
        return startAnimation(animation, owner, tag, null);
    }

    /**
     * Returns the Animation passed in, not the item. The old item under the same tag receives
     * onCancelled instead of onStop and is removed in the same locked block that adds the new one.
     */
    public Animation startAnimation(Animation animation, Entity owner, String tag, Interpolator interpolator) {
        FdLog.d("animation", "Animator.startAnimation: " + tag);
        final AnimationItem item = new AnimationItem(animation, owner, tag, interpolator);
        synchronized (animations) {
            animations.add(item);

            if (!TextUtils.isEmpty(tag)) {
                final AnimationItem currentItem = animationsByTag.get(tag);
                if (currentItem != null) {
                    FdLog.d("animation", "Animator.stop previous animation: " + tag);
                    currentItem.cancel();
                    animations.remove(currentItem);
                }

                animationsByTag.put(tag, item);
            }
        }
        return animation;
    }

    /**
     * A null, empty or unknown tag does nothing. A matching item receives onCancelled and no
     * further callbacks.
     */
    public void stopAnimation(String tag) {
        FdLog.d("animation", "Animator.stopAnimation: " + tag);
        if (!TextUtils.isEmpty(tag)) {
            synchronized (animations) {
                final AnimationItem currentItem = animationsByTag.get(tag);
                if (currentItem != null) {
                    currentItem.cancel();
                    animations.remove(currentItem);
                    animationsByTag.remove(tag);
                }
            }
        }
    }

}
