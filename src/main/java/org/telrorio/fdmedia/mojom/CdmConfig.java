/*
 * Holds three CDM flags as a versioned struct. The flags are packed as bits of the byte at offset
 * 8, after the 8-byte header, and the struct is padded to 16 bytes. decode checks the header
 * against one version-0 layout and reads each bit. encode writes them at the same positions, and
 * equals and hashCode cover all three flags.
 */
package org.telrorio.fdmedia.mojom;

public final class CdmConfig extends org.telrorio.mojo.bindings.Struct {

    /**
     * 8 header bytes plus one byte of flag bits, rounded up to 16.
     */
    private static final int STRUCT_SIZE = 16;
    private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] { new org.telrorio.mojo.bindings.DataHeader(16, 0) };
    private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];
    public boolean allowDistinctiveIdentifier;
    public boolean allowPersistentState;
    public boolean useHwSecureCodecs;

    public static CdmConfig deserialize(java.nio.ByteBuffer data) {
        if (data == null) {
            return null;
        }
        return deserialize(new org.telrorio.mojo.bindings.Message(data, new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
    }

    public static CdmConfig deserialize(org.telrorio.mojo.bindings.Message message) {
        return decode(new org.telrorio.mojo.bindings.Decoder(message));
    }

    /**
     * A null decoder gives null. The stack depth is raised before reading and lowered in finally,
     * so it stays balanced if validation throws.
     */
    public static CdmConfig decode(org.telrorio.mojo.bindings.Decoder decoder0) {
        if (decoder0 == null) {
            return null;
        }
        decoder0.increaseStackDepth();
        try {
            org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);
            CdmConfig result = new CdmConfig(mainDataHeader.elementsOrVersion);
            // Each flag exists from version 0, so every validated header reads all three.
            if (mainDataHeader.elementsOrVersion >= 0) {
                
                // Bit 0 of byte 8. With only allowPersistentState set, bit 1 is the one on, so
                // that byte holds 2.
                result.allowDistinctiveIdentifier = decoder0.readBoolean(8, 0);
            }
            if (mainDataHeader.elementsOrVersion >= 0) {
                
                result.allowPersistentState = decoder0.readBoolean(8, 1);
            }
            if (mainDataHeader.elementsOrVersion >= 0) {
                
                result.useHwSecureCodecs = decoder0.readBoolean(8, 2);
            }
            return result;
        } finally {
            decoder0.decreaseStackDepth();
        }
    }

    @Override
    protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) { org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        
        // The byte offset and bit numbers must mirror decode exactly, or flags come back swapped.
        encoder0.encode(this.allowDistinctiveIdentifier, 8, 0);
        encoder0.encode(this.allowPersistentState, 8, 1);
        encoder0.encode(this.useHwSecureCodecs, 8, 2);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) return false;

        CdmConfig other = (CdmConfig) object;
        // Two configs are equal only when all three flags match.
        return (this.allowDistinctiveIdentifier == other.allowDistinctiveIdentifier)
&& (this.allowPersistentState == other.allowPersistentState)
&& (this.useHwSecureCodecs == other.useHwSecureCodecs)
;
    }

    @Override
    public int hashCode() {
        // 31-multiplier chain over the class hash, then the three flags in field order.
        int result = 1;;
        result = 31 * result + getClass().hashCode();;
        result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(this.allowDistinctiveIdentifier);;
        result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(this.allowPersistentState);;
        result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(this.useHwSecureCodecs);;
        return result;
    }

    private CdmConfig(int version) {
        super(STRUCT_SIZE, version);
    }

    /**
     * A new config is version 0 with all three flags false.
     */
    public CdmConfig() {
        this(0);
    }
}
