/*
 * Models a struct with no fields, carried as an 8-byte header at version 0. Decoding reads and
 * checks that header, encoding writes only the header, and any two instances of the class compare
 * equal.
 */
package org.telrorio.fdmedia.mojom;

public final class EosVideoFrameData extends org.telrorio.mojo.bindings.Struct {

    private static final int STRUCT_SIZE = 8;
    /**
     * The only accepted layout is size 8 at version 0; readAndValidateDataHeader checks the
     * incoming header against this list, and its elementsOrVersion becomes the new instance's
     * version.
     */
    private static final org.telrorio.mojo.bindings.DataHeader[]
            VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {
                    new org.telrorio.mojo.bindings.DataHeader(8, 0)};
    private static final org.telrorio.mojo.bindings.DataHeader
            DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

    public EosVideoFrameData() {
        this(0);
    }

    private EosVideoFrameData(int version) {
        super(STRUCT_SIZE, version);
    }

    /**
     * @param decoder The {@link org.telrorio.mojo.bindings.Decoder} instance to use.
     * @return The deserialized struct.
     */
    public static EosVideoFrameData decode(
            org.telrorio.mojo.bindings.Decoder decoder) {
        // A null decoder yields null rather than an exception.
        if (decoder == null) {
            return null;
        }
        // The depth increase is undone in the finally block, so the depth is restored even when
        // header validation throws.
        decoder.increaseStackDepth();
        try {
            EosVideoFrameData result =
                    new EosVideoFrameData(
                            decoder.readAndValidateDataHeader(VERSION_ARRAY).elementsOrVersion);
            return result;
        } finally {
            decoder.decreaseStackDepth();
        }
    }

    /**
     * @param byteBuffer The byte buffer {@link java.nio.ByteBuffer} to deserialize.
     * @return The deserialized struct.
     */
    public static EosVideoFrameData deserialize(java.nio.ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return null;
        }
        // The handle list is empty because this struct has no handle fields to read.
        return deserialize(new org.telrorio.mojo.bindings.Message(
                byteBuffer, new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
    }

    /**
     * @param message The message {@link org.telrorio.mojo.bindings.Message} to deserialize.
     * @return The deserialized struct.
     */
    public static EosVideoFrameData deserialize(
            org.telrorio.mojo.bindings.Message message) {
        return decode(new org.telrorio.mojo.bindings.Decoder(message));
    }

    @Override
    protected final void encode(org.telrorio.mojo.bindings.Encoder encoder0) {
        // Only the header is written; no field data follows it.
        encoder0.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
    }

    @Override
    public boolean equals(java.lang.Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        // With no fields to compare, any two objects of exactly this class are equal.
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The hash depends only on the class, which keeps it consistent with equals.
        result = 31 * result + getClass().hashCode();
        return result;
    }
}
