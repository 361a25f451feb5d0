/*
 * Connects the AudioOutputStream interface to the message-based bindings layer. MANAGER reports
 * the interface name and version 0, and it builds a Proxy for the calling side or a Stub that
 * wraps an implementation. The Proxy turns play, pause and setVolume into a parameter struct,
 * serializes it under a header that carries the method's ordinal, and hands it to the message
 * receiver without waiting for a reply. The Stub reverses this: it validates the header, switches
 * on its type, decodes the payload and calls the matching method on the implementation. The
 * ordinal constants are the shared contract between the two sides.
 */
package org.telrorio.fdmedia.mojom;

class AudioOutputStream_Internal {

    /**
     * Shared entry point for this interface; the Stub also passes it to the control-message
     * helpers for types -2 and -1.
     */
    public static final org.telrorio.mojo.bindings.Interface.Manager<AudioOutputStream, AudioOutputStream.Proxy> MANAGER = new org.telrorio.mojo.bindings.Interface.Manager<AudioOutputStream, AudioOutputStream.Proxy>() {

        @Override
        public String getName() {
            return "fdmedia::mojom::AudioOutputStream";
        }

        @Override
        public int getVersion() {
            return 0;
        }

        @Override
        public Proxy buildProxy(org.telrorio.mojo.system.Core core, org.telrorio.mojo.bindings.MessageReceiverWithResponder messageReceiver) {
            return new Proxy(core, messageReceiver);
        }

        @Override
        public Stub buildStub(org.telrorio.mojo.system.Core core, AudioOutputStream impl) {
            return new Stub(core, impl);
        }

        @Override
        public AudioOutputStream[] buildArray(int size) {
            return new AudioOutputStream[size];
        }
    };

    /**
     * Header type numbers for the three methods. The Proxy writes them and the Stub's switch reads
     * them, so changing a value on one side only would send calls to the wrong method or have them
     * rejected.
     */
    private static final int PAUSE_ORDINAL = 1;

    private static final int PLAY_ORDINAL = 0;

    private static final int SET_VOLUME_ORDINAL = 2;

    /**
     * Payload for pause with no fields. Its 8-byte size is the data header alone, so decoding only
     * checks the header and builds an instance.
     */
    static final class AudioOutputStreamPauseParams extends org.telrorio.mojo.bindings.Struct {

        private static final int STRUCT_SIZE = 8;
        /**
         * A single accepted layout, size 8 at version 0; the incoming header is validated against
         * this list.
         */
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] { new org.telrorio.mojo.bindings.DataHeader(8, 0) };
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        /**
         * A null buffer gives null. Otherwise the buffer is wrapped in a Message with an empty
         * handle list, because this struct carries no handles.
         */
        public static AudioOutputStreamPauseParams deserialize(java.nio.ByteBuffer data) {
            if (data == null) {
                return null;
            }
            return deserialize(new org.telrorio.mojo.bindings.Message(data, new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
        }

        public static AudioOutputStreamPauseParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        /**
         * The stack depth is raised before reading and lowered in finally, so it stays balanced
         * even when header validation throws.
         */
        public static AudioOutputStreamPauseParams decode(org.telrorio.mojo.bindings.Decoder decoder0) {
            if (decoder0 == null) {
                return null;
            }
            decoder0.increaseStackDepth();
            try {
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);
                // The version read from the header is kept on the instance through the private
                // constructor.
                AudioOutputStreamPauseParams result = new AudioOutputStreamPauseParams(mainDataHeader.elementsOrVersion);
                return result;
            } finally {
                decoder0.decreaseStackDepth();
            }
        }

        /**
         * The only step is getting the encoder for DEFAULT_STRUCT_INFO; no fields follow the
         * header.
         */
        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) { org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // There are no fields, so any two instances of exactly this class are equal.
            if (object == null || getClass() != object.getClass()) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // A constant per class, which keeps it consistent with equals, where every instance
            // matches.
            return getClass().hashCode() + 31;
        }

        private AudioOutputStreamPauseParams(int version) {
            super(STRUCT_SIZE, version);
        }

