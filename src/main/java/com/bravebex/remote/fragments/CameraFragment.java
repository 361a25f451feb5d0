/*
 * Shows the device camera preview on a video display control inside a frame layout. initCamera
 * opens the camera lazily, sizes the display to the preview aspect ratio and routes preview frames
 * into the display's SurfaceTexture. showAndStart and updateDisplay both call initCamera until it
 * succeeds. A frame listener sets a flag that updateDisplay consumes by pulling the newest frame
 * into the texture, so updateDisplay must be called repeatedly for the picture to change.
 * Visibility is tracked through alpha.
 */
package com.bravebex.remote.fragments;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.video.controls.VideoDisplayControl;

public class CameraFragment extends FrameLayout {
    private static final String logTag = "CameraFragment";

    private VideoDisplayControl videoDisplay;
    private SurfaceTexture surfaceTexture;
    private ParentProvider fakeParent;
    private boolean cameraReady = false;
    private boolean frameAvailable;
    /**
     * Static, so every instance shares the opened camera: initCamera assigns it and release frees
     * it.
     */
    private static Camera camera;

    public CameraFragment(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
        videoDisplay = new VideoDisplayControl();
        ControlsBuilder.setBaseProperties(videoDisplay, 0, 0, 0, 0.5f, 0.5f, getWidth(), getHeight());
        addControl(videoDisplay);
    }

    @Override
    public boolean isStarted() {
        // Started means visible: hideAndStop sets alpha to 0 and showAndStart sets it to 1.
        return getAlpha() != 0;
    }

    public void hideAndStop() {
        setAlpha(0);
        if (cameraReady) {
            camera.stopPreview();
        }
    }

    public void showAndStart() {
        setAlpha(1);
        if (!cameraReady) {
            initCamera();
        }
        if (cameraReady) {
            camera.startPreview();
        }
    }

    public void updateDisplay() {
        if (cameraReady) {
            if (frameAvailable) {
                surfaceTexture.updateTexImage();
                frameAvailable = false;
            }
        } else {
            initCamera();
        }
    }

    public void initCamera() {
        FdLog.d(logTag, "initCamera");
        Camera opened = null;
        try {
            camera = opened = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            // The height is fixed at 30 units and the width is scaled by the preview ratio. A
            // 1280x720 preview gives a ratio of 1.78 and a width of about 53.3.
            float aspectRatio = (float) (size.width) / size.height;
            float viewHeight = 30f;
            float viewWidth = aspectRatio * viewHeight;
            videoDisplay.setSize(viewWidth, viewHeight);
            videoDisplay.invalidateSize();
            videoDisplay.setVisible(true);
            surfaceTexture = videoDisplay.getSurfaceTexture();
            surfaceTexture.setOnFrameAvailableListener(surfaceTexture -> frameAvailable = true);
            camera.setPreviewTexture(surfaceTexture);
            cameraReady = true;
        } catch (Exception e) {
            FdLog.e(logTag, e);
            // On any failure the opened camera is freed and the shared field cleared. cameraReady
            // stays false, so the next updateDisplay or showAndStart tries again.
            if (opened != null) {
                opened.release();
                camera = null;
            }
        }
    }

    public void release() {
        if (cameraReady) {
            camera.release();
            cameraReady = false;
        }
    }

    public void setFakeParent(final ParentProvider fakeParent) {
        this.fakeParent = fakeParent;
        fakeParent.setPosition(0f, 0f, 1f);
        setParent(fakeParent);
    }

    public ParentProvider getFakeParent() {
        return fakeParent;
    }


}
