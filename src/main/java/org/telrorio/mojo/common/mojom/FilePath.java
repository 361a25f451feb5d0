/*
 * Represents a struct that carries only its 8-byte data header and no fields. decode validates
 * that header and returns an empty instance stamped with the header's version, encode writes only
 * the header, and every FilePath equals every other one.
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
 * A file path struct without fields of its own.
 */
public final class FilePath extends Struct {

    /**
     * Eight bytes is just the data header; there is no body to read or write.
     */
    private static final int STRUCT_SIZE = 8;
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[] {new DataHeader(8, 0)};
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];


    public FilePath() {
        this(0);
    }

    private FilePath(int version) {
        super(STRUCT_SIZE, version);
    }

    /**
     * Deserializes this message head into a new instance of FilePath.
     */
    public static FilePath decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        decoder.increaseStackDepth();
        try {
            // Only the header is read. The version it carries goes to the constructor, and nothing
            // further is consumed from the buffer.
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            FilePath result = new FilePath(mainDataHeader.elementsOrVersion);

            return result;
        } finally {
            decoder.decreaseStackDepth();
        }
    }

    /**
     * Deserializes a new instance of FilePath from the given buffer.
     */
    public static FilePath deserialize(ByteBuffer data) {
        if (data == null) {
            return null;
        }
        return deserialize(new Message(data, new ArrayList<>()));
    }

    /**
     * Deserializes a new instance of FilePath from the given message.
     */
    public static FilePath deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @Override
    protected final void encode(Encoder encoder0) {
        // The returned body encoder is discarded because there are no fields. The call is still
        // needed to emit the header.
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
        if (FilePath.class != object.getClass()) {
            return false;
        }
        // With no fields, class identity alone decides equality. hashCode returns the same value
        // for every instance, which keeps the two consistent.
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + FilePath.class.hashCode();
        return result;
    }

}
