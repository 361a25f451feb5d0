/*
 * An Entity node that forwards framework services (context, animations, controls) up a chain of
 * ParentProvider parents and, when a proxy Entity is set, mirrors that proxy's geometry and state
 * instead of its own. Without a parent, the services return null or do nothing, visibility is true
 * and the Euler angles are 0. With a proxy, getters read the proxy and nearly every setter is
 * dropped, so the proxy alone decides position, size, rotation and alpha. Without a proxy, alpha
 * and the transform matrix are combined with the parent's, so they build up down the chain.
 */
package com.bravebex.basevr.framework;

import android.opengl.Matrix;
import android.view.animation.Interpolator;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.basevr.framework.animation.Animator;

/**
 * Used to define framework usual variables
 * along with some api that controls uses irrespective of parents
 */
public class ParentProvider extends Entity {
	/**
	 * Scratch buffer for the parent-times-own product in getMatrix. The same array is returned on
	 * every call, so a caller that keeps it sees it overwritten on the next call.
	 */
	protected float[] matrix = new float[16];
	/**
	 * Next node up the chain. Every service call, and the alpha and matrix composition, walks
	 * through it recursively until it reaches a node with no parent.
	 */
	private ParentProvider parent = null;
	/**
	 * When non-null, this node reads its geometry and state from the proxy and ignores its own
	 * setters.
	 */
	private Entity proxy = null;
	/**
	 * Holds the last parent alpha, the last own alpha and their product, so getAlpha multiplies
	 * only when one of the inputs changes.
	 */
	private float[] cachedAlphas = new float[]{0, 0, 0};

	public ParentProvider() {
	}

	public ParentProvider(Entity proxy) {
		this.proxy = proxy;
	}

	/**
	 * Resolved by asking each ancestor in turn, so the answer comes from the first ancestor that
	 * overrides this method, or null at a plain root.
	 */
	public BravebexContext getBravebexContext() {
		return parent != null ? parent.getBravebexContext() : null;
	}

	/**
	 * Climbs the chain like getBravebexContext. If no ancestor handles it, nothing is started and
	 * null is returned.
	 */
	public Animation startAnimation(Animation animation, Entity target, String parameters, Interpolator interpolator) {
		return parent != null ? parent.startAnimation(animation, target, parameters, interpolator) : null;
	}

	public Animator.AnimationItem getAnimation(String target) {
		return parent != null ? parent.getAnimation(target) : null;
	}

	/**
	 * Calls like this one and the two control methods below are silently ignored when no ancestor
	 * overrides them.
	 */
	public void stopAnimation(String parameters) {
		if (parent != null) {
			parent.stopAnimation(parameters);
		}
	}

	public void addControl(Control control) {
		if (parent != null) {
			parent.addControl(control);
		}
	}

	public void removeControl(Control control) {
		if (parent != null) {
			parent.removeControl(control);
		}
	}

	public ParentProvider getParentProvider() {
		return parent;
	}

	public void setParentProvider(ParentProvider parent) {
		this.parent = parent;
	}

	public Entity getProxy() {
		return proxy;
	}

	public void setProxy(Entity proxy) {
		this.proxy = proxy;
	}

	/**
	 * Delegates to the parent, so a plain chain reports the root's answer, and a node with no
	 * parent reports true.
	 */
	public boolean isVisible() {
		return parent == null || parent.isVisible();
	}

	/**
	 * The Euler angles come from the ancestor chain and default to 0 at a root; this node's own
	 * rotation setters do not affect them.
	 */
	public float getEulerX() {
		return parent != null ? parent.getEulerX() : 0.0f;
	}

	public float getEulerY() {
		return parent != null ? parent.getEulerY() : 0.0f;
	}

	public float getEulerZ() {
		return parent != null ? parent.getEulerZ() : 0.0f;
	}

	/**
	 * Each geometry getter from here reads the proxy when one is set, and otherwise the values
	 * stored by Entity.
	 */
	@Override
	public float getX() {
		return proxy != null ? proxy.getX() : super.getX();
	}

	@Override
	public float getY() {
		return proxy != null ? proxy.getY() : super.getY();
	}

	@Override
	public float getZ() {
		return proxy != null ? proxy.getZ() : super.getZ();
	}

	@Override
	public float getLeft() {
		return proxy != null ? proxy.getLeft() : super.getLeft();
	}

	@Override
	public float getRight() {
		return proxy != null ? proxy.getRight() : super.getRight();
	}

	@Override
	public float getBottom() {
		return proxy != null ? proxy.getBottom() : super.getBottom();
	}

	@Override
	public float getTop() {
		return proxy != null ? proxy.getTop() : super.getTop();
	}

