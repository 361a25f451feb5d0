/*
 * Converts a string-keyed map of Value unions to and from the bindings wire format, and compares
 * instances by that map. decode reads the struct header and follows the pointer at offset 8 to a
 * map record. It reads that record's key array and value array separately, then zips them by index
 * into a HashMap. encode splits the map back into two index-aligned arrays in the same layout. The
 * deserialize overloads wrap a buffer or message in a Decoder and hand it to decode.
 */
package org.telrorio.mojo.common.mojom;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.telrorio.mojo.bindings.BindingsHelper;
import org.telrorio.mojo.bindings.DataHeader;
import org.telrorio.mojo.bindings.Decoder;
import org.telrorio.mojo.bindings.Encoder;
import org.telrorio.mojo.bindings.Message;
import org.telrorio.mojo.bindings.Struct;

/**
 * A dictionary of string keys to Values.
 */
public final class DictionaryValue extends Struct {

    /**
     * Sixteen bytes is the 8-byte data header plus one 8-byte pointer to the map record. The
     * single DataHeader is what decode validates against and what encode writes.
     */
    private static final int STRUCT_SIZE = 16;
    private static final DataHeader[] VERSION_ARRAY = new DataHeader[] {new DataHeader(16, 0)};
    private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

    public Map<String, Value> values;

    public DictionaryValue() {
        this(0);
    }

    private DictionaryValue(int version) {
        super(STRUCT_SIZE, version);
    }

    /**
     * Deserializes this message head into a new instance of DictionaryValue.
     */
    public static DictionaryValue decode(Decoder decoder) {
        if (decoder == null) {
            return null;
        }
        // Raises the decoder's nesting depth while this struct is read. The finally block lowers
        // it again, so the count stays balanced even when a read throws.
        decoder.increaseStackDepth();
        try {
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            DictionaryValue result = new DictionaryValue(mainDataHeader.elementsOrVersion);

            if (mainDataHeader.elementsOrVersion >= 0) {

                {
                    Decoder decoder1 = decoder.readPointer(8, false);
                    {
                        // The map is itself a small record. Its header is read here, then its key
                        // array pointer sits at offset 8 and its value array pointer at offset 16.
                        decoder1.readDataHeaderForMap();
                        String[] keys;
                        Value[] values;
                        {
                            Decoder decoder2 = decoder1.readPointer(8, false);
                            DataHeader si2 = decoder2.readDataHeaderForPointerArray(-1);
                            keys = new String[si2.elementsOrVersion];
                            for (int i2 = 0; i2 < si2.elementsOrVersion; ++i2) {
                                
                                keys[i2] = decoder2.readString(8 + (8 * i2), false);
                                
                            }
                        }
                        {
                            Decoder decoder2 = decoder1.readPointer(16, false);
                            // Passing keys.length, where the key array passed -1, makes the header
                            // check require the value array to have the same count, so the
                            // index-by-index zip below lines up.
                            DataHeader si2 = decoder2.readDataHeaderForPointerArray(keys.length);
                            values = new Value[si2.elementsOrVersion];
                            for (int i2 = 0; i2 < si2.elementsOrVersion; ++i2) {
                                
                                // Each union slot is 16 bytes and follows the 8-byte array header,
                                // so entry i starts at 8 + 16*i. For example, entry 2 is at offset
                                // 40.
                                values[i2] = Value.decode(decoder2, 8 + ((8 + 8) * i2));
                                
                            }
                        }
                        result.values = new HashMap<String, Value>();
                        // Pairs are zipped by index. If the same key string appears twice,
                        // HashMap.put keeps the later value, and the map ends up smaller than the
                        // arrays.
                        for (int index = 0; index < keys.length; ++index) {
                            result.values.put(keys[index], values[index]);
                        }
                        
                    }
                }
                
            }

            return result;
        } finally {
            decoder.decreaseStackDepth();
        }
    }

    /**
     * Deserializes a new instance of DictionaryValue from the given buffer.
     */
    public static DictionaryValue deserialize(ByteBuffer data) {
        if (data == null) {
            return null;
        }
        return deserialize(new Message(data, new ArrayList<>()));
    }

    /**
     * Deserializes a new instance of DictionaryValue from the given message.
     */
    public static DictionaryValue deserialize(Message message) {
        return decode(new Decoder(message));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void encode(Encoder encoder0) {
        Encoder encoder = encoder0.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        
        if (values == null) {
            encoder.encodeNullPointer(8, false);
        } else {
            Encoder encoder1 = encoder.encoderForMap(8);
            // In this branch the local arrays named keys and values shadow the field, which is
            // reached as this.values. Both arrays are filled in one pass over entrySet, so key i
            // and value i always come from the same entry, in the map's iteration order.
            String[] keys = new java.lang.String[this.values.size()];
            Value[] values = new org.telrorio.mojo.common.mojom.Value[this.values.size()];
            {
                int index = 0;
                for (Map.Entry<String, Value> mapEntry : this.values.entrySet()) {
                    keys[index] = mapEntry.getKey();
                    values[index] = mapEntry.getValue();
                    ++index;
                }
            }
            {
                Encoder encoder2 = encoder1.encodePointerArray(keys.length, 8, -1);
                for (int i0 = 0; i0 < keys.length; ++i0) {
                    
                    encoder2.encode(keys[i0], 8 + (8 * i0), false);
                    
                }
            }
            {
                // The value array goes at offset 16 of the map record, with 16-byte union slots at
                // 8 + 16*i, matching the layout decode reads.
                Encoder encoder2 = encoder1.encodeUnionArray(values.length, 16, -1);
                for (int i0 = 0; i0 < values.length; ++i0) {
                    
                    encoder2.encode(values[i0], 8 + ((8 + 8) * i0), false);
                    
                }
            }
        }
        
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (DictionaryValue.class != object.getClass()) {
            return false;
        }
        DictionaryValue other = (DictionaryValue) object;
        // Equality and hashing depend only on the map contents. The class hash mixed into hashCode
        // is the same for every instance.
        if (!BindingsHelper.equals(this.values, other.values)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + DictionaryValue.class.hashCode();
        result = 31 * result + BindingsHelper.hashCode(this.values);
        return result;
    }

}
