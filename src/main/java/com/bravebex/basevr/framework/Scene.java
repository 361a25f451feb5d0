/*
 * Implements a VR scene: a control group that also tracks its FrameLayout children so they get
 * start and stop callbacks along with the scene. It hosts a first-in, first-out queue of dialogue
 * scenes and shows one at a time in front of itself. While a dialogue is current, focus, click,
 * touch, autoclick and back handling are forwarded to it, and this scene animates to its inactive
 * distance and alpha. Hiding the dialogue shows the next queued one, or animates back to the
 * active values if none is left. Laser angles given to fixRotate are limited per axis by the
 * ranges and stored as pre-rotate offsets in degrees. The expected call order is onCreate,
 * onStart, onStop, onDestroy.
 */
package com.bravebex.basevr.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.ControlsGroup;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.utils.FdLog;
import com.bravebex.basevr.utils.FreezableArrayList;
import com.bravebex.basevr.utils.VrConstants;

import java.util.ArrayList;

public class Scene extends ControlsGroup {
    private static final String TAG = Scene.class.getSimpleName();

    /**
     * Holds the FrameLayout children kept in step with the scene lifecycle; every change to it and
     * every loop over it is wrapped in freeze and unfreeze.
     */
    private final FreezableArrayList<FrameLayout> layouts = new FreezableArrayList<>();

    /**
     * The active values apply while no dialogue is current and the inactive ones while a dialogue
     * is in front; animateDistance moves z and alpha between the two pairs.
     */
    private float activeSceneDistance = VrConstants.DEFAULT_SCENE_Z;
    private float inactiveSceneDistance = VrConstants.DEFAULT_INACTIVE_SCENE_Z;
    private float activeSceneAlpha = 1f;
    private float inactiveSceneAlpha = 0.3f;
    private Bundle sceneDetails;
    private boolean started = false;
    private boolean autoclickEnabled = true;
    private boolean cursorVisible = true;
    private boolean recenterVisible = true;
    private boolean disableFocusWithoutCursor = true;
    /**
     * Set by showDialogue on the dialogue scene, so that dismiss on a dialogue reaches its
     * parent's hideDialogue instead of the scene manager.
     */
    private Scene parentScene = null;
    /**
     * At most one dialogue is current; the queue is created on first use and consumed from its
     * head, so dialogues appear in the order they were requested.
     */
    private DialogueScene currentDialogue = null;
    private ArrayList<DialogueScene> dialogueQueue = null;
    private RecenterListener recenterListener = null;

    /**
     * Computed in onStop from axisY and the current yaw, then subtracted from axisY on the next
     * onStart.
     */
    private float pendingAxisYDelta = 0;
    /**
     * PI2 leaves an axis out of applyRotation, 0 makes it copy the laser angle directly, and any
     * value in between passes the range to GLUtils.calcDelta.
     */
    private float rangeX = PI2;
    private float rangeY = PI2;
    private float rangeZ = PI2;

    /**
     * Angles in radians; applyRotation wraps them into the interval from 0 up to, but not
     * including, PI2.
     */
    private float axisX = 0;
    private float axisY = 0;
    private float axisZ = 0;

    /**
     * Degree copies of the axis angles, combined with the inherited pre-rotation by the
     * getPreRotate overrides.
     */
    private float preRotateXOffset = 0;
    private float preRotateYOffset = 0;
    private float preRotateZOffset = 0;
    @Nullable
    private String tag = null;

    /**
     * Pairs a dialogue scene with a flag that, when true, keeps the parent scene from drawing
     * while this dialogue is current.
     */
    public static class DialogueScene {
        private final Scene scene;
        private final boolean hideParent;

        DialogueScene(final Scene scene, final boolean hideParent) {
            this.scene = scene;
            this.hideParent = hideParent;
        }

        public Scene getScene() {
            return this.scene;
        }

        public boolean isHideParent() {
            return this.hideParent;
        }

