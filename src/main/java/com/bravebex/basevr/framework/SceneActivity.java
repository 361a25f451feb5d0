/*
 * Hosts a Google VR stereo view and routes its rendering callbacks, touch, trigger, controller,
 * headphone-button and magnet input to a SceneManager, which turns each of them into frame updates
 * or clicks. onCreate builds the sound, scene and resource managers and a BravebexContext that
 * ties them together, before any view or callback can use them. Lifecycle methods keep the
 * managers, the EventBus registration, the controller connection and the magnet sensor in step
 * with the activity. EventBus onEvent handlers let other components play sounds, toggle magnet
 * clicking, report controller availability and close the activity.
 */
package com.bravebex.basevr.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidnetworking.AndroidNetworking;
import com.bravebex.basevr.R;
import com.bravebex.basevr.events.ActivityStatusEvent;
import com.bravebex.basevr.events.ControllerEvent;
import com.bravebex.basevr.events.FinishSceneActivityEvent;
import com.bravebex.basevr.events.HeadphoneButtonEvent;
import com.bravebex.basevr.events.MagnetEnableEvent;
import com.bravebex.basevr.events.MagnetEvent;
import com.bravebex.basevr.events.SoundEvent;
import com.bravebex.basevr.receivers.OnHeadphoneReceiver;
import com.bravebex.basevr.utils.FdLog;
import com.google.vr.sdk.base.AndroidCompat;
import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrActivity;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;
import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.ControllerManager;

import de.greenrobot.event.EventBus;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Subclasses inherit the full VR setup; the two Vuforia hooks below are empty here.
 */
public class SceneActivity extends GvrActivity {
    private static final String TAG = SceneActivity.class.getSimpleName();

    /**
     * The process-wide default bus; this activity receives onEvent calls only between onStart and
     * onStop.
     */
    protected EventBus eventBus = EventBus.getDefault();

    private BravebexContext bravebexContext = null;
    private SoundManager soundManager = null;

    private SceneManager sceneManager = null;
    private ResourcesManager resourcesManager = null;

    private RelativeLayout layout = null;

    private ControllerManager controllerManager = null;
    private Controller controller = null;
    private ControllerEventsManager controllerEventsManager = null;

    private ComponentName headphoneReceiverComponent = null;

    /**
     * Set only by ControllerEvent; while true the magnet sensor is never started, so the
     * controller and the magnet do not both produce clicks.
     */
    private boolean controllerAvailable = false;

    protected String vuforiaLicenseKey = null;

    /**
     * Starting the home screen and finishing sit in separate try blocks, so the activity still
     * finishes if the home intent fails.
     */
    protected void actionCloseApp() {
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }

        try {
            finish();
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
    }

