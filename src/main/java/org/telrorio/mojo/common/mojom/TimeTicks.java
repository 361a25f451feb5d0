/*
 * Handles a field-less message struct whose encoded form is just an 8-byte header at version 0. A
 * ByteBuffer is wrapped in a Message with an empty list and then in a Decoder, and decode reads
 * and checks the header before building an instance with the decoded version.
 */
package org.telrorio.mojo.common.mojom;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.telrorio.mojo.bindings.DataHeader;
import org.telrorio.mojo.bindings.Decoder;
import org.telrorio.mojo.bindings.Encoder;
import org.telrorio.mojo.bindings.Message;
import org.telrorio.mojo.bindings.Struct;

public final class TimeTicks extends Struct {

    private static final int STRUCT_SIZE = 8;
    /**
     * Holds the single header layout that decoding checks against and encoding emits.
     */
    private static final DataHeader VERSION_ARRAY[] = { new DataHeader(TimeTicks.STRUCT_SIZE, 0) };
    private static final DataHeader DEFAULT_STRUCT_INFO = TimeTicks.VERSION_ARRAY[0];

    public TimeTicks() {
        this(0);
    }

    private TimeTicks(int version) {
        super(STRUCT_SIZE, version);
    }

    public static TimeTicks decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }

        decoder.increaseStackDepth();
        try {
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            // The header's version is kept on the instance even though no field depends on it.
            TimeTicks result = new TimeTicks(mainDataHeader.elementsOrVersion);

            return result;
        } finally {
            decoder.decreaseStackDepth();
        }
    }

    public static TimeTicks deserialize(ByteBuffer data) {
        // A null buffer yields null instead of an exception, just as a null decoder does in
        // decode.
        if (data == null) {
            return null;
        }

        return TimeTicks.deserialize(new Message(data, new ArrayList<>()));
    }

    public static TimeTicks deserialize(Message message) {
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

        if (object == null || object.getClass() != TimeTicks.class) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Every instance hashes to the same class-derived value, which is consistent with equals
        // treating all TimeTicks instances as equal.
        result = 31 * result + TimeTicks.class.hashCode();
        return result;
    }
}