        /**
         * New outgoing instances use version 0, the only version listed in VERSION_ARRAY.
         */
        public AudioOutputStreamPauseParams() {
            this(0);
        }
    }

    /**
     * Empty payload for play, with the same 8-byte layout as the pause params; only the ordinal in
     * the message header tells the two calls apart.
     */
    static final class AudioOutputStreamPlayParams extends org.telrorio.mojo.bindings.Struct {

        private static final int STRUCT_SIZE = 8;
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] { new org.telrorio.mojo.bindings.DataHeader(8, 0) };
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        public static AudioOutputStreamPlayParams deserialize(java.nio.ByteBuffer data) {
            if (data == null) {
                return null;
            }
            return deserialize(new org.telrorio.mojo.bindings.Message(data, new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
        }

        public static AudioOutputStreamPlayParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        /**
         * Same null check and balanced stack-depth handling as the pause decoder; a header that
         * does not match VERSION_ARRAY makes the read throw.
         */
        public static AudioOutputStreamPlayParams decode(org.telrorio.mojo.bindings.Decoder decoder0) {
            if (decoder0 == null) {
                return null;
            }
            decoder0.increaseStackDepth();
            try {
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);
                AudioOutputStreamPlayParams result = new AudioOutputStreamPlayParams(mainDataHeader.elementsOrVersion);
                return result;
            } finally {
                decoder0.decreaseStackDepth();
            }
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) { org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return getClass().hashCode() + 31;
        }

        private AudioOutputStreamPlayParams(int version) {
            super(STRUCT_SIZE, version);
        }

        public AudioOutputStreamPlayParams() {
            this(0);
        }
    }

    /**
     * Payload for setVolume: 16 bytes, made of the 8-byte header followed by one 8-byte double.
     */
    static final class AudioOutputStreamSetVolumeParams extends org.telrorio.mojo.bindings.Struct {

        private static final int STRUCT_SIZE = 16;
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] { new org.telrorio.mojo.bindings.DataHeader(16, 0) };
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];
        public double volume;

        public static AudioOutputStreamSetVolumeParams deserialize(java.nio.ByteBuffer data) {
            if (data == null) {
                return null;
            }
            return deserialize(new org.telrorio.mojo.bindings.Message(data, new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
        }

        public static AudioOutputStreamSetVolumeParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        public static AudioOutputStreamSetVolumeParams decode(org.telrorio.mojo.bindings.Decoder decoder0) {
            if (decoder0 == null) {
                return null;
            }
            decoder0.increaseStackDepth();
            try {
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);
                AudioOutputStreamSetVolumeParams result = new AudioOutputStreamSetVolumeParams(mainDataHeader.elementsOrVersion);
                // The volume field is present from version 0, so every header that passes
                // validation reaches this read.
                if (mainDataHeader.elementsOrVersion >= 0) {
                    
                    // Byte offset 8 sits right after the header; this must match the offset used
                    // in encode.
                    result.volume = decoder0.readDouble(8);
                }
                return result;
            } finally {
                decoder0.decreaseStackDepth();
            }
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) { org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
            
            // Written at offset 8 to mirror the decoder. Moving it on one side only would make the
            // receiver read a different value.
            encoder0.encode(this.volume, 8);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) return false;

            AudioOutputStreamSetVolumeParams other = (AudioOutputStreamSetVolumeParams) object;
            // The comparison uses double ==, so a NaN volume is never equal to another instance,
            // and 0.0 equals -0.0.
            return (this.volume == other.volume)
;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier chain: it starts at 1, mixes in the class hash, then the
            // volume's hash.
            int result = 1;;
            result = 31 * result + getClass().hashCode();;
            result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(this.volume);;
            return result;
        }

        private AudioOutputStreamSetVolumeParams(int version) {
            super(STRUCT_SIZE, version);
        }

        public AudioOutputStreamSetVolumeParams() {
            this(0);
        }
    }

    /**
     * Calling side: every method is one-way and goes through accept, so the Stub must handle these
     * types in accept, not acceptWithResponder.
     */
    static final class Proxy extends org.telrorio.mojo.bindings.Interface.AbstractProxy implements AudioOutputStream.Proxy { 

        Proxy(org.telrorio.mojo.system.Core core, org.telrorio.mojo.bindings.MessageReceiverWithResponder messageReceiver) {
            super(core, messageReceiver);
        }

        @Override
        public void pause() {
            // A fresh params object is built for each call and serialized with the core and a
            // header holding the pause ordinal.
            AudioOutputStreamPauseParams _message = new AudioOutputStreamPauseParams();
            getProxyHandler().getMessageReceiver().accept(
                    _message.serializeWithHeader(
                            getProxyHandler().getCore(),
                            new org.telrorio.mojo.bindings.MessageHeader(PAUSE_ORDINAL)));
        }

        @Override
        public void play() {
            // Same path as pause, but the header carries PLAY_ORDINAL.
            AudioOutputStreamPlayParams _message = new AudioOutputStreamPlayParams();
            getProxyHandler().getMessageReceiver().accept(
                    _message.serializeWithHeader(
                            getProxyHandler().getCore(),
                            new org.telrorio.mojo.bindings.MessageHeader(PLAY_ORDINAL)));
        }

        @Override
        public void setVolume(double volume) {
            AudioOutputStreamSetVolumeParams _message = new AudioOutputStreamSetVolumeParams();
            // The caller's value is copied into the struct unchanged; no range check happens here.
            _message.volume = volume;
            getProxyHandler().getMessageReceiver().accept(
                    _message.serializeWithHeader(
                            getProxyHandler().getCore(),
                            new org.telrorio.mojo.bindings.MessageHeader(SET_VOLUME_ORDINAL)));
        }
    }

    /**
     * Receiving side: turns incoming messages back into calls on the wrapped implementation.
     */
    static final class Stub extends org.telrorio.mojo.bindings.Interface.Stub<AudioOutputStream> {

        Stub(org.telrorio.mojo.system.Core core, AudioOutputStream impl) {
            super(core, impl);
        }

        @Override
        public boolean accept(org.telrorio.mojo.bindings.Message message) {
            try {
                org.telrorio.mojo.bindings.ServiceMessage messageWithHeader =
                        message.asServiceMessage();
                org.telrorio.mojo.bindings.MessageHeader header = messageWithHeader.getHeader();
                // Only messages with no flags are taken here. One that expects a response fails
                // this check and is refused.
                if (!header.validateHeader(org.telrorio.mojo.bindings.MessageHeader.NO_FLAG)) {
                    return false;
                }
                switch(header.getType()) {
                    // Interface control message: run or close pipe.
                    case -2:
                        return org.telrorio.mojo.bindings.InterfaceControlMessagesHelper.handleRunOrClosePipe(
                                AudioOutputStream_Internal.MANAGER, messageWithHeader);
                    case PAUSE_ORDINAL: {
                        // Decoding runs before the call, so a malformed payload throws
                        // DeserializationException and the implementation is never invoked.
                        AudioOutputStreamPauseParams data =
                                AudioOutputStreamPauseParams.deserialize(messageWithHeader.getPayload());
                        getImpl().pause();
                        return true;
                    }
                    case PLAY_ORDINAL: {
                        AudioOutputStreamPlayParams data =
                                AudioOutputStreamPlayParams.deserialize(messageWithHeader.getPayload());
                        getImpl().play();
                        return true;
                    }
                    case SET_VOLUME_ORDINAL: {
                        AudioOutputStreamSetVolumeParams data =
                                AudioOutputStreamSetVolumeParams.deserialize(messageWithHeader.getPayload());
                        // The decoded volume is passed straight to the implementation.
                        getImpl().setVolume(data.volume);
                        return true;
                    }
                    default:
                        // An unknown ordinal, for example 3, is refused with false.
                        return false;
                }
            } catch (org.telrorio.mojo.bindings.DeserializationException e) {
                // Decoding failures are printed to standard error and reported as false, not
                // rethrown.
                System.err.println(e.toString());
                return false;
            }
        }

        @Override
        public boolean acceptWithResponder(org.telrorio.mojo.bindings.Message message, org.telrorio.mojo.bindings.MessageReceiver responder) {
            try {
                org.telrorio.mojo.bindings.ServiceMessage messageWithHeader =
                        message.asServiceMessage();
                org.telrorio.mojo.bindings.MessageHeader header = messageWithHeader.getHeader();
                // The header must carry the expects-response flag; a plain one-way message fails
                // here.
                if (!header.validateHeader(org.telrorio.mojo.bindings.MessageHeader.MESSAGE_EXPECTS_RESPONSE_FLAG)) {
                    return false;
                }
                switch(header.getType()) {
                    // Interface control message: run.
                    case -1:
                        return org.telrorio.mojo.bindings.InterfaceControlMessagesHelper.handleRun(
                                getCore(), AudioOutputStream_Internal.MANAGER, messageWithHeader, responder);
                    default:
                        return false;
                }
            } catch (org.telrorio.mojo.bindings.DeserializationException e) {
                System.err.println(e.toString());
                return false;
            }
        }
    }
}