    public BravebexContext getBravebexContext() {
        return bravebexContext;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public ResourcesManager getResourcesManager() {
        return resourcesManager;
    }

    public SceneManager getSceneManager() {
        return sceneManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /**
     * Persisted through resourcesManager under one key, with magnet clicking off by default.
     */
    public boolean isMagnetEnabled() {
        return resourcesManager.getProperty("PREFERENCE_MAGNET_CLICK", false);
    }

    @Override
    public void onBackPressed() {
        actionCloseApp();
    }

    /**
     * Headphone button presses reach this method too, so every trigger source ends in the same
     * sceneManager.onClick.
     */
    @Override
    public void onCardboardTrigger() {
        super.onCardboardTrigger();
        sceneManager.onClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The managers are created before the GvrView because the renderer, the touch listener and
        // the controller wiring below all use sceneManager. BravebexContext needs sceneManager and
        // resourcesManager first, and is then handed back to sceneManager.
        AndroidNetworking.initialize(getApplicationContext());

        soundManager = new SoundManager();
        soundManager.initSounds(getApplicationContext());
        sceneManager = new SceneManager();
        resourcesManager = new ResourcesManager(getApplicationContext());
        bravebexContext = new BravebexContext(sceneManager, resourcesManager, eventBus);
        sceneManager.setBravebexContext(bravebexContext);

        layout = new RelativeLayout(this);
        layout.setKeepScreenOn(true);

        GvrView gvrView = new GvrView(this);
        gvrView.setRenderer(new GvrView.StereoRenderer() {

            // Reused each frame to avoid allocation: headView receives a 4x4 matrix as 16 floats,
            // eulerAngles three angles. The renderer checks sceneManager for null because
            // onDestroy clears that field.
            private final float headView[] = new float[16];

            private float eulerAngles[] = new float[3];

            @Override
            public void onNewFrame(HeadTransform headTransform) {
                headTransform.getHeadView(headView, 0);
                headTransform.getEulerAngles(eulerAngles, 0);

                if (sceneManager != null) {
                    sceneManager.onNewFrame(headView, eulerAngles);
                }
            }

            @Override
            public void onDrawEye(Eye eye) {
                if (sceneManager != null) {
                    // Near and far clip planes of 0.1 and 300 bound what each eye's projection can
                    // show.
                    sceneManager.onDrawEye(eye.getType(), eye.getEyeView(), eye.getPerspective(0.1f, 300f));
                }
            }

            @Override
            public void onFinishFrame(Viewport viewport) {
                if (sceneManager != null) {
                    sceneManager.onFinishFrame();
                }
            }

            @Override
            public void onSurfaceChanged(int i, int i1) {
                if (sceneManager != null) {
                    sceneManager.onSurfaceChanged(i, i1);
                }
            }

            @Override
            public void onSurfaceCreated(EGLConfig eglConfig) {
                if (sceneManager != null) {
                    sceneManager.onSurfaceCreated(eglConfig);
                }
            }

            @Override
            public void onRendererShutdown() {
                if (sceneManager != null) {
                    sceneManager.onRendererShutdown();
                }
            }
        });
        layout.addView(gvrView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Sustained performance mode is requested only when async reprojection was actually turned
        // on.
        if (gvrView.setAsyncReprojectionEnabled(true)) {
            AndroidCompat.setSustainedPerformanceMode(this, true);
        }

        setGvrView(gvrView, false);
        gvrView.setOnCloseButtonListener(this::onCloseButtonPressed);
        gvrView.setOnTouchListener(this::onViewTouched);
        // Each eye is offset by half the interpupillary distance, for example 0.064 gives 0.032.
        sceneManager.setHalfInterpupillaryDistanceDistance(gvrView.getInterpupillaryDistance() / 2);

        // A single ControllerEventsManager serves as the ControllerManager's listener and as the
        // controller's event listener. It receives the controller afterwards, because the
        // controller exists only once the manager has been built.
        controllerEventsManager = new ControllerEventsManager(sceneManager, gvrView);
        controllerManager = new ControllerManager(this, controllerEventsManager);
        controller = controllerManager.getController();
        controller.setEventListener(controllerEventsManager);
        controllerEventsManager.setController(controller);
        sceneManager.setControllerEventsManager(controllerEventsManager);

        // The same ComponentName is kept in a field so onDestroy can unregister exactly this
        // receiver.
        headphoneReceiverComponent = new ComponentName(this, OnHeadphoneReceiver.class);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.registerMediaButtonEventReceiver(headphoneReceiverComponent);
        }

        final ImageView imageView = new ImageView(getApplicationContext());
        imageView.setImageResource(R.drawable.icon_stereo_mono_switch);
        imageView.setOnClickListener(v -> toggleStereoMode(gvrView, v));

        // Dimension resources are in pixels as floats; rounding gives the square size and margin
        // of the stereo/mono toggle button.
        final int size = Math.round(getResources().getDimension(R.dimen.scene_activity_button_size));
        final int margins = Math.round(getResources().getDimension(R.dimen.scene_activity_button_margins));
        // The content root's first child is the RelativeLayout passed to setContentView, so the
        // button is overlaid at the bottom-left above the VR view.
        final RelativeLayout view = (RelativeLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(margins, 0, 0, margins);
        view.addView(imageView, params);
    }

    @Override
    protected void onDestroy() {
        // Each manager is released and then cleared. Any later renderer callback sees a null
        // sceneManager and does nothing.
        resourcesManager.dismiss();
        resourcesManager = null;
        soundManager.dismiss();
        soundManager = null;
        sceneManager.removeAllScenes();
        sceneManager = null;
        bravebexContext = null;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.unregisterMediaButtonEventReceiver(headphoneReceiverComponent);
        }

        super.onDestroy();
    }

    public void onEvent(MagnetEvent event) {
        sceneManager.onClick();
    }

    @Override
    protected void onPause() {
        // The magnet sensor is stopped before anything else. The status is posted sticky, so
        // subscribers that register later still get the latest paused or resumed state. Exceptions
        // from super.onPause are only printed.
        MagnetSensorFactory.stop();

        eventBus.postSticky(new ActivityStatusEvent(false));

        sceneManager.onPause();
        soundManager.pauseAllSounds();

        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        soundManager.resumeSounds();

        eventBus.postSticky(new ActivityStatusEvent(true));

        // If the settings button holder exists, it is moved from the top to the bottom edge and
        // its button to the bottom-right corner. The alignment marker is hidden.
        final View container = findViewById(R.id.ui_settings_button_holder);
        if (container != null) {
            RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            containerLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

            final View view = container.findViewById(R.id.ui_settings_button);
            if (view != null) {
                ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;
            }
        }
        final View alignmentMarker = findViewById(R.id.ui_alignment_marker);
        if(alignmentMarker!=null){
            alignmentMarker.setVisibility(View.GONE);
        }

        sceneManager.onResume();

        // The magnet starts only when no controller is connected and the preference is on, after
        // the scene has resumed.
        if (!controllerAvailable && isMagnetEnabled()) {
            MagnetSensorFactory.start(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // The guard avoids registering twice when onStart runs again without a matching
            // onStop.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FdLog.e(TAG, e.toString());
        }

        FdLog.d(TAG, "onStart");

        // Starts the controller connection after registering, so ControllerEvent posts can reach
        // this activity.
        controllerManager.start();
    }

    @Override
    protected void onStop() {
        FdLog.d(TAG, "onStop");

        // Stops the controller before unregistering, reversing the order used in onStart.
        controllerManager.stop();

        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FdLog.e(TAG, e.toString());
        }

        super.onStop();
    }

    protected void onInitVuforiaFailed(Exception e) {

    }

    protected void onInitVuforiaSuccess() {

    }

    /**
     * Acts only on a change. Enabling with no controller while the scene is resumed stores the
     * preference and starts the sensor. Enabling while a controller is connected only stores it.
     * Disabling always stops the sensor.
     */
    public void setMagnetEnabled(boolean isEnabled) {
        if (isMagnetEnabled() != isEnabled) {
            resourcesManager.setProperty("PREFERENCE_MAGNET_CLICK", isEnabled);
            if (!controllerAvailable && isEnabled && sceneManager.isResumed()) {
                MagnetSensorFactory.start(this);
            } else if (!isEnabled) {
                MagnetSensorFactory.stop();
            }
        }
    }

    private void onCloseButtonPressed() {
        actionCloseApp();
    }

    public void onEvent(SoundEvent event) {
        soundManager.playSound(event.getSoundId());
    }

    /**
     * Only ACTION_UP counts as a click. Returning true for every event consumes ACTION_DOWN, which
     * the view needs in order to receive the following ACTION_UP.
     */
    private boolean onViewTouched(View view, MotionEvent motionEvent) {
        if (sceneManager != null) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_UP:
                    sceneManager.onClick();
                    break;
            }
        }
        return true;
    }

