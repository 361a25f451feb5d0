/*
 * Validates BufferingState values, of which none are listed. isKnownValue returns false for every
 * int, so validate throws DeserializationException for any input.
 */
package org.telrorio.fdmedia.mojom;

public final class BufferingState {
    private static final boolean IS_EXTENSIBLE = false;

    public static boolean isKnownValue(int value) {
        switch (value) {
            default:
                return false;
        }
    }

    public static void validate(int value) {
        if (isKnownValue(value)) {
            return;
        }

        throw new org.telrorio.mojo.bindings.DeserializationException("Invalid enum value.");
    }

    private BufferingState() {}
}
