/*
 * Gaze or controller cursor, drawn as a small ring plus an outer progress ring, that also turns
 * focus and controller input into touch actions. Each update polls the controller when no ray
 * provider is set and smooths its orientation into controllerMatrix. It sends button states to the
 * TouchListener every 100 ms, runs the dwell auto-click timer for the focused control, and
 * animates the ring toward its focused or idle look. getRay builds the pointing ray from an
 * IRayProvider, the controller matrix or a fixed forward point, and caches the point that button
 * events report. init must run before updates, because the rings it creates are used without null
 * checks.
 */
package com.bravebex.basevr.framework;

import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.DecelerateInterpolator;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.RingControl;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.Orientation;

import java.util.Arrays;

class Cursor extends FrameLayout {
    /**
     * Reused for every getRay result, so callers get the same instance each time and it changes on
     * the next call.
     */
    private final Ray ray = new Ray(0, 0, 0, 0, 0, 1);
    /**
     * Holds the last point computed by getRay, which onUpdate reports as the position of
     * controller button events.
     */
    private final float[] pointerVector = new float[4];
    private final float[] orientationQuat = new float[4];

    /**
     * Scratch matrices shared by onDraw and getRay, so neither allocates per call.
     */
    private final float[] tmpMatrix = new float[16];
    private final float[] tmpMatrix2 = new float[16];
    /**
     * Per-eye translations along x, by +eyeOffset for the left eye and -eyeOffset for the right,
     * rebuilt by setEyeOffset. With the initial offset 0 both are identity.
     */
    private final float[] leftOffsetMatrix = new float[16];
    private final float[] rightOffsetMatrix = new float[16];

    private RingControl ringControl = null;
    private RingControl focusRingControl = null;
    /**
     * Start of the dwell timer in epoch milliseconds. -1 means stopped, and onUpdate treats any
     * value above 0 as running.
     */
    private long focusStartTime = -1;

    private Control focusedControl = null;
    private ControllerEventsManager controllerEventsManager = null;
    /**
     * Last reported state per button id. Index 0 is unused because the ids run from 1 to 6.
     */
    private final boolean[] buttonStates;

    /**
     * lastUpdateTime 0 means no poll yet. accumulatedTime collects elapsed ms until the 100 ms
     * button window has passed.
     */
    private long lastUpdateTime = 0;
    private long accumulatedTime = 0;
    /**
     * Set while controllerMatrix holds a controller rotation, so the matrix is reset to identity
     * once when the controller disconnects or a ray provider takes over.
     */
    private boolean needsMatrixReset = false;

    private float[] controllerMatrix = new float[16];
    /**
     * Used when no controller is connected: a look-at from (0, 0, -1) toward the origin with up
     * (0, -1, 0). It is applied without the matrix passed to onDraw.
     */
    private float[] defaultMatrix = new float[16];
    private final TouchListener touchListener;

    private float eyeOffset = 0;

    /**
     * RGBA values and sizes at the idle end (progress 0) and the focused end (progress 1) of the
     * ring animation.
     */
    private float[] ringColorInactive = new float[]{0.5f, 0.5f, 0.5f, 0.7f};
    private float[] ringColorActive = new float[]{0.97f, 0.55f, 0.13f, 1f};
    private float ringSizeInactive = 1e-1f;
    private float ringSizeActive = 4e-1f;

    /**
     * Starts at -1 so the first updateRingAppearance(0) from init is not skipped by the equality
     * check.
     */
    private float ringProgress = -1.0f;
    private boolean autoClickEnabled = false;
    /**
     * firstFrame and resetTime make updateOrientation copy the controller orientation directly
     * instead of easing toward it.
     */
    private boolean firstFrame = true;
    private long resetTime = 0;

    private final DecelerateInterpolator decelerateInterpolator;
    private IRayProvider rayProvider = null;

    Cursor(
            @NonNull final BravebexContext bravebexContext,
            @NonNull final TouchListener touchListener) {
        super(bravebexContext);
        this.decelerateInterpolator = bravebexContext.getResourcesManager().getDecelerateInterpolator();
        this.buttonStates = new boolean[7];
        Arrays.fill(buttonStates, false);
        this.touchListener = touchListener;

        Matrix.setIdentityM(controllerMatrix, 0);

        Matrix.setIdentityM(defaultMatrix, 0);
        Matrix.setLookAtM(defaultMatrix, 0,
                0f, 0f, -1.0f,
                0f, 0f, 0f,
                0f, -1f, 0f);

        Matrix.setIdentityM(leftOffsetMatrix, 0);
        Matrix.translateM(leftOffsetMatrix, 0, eyeOffset, 0, 0);

        Matrix.setIdentityM(rightOffsetMatrix, 0);
        Matrix.translateM(rightOffsetMatrix, 0, -eyeOffset, 0, 0);
    }

