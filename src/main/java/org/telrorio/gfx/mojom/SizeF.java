/*
 * Carries a floating-point width and height across a message boundary. The encode method writes a
 * 16-byte struct, with width at byte 8 and height at byte 12 after the header. The decode method
 * validates that header and reads the two floats back from the same offsets. Both deserialize
 * overloads wrap their input in a decoder and hand it to decode, so all reading goes through one
 * path.
 */
package org.telrorio.gfx.mojom;

public final class SizeF extends org.telrorio.mojo.bindings.Struct {

    /**
     * Eight header bytes plus two four-byte floats; this must stay in step with the offsets used
     * in encode and decode.
     */
    private static final int STRUCT_SIZE = 16;
    private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[]{new org.telrorio.mojo.bindings.DataHeader(16, 0)};
    private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];
    /**
     * Declared before width, but on the wire height sits after width, at byte 12.
     */
    public float height;
    public float width;

    public SizeF() {
        this(0);
    }

    private SizeF(int version) {
        super(STRUCT_SIZE, version);
    }

    public static SizeF decode(org.telrorio.mojo.bindings.Decoder decoder0) {
        if (decoder0 == null) {
            return null;
        }
        // Depth is raised before reading and lowered in the finally block, so a failed header
        // check still restores it.
        decoder0.increaseStackDepth();
        try {
            org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);
            SizeF result = new SizeF(mainDataHeader.elementsOrVersion);
            if (mainDataHeader.elementsOrVersion >= 0) {
                result.width = decoder0.readFloat(8);
            }
            if (mainDataHeader.elementsOrVersion >= 0) {
                result.height = decoder0.readFloat(12);
            }
            return result;
        } finally {
            decoder0.decreaseStackDepth();
        }
    }

    public static SizeF deserialize(java.nio.ByteBuffer data) {
        if (data == null) {
            return null;
        }
        // Wraps the bytes with an empty handle list, since this struct carries no handles.
        return deserialize(new org.telrorio.mojo.bindings.Message(data, new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
    }

    public static SizeF deserialize(org.telrorio.mojo.bindings.Message message) {
        return decode(new org.telrorio.mojo.bindings.Decoder(message));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
        org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        encoder0.encode(this.width, 8);
        encoder0.encode(this.height, 12);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (object == null || getClass() != object.getClass())
            return false;

        SizeF other = (SizeF) object;

        // Compared with !=, so a NaN width makes two distinct instances unequal, while 0.0 and
        // -0.0 compare as equal.
        if (this.width != other.width)
            return false;

        if (this.height != other.height)
            return false;

        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
        int result = 1;
        // Mixes in the class first, then width and then height, each step multiplying the running
        // value by 31.
        result = 31 * result + getClass().hashCode();
        result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(this.width);
        result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(this.height);
        return result;
    }
}
