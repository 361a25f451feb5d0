// Stand-in for libVLC (org.videolan.libvlc.util.VLCUtil): CPU checks, and a thumbnail taken from the
// media's own frame with Android's MediaMetadataRetriever. The stereo/panorama recogniser of the
// native library is absent: it gives no result.
package org.videolan.libvlc.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.videolan.libvlc.Media;

import java.nio.ByteBuffer;

public class VLCUtil {
    public static class MachineSpecs {
        public boolean hasArmV6;
        public boolean hasArmV7;
        public boolean hasMips;
        public float frequency;
        public float bogoMIPS;
        public int processors;
    }

    public static boolean hasCompatibleCPU(android.content.Context context) {
        return true;
    }

    public static String getErrorMsg() {
        return null;
    }

    /**
     * Only the processor count is filled; the CPU flags stay false, and frequency and bogoMIPS
     * stay zero.
     */
    public static MachineSpecs getMachineSpecs() {
        MachineSpecs specs = new MachineSpecs();
        specs.processors = Runtime.getRuntime().availableProcessors();
        return specs;
    }

    /** ARGB_8888 pixels (width*height*4 bytes) of a frame scaled to the size, or null. */
    public static byte[] getThumbnail(Media media, int width, int height) {
        // The retriever chooses the frame, and scaling stretches it to the size without keeping
        // the aspect ratio.
        MediaMetadataRetriever retriever = null;
        try {
            retriever = media.openRetriever();
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true)
                    .copy(Bitmap.Config.ARGB_8888, false);
            ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
            scaled.copyPixelsToBuffer(buffer);
            return buffer.array();
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static byte[] recognizeStereoPanoramic(Media media) {
        return null;
    }
}