    public void onEvent(MagnetEnableEvent event) {
        setMagnetEnabled(event.isEnabled());
    }

    /**
     * Acts only when availability changes. Losing the controller restarts the magnet if it is
     * enabled and the scene is resumed. Gaining the controller only blocks later starts.
     */
    public void onEvent(ControllerEvent event) {
        final boolean isAvailable = event.isAvailable();

        if (controllerAvailable != isAvailable) {
            controllerAvailable = isAvailable;
            if (!controllerAvailable && isMagnetEnabled() && sceneManager.isResumed()) {
                MagnetSensorFactory.start(this);
            }
        }
    }

    /**
     * Flips the GvrView between stereo and mono; the clicked view is not used.
     */
    private static void toggleStereoMode(GvrView gvrView, View view) {
        boolean enabled = gvrView.getStereoModeEnabled();
        gvrView.setStereoModeEnabled(!enabled);
    }

    /**
     * Only the key-down half of a media button press triggers, so one press produces one click,
     * not two.
     */
    public void onEvent(HeadphoneButtonEvent event) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(event.getAction()) &&
                (event.getEvent() == KeyEvent.ACTION_DOWN)) {
            SceneActivity.this.onCardboardTrigger();
        }
    }

    /**
     * Lets any component close this activity by posting on the bus.
     */
    public void onEvent(FinishSceneActivityEvent event) {
        finish();
    }

}
