// Stand-in for libVLC (org.videolan.libvlc.util.HWDecoderUtil): the audio output for this device.
package org.videolan.libvlc.util;

/**
 * Always AUDIOTRACK, whatever the device.
 */
public class HWDecoderUtil {
    public enum AudioOutput { OPENSLES, AUDIOTRACK, ALL }

    public static AudioOutput getAudioOutputFromDevice() {
        return AudioOutput.AUDIOTRACK;
    }
}