    /**
     * Caches progress and returns early when it is unchanged. Between 0 and 1 the progress is
     * eased by the decelerate interpolator. Color, alpha and size are then blended from the idle
     * to the focused values, with size going from 0.1 to 0.4.
     */
    private void updateRingAppearance(final float progress) {
        if (ringProgress == progress) {
            return;
        }

        ringProgress = progress;

        if (ringProgress <= 0f) {
            ringControl.setColor(ringColorInactive[0], ringColorInactive[1], ringColorInactive[2]);
            ringControl.setAlpha(ringColorInactive[3]);
            ringControl.setSize(ringSizeInactive, ringSizeInactive);
            ringControl.setColor(ringColorInactive[0], ringColorInactive[1], ringColorInactive[2]);
        } else if (ringProgress >= 1f) {
            ringControl.setColor(ringColorActive[0], ringColorActive[1], ringColorActive[2]);
            ringControl.setAlpha(ringColorActive[3]);
            ringControl.setSize(ringSizeActive, ringSizeActive);
        } else {
            final float dr = decelerateInterpolator.getInterpolation(ringProgress);
            final float r = Utilities.interpolate(dr, 0f, 1f, ringColorInactive[0], ringColorActive[0]);
            final float g = Utilities.interpolate(dr, 0f, 1f, ringColorInactive[1], ringColorActive[1]);
            final float b = Utilities.interpolate(dr, 0f, 1f, ringColorInactive[2], ringColorActive[2]);
            final float a = Utilities.interpolate(dr, 0f, 1f, ringColorInactive[3], ringColorActive[3]);
            final float s = Utilities.interpolate(dr, 0f, 1f, ringSizeInactive, ringSizeActive);

            ringControl.setColor(r, g, b);
            ringControl.setAlpha(a);
            ringControl.setSize(s, s);
        }
    }

    /**
     * Restarts the dwell timer and shows the focus ring empty; onUpdate fills it.
     */
    private void startAutoClick() {
        focusStartTime = System.currentTimeMillis();
        if (focusRingControl != null) {
            focusRingControl.setTargetAlpha(1f);
            focusRingControl.setProgress(0);
        }
    }

    /**
     * Also clears autoClickEnabled, so after a stop only setFocusedControl can turn dwell clicking
     * back on.
     */
    private void stopAutoClick() {
        focusStartTime = -1;
        autoClickEnabled = false;
        if (focusRingControl != null) {
            focusRingControl.setProgress(0);
            focusRingControl.setTargetAlpha(0f);
        }
    }

    /**
     * Fires a full click at the cursor's world position: code 1 then code 3, the codes
     * dispatchButtonState sends for pressed and released. focusedControl is cleared first, though
     * the control is still passed to the listener. As a result onUpdate skips the dwell logic and
     * the ring fades until focus is set again.
     */
    private void triggerAutoClick() {
        stopAutoClick();
        final float[] worldPosition = getCursorPosition();
        final Control savedFocused = focusedControl;
        focusedControl = null;
        touchListener.touchAction(1, 1, worldPosition[0], worldPosition[1], worldPosition[2], System.currentTimeMillis(), savedFocused);
        touchListener.touchAction(1, 3, worldPosition[0], worldPosition[1], worldPosition[2], System.currentTimeMillis(), savedFocused);
    }

    /**
     * Transforms the control's own position (with w = 1) by the matrix from getMatrix and returns
     * all four entries.
     */
    private float[] getCursorPosition() {
        final float[] position = new float[4];
        position[0] = getX();
        position[1] = getY();
        position[2] = getZ();
        position[3] = 1f;
        Matrix.multiplyMV(position, 0, getMatrix(), 0, position, 0);
        return position;
    }

    private boolean isControllerConnected() {
        return controllerEventsManager != null && controllerEventsManager.isConnected();
    }

