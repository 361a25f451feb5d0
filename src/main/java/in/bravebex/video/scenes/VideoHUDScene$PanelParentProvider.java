package in.bravebex.video.scenes;

import android.view.animation.Interpolator;

import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationTarget;

/**
 * Parent for the camera display: the scene's rotations in degrees, with scale fixed at 1.
 */
public class VideoHUDScene$PanelParentProvider extends ParentProvider {
	
	final VideoHUDScene scene;
	
	protected VideoHUDScene$PanelParentProvider(VideoHUDScene scene) {
		super();
		this.scene = scene;
	}

	@Override
	public float getAngle() {
		return angle;
	}
	
	private float angle = 0.f;

	public void setRotationX(float rotationX) {
		// Radians to degrees: 1.0471976 becomes 60.
		this.angle = (float) (rotationX * 180.0 / Math.PI);
	}
	
	private float x = 0.f;
	@Override
	public float getX() {
		return x;
	}
	
	private float y = 0.f;
	@Override
	public float getY() {
		return y;
	}
	
	private float scale = 1.f;
	@Override
	public float getScale() {
		return scale;
	}

	public void setRotationY(float rotationY) {
		this.y = (float) (rotationY * 180.0 / Math.PI);
	}

	public void setRotationZ(float rotationZ) {
		this.x = (float) (rotationZ * 180.0 / Math.PI);
	}

	@Override
	public ResourcesManager getResources() {
		// Resources and animations go through the owning scene.
		return scene.resourcesManager;
	}

	@Override
	public Animation animate(Animation animation, AnimationTarget target,
			String targetProperty, Interpolator interpolator) {
		return scene.sceneManager.animate(animation, target, targetProperty, interpolator);
	}
}
