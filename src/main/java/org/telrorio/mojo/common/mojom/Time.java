/*
 * Encodes and decodes a message struct with no fields, so its wire form is only an 8-byte header
 * at version 0. The deserialize overloads wrap the bytes in a Message and then a Decoder, and
 * decode reads the header and builds an instance holding the decoded version.
 */
package org.telrorio.mojo.common.mojom;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.telrorio.mojo.bindings.DataHeader;
import org.telrorio.mojo.bindings.Decoder;
import org.telrorio.mojo.bindings.Encoder;
import org.telrorio.mojo.bindings.Message;
import org.telrorio.mojo.bindings.Struct;

public final class Time extends Struct {

    private static final int STRUCT_SIZE = 8;
    /**
     * Holds the one accepted header, size 8 and version 0, which decode validates against and
     * encode writes.
     */
    private static final DataHeader VERSION_ARRAY[] = { new DataHeader(Time.STRUCT_SIZE, 0) };
    private static final DataHeader DEFAULT_STRUCT_INFO = Time.VERSION_ARRAY[0];

    public Time() {
        this(0);
    }

    private Time(int version) {
        super(STRUCT_SIZE, version);
    }

    public static Time decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }

        // The depth is raised before reading and lowered in finally, so it stays balanced even if
        // header validation throws.
        decoder.increaseStackDepth();
        try {
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            Time result = new Time(mainDataHeader.elementsOrVersion);

            return result;
        } finally {
            decoder.decreaseStackDepth();
        }
    }

    public static Time deserialize(ByteBuffer data) {
        if (data == null) {
            return null;
        }

        return Time.deserialize(new Message(data, new ArrayList<>()));
    }

    public static Time deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @Override
    protected final void encode(Encoder encoder) {
        // The struct has no fields; only the header is written.
        encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if (object == null || object.getClass() != Time.class) {
            return false;
        }

        // With no fields to compare, any two Time instances are equal, which keeps equals
        // consistent with the constant hashCode below.
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + Time.class.hashCode();
        return result;
    }
}
