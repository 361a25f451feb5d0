/*
 * Keeps a stack of VR scenes and drives them frame by frame. Show and dismiss requests from any
 * thread are queued, then applied at the start of the next onNewFrame, where the topmost scene
 * becomes activeScene. onNewFrame also copies the head pose, advances animations, turns screen
 * touches into cursor events, looks up the focused control and updates the scene. onDrawEye then
 * draws the skybox, scene, recenter button, notifications and cursor per eye, and onFinishFrame
 * gathers optional fps figures. onSurfaceCreated must run before frames arrive, since it builds
 * the controls the per-frame code uses without null checks.
 */
package com.bravebex.basevr.framework;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.Interpolator;

import com.bravebex.basevr.R;
import com.bravebex.basevr.components.SkyboxItem;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.SkyboxControl;
import com.bravebex.basevr.controls.notification.NotificationContainer;
import com.bravebex.basevr.events.PermissionsRequestEvent;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.basevr.framework.animation.Animator;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.utils.FdLog;
import com.bravebex.basevr.utils.FreezableArrayList;
import com.bravebex.basevr.utils.VrConstants;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;

@SuppressWarnings("unused")
public class SceneManager {
    private static final String logTag = SceneManager.class.getSimpleName();
    /**
     * Flags for show and tag-based dismiss, applied to the scene found by tag (the parent tag for
     * show). FLAG_NONE keeps that scene and removes everything above it. FLAG_REPLACE removes it
     * too. FLAG_REPLACE_OR_CLEAR also clears the whole stack when the tag is not found.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_REPLACE = 1;
    public static final int FLAG_REPLACE_OR_CLEAR = 2;

    /**
     * Both locks are static, so they are shared by every SceneManager instance. This one guards
     * actionItems between the callers of show/dismiss and onNewFrame, which drains the queue.
     */
    private static final Object actionQueueLock = new Object();

    /**
     * Guards the scenes list and the active scene's update and draw calls, so a frame is never
     * drawn while the stack is being trimmed.
     */
    private static final Object scenesLock = new Object();
    private ControllerEventsManager controllerEventsManager;
    private BravebexContext bravebexContext;

    public interface OnSceneListener {
        void onSceneShown(@NonNull Scene scene);
        void onSceneDismissed(@NonNull Scene scene);
    }

    /**
     * Scene stack in display order; the last element is the one made active after a dismissal.
     */
    private final FreezableArrayList<Scene> scenes = new FreezableArrayList<>();

    /**
     * Pending show and dismiss requests, held until the next onNewFrame applies them in the order
     * they were added.
     */
    private final FreezableArrayList<ActionItem> actionItems = new FreezableArrayList<>();

    /**
     * One queued request. actionType 0 means show and 1 means dismiss. For a show, tag holds the
     * parent tag; for a dismiss, either scene or tag selects what is removed.
     */
    private static class ActionItem {
        final int actionType;

        @Nullable
        final Scene scene;
        @Nullable
        final String tag;
        final int flags;

        ActionItem(int actionType, @Nullable Scene scene, @Nullable String tag, int flags) {
            this.actionType = actionType;
            this.scene = scene;
            this.tag = tag;
            this.flags = flags;
        }

        ActionItem(int actionType) {
            this.actionType = actionType;
            this.scene = null;
            this.tag = null;
            this.flags = FLAG_NONE;
        }
    }

    /**
     * Copy of the latest headView from onNewFrame; it is multiplied with cameraMatrix for focus
     * rays and for drawing the cursor.
     */
    private final float[] viewMatrix = new float[16];
    /**
     * Scratch matrix reused for view × camera products each frame, so no arrays are allocated
     * while rendering.
     */
    private final float[] tempMatrix = new float[16];
    private final float[] cameraMatrix = new float[16];

    public static final int TOUCHSCREEN_NONE = 0;
    public static final int TOUCHSCREEN_DOWN = 1;
    public static final int TOUCHSCREEN_UP = 2;
    public static final int TOUCHSCREEN_CLICK = 3;
    /**
     * Milliseconds between focus lookups; see the countdown in onNewFrame.
     */
    public long findFocusTimeout = 200;

    private IRayProvider rayProvider = null;
    private Animator animator = null;

    private Scene activeScene = null;
    /**
     * Countdown in milliseconds to the next focus lookup. It starts at 0, so the first resumed
     * frame with a delta searches at once.
     */
    private long focusTimeLeft = 0;
    /**
     * Set from the last focused control; while true, a focus lookup runs every frame instead of
     * waiting for the countdown.
     */
    private boolean forcedFocus = false;
    private long lastFrameTime = 0;