    /**
     * Rebuilds both per-eye translations. onDraw picks the left one for eye 1 and the right one
     * for any other value.
     */
    public void setEyeOffset(final float eyeOffset) {
        this.eyeOffset = eyeOffset;

        Matrix.setIdentityM(leftOffsetMatrix, 0);
        Matrix.translateM(leftOffsetMatrix, 0, this.eyeOffset, 0, 0);

        Matrix.setIdentityM(rightOffsetMatrix, 0);
        Matrix.translateM(rightOffsetMatrix, 0, -this.eyeOffset, 0, 0);
    }

    /**
     * Makes updateOrientation snap to the controller orientation on the next frame and for 200 ms
     * afterwards, instead of easing toward it.
     */
    public void markReset() {
        firstFrame = true;
        resetTime = System.currentTimeMillis();
    }


    /**
     * True when no provider is set.
     */
    public boolean isRayProviderReady() {
        return (rayProvider == null) || rayProvider.isRayAvailable();
    }

    @Override
    public void dismiss() {
        // Drops the focus reference before the base class dismisses.
        focusedControl = null;
        super.dismiss();
    }

    @Override
    public void init() {
        super.init();

        // Inner dot: a full ring (progress 1) of 20 segments whose color and size come from
        // updateRingAppearance.
        ringControl = new RingControl();
        ringControl.setPivot(0.5f, 0.5f);
        ringControl.setRingWidth(0.08f);
        ringControl.setSegments(20);
        ringControl.setProgress(1);
        ringControl.setVisibilityChecking(false);

        updateRingAppearance(0f);

        addControl(ringControl);

        // Outer dwell ring. It starts invisible and empty; startAutoClick shows it and onUpdate
        // advances its progress.
        focusRingControl = new RingControl();
        focusRingControl.setSize(2, 2);
        focusRingControl.setPivot(0.5f, 0.5f);
        focusRingControl.setRingWidth(0.2f);
        focusRingControl.setColor(ringColorActive[0], ringColorActive[1], ringColorActive[2]);
        focusRingControl.setProgress(0);
        focusRingControl.setAlpha(0f);
        focusRingControl.setVisibilityChecking(false);

        addControl(focusRingControl);
    }

    @Override
    public boolean isVisible() {
        // With a ray provider, the cursor is hidden while no ray is available.
        return rayProvider != null ? rayProvider.isRayAvailable() && super.isVisible() : super.isVisible();
    }

    @Override
    public void onDraw(
            @NonNull final GlEngine glEngine,
            @NonNull final float[] matrix,
            @NonNull final float[] orthoMatrix,
            @NonNull final float[] modelMatrix,
            final int eye) {

        // With a controller, the per-eye offset, the incoming view matrix and the controller
        // rotation are combined in that order. Without one, the fixed defaultMatrix replaces both,
        // so the incoming matrix is not used.
        if (isControllerConnected()) {
            Matrix.multiplyMM(tmpMatrix2, 0, (eye == 1) ? leftOffsetMatrix : rightOffsetMatrix, 0, matrix, 0);
            Matrix.multiplyMM(tmpMatrix, 0, tmpMatrix2, 0, controllerMatrix, 0);
        } else {
            Matrix.multiplyMM(tmpMatrix, 0, (eye == 1) ? leftOffsetMatrix : rightOffsetMatrix, 0, defaultMatrix, 0);
        }

        super.onDraw(glEngine, tmpMatrix, orthoMatrix, modelMatrix, eye);
    }

