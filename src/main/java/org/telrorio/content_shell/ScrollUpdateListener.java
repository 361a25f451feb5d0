/*
 * Turns a smooth-scroll animation's progress into small scrollBy steps on the shell's content
 * view, so the whole movement is spread over the animation's updates.
 */
package org.telrorio.content_shell;

import android.animation.ValueAnimator;

class ScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final Shell shell;
    final float dx;
    final float dy;
    /**
     * Animated value seen at the previous update; it starts at 0 so the first step covers
     * everything from the start.
     */
    float lastValue;

    ScrollUpdateListener(Shell shell, float dx, float dy) {
        this.shell = shell;
        this.dx = dx;
        this.dy = dy;
        this.lastValue = 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (Float) valueAnimator.getAnimatedValue();
        // Only the change since the last update is applied, so the steps add up to the final
        // animated value times dx and dy. For example, values 0.3, 0.7 and 1.0 give steps of 0.3,
        // 0.4 and 0.3, which scroll exactly dx and dy in total.
        float deltaValue = value - lastValue;
        lastValue = value;
        shell.contentViewCore.scrollBy(dx * deltaValue, dy * deltaValue);
    }
}
