/*
 * Carries two block counts as a fixed 16-byte Mojo struct and converts it to and from wire bytes.
 * Deserializing wraps a ByteBuffer in a Message and a Decoder, then decode validates the header
 * and reads the two ints. encode writes them back at the same offsets decode reads. equals and
 * hashCode compare the exact class and both counts.
 */
package org.telrorio.fdmedia.mojom;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.telrorio.mojo.bindings.BindingsHelper;
import org.telrorio.mojo.bindings.DataHeader;
import org.telrorio.mojo.bindings.Decoder;
import org.telrorio.mojo.bindings.Encoder;
import org.telrorio.mojo.bindings.Message;
import org.telrorio.mojo.bindings.Struct;

/**
 * Pattern defines a block pattern using <code>encrypt_blocks</code>
 * and <code>skip_blocks</code>.
 **/
public final class Pattern extends Struct {

    /**
     * The 16 bytes are the 8-byte data header followed by two 4-byte ints at offsets 8 and 12.
     */
    private static final int STRUCT_SIZE = 16;
    /**
     * Only version 0 is listed, and readAndValidateDataHeader checks incoming headers against this
     * array.
     */
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[] {
            new DataHeader(STRUCT_SIZE, 0) };
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

    /**
     * Number of blocks in a pattern that are to be encrypted.
     **/
    public int encryptBlocks;
    /**
     * Number of blocks in a pattern that are to be unencrypted (skipped).
     **/
    public int skipBlocks;

    public Pattern() {
        this(0);
    }

    private Pattern(int version) {
        super(STRUCT_SIZE, version);
    }

    /**
     * Returns null if |decoder| is null.
     **/
    public static Pattern decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        // Depth is raised before reading and lowered in the finally block, so it is restored even
        // when reading the header or fields throws.
        decoder.increaseStackDepth();
        Pattern result;
        try {
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            result = new Pattern(mainDataHeader.elementsOrVersion);
            // Both fields belong to version 0, so any header with version 0 or higher has them
            // read.
            if (mainDataHeader.elementsOrVersion >= 0) {

                result.encryptBlocks = decoder.readInt(8);
            }
            if (mainDataHeader.elementsOrVersion >= 0) {

                result.skipBlocks = decoder.readInt(12);
            }
        } finally {
            decoder.decreaseStackDepth();
        }
        return result;
    }

    /**
     * Returns null if |data| is null.
     **/
    public static Pattern deserialize(ByteBuffer data) {
        if (data == null) {
            return null;
        }
        // The empty list means the message carries no handles, which this struct never needs.
        return deserialize(new Message(data, new ArrayList<>()));
    }

    public static Pattern deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @Override
    protected final void encode(Encoder encoder) {
        // Writes the header and returns an encoder positioned at the struct start, so offsets 8
        // and 12 here match those used in decode.
        Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);

        encoder0.encode(this.encryptBlocks, 8);

        encoder0.encode(this.skipBlocks, 12);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (Pattern.class != object.getClass()) {
          return false;
        }

        Pattern other = (Pattern) object;
        if (!(this.encryptBlocks == other.encryptBlocks)) {
            return false;
        }
        if (!(this.skipBlocks == other.skipBlocks)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Mixing in the class hash keeps equal counts in another struct type from hashing the same
        // way as this one.
        result = 31 * result + getClass().hashCode();
        result = 31 * result + BindingsHelper.hashCode(this.encryptBlocks);
        result = 31 * result + BindingsHelper.hashCode(this.skipBlocks);
        return result;
    }
}