    @Override
    public void onUpdate(final long deltaTime) {
        super.onUpdate(deltaTime);

        // Dwell auto-click shows nothing for the first 500 ms of focus, then fills the ring over
        // 1500 ms and fires at 2000 ms. For example, at 1250 ms delta is 750 and the progress is
        // 0.5.
        if (focusedControl != null) {
            if (autoClickEnabled) {
                if (focusStartTime > 0) {
                    final long delta = System.currentTimeMillis() - focusStartTime - 500;

                    if (delta > 1500) {
                        triggerAutoClick();
                    } else if (delta > 0) {
                        focusRingControl.setProgress(((float) delta) / 1500f);
                    }
                } else {
                    // Covers auto-click being enabled while the focused control stayed the same,
                    // which setFocusedControl does not start.
                    startAutoClick();
                }
            } else {
                stopAutoClick();
            }
        }

        // The controller is polled only without a ray provider. Otherwise a controller rotation
        // left in controllerMatrix is cleared once.
        if (rayProvider != null) {
            if (needsMatrixReset) {
                needsMatrixReset = false;
                Matrix.setIdentityM(controllerMatrix, 0);
            }
        } else if (isControllerConnected()) {
            final long currentTime = System.currentTimeMillis();

            final Controller controller = controllerEventsManager.getController();

            // The first poll only records the time. Later polls add the elapsed ms and dispatch
            // buttons once more than 100 ms have gathered, so a held button repeats about every
            // 100 ms.
            if (lastUpdateTime != 0) {
                accumulatedTime += currentTime - lastUpdateTime;

                if (accumulatedTime > 100) {
                    accumulatedTime = 0;

                    // Button events report the point cached by the last getRay call, not one
                    // computed for this update.
                    float px = pointerVector[0];
                    float py = pointerVector[1];
                    float pz = pointerVector[2];

                    dispatchButtonState(1, controller.clickButtonState, px, py, pz, currentTime);
                    dispatchButtonState(2, controller.appButtonState, px, py, pz, currentTime);
                    dispatchButtonState(3, controller.homeButtonState, px, py, pz, currentTime);
                    dispatchButtonState(4, controller.volumeUpButtonState, px, py, pz, currentTime);
                    dispatchButtonState(5, controller.volumeDownButtonState, px, py, pz, currentTime);
                    // The touchpad (id 6) reports its touch coordinates with z 0 instead of the
                    // pointer point.
                    dispatchButtonState(6, controller.isTouching, controller.touch.x, controller.touch.y, 0, currentTime);
                }
            }

            // The orientation matrix is rebuilt every update, not only when buttons are
            // dispatched.
            updateOrientation(controller, deltaTime);
            quaternionToMatrix(orientationQuat, controllerMatrix);
            needsMatrixReset = true;
            lastUpdateTime = currentTime;
        } else {
            if (needsMatrixReset) {
                needsMatrixReset = false;
                Matrix.setIdentityM(controllerMatrix, 0);
            }
        }

        // The ring moves toward its idle or focused look by deltaTime / 500 per update. With
        // deltaTime 16 that is a 0.032 step, so a full change takes about 32 updates. Math.max and
        // Math.min keep the progress within 0..1.
        if (ringProgress > 0f && focusedControl == null) {
            updateRingAppearance(Math.max(0f, ringProgress - deltaTime / 500f));
        } else if (ringProgress < 1f && focusedControl != null) {
            updateRingAppearance(Math.min(1f, ringProgress + deltaTime / 500f));
        }
    }

    /**
     * Acts only while the dwell timer runs; the 500 ms delay and the fill then start over.
     */
    void restartAutoclickProgress() {
        if (autoClickEnabled && focusStartTime > 0) {
            focusStartTime = System.currentTimeMillis();

            if (focusRingControl != null) {
                focusRingControl.setProgress(0);
            }
        }
    }

    /**
     * Each call overwrites both the shared ray and pointerVector.
     */
    public Ray getRay(final float[] viewMatrix) {
        pointerVector[0] = 0f;
        pointerVector[1] = 0f;
        pointerVector[2] = 1f;
        pointerVector[3] = 1f;

        // An unavailable provider leaves the ray reset rather than keeping its previous value.
        if (rayProvider != null) {
            if (rayProvider.isRayAvailable()) {
                rayProvider.getRay(ray);
            } else {
                ray.reset();
            }
            return ray;
        }

        pointerVector[0] = 0f;
        pointerVector[1] = 0f;
        pointerVector[3] = 1f;

        // Passes the point one unit along -z through the cursor's matrix, the controller rotation
        // and the view matrix. The result becomes the first three ray values, with the rest set to
        // zero.
        if (isControllerConnected()) {
            pointerVector[2] = -1f;

            Matrix.multiplyMM(tmpMatrix2, 0, viewMatrix, 0, controllerMatrix, 0);
            Matrix.multiplyMM(tmpMatrix, 0, tmpMatrix2, 0, getMatrix(), 0);
            Matrix.multiplyMV(pointerVector, 0, tmpMatrix, 0, pointerVector, 0);
            ray.set(pointerVector[0], pointerVector[1], pointerVector[2], 0, 0, 0);

            return ray;
        }

        // With neither a provider nor a controller, the ray uses a fixed point at z = -1.
        ray.set(0, 0, -1f, 0, 0, 0);
        return ray;
    }

    /**
     * Buttons that are held during a reset get no later release event, because their stored state
     * is already false.
     */
    public void reset() {
        Arrays.fill(buttonStates, false);
        focusedControl = null;
        stopAutoClick();
    }

