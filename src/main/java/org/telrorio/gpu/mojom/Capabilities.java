/*
 * Represents a message struct with no fields, so its encoded form is only the 8-byte header. The
 * decode method validates that header and returns a new instance, and both deserialize overloads
 * route bytes or a message into decode. Equality and hashing therefore depend only on the class.
 */
package org.telrorio.gpu.mojom;

public final class Capabilities extends org.telrorio.mojo.bindings.Struct {

    /**
     * Only the header; no payload bytes follow it.
     */
    private static final int STRUCT_SIZE = 8;
    private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[]{new org.telrorio.mojo.bindings.DataHeader(8, 0)};
    private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

    public Capabilities() {
        this(0);
    }

    private Capabilities(int version) {
        super(STRUCT_SIZE, version);
    }

    public static Capabilities decode(org.telrorio.mojo.bindings.Decoder decoder0) {
        if (decoder0 == null) {
            return null;
        }
        // Paired with the decrease in the finally block, so the depth is restored even if header
        // validation throws.
        decoder0.increaseStackDepth();
        try {
            org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);
            Capabilities result = new Capabilities(mainDataHeader.elementsOrVersion);
            return result;
        } finally {
            decoder0.decreaseStackDepth();
        }
    }

    public static Capabilities deserialize(java.nio.ByteBuffer data) {
        if (data == null) {
            return null;
        }
        // An empty handle list is enough because nothing here carries handles.
        return deserialize(new org.telrorio.mojo.bindings.Message(data, new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
    }

    public static Capabilities deserialize(org.telrorio.mojo.bindings.Message message) {
        return decode(new org.telrorio.mojo.bindings.Decoder(message));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
        // The encoder returned for the data offset is discarded, because there are no fields to
        // write after the header.
        encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (object == null || getClass() != object.getClass())
            return false;

        // Any two Capabilities instances are equal, as there is no state to compare.
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
        int result = 1;
        // Gives the same value for every instance, which keeps hashCode consistent with equals.
        result = 31 * result + getClass().hashCode();
        return result;
    }
}