        public void onBack() {
            if (scene != null) {
                scene.onBack();
            }
        }
    }

    public Scene(@NonNull final BravebexContext context) {
        super(context);
    }

    /**
     * The count is read once before the loop, so the loop covers exactly the layouts present when
     * it began.
     */
    private void notifyLayoutsState(final boolean started) {
        if (layouts.size() > 0) {
            layouts.freeze();
            final int laysCount = layouts.size();
            for (int l = 0; l < laysCount; l++) {
                if (started) {
                    layouts.get(l)
                        .onStart();
                }
                else {
                    layouts.get(l)
                        .onStop();
                }
            }
            layouts.unfreeze();
        }
    }

    /**
     * Does nothing until the parent has started; a dialogue shown earlier therefore gets onStart
     * from the parent's own onStart.
     */
    private void startCurrentDialogue() {
        if (currentDialogue != null && started) {
            currentDialogue.scene.onStart();
            animateDistance(inactiveSceneDistance, inactiveSceneAlpha);
        }
    }

    /**
     * Runs only when no dialogue is current. It pops the queue head, creates it, and aligns its
     * yaw to this scene's Euler angles, or to the scene manager's when this scene has none. It
     * returns true when a dialogue was shown, which tells hideDialogue whether to restore the
     * active distance.
     */
    private boolean showNextDialogue() {
        if (currentDialogue == null && dialogueQueue != null && !dialogueQueue.isEmpty()) {
            currentDialogue = dialogueQueue.remove(0);
            currentDialogue.scene.onCreate();
            float[] euler = getEuler();
            if (null == euler) {
                euler = getSceneManager().getEuler();
            }
            if (null != euler) {
                currentDialogue.scene.setAxisY(euler[1]);
            }
            startCurrentDialogue();
            return true;
        }

        return false;
    }

