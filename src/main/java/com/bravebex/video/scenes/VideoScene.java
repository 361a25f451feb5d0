/*
 * Plays one local video file in a VR scene through a VLC-based player control. Around it sit
 * playback controls, a lock/HUD mode menu, a camera fragment, a status text and a
 * storage-permission button. setVideoFile stores the path and title before onCreate builds the
 * controls. When READ_EXTERNAL_STORAGE is granted, onCreate posts a type-detection request on the
 * default EventBus. The detection result sets detectionStatus and the integer mode, then
 * playIfReady starts playback and update refreshes visibility, video type, rotation ranges and
 * skybox. The mode, lockModeState and locked are shared by updateMode, updateRange, updateSkybox
 * and applyLockMode, which decide the head-rotation ranges, which controls show and which skybox
 * is set.
 */
package com.bravebex.video.scenes;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravebex.BasePlayerControlsFragment;
import com.bravebex.LocalVideoPlayerControlsFragment;
import com.bravebex.basevr.components.SkyboxItem;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.ControlsGroup;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.events.ActivityStatusEvent;
import com.bravebex.basevr.events.PermissionsRequestEvent;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.basevr.framework.TouchInfo;
import com.bravebex.basevr.framework.gestures.TouchpadCircularScrollDetector;
import com.bravebex.basevr.framework.gestures.TouchpadGestureDetector;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.remote.fragments.CameraFragment;
import com.bravebex.remote.fragments.LockModeFragment;
import com.bravebex.video.R;
import com.bravebex.video.controls.PlayerVLCControl;
import com.bravebex.video.events.LocalVideoPlayerConfigurationEvent;
import com.bravebex.video.services.data.LocalVideoFileData;
import com.bravebex.video.services.data.LocalVideoFileMetadata;
import com.bravebex.video.services.events.VideoTypeDetectionRequestEvent;
import com.bravebex.video.services.events.VideoTypeDetectionResultEvent;
import com.bravebex.video.services.events.VideoTypeDetectionUserSelectionEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.videolan.libvlc.util.HWDecoderUtil;
import org.videolan.libvlc.util.VLCUtil;

/**
 * Serves as volume source and listener for the player controls fragment, and as listener for the
 * lock-mode menu, so clicks on those fragments arrive as the callbacks below.
 */
public class VideoScene extends ActionsScene implements BasePlayerControlsFragment.IVolumeProvider, LocalVideoPlayerControlsFragment.OnLocalVideoPlayerControlsListener, LockModeFragment.onLockModeListener {
    private static final String TAG = "VideoScene";
    public static final int AOUT_AUDIOTRACK = 0;
    public static final int AOUT_OPENSLES = 1;
    /**
     * Passed to the circular scroll detector, and also added to the scroll listener's angle on
     * every full step: with a threshold of 30, steps give 12, 24, 36, so scrubbing starts on the
     * third step.
     */
    public static final float TOUCHPAD_CIRCULAR_SCROLL_SECOND_ANGLE = 12.0f;

    private EventBus eventBus = EventBus.getDefault();
    private ViewControl permissionsButton;
    private LocalVideoPlayerControlsFragment playerControls;
    private TouchpadCircularScrollDetector circularScrollDetector;
    private PlayerVLCControl player = null;
    private LockModeFragment lockModeFragment;
    /**
     * When true, updateRange zeroes the rotation ranges in HUD immersive and non-theater flat
     * layouts, and it always hides the controls through updateVisible(!locked).
     */
    private boolean locked = false;
    private CameraFragment camera;
    private boolean hudAvailable = true;
    private boolean controlsVisible = true;
    /**
     * Index 0 to 11 read by updateMode; isImmersiveMode decides which values count as immersive.
     */
    private int mode = 0;
    /**
     * Stays -1 until a detection result arrives, and is 1 once the video is ready. Playback, mode
     * changes and scrubbing proceed only at 1, and onEvent rewrites a result of 2 to 1.
     */
    private int detectionStatus = -1;
    private String videoTitle = null;
    private String videoPath = null;
    private TextboxControl statusText = null;
    private LockModeFragment.LockMode lockModeState = LockModeFragment.LockMode.THEATER_MODE;
    /**
     * Saved in onCreate before updateSkybox can replace it, and put back in onStop.
     */
    private SkyboxItem originalSkybox = null;

