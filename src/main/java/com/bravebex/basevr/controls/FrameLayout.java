/*
 * Groups child controls into one control: a ControlsGroup stores, updates and draws the children,
 * and this class routes focus, clicks and start/stop events to them. Each gaze test in
 * isLookingAtObject walks the children from last to first, focuses or unfocuses each one, and
 * remembers the first hit as focusedChild, which click, getFocus and the clickability checks then
 * use. Nested FrameLayouts are also kept in childLayouts, so onStart and onStop reach them and a
 * nested layout added or removed while started is started or stopped at once.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.utils.FreezableArrayList;

import de.greenrobot.event.EventBus;

public class FrameLayout extends Control {
    /**
     * Owns the child list; drawing, updates and lookups are forwarded to it.
     */
    private ControlsGroup controlsGroup;
    /**
     * Recomputed from scratch by every isLookingAtObject call; holds the deepest control that
     * getFocus of the first hit child reported.
     */
    private Control focusedChild = null;
    /**
     * Holds only the children that are FrameLayouts, for passing on start and stop; every change
     * is made between freeze and unfreeze.
     */
    private final FreezableArrayList<FrameLayout> childLayouts = new FreezableArrayList<FrameLayout>();
    private boolean started = false;
    private boolean clickableBackground = false;

    /**
     * The proxy and the provider tie the group to this layout, so the visibility the children see
     * as their parent's is this layout's isVisible.
     */
    public FrameLayout(@NonNull BravebexContext bravebexContext) {
        super();
        controlsGroup = new ControlsGroup(bravebexContext);
        controlsGroup.setProxy(this);
        controlsGroup.setProvider(new ParentProvider() {
            @Override
            public boolean isVisible() {
                return FrameLayout.this.isVisible();
            }
        });
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Calls onStart or onStop on every nested layout, reading the count once; iteration sits
     * between freeze and unfreeze.
     */
    private void dispatchStartStop(boolean start) {
        if (childLayouts.size() > 0) {
            childLayouts.freeze();
            final int count = childLayouts.size();
            for (int i = 0; i < count; i++) {
                if (start) {
                    childLayouts.get(i).onStart();
                } else {
                    childLayouts.get(i).onStop();
                }
            }
            childLayouts.unfreeze();
        }
    }

    /**
     * A nested layout added while this one is started gets onStart at once, so its state matches
     * siblings that were started earlier.
     */
    public void addControl(Control control) {
        controlsGroup.addControl(control);
        if (control instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) control;
            childLayouts.freeze();
            childLayouts.add(frameLayout);
            childLayouts.unfreeze();
            if (started) {
                frameLayout.onStart();
            }
        }
    }

    /**
     * Forwards the click to the child under the gaze when that child accepts clicks; otherwise the
     * layout's own click handling runs.
     */
    @Override
    public void click() {
        if ((focusedChild != null) && focusedChild.isClickable())
            focusedChild.click();
        else
            super.click();
    }

    public boolean contains(Control child) {
        return controlsGroup.contains(child);
    }

    /**
     * Children are removed, and nested layouts stopped, before the base dismissal runs.
     */
    @Override
    public void dismiss() {
        removeAllControls();
        super.dismiss();
    }

    /**
     * Subclasses can override this to change how or whether children are drawn; onDraw reaches it
     * only after its visibility checks pass.
     */
    protected void drawChildren(GlEngine glEngine, float[] view, float[] matrix, float[] projection, int visibilityTestResult) {
        controlsGroup.onDraw(glEngine, view, matrix, projection, visibilityTestResult);
    }

    public int getChildrenCount() {
        return controlsGroup.getChildrenCount();
    }

    public Control getControl(int i) {
        return controlsGroup.getControl(i);
    }

    public ParentProvider getControlsGroupParent() {
        return controlsGroup.getParentProvider();
    }

    public EventBus getEventBus() {
        return controlsGroup.getEventBus();
    }

    /**
     * For nested layouts this resolves down to the deepest focused control, or to the layout
     * itself when no child is hit.
     */
    @Override
    public Control getFocus() {
        return (focusedChild != null) ? focusedChild : this;
    }

    public BravebexContext getBravebexContext() {
        return controlsGroup.getBravebexContext();
    }

    public ResourcesManager getResourcesManager() {
        return controlsGroup.getResourcesManager();
    }

    public SceneManager getSceneManager() {
        return controlsGroup.getSceneManager();
    }

    /**
     * Needs both the base flag and either a clickable background or a focused child that allows
     * auto-click.
     */
    @Override
    public boolean isAutoClickAvailable() {
        return super.isAutoClickAvailable() &&
                (isClickableBackground() || ((focusedChild != null) && focusedChild.isAutoClickAvailable()));
    }

    /**
     * With the base flag set, a layout without a background flag or listener is clickable only
     * while a clickable child is under the gaze.
     */
    @Override
    public boolean isClickable() {
        return super.isClickable() &&
                (isClickableBackground() || ((focusedChild != null) && focusedChild.isClickable()));
    }

    /**
     * A click listener alone makes the background count as clickable, even when the flag is false.
     */
    public boolean isClickableBackground() {
        return clickableBackground || (clickListener != null);
    }

    /**
     * Returns false and leaves focusedChild null when the layout is not focusable, not visible or
     * has no camera view; in that case children are not unfocused.
     */
    @Override
    public boolean isLookingAtObject(float[] cameraView, @NonNull Ray ray) {
        focusedChild = null;
        boolean result = false;
        if (isFocusable() && isVisible() && (cameraView != null)) {
            final int count = getChildrenCount();
            // topmost children are checked first
            for (int i = 0; i < count; i++) {
                final Control control = getControl(count - i - 1);
                if (control.isLookingAtObject(cameraView, ray)) {
                    // Only the first hit in this walk becomes focusedChild; later hits behind it
                    // are still focused below.
                    if (focusedChild == null) {
                        focusedChild = control.getFocus();
                    }
                    // A hit child gets focus() when it was not yet focused, or on every hit when
                    // its getFocusEventsMode() returns 1.
                    if (!control.isFocused()
                            || control.getFocusEventsMode() == 1) {
                        control.focus();
                    }
                } else if (control.isFocused() || control.getFocusEventsMode() == 1) {
                    // A missed child is unfocused if it was focused, or on every miss in mode 1.
                    control.unfocus();
                }
            }
            // A child hit counts as looking at the layout; otherwise the layout's own bounds
            // decide.
            result = (focusedChild != null) || super.isLookingAtObject(cameraView, ray);
        }
        return result;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The base draw runs first; children are skipped when the layout is invisible or the
     * visibility test result for it is 0.
     */
    @Override
    public void onDraw(@NonNull GlEngine glEngine, @NonNull float[] cameraView,
                       @NonNull float[] matrix, @NonNull float[] cameraProjection,
                       int visibilityTestResult) {
        super.onDraw(glEngine, cameraView, matrix, cameraProjection, visibilityTestResult);
        if (!isVisible()) {
            return;
        }
        calcModelViewProjection(cameraView, cameraProjection, visibilityTestResult);
        if (getVisibilityTestResult(visibilityTestResult) == 0) {
            return;
        }
        drawChildren(glEngine, cameraView, matrix, cameraProjection, visibilityTestResult);
    }

    public void onStart() {
        started = true;
        dispatchStartStop(true);
    }

    public void onStop() {
        started = false;
        dispatchStartStop(false);
    }

    @Override
    public void onUpdate(long deltaTime) {
        super.onUpdate(deltaTime);
        controlsGroup.onUpdate(deltaTime);
    }

    /**
     * Nested layouts are stopped before childLayouts is cleared; clearing first would leave them
     * started with no reference left to stop them.
     */
    public void removeAllControls() {
        controlsGroup.removeAllControls();
        if (started) {
            dispatchStartStop(false);
        }
        childLayouts.freeze();
        childLayouts.clear();
        childLayouts.unfreeze();
    }

    /**
     * A removed nested layout is stopped if this one is started, the mirror of addControl.
     */
    public void removeControl(Control control) {
        controlsGroup.removeControl(control);
        if (control instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) control;
            childLayouts.freeze();
            childLayouts.remove(frameLayout);
            childLayouts.unfreeze();
            if (started) {
                frameLayout.onStop();
            }
        }
    }

    public void setClickableBackground(boolean clickableBackground) {
        this.clickableBackground = clickableBackground;
    }

    public void sortControls() {
        controlsGroup.sortControls();
    }

    /**
     * Unfocuses every child that is still focused; focusedChild itself is left as it was until the
     * next gaze test.
     */
    @Override
    public void unfocus() {
        super.unfocus();
        int count = getChildrenCount();
        for (int i = 0; i < count; i++) {
            Control control = getControl(i);
            if (control.isFocused())
                control.unfocus();
        }
    }
}
