/*
 * Renders a stack of scenes for a Cardboard stereo view and moves every scene change onto the
 * render thread. showScene, dismissScene and queueClick can be called from any thread; they only
 * append ActionItems under actionLock. onNewFrame drains that queue once per frame, pushes or pops
 * scenes, and passes a click to the active scene's handleBack. Each frame then steps the animator
 * and calls update on every scene with the elapsed milliseconds. onDrawEye draws the skybox, every
 * scene, and the active scene's overlay shifted for each eye. The scenes list is guarded by
 * sceneLock, and when an ActionsScene is replaced its panel angle can carry over to the next
 * ActionsScene.
 */
package in.bravebex.common.framework;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.animation.Interpolator;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.controls.SkyboxControl;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationTarget;
import in.bravebex.common.framework.animation.Animator;
import in.bravebex.common.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;

public class SceneManager implements CardboardView.StereoRenderer
{
    private final static String logTag = SceneManager.class.getSimpleName();

    /**
     * Both locks are static, so every SceneManager instance shares them.
     */
    private static final Object actionLock = new Object();
    private static final Object sceneLock = new Object();

    /**
     * Scenes in push order; when the active scene is dismissed, the last remaining entry becomes
     * active.
     */
    private final ArrayList<Scene> scenes = new ArrayList<Scene>();
    /**
     * Filled by callers on any thread and drained on the render thread in onNewFrame.
     */
    private final ArrayList<ActionItem> pendingActions = new ArrayList<ActionItem>();

    /**
     * Matrix buffers of 4x4 floats, reused and overwritten every frame.
     */
    private final float[] headView = new float[16];
    private final float[] eyeView = new float[16];
    private final float[] shiftedView = new float[16];
    private final float[] shiftMatrix = new float[16];
    private final float[] cameraMatrix = new float[16];

    protected Animator animator = null;

    private Scene activeScene = null;

    /**
     * Zero means no frame has run yet, so the first frame skips scene updates.
     */
    private long lastFrameTime = 0;
    /**
     * Panel angle taken from an outgoing ActionsScene; it is applied to the next active
     * ActionsScene only while hasSavedAxis is true.
     */
    private float savedAxisY = 0;
    private boolean hasSavedAxis = false;

    /**
     * Filled from the head transform at the start of each frame; index 1 sets a new scene's axis.
     */
    private float[] eulerAngles = new float[3];

    private float eyeOffset = 0;

    SkyboxControl skybox = null;
    /**
     * Shared by the skybox and the worker thread in setSkybox; skyboxResId of -1 means no skybox
     * image has been requested.
     */
    SharedTexture skyboxTexture = new SharedTexture();
    private int skyboxResId = -1;

    ResourcesManager resourcesManager = null;

    public void setEyeOffset(final float value)
    {
        eyeOffset = value;
    }

