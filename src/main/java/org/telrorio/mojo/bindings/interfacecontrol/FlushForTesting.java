/*
 * Carries a field-less struct message: encode writes only its data header, and decode reads and
 * validates that header, building an instance that keeps the header's elementsOrVersion value.
 * Both deserialize overloads funnel into decode through a Message and a Decoder, and decode
 * brackets its work with increaseStackDepth and decreaseStackDepth. With no state, every instance
 * equals every other and all share one hash code.
 */
package org.telrorio.mojo.bindings.interfacecontrol;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.telrorio.mojo.bindings.DataHeader;
import org.telrorio.mojo.bindings.Decoder;
import org.telrorio.mojo.bindings.Encoder;
import org.telrorio.mojo.bindings.Message;
import org.telrorio.mojo.bindings.Struct;

public final class FlushForTesting extends Struct {

    private static final int STRUCT_SIZE = 8;
    /**
     * Lists the only header decode accepts; DEFAULT_STRUCT_INFO reuses its single entry when
     * encoding.
     */
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[] {
        new DataHeader(8, 0)
    };
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];


    public FlushForTesting() {
        this(0);
    }

    /**
     * Lets decode store the elementsOrVersion read from the wire, while the public constructor
     * passes 0.
     */
    private FlushForTesting(int elementsOrVersion) {
        super(STRUCT_SIZE, elementsOrVersion);
    }

    public static FlushForTesting decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        decoder.increaseStackDepth();
        try {
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            FlushForTesting result = new FlushForTesting(mainDataHeader.elementsOrVersion);
            return result;
        } finally {
            // Runs even when header validation throws, so the decoder's depth is restored.
            decoder.decreaseStackDepth();
        }
    }

    public static FlushForTesting deserialize(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        return deserialize(new Message(buffer, new ArrayList<>()));
    }

    @SuppressWarnings("unchecked")
    public static FlushForTesting deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void encode(Encoder encoder) {
        // No fields; only the data header is written.
        encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == null || FlushForTesting.class != object.getClass()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int hashCode = prime + getClass().hashCode();

        return hashCode;
    }
}
