/*
 * Returns the view group passed to its constructor whenever callers ask for the container view.
 */
package org.telrorio.content_shell;

import android.view.ViewGroup;

import org.telrorio.ui.base.ViewAndroidDelegate;

/**
 * A simple containerView holder for ViewAndroid.
 */
public class ShellViewAndroidDelegate extends ViewAndroidDelegate {

    private final ViewGroup containerView;

    public ShellViewAndroidDelegate(final ViewGroup containerView) {
        super();
        this.containerView = containerView;
    }

    @Override
    public ViewGroup getContainerView() {
        return containerView;
    }
}
