/*
 * Holds one int, version, as a struct: encode writes the header from DEFAULT_STRUCT_INFO and then
 * version at offset 8, and decode reads them back in the same layout. The deserialize overloads
 * wrap a ByteBuffer in a Message and a Decoder before calling decode, which raises the decoder's
 * stack depth around the read and lowers it again afterwards. equals and hashCode both use version
 * alone, so two results with the same version compare equal and hash alike.
 */
package org.telrorio.mojo.bindings.interfacecontrol;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.telrorio.mojo.bindings.BindingsHelper;
import org.telrorio.mojo.bindings.DataHeader;
import org.telrorio.mojo.bindings.Decoder;
import org.telrorio.mojo.bindings.Encoder;
import org.telrorio.mojo.bindings.Message;
import org.telrorio.mojo.bindings.Struct;

public final class QueryVersionResult extends Struct {

    private static final int STRUCT_SIZE = 16;
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[] {
        new DataHeader(16, 0)
    };
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

    /**
     * Encoded and decoded at byte offset 8 of the struct data.
     */
    public int version;

    public QueryVersionResult() {
        this(0);
    }

    private QueryVersionResult(int elementsOrVersion) {
        super(STRUCT_SIZE, elementsOrVersion);
    }

    public static QueryVersionResult decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        decoder.increaseStackDepth();
        try {
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            QueryVersionResult result = new QueryVersionResult(mainDataHeader.elementsOrVersion);
            // Reads the field only for a non-negative elementsOrVersion; otherwise version keeps
            // its default 0.
            if (mainDataHeader.elementsOrVersion >= 0) {
                result.version = decoder.readInt(8);
            }
            return result;
        } finally {
            decoder.decreaseStackDepth();
        }
    }

    public static QueryVersionResult deserialize(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        return deserialize(new Message(buffer, new ArrayList<>()));
    }

    @SuppressWarnings("unchecked")
    public static QueryVersionResult deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void encode(Encoder encoder) {
        Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        encoder0.encode(this.version, 8);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == null || QueryVersionResult.class != object.getClass()) {
            return false;
        }

        QueryVersionResult other = (QueryVersionResult) object;
        if (this.version != other.version) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int hashCode = prime + getClass().hashCode();

        // For version 3 this gives (31 + class hash) * 31 + BindingsHelper.hashCode(3), so equal
        // versions yield equal hashes, as equals requires.
        hashCode = hashCode * prime + BindingsHelper.hashCode(this.version);

        return hashCode;
    }
}
