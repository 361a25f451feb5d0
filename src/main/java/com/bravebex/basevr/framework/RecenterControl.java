/*
 * A button that calls SceneManager.onRecentered when clicked and fades in only while
 * orientation[0] is below -0.6. init gives it a minimal parent, which supplies the context and
 * sends animations to the SceneManager, loads its normal and pressed images, and leaves it hidden.
 * updateFromOrientation applies a Y pre-rotation to the parent and starts a fade only when the
 * threshold is crossed.
 */
package com.bravebex.basevr.framework;

import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.animation.Interpolator;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.ButtonWithLabelControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.framework.animation.Animation;

class RecenterControl extends ButtonWithLabelControl {
	/**
	 * Compared against orientation[0]; the button shows once that value drops below the negative
	 * of this constant.
	 */
	private static final float AGLE_TRESHOLD = 0.6f;
	private BravebexContext bravebexContext;
	/**
	 * The side of the threshold seen on the previous update, so that fades start only on a
	 * crossing.
	 */
	private boolean lastBelowThreshold;
	private boolean enabled;

	public RecenterControl(@NonNull BravebexContext bravebexContext) {
		this.bravebexContext = bravebexContext;
	}

	@Override
	public void init() {
		super.init();

		final SceneManager sceneManager = bravebexContext.getSceneManager();
		final ResourcesManager resourcesManager = bravebexContext.getResourcesManager();
		// Only these two services are overridden; every other call falls back to ParentProvider's
		// parent-less defaults, which return null or do nothing.
		final ParentProvider parentProvider = new ParentProvider() {
			@Override
			public BravebexContext getBravebexContext() {
				return bravebexContext;
			}

			@Override
			public Animation startAnimation(Animation animation, Entity target, String parameters, Interpolator interpolator) {
				return sceneManager.startAnimation(animation, target, parameters, interpolator);
			}
		};
		setParent(parentProvider);

		setImageBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.recenter_btn_normal),
				BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.recenter_btn_pressed));
		setOnClickListener(control -> recenter(sceneManager, control));

		enabled = true;
		lastBelowThreshold = false;
		// Starts invisible; updateFromOrientation raises the target alpha once the threshold is
		// crossed.
		setAlpha(0);
	}

	private static void recenter(SceneManager sceneManager, Control control) {
		sceneManager.onRecentered();
	}

	public void updateFromOrientation(float[] orientation) {
		parent.setPreRotateY(-(double) orientation[1]);
		// Example: orientation[0] moving from -0.5 to -0.7 crosses into range and fades in,
		// staying at -0.7 triggers nothing, and returning to -0.5 fades out.
		Boolean belowThreshold = orientation[0] < -AGLE_TRESHOLD;
		if (!lastBelowThreshold && belowThreshold) {
			setTargetAlpha(1);
		}
		if (lastBelowThreshold && !belowThreshold) {
			setTargetAlpha(0);
		}
		lastBelowThreshold = belowThreshold;
	}

	public boolean isRecenterEnabled() {
		return enabled;
	}

	/**
	 * Disabling hides the button at once and clears the remembered side, so the next update below
	 * the threshold counts as a new crossing and fades in again. Within this class the flag is
	 * only reported back by isRecenterEnabled.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!this.enabled) {
			lastBelowThreshold = false;
			setAlpha(0);
		}
	}
}