    /**
     * First three values of the head transform, refreshed every frame. euler[1] is what scenes
     * receive through setAxisY.
     */
    private float[] euler = new float[3];
    /**
     * Stored so that a cursor created later by createCursor receives the same eye offset.
     */
    private float halfInterpupillaryDistance = 0;

    private float eyeZ = -1;
    private float targetZ = -1;

    private SkyboxEngine skyboxEngine = new SkyboxEngine();

    private Cursor cursor = null;
    private RecenterControl recenterControl = null;
    private NotificationContainer notificationContainer = null;

    private GlEngine glEngine = new GlEngine();
    private OnSceneListener sceneListener = null;

    /**
     * Prefixes every animation tag with "skybox_" so these animations share the single Animator
     * without matching tags started directly on SceneManager. A null tag becomes "skybox_null".
     */
    private ParentProvider parentProvider = new ParentProvider() {
        @Override
        public Animation startAnimation(final Animation animation, final Entity entity, @Nullable final String tag, final Interpolator interpolator) {
            return SceneManager.this.startAnimation(animation, entity, "skybox_" + tag, interpolator);
        }

        @Override
        public void stopAnimation(@Nullable final String tag) {
            SceneManager.this.stopAnimation("skybox_" + tag);
        }

        @Override
        public BravebexContext getBravebexContext() {
            return bravebexContext;
        }
    };

    private boolean resumed = false;
    /**
     * Set when onNewFrame runs while paused; onDrawEye then draws nothing, and onFinishFrame
     * clears the flag.
     */
    private boolean frameSkipped = false;

    /**
     * Touch event recorded by onClick/onTouchedScreen and consumed by the next resumed onNewFrame.
     */
    private int touchState = TOUCHSCREEN_NONE;

    private boolean fpsLogEnabled = false;
    private int frameCount = 0;
    private long fpsWindowStart = 0;
    private long avgSceneUpdateTime = 0;

    private long avgFindFocusTime = 0;
    private long avgFrameTime = 0;
    private long frameStartTime = 0;
    private long fpsInterval = 1000;
    private final TouchManager touchManager;

    /**
     * Camera starts at eye (0,0,-1) looking at the origin. Because targetZ is passed in the
     * up-vector slot, the up vector is (0,-1,0). setCamera replaces the whole matrix.
     */
    public SceneManager() {
        touchManager = new TouchManager(this);
        Matrix.setLookAtM(cameraMatrix, 0, 0f, 0f, eyeZ, 0f, 0f, 0f, 0f, targetZ, 0f);
    }

    /**
     * Dismisses and nulls the three overlay controls, so the create methods build fresh ones on
     * the next onSurfaceCreated.
     */
    private void releaseControls() {
        if (cursor != null) {
            cursor.dismiss();
        }
        cursor = null;

        if (recenterControl != null) {
            recenterControl.dismiss();
        }
        recenterControl = null;

        if (notificationContainer != null) {
            notificationContainer.dismiss();
        }
        notificationContainer = null;
    }

    /**
     * Creates the cursor once, replaying the eye offset, ray provider and controller manager that
     * may have been set before the surface existed.
     */
    private void createCursor() {
        if (cursor != null) return;

        cursor = new Cursor(bravebexContext, touchManager);
        cursor.setEyeOffset(halfInterpupillaryDistance);
        cursor.setParent(parentProvider);
        cursor.setZ(14.8f);
        cursor.setVisibilityChecking(false);
        cursor.setRayProvider(rayProvider);
        cursor.init();
        cursor.setControllerEventsManager(controllerEventsManager);
    }

    private void createRecenterControl() {
        if (recenterControl != null) return;

        recenterControl = new RecenterControl(bravebexContext);
        // Places the recenter button 2 units beyond the default scene depth;
        // updateRecenterControlZPosition reapplies this depth later.
        ControlsBuilder.setBaseProperties(recenterControl, 0f, 0f, VrConstants.DEFAULT_SCENE_Z + 2f, 0.5f, 0.5f, 2.5f, 3.5f);
        recenterControl.setImageSize(2.5f, 2.5f);
        recenterControl.setPreRotateX(-45f);
        recenterControl.setText(bravebexContext.getResourcesManager().getString(R.string.common_actionbar_recenter));
        recenterControl.setTextPadding(0.4f);
        recenterControl.setTextSize(2.5f, 0.6f);
        recenterControl.setVisibilityChecking(false);
        recenterControl.init();
    }