	@Override
	public float getPivotX() {
		return proxy != null ? proxy.getPivotX() : super.getPivotX();
	}

	@Override
	public float getPivotY() {
		return proxy != null ? proxy.getPivotY() : super.getPivotY();
	}

	@Override
	public float getWidth() {
		return proxy != null ? proxy.getWidth() : super.getWidth();
	}

	@Override
	public float getHeight() {
		return proxy != null ? proxy.getHeight() : super.getHeight();
	}

	/**
	 * Effective alpha is the proxy's alpha when a proxy is set, the own alpha at a root, and
	 * otherwise the parent alpha times the own alpha. Example: a parent alpha of 0.5 and an own
	 * alpha of 0.8 give 0.4; a second call with the same inputs returns the cached 0.4 without
	 * multiplying again.
	 */
	@Override
	public float getAlpha() {
		if (proxy != null) {
			return proxy.getAlpha();
		} else if (parent == null) {
			return super.getAlpha();
		}

		final float palpha = parent.getAlpha();
		final float calpha = super.getAlpha();
		if (palpha != cachedAlphas[0] || calpha != cachedAlphas[1]) {
			cachedAlphas[0] = palpha;
			cachedAlphas[1] = calpha;
			cachedAlphas[2] = palpha * calpha;
		}
		return cachedAlphas[2];
	}

	@Override
	public float getScale() {
		return proxy != null ? proxy.getScale() : super.getScale();
	}

	@Override
	public float getPreRotateX() {
		return proxy != null ? proxy.getPreRotateX() : super.getPreRotateX();
	}

	@Override
	public float getPreRotateY() {
		return proxy != null ? proxy.getPreRotateY() : super.getPreRotateY();
	}

	@Override
	public float getPreRotateZ() {
		return proxy != null ? proxy.getPreRotateZ() : super.getPreRotateZ();
	}

	@Override
	public float getPostRotateX() {
		return proxy != null ? proxy.getPostRotateX() : super.getPostRotateX();
	}

	@Override
	public float getPostRotateY() {
		return proxy != null ? proxy.getPostRotateY() : super.getPostRotateY();
	}

	@Override
	public float getPostRotateZ() {
		return proxy != null ? proxy.getPostRotateZ() : super.getPostRotateZ();
	}

	/**
	 * Returns the proxy's matrix if one is set, else the parent matrix times the own matrix. In
	 * android.opengl.Matrix's column-major convention, this node's transform is therefore applied
	 * first and the parent's after it.
	 */
	@Override
	public float[] getMatrix() {
		if (proxy != null) {
			return proxy.getMatrix();
		}

		if (parent != null) {
			// The product is recomputed on every call, so changes to the parent show up without
			// any invalidation.
			Matrix.multiplyMM(matrix, 0, parent.getMatrix(), 0, super.getMatrix(), 0);
			return matrix;
		} else {
			return super.getMatrix();
		}
	}

	/**
	 * With a proxy, the flag is not stored here, and isChanged reports the proxy's flag instead.
	 */
	@Override
	public void setChanged(boolean changed) {
		if (proxy == null) {
			super.setChanged(changed);
		}
	}

	@Override
	public boolean isChanged() {
		return proxy != null ? proxy.isChanged() : super.isChanged();
	}

	/**
	 * From here on, each setter writes only when no proxy is set. With a proxy it is a no-op, so
	 * the stored values cannot drift from what the getters return.
	 */
	@Override
	public void setAlpha(float alpha) {
		if (proxy == null) {
			super.setAlpha(alpha);
		}
	}

	@Override
	public void setPivotX(float x) {
		if (proxy == null) {
			super.setPivotX(x);
		}
	}

	@Override
	public void setPivotY(float y) {
		if (proxy == null) {
			super.setPivotY(y);
		}
	}

	@Override
	public void setPivot(float x, float y) {
		if (proxy == null) {
			super.setPivot(x, y);
		}
	}

	@Override
	public void setX(float x) {
		if (proxy == null) {
			super.setX(x);
		}
	}

	@Override
	public void setY(float y) {
		if (proxy == null) {
			super.setY(y);
		}
	}

	@Override
	public void setZ(float z) {
		if (proxy == null) {
			super.setZ(z);
		}
	}

	@Override
	public void setPosition(float x, float y, float z) {
		if (proxy == null) {
			super.setPosition(x, y, z);
		}
	}

	@Override
	public void setScale(float scale) {
		if (proxy == null) {
			super.setScale(scale);
		}
	}

	@Override
	public void setPreRotateX(float angle) {
		if (proxy == null) {
			super.setPreRotateX(angle);
		}
	}