    @Override
    public void onNewFrame(HeadTransform headTransform)
    {
        // Angles are read before the queued actions run, so a scene pushed this frame is placed
        // using the current head pose.
        headTransform.getEulerAngles(eulerAngles, 0);
        boolean handleClick = false;
        synchronized (actionLock)
        {
            // Queued actions run in the order they were added, and any number of clicks in one
            // frame become a single handleBack call.
            ArrayList<ActionItem> actions = new ArrayList<ActionItem>(pendingActions);
            pendingActions.clear();

            for (ActionItem item : actions)
            {
                switch (item.type)
                {
                    case ActionItem.ACTION_PUSH_SCENE:
                        showSceneInner(item.scene, item.axisShift);
                        break;
                    case ActionItem.ACTION_POP_SCENE:
                        dismissSceneInner(item.scene);
                        break;
                    case ActionItem.ACTION_CLICK:
                        Log.d(logTag, "ACTION_CLICK: " + activeScene);
                        handleClick = true;
                        break;
                }
            }

            if (activeScene != null)
            {
                // drawCurrent runs here in onNewFrame, while actionLock is still held.
                activeScene.drawCurrent(eulerAngles);

                if (handleClick)
                {
                    // The click is handled after this frame's pushes and pops, so it reaches the
                    // scene that is active after them.
                    activeScene.handleBack();
                }
            }
        }

        if(animator != null)
        {
            animator.updateAnimations();
        }

        final long time = System.currentTimeMillis();
        // Frames at 1000 ms and 1016 ms give each scene update(16).
        if (lastFrameTime != 0)
        {
            final long deltaTime = time - lastFrameTime;
            synchronized (sceneLock)
            {
                for (Scene scene : scenes)
                {
                    scene.update(deltaTime);
                }
            }
        }
        lastFrameTime = time;

        // Fixed camera with the eye at (0,0,-1), looking at the origin, with up vector (0,-1,0);
        // the head pose is passed to draw calls separately as headView.
        Matrix.setLookAtM(cameraMatrix, 0, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f);
        headTransform.getHeadView(headView, 0);

        GLUtils.checkGlError("onNewFrame");
    }

