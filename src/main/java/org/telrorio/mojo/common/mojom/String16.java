/*
 * Moves an array of 16-bit units between a Java short[] and the bindings wire format. The struct
 * body holds one pointer at offset 8 to a primitive array. decode reads it into data, and encode
 * writes data back through the same offset and arguments, so the two stay symmetric. equals and
 * hashCode compare the array contents rather than its identity.
 */
package org.telrorio.mojo.common.mojom;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.telrorio.mojo.bindings.DataHeader;
import org.telrorio.mojo.bindings.Decoder;
import org.telrorio.mojo.bindings.Encoder;
import org.telrorio.mojo.bindings.Message;
import org.telrorio.mojo.bindings.Struct;

/**
 * A string held as an array of 16-bit code units.
 */
public final class String16 extends Struct {

    /**
     * Sixteen bytes is the header plus one 8-byte pointer to the short array.
     */
    private static final int STRUCT_SIZE = 16;
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[] {new DataHeader(16, 0)};
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

    /**
     * Units are kept as raw shorts, with no conversion to a Java String here.
     */
    public short[] data;

    public String16() {
        this(0);
    }

    private String16(int version) {
        super(STRUCT_SIZE, version);
    }

    /**
     * Deserializes this message head into a new instance of String16.
     */
    public static String16 decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        decoder.increaseStackDepth();
        try {
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            String16 result = new String16(mainDataHeader.elementsOrVersion);

            if (mainDataHeader.elementsOrVersion >= 0) {

                
                // Reads the array pointed to from offset 8. Passing -1 leaves the length
                // unchecked, so an empty array on the wire yields a zero-length result.
                result.data = decoder.readShorts(8, 0, -1);
                
            }

            return result;
        } finally {
            decoder.decreaseStackDepth();
        }
    }

    /**
     * Deserializes a new instance of String16 from the given buffer.
     */
    public static String16 deserialize(ByteBuffer data) {
        if (data == null) {
            return null;
        }
        return deserialize(new Message(data, new ArrayList<>()));
    }

    /**
     * Deserializes a new instance of String16 from the given message.
     */
    public static String16 deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void encode(Encoder encoder0) {
        Encoder encoder = encoder0.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        
        // Uses the same offset, flag and length arguments as the readShorts call in decode, so
        // what is written reads back unchanged.
        encoder.encode(data, 8, 0, -1);
        
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (String16.class != object.getClass()) {
            return false;
        }
        String16 other = (String16) object;
        // Arrays.equals compares contents and treats two null arrays as equal. Arrays.hashCode
        // follows the same rule, so equal instances hash alike.
        if (!Arrays.equals(this.data, other.data)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + String16.class.hashCode();
        result = 31 * result + Arrays.hashCode(this.data);
        return result;
    }

}
