/*
 * Defines AudioParameters as a struct with no fields. It serializes to an 8-byte header only,
 * decodes by checking that header against a single version-0 entry, and treats any two instances
 * as equal with the same hash.
 */
package org.telrorio.fdmedia.mojom;

public final class AudioParameters extends org.telrorio.mojo.bindings.Struct {

    private static final int STRUCT_SIZE = 8;
    private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] { new org.telrorio.mojo.bindings.DataHeader(8, 0) };
    private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

    /**
     * A null buffer gives null; otherwise the buffer is wrapped with an empty handle list and
     * decoded.
     */
    public static AudioParameters deserialize(java.nio.ByteBuffer data) {
        if (data == null) {
            return null;
        }
        return deserialize(new org.telrorio.mojo.bindings.Message(data, new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
    }

    public static AudioParameters deserialize(org.telrorio.mojo.bindings.Message message) {
        return decode(new org.telrorio.mojo.bindings.Decoder(message));
    }

    /**
     * Raises the decoder's stack depth around reading the header and lowers it in finally, so a
     * failed validation still leaves the depth balanced.
     */
    public static AudioParameters decode(org.telrorio.mojo.bindings.Decoder decoder0) {
        if (decoder0 == null) {
            return null;
        }
        decoder0.increaseStackDepth();
        try {
            org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);
            AudioParameters result = new AudioParameters(mainDataHeader.elementsOrVersion);
            return result;
        } finally {
            decoder0.decreaseStackDepth();
        }
    }

    @Override
    protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) { org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // There are no fields to compare, so matching classes is enough for equality.
        if (object == null || getClass() != object.getClass()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() + 31;
    }

    private AudioParameters(int version) {
        super(STRUCT_SIZE, version);
    }

    public AudioParameters() {
        this(0);
    }
}
