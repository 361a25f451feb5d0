/*
 * Carries one named property as a Mojo struct: a name string plus its Values. decode validates the
 * header, then reads each field at a fixed byte offset, and encode writes them at the same
 * offsets, so the two methods must change together. Both deserialize overloads wrap their input in
 * a Message and end at decode.
 */
package org.telrorio.blink.mojom.document_metadata;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.telrorio.mojo.bindings.BindingsHelper;
import org.telrorio.mojo.bindings.DataHeader;
import org.telrorio.mojo.bindings.Decoder;
import org.telrorio.mojo.bindings.Encoder;
import org.telrorio.mojo.bindings.Message;
import org.telrorio.mojo.bindings.Struct;

public final class Property extends Struct {

    /**
     * Must agree with the field offsets below, with name at offset 8 and values at offset 16.
     */
    private static final int STRUCT_SIZE = 32;
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[]{new DataHeader(32, 0)};
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

    public String name;
    public Values values;

    public Property() {
        this(0);
    }

    private Property(int version) {
        super(STRUCT_SIZE, version);
    }

    public static Property decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        // The finally block lowers the depth again even when validation or a field read throws, so
        // the shared decoder's nesting count stays balanced.
        decoder.increaseStackDepth();
        try {
            DataHeader header = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            Property result = new Property(header.elementsOrVersion);
            // Both fields belong to version 0, so any header that passed validation leads to both
            // being read.
            if (header.elementsOrVersion >= 0) { result.name = decoder.readString(8, false); }
            if (header.elementsOrVersion >= 0) { result.values = Values.decode(decoder, 16); }
            return result;
        } finally {
            decoder.decreaseStackDepth();
        }
    }

    public static Property deserialize(ByteBuffer data) {
        if (data == null) {
            return null;
        }
        // The message is built with an empty handle list, so only the bytes in data are available
        // to decode.
        return deserialize(new Message(data, new ArrayList<>()));
    }

    public static Property deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @Override
    protected final void encode(Encoder encoder) { Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        // The false arguments mark name and values as not nullable.
        encoder0.encode(this.name, 8, false);
        encoder0.encode(this.values, 16, false); }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Compares exact classes, so an object of any other class is never equal.
        if (getClass() != object.getClass()) {
            return false;
        }

        Property other = (Property) object;
        if (!BindingsHelper.equals(this.name, other.name)) { return false; }
        if (!BindingsHelper.equals(this.values, other.values)) { return false; }
        return true;
    }

    @Override
    public int hashCode() {
        // Seeds with the class hash, then folds in name and values with multiplier 31, the same
        // fields equals compares.
        int result = 31 + getClass().hashCode();
        result = 31 * result + BindingsHelper.hashCode(this.name);
        return 31 * result + BindingsHelper.hashCode(this.values);
    }
}
