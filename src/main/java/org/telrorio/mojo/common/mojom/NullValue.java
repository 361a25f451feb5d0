/*
 * Models a value that carries no data, serialized as a bare 8-byte struct header. decode validates
 * the header and returns a fresh instance with the header's version, and encode writes that header
 * only. Equality depends solely on the runtime class being exactly NullValue.
 */
package org.telrorio.mojo.common.mojom;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.telrorio.mojo.bindings.DataHeader;
import org.telrorio.mojo.bindings.Decoder;
import org.telrorio.mojo.bindings.Encoder;
import org.telrorio.mojo.bindings.Message;
import org.telrorio.mojo.bindings.Struct;

/**
 * A null value; carries no fields.
 */
public final class NullValue extends Struct {

    /**
     * The header is the whole struct.
     */
    private static final int STRUCT_SIZE = 8;
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[] {new DataHeader(8, 0)};
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];


    public NullValue() {
        this(0);
    }

    private NullValue(int version) {
        super(STRUCT_SIZE, version);
    }

    /**
     * Deserializes this message head into a new instance of NullValue.
     */
    public static NullValue decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        // The depth counter is raised here and lowered in finally, so a failed header read still
        // leaves the decoder balanced.
        decoder.increaseStackDepth();
        try {
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            NullValue result = new NullValue(mainDataHeader.elementsOrVersion);

            // Nothing follows the header, so the instance is returned without further reads.
            return result;
        } finally {
            decoder.decreaseStackDepth();
        }
    }

    /**
     * Deserializes a new instance of NullValue from the given buffer.
     */
    public static NullValue deserialize(ByteBuffer data) {
        if (data == null) {
            return null;
        }
        return deserialize(new Message(data, new ArrayList<>()));
    }

    /**
     * Deserializes a new instance of NullValue from the given message.
     */
    public static NullValue deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @Override
    protected final void encode(Encoder encoder0) {
        // Emitting the header is the entire encoding; the body encoder it returns is not needed.
        encoder0.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (NullValue.class != object.getClass()) {
            return false;
        }
        // Any two NullValue objects compare equal, and hashCode yields one shared value, so they
        // behave as a single key in hashed collections.
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + NullValue.class.hashCode();
        return result;
    }

}