    private void createNotificationContainer() {
        if (notificationContainer != null) return;

        notificationContainer = new NotificationContainer(bravebexContext);
        ControlsBuilder.setBaseProperties(notificationContainer, 15f, 45f, 60f, 0.5f, 0.5f, 40f, 60f);
        notificationContainer.setPostRotateY(10f);
        notificationContainer.setPostRotateX(5f);
        notificationContainer.setVisibilityChecking(false);
        notificationContainer.init();
    }

    /**
     * Messages are dropped silently until onSurfaceCreated has built the container.
     */
    public void addNotification(String message) {
        if (notificationContainer != null) {
            notificationContainer.addNotificationToQueue(message);
        }
    }

    /**
     * Drops every running animation at once; the next startAnimation creates a fresh Animator.
     */
    public void clearAnimations() {
        animator = null;
    }

    public void dismissScene() {
        synchronized (actionQueueLock) {
            actionItems.add(new ActionItem(1));
        }
    }

    /**
     * Null before the first queued show is applied and after the stack becomes empty.
     */
    public Scene getActiveScene() {
        return activeScene;
    }

    /**
     * Returns the live array, which the next onNewFrame overwrites; callers needing a snapshot
     * must copy it.
     */
    public float[] getEuler() {
        return euler;
    }

    public long getFindFocusTimeout() {
        return findFocusTimeout;
    }

    public long getFpsInterval() {
        return fpsInterval;
    }

    @Nullable
    public SkyboxItem getSkybox() {
        return skyboxEngine.getSkyboxItem();
    }

    public SkyboxControl getSkyboxControl() {
        return skyboxEngine.getSkyboxControl();
    }

    public float getSkyboxTargetAlpha() {
        return skyboxEngine.getTargetAlpha();
    }

    public boolean hasSkybox() {
        return skyboxEngine.hasItem();
    }

    /**
     * Autoclick needs three things: the active scene allows it, the user setting is on, and no
     * controller is connected. It calls getActiveScene() directly, so it requires an active scene.
     */
    public boolean isAutoclickEnabled() {
        boolean enabled = getActiveScene().isAutoclickEnabled()
                && bravebexContext.getResourcesManager().getAutoclick();

        if (controllerEventsManager != null) {
            enabled = enabled && !controllerEventsManager.isConnected();
        }

        return enabled;
    }

    public boolean isResumed() {
        return resumed;
    }

    /**
     * Only records the click; the down-then-up pair is sent to the cursor in the next onNewFrame.
     */
    public boolean onClick() {
        if (resumed && activeScene != null && activeScene.isStarted()) {
            touchState = TOUCHSCREEN_CLICK;

            return true;
        }

        return false;
    }