    @Override
    public void onDrawEye(Eye eye)
    {
        // Clears each eye to a dark grey of 0.14 with full alpha.
        GLES20.glClearColor(14f / 100f, 14f / 100f, 14f / 100f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        Matrix.multiplyMM(eyeView, 0, eye.getEyeView(), 0, cameraMatrix, 0);
        // Near plane at 0.1 and far plane at 300.
        float[] perspective = eye.getPerspective(0.1f, 300.0f);

        // Alpha blending is on for every draw in this eye and is turned off again after the scenes
        // are drawn.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        synchronized (sceneLock)
        {
            // The skybox is drawn first so that scenes appear over it.
            if (skybox != null)
                skybox.draw(eyeView, headView, perspective);

            for (Scene scene : scenes)
            {
                scene.draw(eyeView, headView, perspective);
            }

            if (activeScene != null)
            {
                boolean leftEye = eye.getType() == Eye.Type.LEFT;
                Matrix.setIdentityM(shiftMatrix, 0);
                // The overlay is built from cameraMatrix shifted along x, without the eye view or
                // head pose. With eyeOffset 0.032 the left eye translates by +0.032 and the right
                // by -0.032.
                Matrix.translateM(shiftMatrix, 0, leftEye ? eyeOffset : -eyeOffset, 0, 0);
                Matrix.multiplyMM(shiftedView, 0, shiftMatrix, 0, cameraMatrix, 0);
                activeScene.drawOverlay(shiftedView, null, perspective);
            }
        }

        GLES20.glUseProgram(0);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLUtils.checkGlError("onDrawEye");
    }

    @Override
    public void onFinishFrame(Viewport viewport)
    {
        GLUtils.clearGlErrors();
    }

    @Override
    public void onSurfaceChanged(int width, int height)
    {
        Log.d(logTag, "onSurfaceChanged");
        GLUtils.checkGlError("onSurfaceChanged");
    }

    @Override
    public void onSurfaceCreated(EGLConfig config)
    {
        Log.d(logTag, "onSurfaceCreated");
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        // A new GL surface gets a skybox if none exists, and the active scene is resumed.
        createSkybox();

        if (activeScene != null)
        {
            activeScene.onResume();
        }

        GLUtils.checkGlError("onSurfaceCreated");
    }

    private void createSkybox()
    {
        if (skybox == null)
        {
            skybox = new SkyboxControl();
            skybox.setTexture(skyboxTexture);
            // The provider gives the skybox the shared resources and prefixes its animation tags,
            // so "fade" becomes "skybox_fade".
            skybox.setParent(new ParentProvider()
            {
                @Override
                public ResourcesManager getResources()
                {
                    return resourcesManager;
                }

                @Override
                public Animation animate(Animation animation, AnimationTarget target, String tag, Interpolator interpolator)
                {
                    return SceneManager.this.animate(animation, target, "skybox_" + tag, interpolator);
                }
            });
            skybox.init2();
        }
    }

    private void releaseSkybox()
    {
        if (skybox != null)
        {
            skybox.release();
        }
        // The skybox is set to null and its texture deleted, so the next onSurfaceCreated builds a
        // fresh one.
        skybox = null;
        skyboxTexture.deleteTexture();
    }

    @Override
    public void onRendererShutdown()
    {
        Log.d(logTag, "onRendererShutdown");
        // Only the active scene is paused; every scene stays in the list for the next surface.
        if (activeScene != null)
            activeScene.onPause();

        releaseSkybox();

        GLUtils.checkGlError("onRendererShutdown");
    }

    /**
     * Consumed by the next onNewFrame; clicks queued within one frame count once.
     */
    public void queueClick()
    {
        Log.d(logTag, "onClick");
        synchronized (actionLock)
        {
            pendingActions.add(new ActionItem(ActionItem.ACTION_CLICK));
        }
    }

    public void showScene(final Scene newScene)
    {
        synchronized (actionLock)
        {
            Log.d(logTag, "show: " + newScene);
            pendingActions.add(new ActionItem(ActionItem.ACTION_PUSH_SCENE, newScene));
        }
    }

    public void dismissScene(Scene scene)
    {
        synchronized (actionLock)
        {
            pendingActions.add(new ActionItem(ActionItem.ACTION_POP_SCENE, scene));
        }
    }

    /**
     * A null scene is ignored. The outgoing scene is paused, but it stays in the list and is still
     * drawn and updated. The new scene's axis is the current value of eulerAngles[1] minus
     * shiftAxisY; for example, 0.5 - 0 gives 0.5.
     */
    private void showSceneInner(final Scene newScene, final float shiftAxisY)
    {
        Log.d(logTag, "showInner: " + newScene);
        if(newScene != null)
        {
            if (activeScene != null)
            {
                ActionsScene actionsScene = activeScene instanceof ActionsScene ? (ActionsScene) activeScene : null;
                // Recomputed on every push: when the outgoing scene is not an ActionsScene with a
                // non-empty start dialogue, the flag becomes false and an older saved angle is not
                // reused.
                hasSavedAxis = actionsScene != null && actionsScene.startDialogue().length > 0;
                if (hasSavedAxis)
                {
                    savedAxisY = actionsScene.getPanelAngle();
                }
                activeScene.onPause();
            }
            activeScene = newScene;
            activeScene.onCreate();

            Log.d(logTag, "shiftAxisY: " + shiftAxisY);
            activeScene.setAxisY(eulerAngles[1] - shiftAxisY);

            Log.d(logTag, "mActiveScene.getAxisY: " + activeScene.getAxisY());

            synchronized (sceneLock)
            {
                // Added under sceneLock because onDrawEye and onNewFrame iterate the list.
                scenes.add(newScene);
            }

            activeScene.onResume();

            ActionsScene actionsNewScene = activeScene instanceof ActionsScene ? (ActionsScene) activeScene : null;
            if (actionsNewScene != null && hasSavedAxis)
            {
                actionsNewScene.setPanelAngle(savedAxisY);
            }
        }
    }

    /**
     * Returns the live array, which the render thread overwrites every frame.
     */
    public float[] getEulerAngles()
    {
        return eulerAngles;
    }

    /**
     * A null argument means the active scene. The closed scene is paused only if it is active,
     * then destroyed and removed. If it was active, the last remaining scene is resumed and given
     * any saved panel angle; otherwise there is no active scene.
     */
    private void dismissSceneInner(final Scene scene)
    {
        Log.d(logTag, "dismissSceneInner: " + scene);
        synchronized (sceneLock)
        {
            Scene closedScene = scene != null ? scene : activeScene;
            if(closedScene != null)
            {
                if (activeScene == closedScene)
                {
                    ActionsScene actionsScene = activeScene instanceof ActionsScene ? (ActionsScene) activeScene : null;
                    hasSavedAxis = actionsScene != null && actionsScene.startDialogue().length > 0;
                    if (hasSavedAxis)
                    {
                        savedAxisY = ((ActionsScene) activeScene).getPanelAngle();
                    }

                    activeScene.onPause();
                }

                closedScene.onDestroy();
                scenes.remove(closedScene);
            }

            if (activeScene == closedScene)
            {
                int scenesCount = scenes.size();
                if (scenesCount > 0)
                {
                    activeScene = scenes.get(scenesCount - 1);

                    activeScene.onResume();

                    ActionsScene actionsActiveScene = activeScene instanceof ActionsScene ? (ActionsScene) activeScene : null;
                    if (actionsActiveScene != null && hasSavedAxis)
                    {
                        actionsActiveScene.setPanelAngle(savedAxisY);
                    }
                }
                else
                {
                    activeScene = null;
                }
            }
        }
    }

    /**
     * Destroys scenes from the last pushed to the first and clears the list. The active scene is
     * set to null outside the lock, and pending actions stay queued.
     */
    public void removeAllScenes()
    {
        Log.d(logTag, "removeAllScenes: " + this);
        synchronized (sceneLock)
        {
            for (int i = scenes.size() - 1; i >= 0; i--)
            {
                Scene scene = scenes.get(i);
                scene.onDestroy();
            }

            scenes.clear();
        }
        activeScene = null;
    }

    /**
     * The animator is created on first use; onNewFrame steps it once per frame.
     */
    public Animation animate(Animation animation, AnimationTarget target, String tag, Interpolator interpolator)
    {
        if(animator == null)
        {
            animator = new Animator();
        }
        return animator.startAnimation(animation, target, tag, interpolator);
    }

    /**
     * One queued request; scene is null for clicks, and axisShift is subtracted from the head
     * angle when the scene is pushed.
     */
    private static class ActionItem
    {
        public static final int ACTION_PUSH_SCENE = 0;
        public static final int ACTION_POP_SCENE = 1;
        public static final int ACTION_CLICK = 2;

        public final Scene scene;
        public final int type;
        public float axisShift = 0;

        public ActionItem(int type)
        {
            this.type = type;
            this.scene = null;
        }

        public ActionItem(int type, Scene scene)
        {
            this.type = type;
            this.scene = scene;
        }
    }

    /**
     * The skybox must already exist, which onSurfaceCreated ensures. An id of -1 fades it out. A
     * new id loads the bitmap on a worker thread and fades in. The current id re-applies alpha 1
     * when the id is above 0 and 0 otherwise.
     */
    public void setSkybox(final int skyboxId)
    {
        Log.d("fftf", "mSkyboxResId: " + skyboxResId +"  skyboxId " + skyboxId);

        if (skyboxResId != skyboxId)
        {
            if (skyboxId == -1)
            {
                skybox.animateAlpha(0f);
            }
            else if (resourcesManager != null)
            {
                final int resId = skyboxId;
                // The id is recorded before loading, so a repeated call with the same id takes the
                // else branch instead of decoding again.
                skyboxResId = resId;

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        try
                        {
                            // Decoding runs on its own thread, and a failure is only logged, so
                            // the skybox keeps its previous image and alpha.
                            skyboxTexture.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), resId));
                            skybox.animateAlpha(1f);
                            Log.d("fftf", "setBitmap and target alpha");
                        }
                        catch (Exception e)
                        {
                            Log.e("load skybox", e.toString());
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
        else
        {
            skybox.animateAlpha(skyboxResId > 0 ? 1f : 0f);
        }
    }

    public void setResourcesManager(final ResourcesManager resourcesManager)
    {
        this.resourcesManager = resourcesManager;
    }
}
