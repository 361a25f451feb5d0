package in.bravebex.common.framework;

import android.view.animation.Interpolator;

import in.bravebex.common.controls.Control;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationTarget;

/**
 * Parent of the panel and its buttons, so they all rotate together by one yaw angle. Resources and
 * animation are delegated to the scene.
 */
public class ActionsScene$PanelParentProvider extends ParentProvider {
    final ActionsScene scene;
    private float angle = 0.0f;
    private float scale = 1.0f;
    private float radians = 0.0f;

    public ActionsScene$PanelParentProvider(ActionsScene actionsScene) {
        this.scene = actionsScene;
    }

    @Override
    public float getAngle() {
        return this.angle;
    }

    @Override
    public float getRadians() {
        return this.radians;
    }

    /**
     * Stores the angle both in radians and in degrees. Example: π/2 gives 90.
     */
    public void setAngleRadians(float f) {
        this.radians = f;
        this.angle = (float) ((((double) f) * 180.0d) / 3.141592653589793d);
    }

    @Override
    public float getScale() {
        return this.scale;
    }

    /**
     * Intentionally does nothing; controls are not passed up a chain.
     */
    @Override
    public void onControl(Control control) {
    }

    @Override
    public ResourcesManager getResources() {
        return this.scene.resourcesManager;
    }

    @Override
    public Animation animate(Animation animation, AnimationTarget animationTarget, String animationStateType, Interpolator interpolator) {
        return this.scene.sceneManager.animate(animation, animationTarget, animationStateType, interpolator);
    }
}