	@Override
	public void setPreRotateY(float angle) {
		if (proxy == null) {
			super.setPreRotateY(angle);
		}
	}

	@Override
	public void setPreRotateZ(float angle) {
		if (proxy == null) {
			super.setPreRotateZ(angle);
		}
	}

	@Override
	public void setPostRotateX(float angle) {
		if (proxy == null) {
			super.setPostRotateX(angle);
		}
	}

	@Override
	public void setPostRotateY(float angle) {
		if (proxy == null) {
			super.setPostRotateY(angle);
		}
	}

	@Override
	public void setPostRotateZ(float angle) {
		if (proxy == null) {
			super.setPostRotateZ(angle);
		}
	}

	@Override
	public void setPostRotation(double x, double y) {
		if (proxy == null) {
			super.setPostRotation(x, y);
		}
	}

	@Override
	public void setPreRotation(double x, double y) {
		if (proxy == null) {
			super.setPreRotation(x, y);
		}
	}

	@Override
	public void setWidth(float width) {
		if (proxy == null) {
			super.setWidth(width);
		}
	}

	@Override
	public void setHeight(float height) {
		if (proxy == null) {
			super.setHeight(height);
		}
	}

	@Override
	public void setSize(float width, float height) {
		if (proxy == null) {
			super.setSize(width, height);
		}
	}

	@Override
	public boolean isSizeChanged() {
		return proxy != null ? proxy.isSizeChanged() : super.isSizeChanged();
	}

	/**
	 * Unlike the other setters, this one reaches through to the proxy. A caller can therefore
	 * clear the flag it read from isSizeChanged whether or not a proxy is set.
	 */
	@Override
	public void setSizeChanged(boolean sizeChanged) {
		if (proxy != null) {
			proxy.setSizeChanged(sizeChanged);
		} else {
			super.setSizeChanged(sizeChanged);
		}
	}

	/**
	 * Returns false when a proxy is set, to report that the value was not applied; the named-value
	 * getters read the proxy's values instead.
	 */
	@Override
	public boolean setFloatValue(String name, float value) {
		return proxy == null ? super.setFloatValue(name, value) : false;
	}

	@Override
	public float getFloatValue(String name) {
		return proxy != null ? proxy.getFloatValue(name) : super.getFloatValue(name);
	}

	@Override
	public boolean setDoubleValue(String name, double value) {
		return proxy == null ? super.setDoubleValue(name, value) : false;
	}

	@Override
	public double getDoubleValue(String name) {
		return proxy != null ? proxy.getDoubleValue(name) : super.getDoubleValue(name);
	}

	@Override
	public boolean setIntValue(String name, int value) {
		return proxy == null ? super.setIntValue(name, value) : false;
	}

	@Override
	public int getIntValue(String name) {
		return proxy != null ? proxy.getIntValue(name) : super.getIntValue(name);
	}

	/**
	 * The double overloads follow the same proxy rule as the float ones.
	 */
	@Override
	public void setPostRotateX(double angle) {
		if (proxy == null) {
			super.setPostRotateX(angle);
		}
	}

	@Override
	public void setPostRotateY(double angle) {
		if (proxy == null) {
			super.setPostRotateY(angle);
		}
	}

	@Override
	public void setPostRotateZ(double angle) {
		if (proxy == null) {
			super.setPostRotateZ(angle);
		}
	}

	@Override
	public void setPostRotation(float x, float y) {
		if (proxy == null) {
			super.setPostRotation(x, y);
		}
	}

	@Override
	public void setPreRotateX(double angle) {
		if (proxy == null) {
			super.setPreRotateX(angle);
		}
	}

	@Override
	public void setPreRotateY(double angle) {
		if (proxy == null) {
			super.setPreRotateY(angle);
		}
	}

	@Override
	public void setPreRotateZ(double angle) {
		if (proxy == null) {
			super.setPreRotateZ(angle);
		}
	}

	@Override
	public void setPreRotation(float x, float y) {
		if (proxy == null) {
			super.setPreRotation(x, y);
		}
	}

	@Override
	public void setPostRotation(double x, double y, double z) {
		if (proxy == null) {
			super.setPostRotation(x, y, z);
		}
	}

	@Override
	public void setPreRotation(double x, double y, double z) {
		if (proxy == null) {
			super.setPreRotation(x, y, z);
		}
	}

	@Override
	public void setPostRotation(float x, float y, float z) {
		if (proxy == null) {
			super.setPostRotation(x, y, z);
		}
	}

	@Override
	public void setPreRotation(float x, float y, float z) {
		if (proxy == null) {
			super.setPreRotation(x, y, z);
		}
	}
}
