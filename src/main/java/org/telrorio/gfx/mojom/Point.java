/*
 * Converts a point of two ints to and from the mojo wire format. deserialize wraps a ByteBuffer in
 * a Message with an empty list, builds a Decoder and calls decode, which checks the header against
 * VERSION_ARRAY and then reads x and y. encode writes the same two ints at the same offsets, so
 * the read and write offsets must stay in step.
 */
package org.telrorio.gfx.mojom;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.telrorio.mojo.bindings.BindingsHelper;
import org.telrorio.mojo.bindings.DataHeader;
import org.telrorio.mojo.bindings.Decoder;
import org.telrorio.mojo.bindings.Encoder;
import org.telrorio.mojo.bindings.Message;
import org.telrorio.mojo.bindings.Struct;

public final class Point extends Struct {

    /**
     * The fields start at offset 8, so the first 8 bytes hold the data header, x fills bytes 8 to
     * 11 and y fills bytes 12 to 15.
     */
    private static final int STRUCT_SIZE = 16;
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[] {new DataHeader(16, 0)};
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];
    public int x;
    public int y;

    /**
     * Constructor used when deserializing.
     */
    private Point(int version) {
        super(STRUCT_SIZE, version);
    }

    public Point() {
        this(0);
    }

    public static Point decode(Decoder decoder0) {
        if (decoder0 == null) {
            return null;
        }
        // Depth is raised before reading and lowered in the finally block, so it is restored even
        // when header validation throws.
        decoder0.increaseStackDepth();
        Point result;
        try {
            DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);
            result = new Point(mainDataHeader.elementsOrVersion);
            // Version 0 already carries both fields, so every header that passes validation has x
            // and y read.
            if (mainDataHeader.elementsOrVersion >= 0) {
                
                int _x;
                _x = decoder0.readInt(8);
                result.x = _x;
                
            }
            if (mainDataHeader.elementsOrVersion >= 0) {
                
                int _y;
                _y = decoder0.readInt(12);
                result.y = _y;
                
            }
        } finally {
            decoder0.decreaseStackDepth();
        }
        return result;
    }

    public static Point deserialize(ByteBuffer data) {
        if (data == null) {
            return null;
        }
        return deserialize(new Message(data, new ArrayList<>()));
    }

    public static Point deserialize(Message message) {
        return decode(new org.telrorio.mojo.bindings.Decoder(message));
    }


    @Override
    protected final void encode(Encoder encoder0) { 
        Encoder encoder1 = encoder0.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        
        encoder1.encode(this.x, 8);
        
        encoder1.encode(this.y, 12);
    }


    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }

        Point other = (Point) object;
        if (this.x != other.x)
            return false;
        if (this.y != other.y)
            return false;
        return true;
    }

    @Override
    public int hashCode() { 
        // The class hash goes in first, then each field with the usual factor 31, covering the
        // same two fields that equals compares.
        int result = 31 + getClass().hashCode();
        result = 31 * result + BindingsHelper.hashCode(this.x);
        result = 31 * result + BindingsHelper.hashCode(this.y);
        return result;
    }


}
