/*
 * Keeps the shell's isScrolling flag true while a smooth-scroll animation runs, so
 * Shell.scrollContentBy drops new requests until the animation ends or is cancelled.
 */
package org.telrorio.content_shell;

import android.animation.Animator;

class ScrollAnimationListener implements Animator.AnimatorListener {
    final Shell shell;

    ScrollAnimationListener(Shell shell) {
        this.shell = shell;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        shell.isScrolling = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        shell.isScrolling = false;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * A cancelled animation must also clear the flag, or every later scroll request would be
     * ignored.
     */
    @Override
    public void onAnimationCancel(Animator animator) {
        shell.isScrolling = false;
    }
}