    public VideoScene(@NonNull BravebexContext context) {
        super(context);

        // Turns the skybox, and in immersive modes the video display, by the negative Y axis, so
        // they line up with the heading chosen at recenter.
        setRecenterListener(() -> {
            final Entity skyboxControl = getSceneManager().getSkyboxControl();

            if (skyboxControl != null) {
                skyboxControl.setPostRotateY(-getAxisY());
            }

            if (player != null && isImmersiveMode()) {
                final Entity playerControl = player.getPlayerDisplayControl();

                if (playerControl != null) {
                    playerControl.setPostRotateY(-getAxisY());
                }
            }

            // This second part acts on every video type except 0 (the flat type set for mode 0),
            // including modes 2 and 3, which isImmersiveMode excludes.
            if (player != null) {
                final int videoType = player.getVideoType();

                if (videoType == 0) {
                    return;
                }

                final Entity playerControl = player.getPlayerDisplayControl();

                if (playerControl != null) {
                    playerControl.setPostRotateY(-getAxisY());
                }
            }
        });
    }

    @Override
    protected void fixRotate(final float[] rot) {
        super.fixRotate(rot);

        camera.getFakeParent().setPreRotateX(rot[0]);
        camera.getFakeParent().setPreRotateY(-rot[1]);
        camera.getFakeParent().setPreRotateZ(-rot[2]);

        // With autoclick on, pitching below -1.0471976 rad (-60 degrees) while hidden or locked
        // unlocks; updateRange then shows the controls again because locked is false.
        if (getSceneManager().isAutoclickEnabled()) {
            if (!controlsVisible || locked) {
                if (rot[0] < -1.0471976f) {
                    locked = false;
                    updateRange(false);
                }
            }
        }
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        final ArrayList<ActionItem> items = new ArrayList<>();

        // The ids 0 and 1 must match the cases in onActionClicked.
        items.add(new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)));
        items.add(new ActionItem(1,
                                 R.drawable.video_hide_control_normal,
                                 R.drawable.video_hide_control_pressed,
                                 getString(R.string.video_hide))
        );

        return items;
    }

    @Override
    public float getVolume() {
        return player != null ? player.getVolume() : 0;
    }

    @Override
    public boolean isCursorVisible() {
        // The cursor shows only when nothing is locked and the controls are visible.
        return !locked && controlsVisible;
    }

    @Override
    public void onActionClicked(final int id) {
        super.onActionClicked(id);

        switch (id) {
            case 0:
                onBack();
                break;
            case 1:
                updateVisible(false);
                break;
        }
    }

    @Override
    public void onChangeLockMode(LockModeFragment.LockMode mode) {
        // Skipping an unchanged mode avoids rerunning applyLockMode, which resets locked and
        // restarts or stops the camera.
        if (lockModeState != mode) {
            lockModeState = mode;
            applyLockMode();
        }
    }

    @Override
    public boolean onClick(@Nullable final Control control) {
        // Only clicks the base class did not handle reach this logic. Without storage permission
        // the click is not consumed; otherwise it always returns true.
        if (!super.onClick(control)) {
            if (!hasPermissions()) {
                return false;
            }

            if (lockModeState == LockModeFragment.LockMode.LOCK_MODE) {
                onChangeLockMode(LockModeFragment.LockMode.NORMAL_MODE);
            } else if (lockModeState == LockModeFragment.LockMode.HUD_MODE) {
                updateVisible(!controlsVisible);
            } else if (controlsVisible || locked) {
                final float[] rotate = getEuler();

                // Looking below -60 degrees ignores the click; fixRotate handles unlocking in that
                // region.
                if (rotate != null && rotate[0] >= -1.0471976f) {
                    locked = !locked;

                    updateRange(false);
                }
            } else {
                updateVisible(true);
            }
        }

        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        originalSkybox = getSceneManager().getSkybox();

        lockModeFragment = new LockModeFragment(getBravebexContext());
        ControlsBuilder.setBaseProperties(lockModeFragment,
                          2.0f,
                          9.0f,
                          0.1f,
                          0.5f,
                          1.0f,
                          4.0f,
                          1.0f);

        lockModeFragment.setSortIndex(30);
        lockModeFragment.setAlpha(0f);
        // hudAvailable may already hold a value from a configuration event that arrived before
        // onCreate.
        lockModeFragment.setHUDAvailable(hudAvailable);
        lockModeFragment.update(LockModeFragment.MenuMode.REGULAR , lockModeState);
        lockModeFragment.setModeListener(this);
        // While the lock menu holds focus, the player controls are made unfocusable, and they
        // become focusable again when it loses focus.
        lockModeFragment.setFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control control) {
                playerControls.setFocusable(false);
            }

            @Override
            public void onControlUnfocused(final Control control) {
                playerControls.setFocusable(true);
            }
        });
        addControl(lockModeFragment);

        player = new PlayerVLCControl(getBravebexContext());
        player.setPosition(0, 0, 2);
        player.setSize(0, 11.5f);
        player.setMode(mode);
        // -1 asks chooseSkipLoopFilter to derive the level from the device specs; the result is
        // passed as the argument that follows --avcodec-skiploopfilter.
        int skipLoopFilter = chooseSkipLoopFilter(-1);
        final ArrayList<String> libVlcOptions = new ArrayList<>();
        libVlcOptions.add("--audio-time-stretch");
        libVlcOptions.add("--avcodec-skiploopfilter");
        libVlcOptions.add(""+skipLoopFilter);
        player.setOptions(libVlcOptions);
        final ArrayList<String> options = new ArrayList<>();
        options.add(":input-fast-seek");
        player.setMediaOptions(options);
        // getAout returns the libVLC audio output module name for this device.
        player.setAudioOutput(getAout());
        player.setGlowingVisible(getResourcesManager().getProperty("PREFERENCE_SCREEN_GLOWING" ,false));
        addControl(player);

        playerControls = new LocalVideoPlayerControlsFragment(getBravebexContext());
        ControlsBuilder.setBaseProperties(playerControls,
                          0,
                          7,
                          0,
                          0.5f,
                          0,
                          20.8f,
                          182 / 40f);

        addControl(playerControls);
        // The title is read only here, so setVideoFile must run before onCreate or the default
        // string is shown.
        playerControls.setTitle(!TextUtils.isEmpty(videoTitle) ? videoTitle : getString(R.string.video_video));
        playerControls.setListener(this);
        playerControls.setVolumeProvider(this);

        camera = new CameraFragment(getBravebexContext());
        ControlsBuilder.setBaseProperties(camera,
                          30,
                          -30,
                          70,
                          0,
                          0,
                          30,
                          30);
        camera.setAlpha(0);
        camera.setSortIndex(40);
        addControl(camera);
        // fixRotate writes the head rotation into this parent on every call.
        camera.setFakeParent(new ParentProvider());

        statusText = ControlsBuilder.createTextboxControl(0,
                                          0,
                                          0,
                                          0.5f,
                                          0.5f,
                                          0,
                                          1.0f,
                                          -1,
                                          0,
                                          getString(R.string.video_loading));

        statusText.setTextAutowidth(true);
        statusText.setGravityCenter();
        addControl(statusText);

        circularScrollDetector = new TouchpadCircularScrollDetector(TOUCHPAD_CIRCULAR_SCROLL_SECOND_ANGLE);
        circularScrollDetector.setScrollListener(
        new TouchpadCircularScrollDetector.TouchpadCircularScrollListener() {

            // angle counts degrees of full scroll steps. scrolling marks an active scrub, and
            // resumePlayback records whether the player was playing when the scrub began.
            private int angle = 0;
            private float threshold = 30.0f;
            private boolean scrolling = false;
            private boolean resumePlayback = false;

            private void reset() {
                angle = 0;
                scrolling = false;
                resumePlayback = false;
            }

            @Override
            public boolean cancel(final float circularProgress) {
                // Ends a scrub by seeking to the position shown on the controls, then resumes
                // playback if the scrub paused it. Returns true only when a scrub was active, so
                // the gesture counts as consumed.
                boolean isScrolling = false;
                if (scrolling) {
                    isScrolling = true;
                    onProgressChanged(playerControls.getProgress());
                    if (resumePlayback) {
                        player.onPlay();
                    }
                }
                reset();
                return isScrolling;
            }

            @Override
            public boolean onCircularScroll(final float circularProgress) {
                // Only full steps (|progress| within EPS of 1) count; the sign gives the direction
                // and partial steps are ignored.
                if (Math.abs(Math.abs(circularProgress) - 1) < TouchpadGestureDetector.EPS) {
                    FdLog.d(TAG, "onCircularScroll: prrogress = " + circularProgress);
                    angle += TOUCHPAD_CIRCULAR_SCROLL_SECOND_ANGLE;
                    if (!scrolling && angle >= threshold && detectionStatus == 1) {
                        scrolling = true;
                        if (player.isPlaying()) {
                            resumePlayback = true;
                            // Pausing matters because onUpdate writes the position only while
                            // playing, so it would otherwise overwrite the scrubbed position every
                            // frame.
                            player.onPause();
                        }
                    }
                    if (scrolling) {
                        // Controls show time in seconds, so each step moves one second. Only the
                        // display changes here; the seek happens in cancel.
                        playerControls.setPosition(playerControls.getPosition() + (circularProgress > 0 ? 1 : -1));
                        return true;
                    }
                }
                return false;
            }
        });

        permissionsButton = new ViewControl(getBravebexContext());
        ControlsBuilder.setBaseProperties(permissionsButton, getWidth() / 2f, getHeight() / 2f
                + 1.5f, -1f, 0.5f, 0.5f, 6f, 1.2f);
        permissionsButton.setFixedSize(6f, 1.2f);
        permissionsButton.setLayoutId(R.layout.permissions_require_button);
        // The title view exists only after inflation, so its text is set in this callback.
        permissionsButton.setOnInflateListener(new ViewControl.OnViewInflateListener() {
            @Override
            public void OnViewInflated(@NonNull final View view) {
                final TextView title = (TextView) permissionsButton.findViewById(R.id.title);
                title.setText(getString(R.string.video_permission_require_button));
            }
        });
        permissionsButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control control) {
                permissionsButton.setTargetScale(1.1f);
            }

            @Override
            public void onControlUnfocused(final Control control) {
                permissionsButton.setTargetScale(1.0f);
            }
        });
        permissionsButton.setOnClickListener(new OnControlClick() {
            @Override
            public void click(final Control control) {
                // Only posts the request; if permission arrives later, the ActivityStatusEvent
                // handler posts detection once the app returns to the foreground.
                eventBus.post(new PermissionsRequestEvent());
            }
        });
        permissionsButton.setAlpha(0f);
        addControl(permissionsButton);

        update();

        // The guard is needed because onStart registers too.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Without permission no detection is requested and detectionStatus stays -1.
        if (hasPermissions()) {
            eventBus.post(new VideoTypeDetectionRequestEvent(videoPath, 256, 256));
        }
    }

    @Override
    public void onDestroy() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        super.onDestroy();
    }

    public void onEvent(final LocalVideoPlayerConfigurationEvent event) {
        // HUD mode is allowed only when the QR controllers preference is off and the event permits
        // it. Before onCreate the value is only stored and is applied at creation.
        hudAvailable = !getResourcesManager().getProperty("PREFERENCE_QR_CONTROLLERS",false) &&  event.isHUDAvailable();

        if (lockModeFragment != null) {
            lockModeFragment.setHUDAvailable(hudAvailable);
            updateMode();
        }
    }

    @Override
    public void onLockClicked() {
        if (!lockModeFragment.isVisible()) {
            lockModeFragment.show();
        }
    }

    @Override
    public void onModeClicked() {
        // A chosen position goes through setMode, which ignores it until detection has finished,
        // and then through update.
        final ModeSelectionScene modeSelectionScene = new ModeSelectionScene(getBravebexContext());
        modeSelectionScene.setCurrentMode(mode);
        modeSelectionScene.setModeSelectionChangedListener(position -> {
            setMode(position);
            update();
        });
        showDialogue(modeSelectionScene, true);
    }

    @Override
    public void onPlayPauseClicked() {
        if (player != null) {
            player.onPlayOrPause();
        }
    }

    @Override
    public void onProgressChanged(final double progress) {
        if (player != null) {
            player.updateStreamPosition(progress);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStop unregisters, so a scene started again registers again.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Reapplied on every start so locked, ranges, skybox and camera state match lockModeState.
        applyLockMode();

        // The camera is initialised only when the QR controllers preference is off.
        if (!getResourcesManager().getProperty("PREFERENCE_QR_CONTROLLERS",false)) {
            camera.initCamera();
        }
    }

    @Override
    public void onStop() {
        // Wrapped so that an unregister failure is logged and the camera release and skybox
        // restore still run.
        try {
            eventBus.unregister(this);
        } catch (final Exception e) {
            FdLog.e(TAG, e);
        }

        camera.release();

        getSceneManager().setSkybox(originalSkybox);

        super.onStop();
    }

    @Override
    public boolean onTouchEvent(@NonNull final TouchInfo info, @Nullable final Control control) {
        // Source codes 4 and 5 refresh the displayed volume and continue to gesture handling.
        // Source 3 with action 1 pauses playback and consumes the event.
        final int source = info.getSource();

        if (source == 5 || source == 4) {
           playerControls.setVolume(getVolume());
        } else if (source == 3 && info.getAction() == 1) {
            try {
                if (player != null) {
                    player.onPause();
                }
            } catch (final Exception e) {
                FdLog.e(TAG, e);
            }
            return true;
        }

        boolean result = true;
        // The circular scroll detector gets the event first; the base class sees it only if the
        // detector does not consume it.
        if (!circularScrollDetector.onTouchEvent(info, control)) {
            result = super.onTouchEvent(info, control);
        }

        return result;
    }

    @Override
    public void onUpdate(final long frameTime) {
        if (player != null) {
            final boolean isPlaying = player.isPlaying();
            final long duration = player.getDuration();
            final long position = player.getPosition();

            if (playerControls != null) {
                playerControls.setPlaying(isPlaying);

                if (isPlaying) {
                    playerControls.setDuration(duration / 1000);
                    playerControls.setPosition(position / 1000);
                }
            }
        }

        if (camera != null && camera.isStarted()) {
            camera.updateDisplay();
        }

        super.onUpdate(frameTime);
    }

    /**
     * Falls back to the default title when no metadata exists; it only stores path and title and
     * starts nothing.
     */
    public void onVideoSelected(final LocalVideoFileData data) {
        final LocalVideoFileMetadata metadata = data.getMetadata();
        setVideoFile(data.getPath(), metadata != null ? metadata.getTitle() : getString(R.string.video_video));
    }

    @Override
    public void onVolumeChanged(final float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    @Override
    public void onZoomChanged(final float zoom) {
        player.setZoom(zoom);
    }

    @Override
    public void setActionsEnabled(final boolean hasActions) {
        super.setActionsEnabled(hasActions);

        playerControls.setVisible(hasActions);
    }

    /**
     * Only stores the values; detection and playback start from onCreate and the event handlers.
     */
    public void setVideoFile(final String path, final String title) {
        videoTitle = title;
        videoPath = path;
    }

    private boolean isImmersiveMode() {
        // Modes 1, 4, 5, 6, 8, 9, 10 and 11 count as immersive; modes 0, 2, 3 and 7 do not.
        return mode == 1 || mode == 4
               || mode == 6 || mode == 5
               || mode == 10 || mode == 8
               || mode == 11 || mode == 9;
    }

    private boolean hasPermissions() {
        // Checked on every call, so a grant during the session takes effect at the next update or
        // click.
        return ContextCompat.checkSelfPermission(getResourcesManager().getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void playIfReady() {
        // isLoaded keeps repeated detection results from restarting a file that is already loaded.
        // update runs either way to refresh the screen.
        if (player != null && !TextUtils.isEmpty(videoPath) && detectionStatus == 1 && !player.isLoaded()) {
            player.playFile(videoPath);
        }

        update();
    }

    public void onEvent(final VideoTypeDetectionResultEvent event) {
        if (FdLog.isAvailable()) {
            FdLog.d("video type detection request with status " + event.getStatus() + " mode: " + event.getMode());
        }

        // A mode carried by the event overrides the current one. Example: status 2 with mode 5
        // ends as mode 0 and status 1, so the file plays flat.
        detectionStatus = event.getStatus();

        if (event.getMode() != null) {
            mode = event.getMode();
        }

        // a failed detection falls back to the regular mode
        if (detectionStatus == 2) {
            mode = 0;
            detectionStatus = 1;
        }

        playIfReady();
    }

    private void setMode(final int mode) {
        // Changes apply only once detection is done and the value differs; the choice is posted as
        // a user selection for the current path. Otherwise the ranges are reapplied with the Y
        // axis taken from the current heading.
        if (this.mode != mode && detectionStatus == 1) {
            this.mode = mode;

            eventBus.post(new VideoTypeDetectionUserSelectionEvent(videoPath, mode));

            updateMode();
        } else {
            updateRange(false);
        }

        updateSkybox();
    }

    private static int chooseSkipLoopFilter(int skipLoopFilter) {
        // A negative input means detect. If specs are missing, -1 is returned as is. ARMv6 without
        // ARMv7, or MIPS, gives 4. Frequency of at least 1200 with more than 2 processors gives 1,
        // with bogoMIPS used the same way when frequency fails. Anything else gives 3. Example:
        // frequency 1500 with 4 processors returns 1.
        if (skipLoopFilter < 0) {
            final VLCUtil.MachineSpecs m = VLCUtil.getMachineSpecs();

            if (m == null) {
                return skipLoopFilter;
            }

            if ((m.hasArmV6 && !(m.hasArmV7)) || m.hasMips) {
                skipLoopFilter = 4;
            } else if (m.frequency >= 1200 && m.processors > 2) {
                skipLoopFilter = 1;
            } else if (m.bogoMIPS >= 1200 && m.processors > 2) {
                skipLoopFilter = 1;
                FdLog.d(TAG, "Used bogoMIPS due to lack of frequency info");
            } else {
                skipLoopFilter = 3;
            }
        } else if (skipLoopFilter > 4) {
            skipLoopFilter = 3;
        }
        return skipLoopFilter;
    }

    public void onEvent(final ActivityStatusEvent e) {
        // Pauses when the app leaves the foreground while the scene is started.
        if (isStarted() && !e.isForeground()) {
            player.onPause();
        }

        if (e.isForeground()) {
            // On return to the foreground, a permission granted meanwhile starts the detection
            // that onCreate skipped, but only while no result has arrived yet (-1).
            if (hasPermissions() && detectionStatus == -1) {
                eventBus.post(new VideoTypeDetectionRequestEvent(videoPath, 256, 256));
            }
        }
    }

    private void update() {
        // Without permission the player and controls are hidden, and the message and permission
        // button are shown.
        if (!hasPermissions()) {
            player.setAlpha(0);
            playerControls.setAlpha(0);
            statusText.setText(getString(R.string.video_permission_required));
            statusText.setTargetAlpha(1);
            permissionsButton.setAlpha(1);
        } else {
            player.setAlpha(1);
            playerControls.setAlpha(1);
            permissionsButton.setAlpha(0);
            // Status -1 has no case, so the status text keeps the loading message from onCreate.
            // Status 1 runs applyLockMode, which reapplies mode and ranges through setMode.
            switch (detectionStatus) {
                case 0:
                    statusText.setText(getString(R.string.video_recognition_process));
                    statusText.setTargetAlpha(1);
                    break;

                case 1:
                    statusText.setTargetAlpha(0);
                    applyLockMode();

                    break;

                case 2:
                    statusText.setTargetAlpha(0);
                    break;
            }

            if (player != null) {
                updateMode();
                updateRange(true);
                updateSkybox();
            }

            if (playerControls != null) {
                playerControls.setMode(mode);
            }
        }
    }

    private void updateMode() {
        // Maps each mode to a video type, player mode and menu layout. Type 0 goes to mode 0, type
        // 1 to 2-3, type 2 to 1, 4 and 7, type 3 to 5, 8 and 9, type 4 to 6, 10 and 11. Player
        // mode 0 goes to modes 0, 1, 5 and 6, mode 1 to 3, 4, 9 and 11, mode 2 to 2, 7, 8 and 10.
        // Values outside 0 to 11 leave the player as it was.
        if (player != null) {
            switch (mode) {
                case 0:
                    player.setVideoType(0);
                    player.setMode(0);
                    lockModeFragment.update(LockModeFragment.MenuMode.REGULAR , lockModeState);
                    break;

                case 1:
                    player.setVideoType(2);
                    player.setMode(0);
                    lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_360 , lockModeState);
                    break;

                case 2:
                    player.setVideoType(1);
                    player.setMode(2);
                    lockModeFragment.update(LockModeFragment.MenuMode.REGULAR , lockModeState);
                    break;

                case 3:
                    player.setVideoType(1);
                    player.setMode(1);
                    lockModeFragment.update(LockModeFragment.MenuMode.REGULAR , lockModeState);
                    break;

                case 4:
                    player.setVideoType(2);
                    player.setMode(1);
                    lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_360 , lockModeState);
                    break;

                case 5:
                    player.setVideoType(3);
                    player.setMode(0);
                    lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_180 , lockModeState);
                    break;

                case 6:
                    player.setVideoType(4);
                    player.setMode(0);
                    lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_270 , lockModeState);
                    break;

                case 7:
                    player.setVideoType(2);
                    player.setMode(2);
                    lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_360 , lockModeState);
                    break;

                case 8:
                    player.setVideoType(3);
                    player.setMode(2);
                    lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_180, lockModeState );
                    break;

                case 9:
                    player.setVideoType(3);
                    player.setMode(1);
                    lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_180 , lockModeState);
                    break;

                case 10:
                    player.setVideoType(4);
                    player.setMode(2);
                    lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_270 , lockModeState);
                    break;

                case 11:
                    player.setVideoType(4);
                    player.setMode(1);
                    lockModeFragment.update(LockModeFragment.MenuMode.VIDEO_270 , lockModeState);
                    break;
            }

            updateRange(true);
        }

        if (playerControls != null) {
            playerControls.setMode(mode);
        }
    }

    private void updateRange(final boolean firstMode) {
        // Immersive modes set ranges PI2, pi/2, PI2 and zero the X and Z axes. When firstMode is
        // false, the Y axis takes the current heading, so the view centers where the user looks.
        if (isImmersiveMode()) {
            setRanges(ControlsGroup.PI2,
                      ((float) Math.PI) * 0.5f,
                      ControlsGroup.PI2);
            setAxisX(0);
            setAxisZ(0);

            final float[] rotate = getEuler();

            if (!firstMode && rotate != null) {
                setAxisY(rotate[1]);
            }

            // HUD narrows the ranges to pi/2 and pi/3 while unlocked and zeroes them all while
            // locked.
            if (lockModeState == LockModeFragment.LockMode.HUD_MODE) {
                    if (! locked) {
                        setRanges(((float) Math.PI) * 0.5f,
                                1.0471976f,
                                ControlsGroup.PI2);
                    } else {
                        setRanges(0, 0, 0);
                    }
            }

        } else {
            // Flat layouts reset the display's Y rotation left by an earlier immersive recenter.
            if (player != null) {
                final Entity playerControl = player.getPlayerDisplayControl();

                if (playerControl != null) {
                    playerControl.setPostRotateY(0);
                }
            }

            if  (lockModeState ==  LockModeFragment.LockMode.THEATER_MODE) {

                // Theater keeps full ranges and turns the skybox by the current axes instead of
                // limiting head movement.
                setRanges(ControlsGroup.PI2,
                          ControlsGroup.PI2,
                          ControlsGroup.PI2);

                final Entity skyboxControl = getSceneManager().getSkyboxControl();

                if (skyboxControl != null) {
                    skyboxControl.setPostRotateX(getAxisX());
                    skyboxControl.setPostRotateY(-getAxisY());
                    skyboxControl.setPostRotateZ(-getAxisZ());
                }

            } else {
                if (locked) {
                        setRanges(0, 0, 0);
                        setAxisX(0);
                        setAxisZ(0);
                } else {
                    setRanges(ControlsGroup.PI2,
                             ((float) Math.PI) * 0.5f,
                              ControlsGroup.PI2);

                    setAxisX(0);
                    setAxisZ(0);
                }
            }
        }

        // Every path ends here, so locking always hides the controls and unlocking shows them.
        updateVisible(! locked );
    }

    private void updateSkybox() {
        final SceneManager sceneManager = getSceneManager();
        final boolean theaterMode = lockModeState == LockModeFragment.LockMode.THEATER_MODE;

        // Only theater mode with a flat layout gets a skybox: the last loaded item titled
        // "Theater", or null if none is loaded. Every other case passes null.
        if (theaterMode && !isImmersiveMode()) {
            SkyboxItem theaterSkybox = null;

            //search for and use Skybox if it is loaded
            for (final SkyboxItem skybox : getResourcesManager().getSkyboxList()) {
                if (skybox != null && skybox.getTitle() != null && skybox.getTitle().equals("Theater")) {
                    theaterSkybox = skybox;
                }
            }

            sceneManager.setSkybox(theaterSkybox);
        } else {
            sceneManager.setSkybox(null);
        }
    }

    private void updateVisible(final boolean visible) {
        controlsVisible = visible;
        setActionsEnabled(visible);
        setRecenterVisible(visible);

        if (playerControls != null) {
            playerControls.setVisible(visible);
        }

        // Hiding also fades the lock menu out; showing does not restore its alpha.
        if (lockModeFragment != null && !visible ) {
            lockModeFragment.setAlpha(0);
        }
    }

    private void applyLockMode() {
        // Each case calls setMode with the unchanged mode, which takes setMode's else branch and
        // reapplies ranges and skybox under the new lock state.
        switch (lockModeState) {
            case THEATER_MODE:
                // if already not in immersive mode, then lock control
                if (!isImmersiveMode()) {
                    locked = true;
                }
                setMode(mode);
                break;

            case HUD_MODE:
                camera.showAndStart();
                locked = false;
                setMode(mode);
                break;

            case LOCK_MODE:
                locked = true;
                setMode(mode);
                break;

            case NORMAL_MODE:
                locked = false;
                setMode(mode);
                updateVisible(true);
                break;
        }

        // The camera runs only in HUD mode and is hidden and stopped in every other mode.
        if ( lockModeState != LockModeFragment.LockMode.HUD_MODE)
        {
            camera.hideAndStop();
        }
    }

    public static String getAout() {
        // Only a device that reports OpenSL ES gets "opensles_android"; AudioTrack and any other
        // or unknown answer fall through to "android_audiotrack".
        final HWDecoderUtil.AudioOutput hwaout = HWDecoderUtil.getAudioOutputFromDevice();

        int aout = -1;
        if (hwaout == HWDecoderUtil.AudioOutput.AUDIOTRACK ||
            hwaout == HWDecoderUtil.AudioOutput.OPENSLES) {
            aout = hwaout == HWDecoderUtil.AudioOutput.OPENSLES ? AOUT_OPENSLES : AOUT_AUDIOTRACK;
        }
        return aout == AOUT_OPENSLES ? "opensles_android" : "android_audiotrack";
    }
}
