/*
 * Checks pixel-format enum values: validate asks isKnownValue and throws DeserializationException
 * whenever that reports the value as unknown.
 */
package org.telrorio.fdmedia.mojom;

import org.telrorio.mojo.bindings.DeserializationException;

public final class VideoPixelFormat {

    private static final boolean IS_EXTENSIBLE = false;
    private VideoPixelFormat() {}

    public static boolean isKnownValue(int value) {
        return false;
    }

    public static void validate(int value) {
        if (!isKnownValue(value))
            throw new DeserializationException("Invalid enum value.");
    }

}
