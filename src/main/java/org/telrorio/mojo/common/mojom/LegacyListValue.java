/*
 * Gives a header-only struct with no fields a bindings wire form. decode checks the 8-byte data
 * header and returns a new instance carrying the header's version, and encode emits that same
 * header and nothing more. Two instances are equal whenever both are exactly this class.
 */
package org.telrorio.mojo.common.mojom;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.telrorio.mojo.bindings.DataHeader;
import org.telrorio.mojo.bindings.Decoder;
import org.telrorio.mojo.bindings.Encoder;
import org.telrorio.mojo.bindings.Message;
import org.telrorio.mojo.bindings.Struct;

public final class LegacyListValue extends Struct {

    /**
     * Size 8 covers the data header alone.
     */
    private static final int STRUCT_SIZE = 8;
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[] {new DataHeader(8, 0)};
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];


    public LegacyListValue() {
        this(0);
    }

    private LegacyListValue(int version) {
        super(STRUCT_SIZE, version);
    }

    /**
     * Deserializes this message head into a new instance of LegacyListValue.
     */
    public static LegacyListValue decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        // Paired with the decrease in finally, so the decoder's depth count is restored even if
        // header validation throws.
        decoder.increaseStackDepth();
        try {
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            LegacyListValue result = new LegacyListValue(mainDataHeader.elementsOrVersion);

            return result;
        } finally {
            decoder.decreaseStackDepth();
        }
    }

    /**
     * Deserializes a new instance of LegacyListValue from the given buffer.
     */
    public static LegacyListValue deserialize(ByteBuffer data) {
        if (data == null) {
            return null;
        }
        return deserialize(new Message(data, new ArrayList<>()));
    }

    /**
     * Deserializes a new instance of LegacyListValue from the given message.
     */
    public static LegacyListValue deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @Override
    protected final void encode(Encoder encoder0) {
        // Called only for its effect of writing the header; no body follows.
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
        if (LegacyListValue.class != object.getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Constant for every instance, matching equals, which ignores all state beyond the class.
        result = 31 * result + LegacyListValue.class.hashCode();
        return result;
    }

}
