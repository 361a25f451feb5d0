/*
 * isKnownValue falls straight to its default branch and returns false for every int, so validate
 * throws a DeserializationException for 0, -1 or any other input.
 */
package org.telrorio.fdmedia.mojom;

/**
 * HdcpVersion enum without any known values; every value fails validation.
 */
public final class HdcpVersion {


    private HdcpVersion() {}

    private static final boolean IS_EXTENSIBLE = false;


    public static boolean isKnownValue(int value) {
        switch (value) {
            default:
                return IS_EXTENSIBLE;
        }
    }

    public static void validate(int value) {
        if (isKnownValue(value))
            return;

        throw new org.telrorio.mojo.bindings.DeserializationException("Invalid enum value.");
    }
}