    /**
     * FrameLayouts are also tracked in layouts, and they get onStart at once if the scene is
     * already running, so late additions match the scene state.
     */
    @Override
    public void addControl(final Control control) {
        super.addControl(control);
        if (control instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) control;
            layouts.freeze();
            layouts.add(frameLayout);
            layouts.unfreeze();
            if (started) {
                frameLayout.onStart();
            }
        }
    }

    /**
     * A dialogue asks its parent to hide it, which also advances the queue; a top-level scene is
     * removed through the scene manager.
     */
    public void dismiss() {
        Scene parentScene = getParentScene();
        if (parentScene != null) {
            parentScene.hideDialogue();
        }
        else {
            final SceneManager sceneManager = getSceneManager();
            sceneManager.dismissScene(this);
        }
    }

    /**
     * Stops and then destroys the current dialogue; it neither touches the queue nor animates this
     * scene back.
     */
    protected void dismissDialogue() {
        if (currentDialogue != null) {
            currentDialogue.scene.onStop();
            currentDialogue.scene.onDestroy();
            currentDialogue = null;
        }
    }

    /**
     * The dialogue is rotated first so its axes are up to date before applyRotation copies them
     * into this scene.
     */
    protected void fixRotate(final float[] laserAngles) {
        setEuler(laserAngles);
        if (currentDialogue != null) {
            currentDialogue.scene.fixRotate(laserAngles);
            applyRotation(laserAngles, currentDialogue.scene);
        }
        else {
            applyRotation(laserAngles, null);
        }
    }

    public float getActiveSceneAlpha() {
        return activeSceneAlpha;
    }

    public float getActiveSceneDistance() {
        return activeSceneDistance;
    }

    public float getAxisX() {
        return axisX;
    }

    public float getAxisY() {
        return axisY;
    }

    public float getAxisZ() {
        return axisZ;
    }

    public DialogueScene getCurrentDialogue() {
        return currentDialogue;
    }

    /**
     * Returns null when the scene is not started, has no view cache, or has a hidden cursor while
     * focus requires one; a current dialogue takes over the whole lookup.
     */
    protected Control getFocusedItem(@NonNull final Ray ray) {
        if (!isStarted()) {
            return null;
        }
        final float[] cache = getViewCache();
        if (cache == null) {
            return null;
        }

        if (currentDialogue != null) {
            return currentDialogue.scene.getFocusedItem(ray);
        }

        if (!isCursorVisible() && isDisableFocusWithoutCursor()) {
            return null;
        }

        Control focus = null;
        final boolean noOriented = ray.isZero();
        final int size = getChildrenCount();

        // Children are visited from last to first; with three children the order is indices 2, 1,
        // 0. Only the first child looked at supplies the returned focus, but every child looked at
        // is still sent focus.
        for (int i = 0; i < size; i++) {
            final Control control = getControl(size - i - 1);
            final boolean looking = !noOriented && control.isInViewBounds() && control.isLookingAtObject(cache, ray);

            if (looking) {
                if (focus == null) {
                    focus = control.getFocus();
                }
                // In focus events mode 1, focus or unfocus is sent on every call, not only when
                // the focused state changes.
                if (!control.isFocused() || control.getFocusEventsMode() == 1) {
                    control.focus();
                }
            }
            else if (control.isFocused() || control.getFocusEventsMode() == 1) {
                control.unfocus();
            }
        }

        return focus;
    }

    public float getInactiveSceneAlpha() {
        return inactiveSceneAlpha;
    }

    public float getInactiveSceneDistance() {
        return inactiveSceneDistance;
    }

    public Scene getParentScene() {
        return parentScene;
    }

    /**
     * The X offset is added while the Y and Z offsets are subtracted from the inherited
     * pre-rotation.
     */
    @Override
    public float getPreRotateX() {
        return super.getPreRotateX() + preRotateXOffset;
    }

    @Override
    public float getPreRotateY() {
        return super.getPreRotateY() - preRotateYOffset;
    }

    @Override
    public float getPreRotateZ() {
        return super.getPreRotateZ() - preRotateZOffset;
    }

    public float getRangeX() {
        return rangeX;
    }

    public float getRangeY() {
        return rangeY;
    }

    public float getRangeZ() {
        return rangeZ;
    }

    public RecenterListener getRecenterListener() {
        return this.recenterListener;
    }

    /**
     * Created lazily with the concrete class's simple name under "SceneId", so subclasses report
     * their own name.
     */
    public Bundle getSceneDetails() {
        if (sceneDetails == null) {
            sceneDetails = new Bundle();
            sceneDetails.putString("SceneId", getClass().getSimpleName());
        }
        return sceneDetails;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    public boolean hasCurrentDialogue() {
        return currentDialogue != null;
    }

    /**
     * After the current dialogue is closed, the next queued one is shown if there is one;
     * otherwise this scene animates back to its active distance and alpha.
     */
    protected void hideDialogue() {
        dismissDialogue();
        if (!showNextDialogue()) {
            animateDistance(activeSceneDistance, activeSceneAlpha);
        }
    }

    /**
     * Follows nested dialogues down, so the innermost current dialogue decides.
     */
    public boolean isAutoclickEnabled() {
        if (currentDialogue != null) {
            return currentDialogue.scene.isAutoclickEnabled();
        }
        return autoclickEnabled;
    }

    public boolean isCursorVisible() {
        return cursorVisible;
    }

    public boolean isDisableFocusWithoutCursor() {
        return disableFocusWithoutCursor;
    }

    public boolean isRecenterVisible() {
        return recenterVisible;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * With a dialogue open, back goes to the dialogue, and its default handling dismisses it
     * through this scene; otherwise this scene dismisses itself.
     */
    public void onBack() {
        if (currentDialogue != null) {
            currentDialogue.onBack();
        }
        else {
            dismiss();
        }
    }

    /**
     * Returns true only when a clickable control was clicked, either here or in the current
     * dialogue.
     */
    public boolean onClick(@Nullable final Control control) {
        if (currentDialogue != null) {
            return currentDialogue.scene.onClick(control);
        }

        if (control != null && control.isClickable()) {
            control.click();
            return true;
        }
        return false;
    }

    /**
     * The autoclick setting is read from the resources manager here and again in onStart. The
     * tutorial check uses the overridable hooks below, whose defaults show nothing.
     */
    public void onCreate() {
        if (FdLog.isAvailable()) {
            FdLog.d(TAG, "onCreate: " + this);
        }
        autoclickEnabled = getResourcesManager().getAutoclick();
        if (!isTutorialShown()) {
            showTutorial();
        }
    }

    /**
     * Controls are removed first, which stops the layouts if the scene is still started. Queued
     * dialogues that were never shown are dropped without lifecycle calls, because onCreate only
     * runs when they reach the head of the queue.
     */
    public void onDestroy() {
        if (FdLog.isAvailable()) {
            FdLog.d(TAG, "onDestroy");
        }
        removeAllControls();
        dismissDialogue();
        if (dialogueQueue != null) {
            dialogueQueue = null;
        }
    }

    @Override
    public void onDraw(
        final GlEngine engine,
        final float[] mvpMatrix,
        final float[] modelMatrix,
        final float[] viewMatrix,
        final int flags
    ) {
        // Draws nothing until started. The dialogue is drawn after this scene's controls, and a
        // dialogue with hideParent suppresses this scene's own drawing.
        if (started) {
            if (currentDialogue == null || !currentDialogue.hideParent) {
                super.onDraw(
                    engine,
                    mvpMatrix,
                    modelMatrix,
                    viewMatrix,
                    flags
                );
            }

            if (currentDialogue != null) {
                currentDialogue.scene.onDraw(
                    engine,
                    mvpMatrix,
                    modelMatrix,
                    viewMatrix,
                    flags
                );
            }
        }
    }

    /**
     * z jumps straight to the active distance. startCurrentDialogue may then begin animating it
     * toward the inactive distance when a dialogue is waiting.
     */
    public void onStart() {
        setZ(activeSceneDistance);

        if (pendingAxisYDelta != 0) {
            setAxisY(getAxisY() - pendingAxisYDelta);
        }
        started = true;
        autoclickEnabled = getResourcesManager().getAutoclick();

        startCurrentDialogue();

        if (layouts.size() > 0) {
            layouts.freeze();
            final int laysCount = layouts.size();
            for (int l = 0; l < laysCount; l++) {
                layouts.get(l)
                    .onStart();
            }
            layouts.unfreeze();
        }
    }

    /**
     * Layouts and the dialogue are stopped before started is cleared. The yaw delta is stored only
     * when Euler angles exist.
     */
    public void onStop() {
        notifyLayoutsState(false);
        if (currentDialogue != null) {
            currentDialogue.scene.onStop();
        }
        started = false;
        final float[] euler = getEuler();
        if (euler != null) {
            pendingAxisYDelta = GLUtils.calcDelta(axisY, euler[1]);
        }
    }

    /**
     * When a control is hit, the event goes to the control where the touch began, with the current
     * control passed along.
     */
    public boolean onTouchEvent(@NonNull final TouchInfo touchInfo, @Nullable final Control control) {
        if (currentDialogue != null) {
            return currentDialogue.scene.onTouchEvent(touchInfo, control);
        }

        if (control != null) {
            final Control initialControl = touchInfo.getInitialControl();
            return initialControl != null && initialControl.onTouchEvent(touchInfo, control);
        }
        return false;
    }

    /**
     * The dialogue is updated after this scene, with the same time value.
     */
    @Override
    public void onUpdate(final long time) {
        super.onUpdate(time);

        if (currentDialogue != null) {
            currentDialogue.scene.onUpdate(time);
        }
    }

    /**
     * Hooks called by applyRotation whenever the scene moves an axis itself, with the angle
     * difference between the new and old values; they are not called while the scene follows a
     * dialogue.
     */
    protected void onOverRangeX(float difference) {
    }

    protected void onOverRangeY(float difference) {
    }

    protected void onOverRangeZ(float difference) {
    }

    /**
     * Layouts get onStop only if the scene is running, and are then forgotten.
     */
    @Override
    public void removeAllControls() {
        super.removeAllControls();
        if (started) {
            notifyLayoutsState(false);
        }

        layouts.freeze();
        layouts.clear();
        layouts.unfreeze();
    }

    /**
     * A removed FrameLayout is stopped if the scene is running, which mirrors addControl.
     */
    @Override
    public void removeControl(final Control control) {
        super.removeControl(control);
        if (control instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) control;
            layouts.freeze();
            layouts.remove(frameLayout);
            layouts.unfreeze();
            if (started) {
                frameLayout.onStop();
            }
        }
    }

    public void resetRanges() {
        rangeX = PI2;
        rangeY = PI2;
        rangeZ = PI2;
    }

    public void setActiveSceneAlpha(final float alpha) {
        this.activeSceneAlpha = alpha;
    }

    public void setActiveSceneDistance(final float width) {
        this.activeSceneDistance = width;
    }

    public void setAutoclickEnabled(final boolean autoclickEnabled) {
        this.autoclickEnabled = autoclickEnabled;
    }

    /**
     * Stores radians and the matching degrees; for example PI/2 becomes an offset of 90.
     * setChanged marks the scene for update.
     */
    public void setAxisX(final float axisX) {
        this.axisX = axisX;
        this.preRotateXOffset = (float) Math.toDegrees(axisX);
        setChanged(true);
    }

    public void setAxisY(final float axisY) {
        this.axisY = axisY;
        this.preRotateYOffset = (float) Math.toDegrees(axisY);
        setChanged(true);
    }

    public void setAxisZ(final float axisZ) {
        this.axisZ = axisZ;
        this.preRotateZOffset = (float) Math.toDegrees(axisZ);
        setChanged(true);
    }

    public void setCurrentDialogue(final DialogueScene currentDialogue) {
        this.currentDialogue = currentDialogue;
    }

    public void setCursorVisible(final boolean cursorVisible) {
        this.cursorVisible = cursorVisible;
    }

    public void setDisableFocusWithoutCursor(final boolean disableFocusWithoutCursor) {
        this.disableFocusWithoutCursor = disableFocusWithoutCursor;
    }

    public void setInactiveSceneAlpha(final float alpha) {
        this.inactiveSceneAlpha = alpha;
    }

    public void setInactiveSceneDistance(final float width) {
        this.inactiveSceneDistance = width;
    }

    public void setParentScene(final Scene parentScene) {
        this.parentScene = parentScene;
    }

    public void setRangeX(final float rangeX) {
        this.rangeX = rangeX;
    }

    public void setRangeY(final float rangeY) {
        this.rangeY = rangeY;
    }

    public void setRangeZ(final float rangeZ) {
        this.rangeZ = rangeZ;
    }

    /**
     * Leaves rangeZ unchanged.
     */
    public void setRanges(final float x, final float y) {
        rangeX = x;
        rangeY = y;
    }

    public void setRecenterListener(final RecenterListener recenterListener) {
        this.recenterListener = recenterListener;
    }

    public void setRecenterVisible(final boolean recenterVisible) {
        this.recenterVisible = recenterVisible;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    /**
     * Does nothing when alpha already equals the target. Otherwise it fades with a decelerating
     * interpolator when lowering alpha and an accelerating one when raising it, keyed by this
     * scene's hash code.
     */
    public void setTargetAlpha(final float alpha) {
        if (alpha != getAlpha()) {
            final ResourcesManager resourcesManager = getResourcesManager();
            final SceneManager sceneManager = getSceneManager();
            sceneManager.startAnimation(
                new Animation() {
                    private long duration;

                    private float startAlpha =
                        0.f;

                    @Override
                    public long getDuration() {
                        return duration;
                    }

                    @Override
                    public void onAnimate(final Entity control, final float progress) {
                        control.setFloatValue(
                            "alpha",
                            Utilities.interpolate(
                                progress,
                                0.f,
                                1.f,
                                startAlpha,
                                alpha
                            )
                        );
                    }

                    @Override
                    public void onStart(final Entity entity) {
                        // The start alpha is read when the animation starts, not when it is
                        // requested. The duration is 400 per unit of alpha change, so fading from
                        // 1 to 0.3 lasts 280.
                        startAlpha = entity.getFloatValue("alpha");
                        duration = (long) (Math.abs(startAlpha - alpha) * 400);
                    }

                    @Override
                    public int getLoops() {
                        return 1;
                    }

                    @Override
                    public long getStartDelay() {
                        return 0;
                    }

                    @Override
                    public void onCancelled(final Entity entity) {
                    }

                    @Override
                    public void onStop(final Entity entity) {
                    }
                },
                this,
                "alpha" + hashCode(),
                getAlpha() > alpha ?
                    resourcesManager.getDecelerateInterpolator() :
                    resourcesManager.getAccelerateInterpolator()
            );
        }
    }

    public void show(@NonNull final Scene scene) {
        getSceneManager().show(scene);
    }

    /**
     * A null dialogue is ignored. Otherwise the dialogue is queued with this scene as its parent
     * and is shown at once only if no dialogue is current.
     */
    public void showDialogue(final Scene dialogue, final boolean hideParent) {
        if (dialogue == null) {
            return;
        }

        if (dialogueQueue == null) {
            dialogueQueue = new ArrayList<>();
        }

        dialogue.setParentScene(this);
        dialogueQueue.add(new DialogueScene(dialogue, hideParent));
        if (currentDialogue == null) {
            showNextDialogue();
        }
    }

    /**
     * Shows the tutorial as a dialogue that leaves this scene visible behind it.
     */
    public void showTutorial() {
        final Scene dialogue = getTutorial();
        if (dialogue != null) {
            showDialogue(dialogue, false);
        }
    }

    /**
     * Default hooks: no tutorial scene, and the tutorial is reported as not shown; subclasses
     * override them to enable the tutorial in onCreate.
     */
    public Scene getTutorial() {
        return null;
    }

    public boolean isTutorialShown() {
        return false;
    }

    public interface RecenterListener {
        void onRecenter();
    }

    public void setRanges(float rangeX, float rangeY, float rangeZ) {
        this.rangeX = rangeX;
        this.rangeY = rangeY;
        this.rangeZ = rangeZ;
    }

    /**
     * Looks only one dialogue level deep.
     */
    boolean isCursorActive() {
        return isCursorVisible() ||
            (currentDialogue != null && currentDialogue.scene.isCursorVisible());
    }

    /**
     * When z already equals the target, any running distance animation is stopped instead, and
     * alpha is not changed.
     */
    private void animateDistance(
        final float distance,
        final float targetAlpha
    ) {
        final SceneManager sceneManager = getSceneManager();
        if (getZ() != distance) {
            final ResourcesManager resourcesManager = getResourcesManager();
            sceneManager.startAnimation(
                new Animation() {
                    private long duration;

                    private float startZ =
                        0.f;

                    private float startAlpha =
                        0.f;

                    @Override
                    public long getDuration() {
                        return duration;
                    }

                    @Override
                    public void onAnimate(final Entity entity, final float progress) {
                        entity.setFloatValue(
                            "z",
                            Utilities.interpolate(
                                progress,
                                0.f,
                                1.f,
                                startZ,
                                distance
                            )
                        );
                        entity.setFloatValue(
                            "alpha",
                            Utilities.interpolate(
                                progress,
                                0.f,
                                1.f,
                                startAlpha,
                                targetAlpha
                            )
                        );
                    }

                    @Override
                    public void onStart(final Entity entity) {
                        // The duration is 20 per unit of z travelled; moving from z -4 to -8 lasts
                        // 80. The decelerating interpolator is used when z decreases.
                        startZ = entity.getFloatValue("z");
                        startAlpha = entity.getFloatValue("alpha");
                        duration = (long) (Math.abs(startZ - distance) * 20);
                    }

                    @Override
                    public int getLoops() {
                        return 1;
                    }

                    @Override
                    public long getStartDelay() {
                        return 0;
                    }

                    @Override
                    public void onCancelled(final Entity entity) {
                    }

                    @Override
                    public void onStop(final Entity entity) {
                    }
                },
                this,
                "distance" + hashCode(),
                getZ() > distance ?
                    resourcesManager.getDecelerateInterpolator() :
                    resourcesManager.getAccelerateInterpolator()
            );
        }
        else {
            sceneManager.stopAnimation("distance" + hashCode());
        }
    }

    /**
     * With a dialogue, this scene copies the dialogue's axes so both stay aligned; without one,
     * each limited axis follows the laser angle.
     */
    private void applyRotation(float[] laserAngles, Scene scene) {
        setEuler(laserAngles);
        final float oldAxisX = axisX;
        final float oldAxisY = axisY;
        final float oldAxisZ = axisZ;

        if (scene != null) {
            axisX = scene.getAxisX();
            axisY = scene.getAxisY();
            axisZ = scene.getAxisZ();
        }
        else {
            // Wrapping keeps the value in range; for example axisX 6.5 becomes about 0.217 after
            // one subtraction of PI2.
            if (rangeX < PI2) {
                if (rangeX == 0) {
                    axisX = laserAngles[0];
                }
                else {
                    axisX += GLUtils.calcDelta(axisX, laserAngles[0], rangeX);
                }

                while (axisX >= PI2) {
                    axisX -= PI2;
                }
                while (axisX < 0) {
                    axisX += PI2;
                }
            }
            if (rangeY < PI2) {
                if (rangeY == 0) {
                    axisY = laserAngles[1];
                }
                else {
                    axisY += GLUtils.calcDelta(axisY, laserAngles[1], rangeY);
                }

                while (axisY >= PI2) {
                    axisY -= PI2;
                }
                while (axisY < 0) {
                    axisY += PI2;
                }
            }
            if (rangeZ < PI2) {
                if (rangeZ == 0) {
                    axisZ = laserAngles[2];
                }
                else {
                    axisZ += GLUtils.calcDelta(axisZ, laserAngles[2], rangeZ);
                }

                while (axisZ >= PI2) {
                    axisZ -= PI2;
                }
                while (axisZ < 0) {
                    axisZ += PI2;
                }
            }
        }

        // The offsets and the changed flag are updated only when at least one axis actually moved.
        final boolean changed =
            oldAxisX != axisX ||
                oldAxisY != axisY ||
                oldAxisZ != axisZ;
        if (changed) {
            preRotateXOffset = (float) Math.toDegrees(axisX);
            preRotateYOffset = (float) Math.toDegrees(axisY);
            preRotateZOffset = (float) Math.toDegrees(axisZ);
            setChanged(true);
        }

        // The hooks fire only when this scene moved an axis on its own, never while it copies a
        // dialogue's axes.
        if (scene == null && oldAxisY != axisY) {
            onOverRangeY(Utilities.getDifferenceAngle(axisY, oldAxisY));
        }

        if (scene == null && oldAxisX != axisX) {
            onOverRangeX(Utilities.getDifferenceAngle(axisX, oldAxisX));
        }

        if (scene == null && oldAxisZ != axisZ) {
            onOverRangeZ(Utilities.getDifferenceAngle(axisZ, oldAxisZ));
        }
    }
}
