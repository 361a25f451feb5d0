/*
 * Carries an ordered array of Value unions across the bindings wire format. The struct body holds
 * one pointer at offset 8 to an array of 16-byte union slots. decode follows that pointer and
 * decodes each slot into result.values, and encode writes the same layout from the field. The
 * deserialize overloads build a Decoder over a buffer or message and defer to decode.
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
 * A list of Values.
 */
public final class ListValue extends Struct {

    /**
     * Sixteen bytes is the 8-byte header plus the single array pointer.
     */
    private static final int STRUCT_SIZE = 16;
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[] {new DataHeader(16, 0)};
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

    /**
     * Element order is kept on the wire. A null array is encoded as a null pointer.
     */
    public Value[] values;

    public ListValue() {
        this(0);
    }

    private ListValue(int version) {
        super(STRUCT_SIZE, version);
    }

    /**
     * Deserializes this message head into a new instance of ListValue.
     */
    public static ListValue decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        decoder.increaseStackDepth();
        try {
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            ListValue result = new ListValue(mainDataHeader.elementsOrVersion);

            if (mainDataHeader.elementsOrVersion >= 0) {

                {
                    Decoder decoder1 = decoder.readPointer(8, false);
                    {
                        // Passing -1 accepts an array of any length, and the count in its header
                        // sizes the result array.
                        DataHeader si1 = decoder1.readDataHeaderForPointerArray(-1);
                        result.values = new Value[si1.elementsOrVersion];
                        for (int i1 = 0; i1 < si1.elementsOrVersion; ++i1) {
                            
                            // Unions sit inline in 16-byte slots after the 8-byte array header, so
                            // element i starts at 8 + 16*i. For example, element 3 is at offset
                            // 56.
                            result.values[i1] = Value.decode(decoder1, 8 + ((8 + 8) * i1));
                            
                        }
                    }
                }
                
            }

            return result;
        } finally {
            decoder.decreaseStackDepth();
        }
    }

    /**
     * Deserializes a new instance of ListValue from the given buffer.
     */
    public static ListValue deserialize(ByteBuffer data) {
        if (data == null) {
            return null;
        }
        return deserialize(new Message(data, new ArrayList<>()));
    }

    /**
     * Deserializes a new instance of ListValue from the given message.
     */
    public static ListValue deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void encode(Encoder encoder0) {
        Encoder encoder = encoder0.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        
        if (values == null) {
            encoder.encodeNullPointer(8, false);
        } else {
            // Writes the array header for values.length union slots and points offset 8 of the
            // body at it. Each slot offset below mirrors the one decode reads.
            Encoder encoder1 = encoder.encodeUnionArray(values.length, 8, -1);
            for (int i0 = 0; i0 < values.length; ++i0) {
                
                encoder1.encode(values[i0], 8 + ((8 + 8) * i0), false);
                
            }
        }
        
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (ListValue.class != object.getClass()) {
            return false;
        }
        ListValue other = (ListValue) object;
        // deepEquals compares element by element with Value.equals and treats two null arrays as
        // equal. deepHashCode below follows the same rule, so equal instances hash alike.
        if (!Arrays.deepEquals(this.values, other.values)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + ListValue.class.hashCode();
        result = 31 * result + Arrays.deepHashCode(this.values);
        return result;
    }

}
