/*
 * Holds a LibVLC instance and one parsed Media so that a video can be probed for its stereo layout
 * and panoramic flag. Call open with a path first; detectStereoAndPanoramicModes returns null
 * while no media is open. close releases both native objects and clears them, and open creates
 * LibVLC again if it is missing or released, so the same extractor can be reopened. Width and
 * height are only stored and returned here.
 */
package com.bravebex.video.utils;

import com.bravebex.infrastructure.FdLog;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibrariesManager;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.VLCUtil;

public class FrameExtractor implements AutoCloseable {

    private final static String logTag = FrameExtractor.class.getSimpleName();

    private LibVLC libVlc;

    private Media media = null;

    private int width = 100;

    private int height = 100;

    public FrameExtractor(final int width, final int height) {
        super();
        FdLog.d(logTag, "Constructor");
        this.width = width;
        this.height = height;
    }


    @Override
    public void close() throws Exception {
        FdLog.d(logTag, "close");

        if (libVlc != null) {
            // A failure while releasing LibVLC is logged, so the media is still released and both
            // fields are cleared.
            try {
                libVlc.release();
            }
            catch (Exception ex) {
                FdLog.e(logTag, ex);
            }
        }

        if (media != null) {
            media.release();
        }

        libVlc = null;
        media = null;
    }

    public RecognizerResult detectStereoAndPanoramicModes() {
        FdLog.d(logTag, "detectStereoAndPanoramicModes started");
        // The recognizer result must be exactly two bytes: byte 0 is the stereo mode and byte 1 is
        // nonzero when the video is panoramic. Any other length yields null.
        byte[] stereoModeData = media != null ? VLCUtil.recognizeStereoPanoramic(media) : null;
        if (stereoModeData != null) {
            if (stereoModeData.length > 2 || stereoModeData.length < 2) {
                return null;
            }
            byte stereoMode = stereoModeData[0];
            boolean panoramic = stereoModeData[1] != 0;
            return new RecognizerResult(panoramic, stereoMode);
        }
        else {
            FdLog.d(logTag, "detectStereoAndPanoramicModes result null");
        }
        return null;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void open(final String path) {
        // A LibVLC is obtained lazily from the shared LibrariesManager, and again after close or
        // an external release.
        if (libVlc == null || libVlc.isReleased()) {
            libVlc = LibrariesManager.Companion.getInstance().createLibVLC();
        }
        if (libVlc != null) {
            media = new Media(libVlc, path);
            media.parse();
        }
    }


}