    /**
     * Builds a column-major rotation matrix, the layout android.opengl.Matrix uses, from a unit
     * quaternion (x, y, z, w). y and z are negated first, which reverses rotations about those two
     * axes and keeps rotations about x. Translation is zero, and the quaternion (0, 0, 0, 1) gives
     * the identity matrix.
     */
    private float[] quaternionToMatrix(final float[] quaternion, final float[] matrix) {
        final float x = quaternion[0];
        final float y = -quaternion[1];
        final float z = -quaternion[2];
        final float w = quaternion[3];
        final float x2 = x * x;
        final float y2 = y * y;
        final float z2 = z * z;
        final float xy = x * y;
        final float xz = x * z;
        final float yz = y * z;
        final float wx = x * w;
        final float wy = y * w;
        final float wz = w * z;

        matrix[0] = 1 - 2 * (y2 + z2);
        matrix[1] = 2 * (xy + wz);
        matrix[2] = 2 * (xz - wy);
        matrix[3] = 0f;

        matrix[4] = 2 * (xy - wz);
        matrix[5] = 1 - 2 * (z2 + x2);
        matrix[6] = 2 * (yz + wx);
        matrix[7] = 0f;

        matrix[8] = 2 * (xz + wy);
        matrix[9] = 2 * (yz - wx);
        matrix[10] = 1 - 2 * (x2 + y2);
        matrix[11] = 0f;

        matrix[12] = 0f;
        matrix[13] = 0f;
        matrix[14] = 0f;
        matrix[15] = 1f;

        return matrix;
    }

    private float[] toQuaternion(final Orientation orientation) {
        return new float[]{
                orientation.x,
                orientation.y,
                orientation.z,
                orientation.w};
    }

    /**
     * Eases orientationQuat toward the controller orientation with weight deltaTime * 0.15 / 16.6:
     * 0.15 for deltaTime 16.6 and about 0.30 for 33. On the first frame, and within 200 ms of
     * markReset, it copies the new orientation outright.
     */
    private void updateOrientation(final Controller controller, final long deltaTime) {
        final float[] quaternion = toQuaternion(controller.orientation);
        final long currentTime = System.currentTimeMillis();

        if (!firstFrame && (currentTime - resetTime) >= 200) {
            Utilities.interpolateQuaternion(orientationQuat, quaternion, (deltaTime * 0.15f / 16.6f), orientationQuat);
        } else {
            firstFrame = false;
            System.arraycopy(quaternion, 0, orientationQuat, 0, orientationQuat.length);
        }
    }

    /**
     * Sends on every change, and on every dispatch while the value is true. A held button
     * therefore repeats, while a release is sent once. The code is 1 for true and 3 for false.
     */
    private void dispatchButtonState(final int buttonId, final boolean value, final float x, final float y, final float z, final long currentTime) {
        if (buttonStates[buttonId] != value || value) {
            buttonStates[buttonId] = value;
            touchListener.touchAction(buttonId, value ? 1 : 3, x, y, z, currentTime, focusedControl);
        }
    }

    /**
     * autoClickEnabled is recomputed on every call, but the timer starts or stops here only when
     * the focused control changes. For an unchanged control, onUpdate starts or stops the timer on
     * its next run.
     */
    public void setFocusedControl(@Nullable final Control control, final boolean useFocusAutoClick) {
        autoClickEnabled = useFocusAutoClick && (control != null) && control.isAutoClickAvailable();

        if (focusedControl != control) {
            focusedControl = control;

            if (focusedControl == null) {
                stopAutoClick();
            } else if (autoClickEnabled) {
                startAutoClick();
            } else {
                stopAutoClick();
            }
        }
    }

    public void setControllerEventsManager(final ControllerEventsManager controllerEventsManager) {
        this.controllerEventsManager = controllerEventsManager;
    }

    public void dispatchStartStop(final boolean isTouched) {
        final float[] worldPosition = getCursorPosition();
        // Sends a press (1) or release (3) at the cursor position to the focused control.
        touchListener.touchAction(1, isTouched ? 1 : 3, worldPosition[0], worldPosition[1], worldPosition[2], System.currentTimeMillis(), focusedControl);

        if (!isTouched) {
            stopAutoClick();
        }
    }

    /**
     * Once set, the provider replaces controller polling in onUpdate and controller pointing in
     * getRay, and it gates isVisible.
     */
    public void setRayProvider(final IRayProvider rayProvider) {
        this.rayProvider = rayProvider;
    }
}