    public void onDrawEye(int eye, float[] view, float[] perspective) {
        if (frameSkipped) return;

        // Scene content uses this eye's view times the camera matrix.
        Matrix.multiplyMM(tempMatrix, 0, view, 0, cameraMatrix, 0);

        GLES20.glEnable(GLES20.GL_BLEND);

        synchronized (scenesLock) {
            skyboxEngine.draw(glEngine, tempMatrix, viewMatrix, perspective, eye);

            if (activeScene != null) {
                activeScene.onDraw(glEngine, tempMatrix, viewMatrix, perspective, eye);

                // Needs recenterControl, so onSurfaceCreated must have run.
                if (recenterControl.isRecenterEnabled() && activeScene.isRecenterVisible()) {
                    recenterControl.onDraw(glEngine, tempMatrix, viewMatrix, perspective, eye);
                }
                if (notificationContainer != null) {
                    notificationContainer.onDraw(glEngine, tempMatrix, viewMatrix, perspective, eye);
                }

                if (cursor != null && activeScene.isCursorActive()) {
                    // The cursor is drawn with the head view rather than the per-eye view,
                    // recomputed into tempMatrix after the other draws have used it.
                    Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, cameraMatrix, 0);
                    cursor.onDraw(glEngine, tempMatrix, viewMatrix, perspective, eye);
                }
            }
        }
        // Unbinds the program and disables blending so GL state does not carry into work done
        // outside this method.
        GLES20.glUseProgram(0);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLUtils.printGlErrors("onDrawEye");
    }

    public void onFinishFrame() {
        // Timing runs only when logging is enabled and the interval is positive; otherwise timeNow
        // stays 0 and no clock is read.
        final boolean logFps = fpsLogEnabled && fpsInterval > 0;
        final long timeNow = logFps ? System.currentTimeMillis() : 0;

        if (logFps) {
            // Frame time is measured from frameStartTime set in onNewFrame. The running average
            // halves the weight of older samples with integer division: with an average of 20 and
            // a 10 ms frame it becomes 15. A value of 0 means no sample yet.
            if (avgFrameTime == 0) {
                avgFrameTime = (timeNow - frameStartTime);
            } else {
                long prevAvg = avgFrameTime;
                avgFrameTime = (prevAvg + (timeNow - frameStartTime)) / 2;
            }

            // The first frame after enabling only opens the window. Each later frame counts, and
            // once the window spans fpsInterval, fps = frames × 1000 / elapsed; for example 60
            // frames over 1000 ms logs 60.0. The window and frame average then restart.
            if (fpsWindowStart == 0) {
                fpsWindowStart = timeNow;
                frameCount = 0;
            } else {
                frameCount++;
                final long time = timeNow - fpsWindowStart;

                if (time >= fpsInterval) {
                    final float fps = (frameCount * 1000f) / time;
                    FdLog.d(logTag, String.format(Locale.ENGLISH, "fps: %f, avg. frame time: %d, avg. find focus: %d, avg. scene onUpdate: %d", fps, avgFrameTime, avgFindFocusTime, avgSceneUpdateTime));

                    // Only the frame-time average restarts per window; the focus and scene-update
                    // averages carry on.
                    avgFrameTime = 0;
                    frameCount = 0;
                    fpsWindowStart = timeNow;
                }
            }
        }

        glEngine.onFinishFrame();

        frameSkipped = false;
        GLUtils.printGlErrors("onFinishFrame");
    }

    /**
     * Per-frame driver. It must run before onDrawEye for the same frame so that viewMatrix, euler,
     * queued scene changes and focus are current. Queued actions and rotation fixes run even while
     * paused.
     */
    public void onNewFrame(float[] headView, float[] headTransform) {
        glEngine.onNewFrame();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        final boolean logFps = fpsLogEnabled && fpsInterval > 0;

        if (logFps) {
            frameStartTime = System.currentTimeMillis();
        }

        System.arraycopy(headView, 0, viewMatrix, 0, 16);
        System.arraycopy(headTransform, 0, euler, 0, 3);

        // The queue is frozen while it is walked, then cleared under the same lock, so requests
        // from other threads wait until the whole batch is applied.
        synchronized (actionQueueLock) {
            if (!actionItems.isEmpty()) {
                actionItems.freeze();
                for (int i = 0; i < actionItems.size(); i++) {
                    final ActionItem item = actionItems.get(i);
                    final int actionType = item.actionType;
                    switch (actionType) {
                        case 0:
                            showSceneInner(item.scene, item.tag, item.flags);
                            break;
                        case 1:
                            dismissSceneInner(item.scene, item.tag, item.flags);
                            break;
                    }
                }
                actionItems.clear();
                actionItems.unfreeze();
            }
        }

        // Needs recenterControl, so this also requires that onSurfaceCreated has run.
        if (recenterControl.isRecenterEnabled()) {
            recenterControl.updateFromOrientation(euler);
        }
        if (notificationContainer != null) {
            notificationContainer.fixRotate(euler);
        }
        if (activeScene != null) {
            activeScene.fixRotate(euler);
        }

        if (resumed) {
            frameSkipped = false;

            // Animations advance only while resumed.
            if (animator != null) {
                animator.onUpdate();
            }
            final long timeNow = System.currentTimeMillis();
            // lastFrameTime is 0 on the first frame after onResume. That frame only stamps the
            // time, so the next delta does not include the paused period.
            if (lastFrameTime != 0) {
                if (touchState != TOUCHSCREEN_NONE) {
                    // A click sends start then stop in the same frame. DOWN is kept and sent again
                    // every frame until an UP arrives. UP and CLICK are cleared after dispatch.
                    if (touchState == TOUCHSCREEN_CLICK) {
                        cursor.dispatchStartStop(true);
                        cursor.dispatchStartStop(false);
                    } else {
                        cursor.dispatchStartStop(touchState == TOUCHSCREEN_DOWN);
                    }
                    if (touchState != TOUCHSCREEN_DOWN) {
                        touchState = TOUCHSCREEN_NONE;
                    }
                }
                final long deltaTime = timeNow - lastFrameTime;

                if (activeScene != null) {
                    final long timeNowScene = logFps ? System.currentTimeMillis() : 0;
                    // Focus lookups are throttled. With a 200 ms timeout and 16 ms frames, the
                    // countdown runs 200, 184 … 24, 8, and since 8 is not above 16 the lookup runs
                    // on the 13th frame. A forced-focus control makes every frame search.
                    if (!forcedFocus && focusTimeLeft > deltaTime) {
                        focusTimeLeft -= deltaTime;
                    } else {
                        focusTimeLeft = findFocusTimeout;

                        Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, cameraMatrix, 0);

                        Control focusItem = activeScene.getFocusedItem(cursor.getRay(tempMatrix));

                        if (logFps) {
                            final long time = System.currentTimeMillis();
                            if (avgFindFocusTime == 0) {
                                avgFindFocusTime = time - timeNowScene;
                            } else {
                                avgFindFocusTime = (avgFindFocusTime + (time - timeNowScene)) / 2;
                            }
                        }

                        // The recenter button overrides the scene's focus result when the ray hits
                        // it. focus/unfocus fire on state changes, or on every lookup when its
                        // focus events mode is 1.
                        if (recenterControl.isRecenterEnabled() && activeScene.isRecenterVisible()) {
                            if (cursor.isRayProviderReady() && recenterControl.isLookingAtObject(tempMatrix, cursor.getRay(tempMatrix))) {
                                focusItem = recenterControl;
                                if (!recenterControl.isFocused() || recenterControl.getFocusEventsMode() == 1) {
                                    recenterControl.focus();
                                }
                            } else if (recenterControl.isFocused() || recenterControl.getFocusEventsMode() == 1) {
                                recenterControl.unfocus();
                            }
                        }

                        cursor.setFocusedControl(focusItem, isAutoclickEnabled());

                        // Keeps searching every frame while the focused control asks for forced
                        // focus; losing focus (null) ends it.
                        forcedFocus = focusItem != null && focusItem.isForcedFocus();
                    }

                    cursor.onUpdate(deltaTime);
                    recenterControl.onUpdate(deltaTime);
                    // The overlays update only while a scene is active; notificationContainer must
                    // already exist here.
                    notificationContainer.onUpdate(deltaTime);
                    final long timeNowUpdate = logFps ? System.currentTimeMillis() : 0;
                    // Held so that a concurrent draw does not see a half-updated scene.
                    synchronized (scenesLock) {
                        activeScene.onUpdate(deltaTime);
                    }
                    if (logFps) {
                        final long time = System.currentTimeMillis();
                        long prevAvg = avgSceneUpdateTime;
                        if (prevAvg == 0) {
                            avgSceneUpdateTime = (time - timeNowUpdate);
                        } else {
                            avgSceneUpdateTime = (prevAvg + (time - timeNowUpdate)) / 2;
                        }
                    }
                } else {
                    // With no scene, the cursor focus is cleared each frame.
                    cursor.setFocusedControl(null, false);
                }
            }

            lastFrameTime = timeNow;
        } else {
            frameSkipped = true;
        }
        GLUtils.printGlErrors("onNewFrame");
    }

    public void onPause() {
        resumed = false;
    }

    /**
     * Realigns the active scene and any open dialogue to the current euler[1], notifies the
     * scene's recenter listener, then marks the cursor reset. The cursor must exist.
     */
    public void onRecentered() {
        if (activeScene != null) {
            activeScene.setAxisY(euler[1]);
            final Scene.DialogueScene dialog = activeScene.getCurrentDialogue();
            if (dialog != null) {
                dialog.getScene().setAxisY(euler[1]);
            }
            final Scene.RecenterListener listener = activeScene.getRecenterListener();
            if (listener != null) {
                listener.onRecenter();
            }
        }

        cursor.markReset();
    }

    /**
     * Stops the active scene but keeps the stack, so onSurfaceCreated can start it again. The
     * overlays and the GL engine are released because they belong to the lost GL context.
     */
    public void onRendererShutdown() {
        FdLog.d(logTag, "onRendererShutdown");
        if(activeScene != null){
            activeScene.onStop();
        }
        if(cursor != null){
            cursor.reset();
        }
        touchManager.reset();
        releaseControls();
        glEngine.destroy();
        GLUtils.printGlErrors("onRendererShutdown");
    }

    /**
     * Resetting lastFrameTime makes the next frame skip touch dispatch and updates, so no delta
     * covers the pause.
     */
    public void onResume() {
        resumed = true;
        lastFrameTime = 0;
    }

    public void onSurfaceChanged(int width, int height) {
        FdLog.d(logTag, "onSurfaceChanged");
        GLUtils.printGlErrors("onSurfaceChanged");
    }

    /**
     * Builds GL-dependent state in order: engine, fixed GL settings, skybox, then the overlay
     * controls. After that it restarts the active scene, which pairs with the onStop in
     * onRendererShutdown.
     */
    public void onSurfaceCreated(EGLConfig eglConfig) {
        FdLog.d(logTag, "onSurfaceCreated");
        glEngine.create();
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glFrontFace(GLES20.GL_CCW);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        initSkybox();
        createCursor();
        createRecenterControl();
        createNotificationContainer();
        if (activeScene != null) {
            activeScene.onStart();
        }
        GLUtils.printGlErrors("onSurfaceCreated");
    }

    /**
     * true records a press held until an UP arrives; false records the release.
     */
    public void onTouchedScreen(boolean click) {
        if (resumed && activeScene != null && activeScene.isStarted()) {
            touchState = click ? TOUCHSCREEN_DOWN : TOUCHSCREEN_UP;
        }
    }

    public void refreshCurrentSkybox() {
        skyboxEngine.refreshCurrentSkybox();
    }

    /**
     * Walks the stack from top to bottom, stopping started scenes and destroying all of them.
     * Unlike a dismiss, it runs immediately rather than through the queue, and calls no listener.
     */
    public void removeAllScenes() {
        FdLog.d(logTag, "removeAllScenes: " + this);
        synchronized (scenesLock) {
            for (int i = scenes.size() - 1; i >= 0; i--) {
                final Scene scene = scenes.get(i);
                if (scene.isStarted()) {
                    scene.onStop();
                }
                scene.onDestroy();
            }
            scenes.clear();
        }
        activeScene = null;
    }

    public void restartAutoclickProgress() {
        if(cursor != null) {
            cursor.restartAutoclickProgress();
        }
    }

    /**
     * Copies the first 16 values; the matrix is used from the next focus lookup or draw on.
     */
    public void setCamera(float[] mat) {
        System.arraycopy(mat, 0, cameraMatrix, 0, 16);
    }

    public void setControllerEventsManager(final ControllerEventsManager controllerEventsManager) {
        this.controllerEventsManager = controllerEventsManager;

        if (cursor != null) {
            cursor.setControllerEventsManager(controllerEventsManager);
        }
    }

    public void setFindFocusTimeout(long findFocusTimeout) {
        this.findFocusTimeout = findFocusTimeout;
    }

    public void setFpsInterval(long interval) {
        this.fpsInterval = interval;
    }

    /**
     * Restarts the fps window and frame average so the next enabled frame opens a fresh window.
     */
    public void setFpsToLog(boolean fpsToLog) {
        fpsLogEnabled = fpsToLog;
        frameCount = 0;
        fpsWindowStart = 0;
        avgFrameTime = 0;
    }

    public void setBravebexContext(@NonNull BravebexContext bravebexContext) {
        this.bravebexContext = bravebexContext;
    }

    public void setHalfInterpupillaryDistanceDistance(float eyeOffset) {
        halfInterpupillaryDistance = eyeOffset;
        if (cursor != null) {
            cursor.setEyeOffset(eyeOffset);
        }
    }

    public void setRayProvider(IRayProvider rayProvider) {
        this.rayProvider = rayProvider;
        if(cursor != null) {
            cursor.setRayProvider(rayProvider);
        }
    }

    public void setSceneListener(OnSceneListener listener) {
        sceneListener = listener;
    }

    public void setSkybox(@Nullable SkyboxItem skybox) {
        skyboxEngine.setCurrentItem(skybox);
    }

    public void setSkyboxTargetAlpha(float alpha) {
        skyboxEngine.setTargetAlpha(alpha);
    }

    public void show(@NonNull Scene scene, @Nullable String tag, @Nullable String parentTag) {
        show(scene, tag, parentTag, FLAG_NONE);
    }

    /**
     * The scene's own tag is set right away. parentTag travels in the queued item and is only
     * resolved against the stack when onNewFrame applies it.
     */
    public void show(@NonNull Scene scene, @Nullable String tag, @Nullable String parentTag, int flags) {
        synchronized (actionQueueLock) {
            FdLog.d(logTag, "show: " + scene);
            scene.setTag(tag);
            actionItems.add(new ActionItem(0, scene, parentTag, flags));
        }
    }

    public void show(@NonNull Scene scene, @Nullable String tag) {
        show(scene, tag, null, FLAG_NONE);
    }

    public void show(@NonNull Scene scene) {
        show(scene, null, null, FLAG_NONE);
    }

    /**
     * Runs immediately rather than through the queue; returns false without showing anything when
     * no scene is active.
     */
    public boolean showDialogue(@NonNull Scene dialogue, boolean replaceActive) {
        final Scene current = activeScene;
        if(current == null) return false;
        current.showDialogue(dialogue, replaceActive);
        return true;
    }

    public void dismissScene(@NonNull Scene scene) {
        synchronized (actionQueueLock) {
            actionItems.add(new ActionItem(1, scene, null, FLAG_NONE));
        }
    }

    public void dismissScene(@NonNull String tag) {
        dismissScene(tag, FLAG_NONE);
    }

    /**
     * The tag is resolved when the item is applied, using the same flag rules as show.
     */
    public void dismissScene(@NonNull String tag, int flags) {
        synchronized (actionQueueLock) {
            actionItems.add(new ActionItem(1, null, tag, flags));
        }
    }

    /**
     * Example with stack [A("a"), B, C] and parent tag "a". FLAG_NONE finds index 0, removes C and
     * B, and D is pushed, giving [A, D]. FLAG_REPLACE removes from index 0, giving [D]. With a tag
     * not on the stack, only FLAG_REPLACE_OR_CLEAR clears everything; the other flags remove
     * nothing.
     */
    private void showSceneInner(@Nullable Scene scene, @Nullable String parentTag, int flags) {
        FdLog.d(logTag, "showInner: " + scene);
        if (scene == null) return;
        if (!TextUtils.isEmpty(parentTag)) {
            synchronized (scenesLock) {
                int removeStartIndex = findSceneIndex(parentTag);
                if (flags == FLAG_NONE && removeStartIndex >= 0) {
                    removeStartIndex++;
                } else if (flags == FLAG_REPLACE_OR_CLEAR && removeStartIndex < 0) {
                    removeStartIndex = 0;
                }
                if (removeStartIndex >= 0 && removeStartIndex < scenes.size()) {
                    for (int i = scenes.size() - 1; i >= removeStartIndex; i--) {
                        final Scene sceneToDismiss = scenes.get(i);
                        scenes.remove(sceneToDismiss);
                        if (sceneToDismiss.isStarted()) {
                            sceneToDismiss.onStop();
                        }
                        sceneToDismiss.onDestroy();
                    }
                    // The previous top was already stopped (if started) and destroyed in the loop,
                    // so it is cleared here to avoid a second onStop below.
                    activeScene = null;
                }
            }
        }

        // When nothing was removed, the old top stays on the stack but is stopped; it is started
        // again if it later becomes top after a dismissal.
        if (activeScene != null) {
            activeScene.onStop();
        }
        if(cursor != null) cursor.reset();
        if(recenterControl != null) {
            recenterControl.setEnabled(bravebexContext.getResourcesManager().hasRecenterButton()
                    && scene.isRecenterVisible());
        }

        touchManager.reset();
        activeScene = scene;
        // Order matters: create, align to the current euler[1], push, then start, so the scene is
        // on the stack before onStart and the listener run.
        activeScene.onCreate();
        activeScene.setAxisY(euler[1]);
        synchronized (scenesLock) {
            scenes.add(activeScene);
        }
        activeScene.onStart();
        if (sceneListener != null) {
            sceneListener.onSceneShown(activeScene);
        }
    }

    public void showPermissionDialog() {
        showPermissionDialog(null);
    }

    /**
     * With no scene given, the dialogue goes to the active scene and is dropped if there is none.
     * Confirming posts a permissions request on the default EventBus; cancelling does nothing.
     */
    public void showPermissionDialog(Scene scene) {
        final ResourcesManager resourcesManager = bravebexContext.getResourcesManager();
        final AlertDialogueScene dialog = new AlertDialogueScene(bravebexContext);

        dialog.setMessage(resourcesManager.getString(R.string.common_permission_dialog_text));
        dialog.setConfirmation(true);
        dialog.setConfirmButtonText(resourcesManager.getString(R.string.common_actionbar_allow));
        dialog.setCloseButtonText(resourcesManager.getString(R.string.common_actionbar_cancel));
        dialog.setResultListener(new AlertDialogueScene.OnAlertResultListener() {
            @Override
            public void confirm() {
                EventBus.getDefault().post(new PermissionsRequestEvent());
            }

            @Override
            public void cancel() {
            }
        });

        if (scene == null) {
            showDialogue(dialog, false);
        } else {
            scene.showDialogue(dialog, false);
        }
    }

    /**
     * The Animator is created lazily and stays until clearAnimations discards it.
     */
    public Animation startAnimation(Animation animation, Entity entity, String tag, Interpolator interpolator) {
        if (animator == null) {
            animator = new Animator();
        }

        return animator.startAnimation(animation, entity, tag, interpolator);
    }

    public void stopAnimation(String tag) {
        if (animator != null) {
            animator.stopAnimation(tag);
        }
    }

    public void updateRecenterControlZPosition() {
        recenterControl.setZ(VrConstants.DEFAULT_SCENE_Z + 2f);
    }

    /**
     * The skybox receives its own provider, which uses the same "skybox_" tag prefix, before its
     * control is created.
     */
    private void initSkybox() {
        skyboxEngine.setBravebexContext(bravebexContext);
        skyboxEngine.setParentProvider(new ParentProvider() {
            @Override
            public Animation startAnimation(final Animation animation, final Entity entity, @Nullable final String tag, final Interpolator interpolator) {
                return SceneManager.this.startAnimation(animation, entity, "skybox_" + tag, interpolator);
            }

            @Override
            public void stopAnimation(@Nullable final String tag) {
                SceneManager.this.stopAnimation("skybox_" + tag);
            }

            @Override
            public BravebexContext getBravebexContext() {
                return bravebexContext;
            }
        });
        skyboxEngine.ensureControl();
    }

    /**
     * Searches from the top, so with duplicate tags the highest matching scene wins; -1 when no
     * scene has the tag.
     */
    private int findSceneIndex(@NonNull String tag) {
        for (int i = scenes.size() - 1; i >= 0; i--) {
            if (tag.equals(scenes.get(i).getTag())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * With a scene, only that scene is removed. The listener is told first, before
     * onStop/onDestroy. If it was active, the new top is aligned and started. With only a tag, the
     * stack is trimmed by the flag rules and the new top is always restarted, with no listener
     * call.
     */
    private void dismissSceneInner(@Nullable Scene scene, @Nullable String tag, int flags) {
        FdLog.d(logTag, "dismissSceneInner: " + scene);
        if (scene != null) {
            if (sceneListener != null) {
                sceneListener.onSceneDismissed(scene);
            }
            synchronized (scenesLock) {
                if (scene.isStarted()) {
                    scene.onStop();
                }
                scene.onDestroy();
                scenes.remove(scene);
                // Removing a scene that is not active leaves focus, cursor and the active scene
                // untouched.
                if (activeScene == scene) {
                    if(cursor != null) {
                        cursor.reset();
                    }
                    if(recenterControl != null) {
                        // The recenter button follows the scene that is about to become top; it is
                        // disabled when the stack is empty.
                        recenterControl.setEnabled(bravebexContext.getResourcesManager().hasRecenterButton()
                                && !scenes.isEmpty() && scenes.get(scenes.size() - 1).isRecenterVisible());
                    }
                    touchManager.reset();
                    int size = scenes.size();
                    if (size > 0) {
                        activeScene = scenes.get(size - 1);
                        activeScene.setAxisY(euler[1]);
                        activeScene.onStart();
                    } else {
                        activeScene = null;
                    }
                }
            }
        } else if (!TextUtils.isEmpty(tag)) {
            synchronized (scenesLock) {
                int removeStartIndex = findSceneIndex(tag);
                if (flags == FLAG_NONE && removeStartIndex >= 0) {
                    removeStartIndex++;
                } else if (flags == FLAG_REPLACE_OR_CLEAR && removeStartIndex < 0) {
                    removeStartIndex = 0;
                }
                // Nothing happens when the computed start lies outside the stack, for example
                // FLAG_NONE on the top scene's own tag, where the start equals the size.
                if (removeStartIndex >= 0 && removeStartIndex < scenes.size()) {
                    for (int i = scenes.size() - 1; i >= removeStartIndex; i--) {
                        final Scene sceneToRemove = scenes.get(i);
                        scenes.remove(sceneToRemove);
                        if (sceneToRemove.isStarted()) {
                            sceneToRemove.onStop();
                        }
                        sceneToRemove.onDestroy();
                    }
                    if(cursor != null) cursor.reset();
                    touchManager.reset();
                    int size = scenes.size();
                    if (size > 0) {
                        activeScene = scenes.get(size - 1);
                        activeScene.setAxisY(euler[1]);
                        activeScene.onStart();
                    } else {
                        activeScene = null;
                    }

                }
            }
        }
    }
}
