/*
 * Groups child controls under one control: each added child is announced to the layout's parent
 * and then given the nested FrameProvider as its parent. That provider answers a child's queries
 * by combining values from the layout's own parent provider with the layout's own properties.
 * setParent keeps the provider chained to the same parent, and markDirty passes down to every
 * child before the layout marks itself.
 */
package in.bravebex.common.controls;

import in.bravebex.common.framework.ParentProvider;

import java.util.ArrayList;

public class FrameLayout extends Control {

    private final ArrayList<Control> children = new ArrayList<>();
    private FrameProvider frameProvider;

    public FrameLayout() {
        super();

        frameProvider = new FrameProvider();
    }

    @Override
    public void setParent(final ParentProvider parent) {
        super.setParent(parent);
        frameProvider.setParent(parent);
    }

    public void addControl(final Control control) {
        children.add(control);
        // Calls onControl on the layout's current parent, so a parent must be set before children
        // are added.
        parent.onControl(control);

        control.setParent(frameProvider);
    }

    @Override
    public void markDirty() {
        for (final Control control : children) {
            control.markDirty();
        }
        super.markDirty();
    }

    public class FrameProvider extends ParentProvider {

        protected FrameProvider() {
        }

        @Override
        public float getAlpha() {
            return super.getAlpha() + FrameLayout.this.getX();
        }

        @Override
        public float getRotation() {
            return super.getRotation() + FrameLayout.this.getY();
        }

        @Override
        public float getDepth() {
            return super.getDepth() + FrameLayout.this.getZ();
        }

        @Override
        public float getScale() {
            return FrameLayout.this.getEffectiveAlpha() * super.getScale();
        }
    }
}
