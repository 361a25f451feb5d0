/*
 * Java bindings for a media interface factory with four one-way calls. The Proxy turns each call
 * into a params struct, serializes it behind a header whose type is that call's ordinal, and hands
 * the bytes to a message receiver. The Stub reverses this: it reads the header type, deserializes
 * the matching params struct and invokes the same method on its implementation. MANAGER ties Proxy
 * and Stub together and is also handed to the control-message helpers. Each params struct writes a
 * versioned data header followed by fields at fixed byte offsets, which its encode and decode must
 * agree on.
 */
package org.telrorio.fdmedia.mojom;

import org.telrorio.mojo.bindings.Interface;

class InterfaceFactory_Internal {

    /**
     * Single shared factory for this interface: it builds client-side Proxy objects over a message
     * receiver and server-side Stub objects around an implementation. The Stub also passes it to
     * the interface-control helpers, so the version and name reported here are the ones used when
     * those control messages are answered.
     */
    public static final Interface.Manager<InterfaceFactory, InterfaceFactory.Proxy> MANAGER = new Interface.Manager<InterfaceFactory, InterfaceFactory.Proxy>() {

        @Override
        public InterfaceFactory.Proxy buildProxy(org.telrorio.mojo.system.Core core,
                org.telrorio.mojo.bindings.MessageReceiverWithResponder messageReceiver) {
            return new Proxy(core, messageReceiver);
        }

        @Override
        public Stub buildStub(org.telrorio.mojo.system.Core core, InterfaceFactory impl) {
            return new Stub(core, impl);
        }

        @Override
        public InterfaceFactory[] buildArray(int size) {
            return new InterfaceFactory[size];
        }

        @Override
        public int getVersion() {
            return 0;
        }

        @Override
        public String getName() {
            // Qualified name string identifying this interface; changing it makes the interface a
            // different one as far as name-based lookup is concerned.
            return "fdmedia::mojom::InterfaceFactory";
        }

    };

    /**
     * Ordinals are written as the message header type by the Proxy and switched on by the Stub, so
     * both peers must use the same numbers; renumbering one breaks dispatch for every existing
     * peer.
     */
    private static final int CREATE_AUDIO_DECODER_ORDINAL = 0;

    private static final int CREATE_VIDEO_DECODER_ORDINAL = 1;

    private static final int CREATE_RENDERER_ORDINAL = 2;

    private static final int CREATE_CDM_ORDINAL = 3;

    /**
     * Client side: each method fills a params struct, serializes it with a header carrying the
     * method's ordinal, and passes it to accept, not acceptWithResponder, so no reply is expected
     * or awaited.
     */
    static final class Proxy extends Interface.AbstractProxy implements InterfaceFactory.Proxy {

        Proxy(org.telrorio.mojo.system.Core core,
                org.telrorio.mojo.bindings.MessageReceiverWithResponder messageReceiver) {
            super(core, messageReceiver);
        }


        /**
         * Sends the audio decoder request as ordinal 0; the request object is placed in the struct
         * and encoded at offset 8.
         */
        @Override
        public void createAudioDecoder(org.telrorio.mojo.bindings.InterfaceRequest<AudioDecoder> audioDecoder) {
            InterfaceFactoryCreateAudioDecoderParams _message = new InterfaceFactoryCreateAudioDecoderParams();

            _message.audioDecoder = audioDecoder;

            // The same Core is used for serialization that the handler holds, and the header
            // carries only the ordinal, so the receiver treats the message as one that needs no
            // response.
            getProxyHandler().getMessageReceiver().accept(
                _message.serializeWithHeader(
                    getProxyHandler().getCore(),
                    new org.telrorio.mojo.bindings.MessageHeader(CREATE_AUDIO_DECODER_ORDINAL)));

        }

        @Override
        public void createVideoDecoder(org.telrorio.mojo.bindings.InterfaceRequest<VideoDecoder> videoDecoder) {
            InterfaceFactoryCreateVideoDecoderParams _message = new InterfaceFactoryCreateVideoDecoderParams();

            _message.videoDecoder = videoDecoder;

            getProxyHandler().getMessageReceiver().accept(
                _message.serializeWithHeader(
                    getProxyHandler().getCore(),
                    new org.telrorio.mojo.bindings.MessageHeader(CREATE_VIDEO_DECODER_ORDINAL)));

        }

        /**
         * The only call with two arguments: the device id string and the renderer request are
         * placed in one 24-byte struct, at offsets 8 and 16 respectively.
         */
        @Override
        public void createRenderer(String audioDeviceId, org.telrorio.mojo.bindings.InterfaceRequest<Renderer> renderer) {
            InterfaceFactoryCreateRendererParams _message = new InterfaceFactoryCreateRendererParams();

            _message.audioDeviceId = audioDeviceId;

            _message.renderer = renderer;

            getProxyHandler().getMessageReceiver().accept(
                _message.serializeWithHeader(
                    getProxyHandler().getCore(),
                    new org.telrorio.mojo.bindings.MessageHeader(CREATE_RENDERER_ORDINAL)));

        }

        @Override
        public void createCdm(org.telrorio.mojo.bindings.InterfaceRequest<ContentDecryptionModule> cdm) {
            InterfaceFactoryCreateCdmParams _message = new InterfaceFactoryCreateCdmParams();

            _message.cdm = cdm;

            getProxyHandler().getMessageReceiver().accept(
                _message.serializeWithHeader(
                    getProxyHandler().getCore(),
                    new org.telrorio.mojo.bindings.MessageHeader(CREATE_CDM_ORDINAL)));

        }
    }

    /**
     * Server side: decodes incoming messages by header type and forwards the decoded arguments to
     * the wrapped implementation; a false return tells the caller the message was not handled.
     */
    static final class Stub extends org.telrorio.mojo.bindings.Interface.Stub<InterfaceFactory> {

        Stub(org.telrorio.mojo.system.Core core, InterfaceFactory impl) {
            super(core, impl);
        }

        /**
         * Handles messages that expect no response. The path is: view as a service message,
         * validate the header, switch on its type, deserialize the payload into that ordinal's
         * params struct, then call the implementation. An unknown type, a failed header check or a
         * DeserializationException all yield false.
         */
        @Override
        public boolean accept(org.telrorio.mojo.bindings.Message message) {
            try {
                org.telrorio.mojo.bindings.ServiceMessage messageWithHeader =
                        message.asServiceMessage();
                org.telrorio.mojo.bindings.MessageHeader header = messageWithHeader.getHeader();
                // Validation is done with 0 here and with 1 in acceptWithResponder, so a message
                // is only accepted by the entry point that matches its header.
                if (!header.validateHeader(0)) {
                    return false;
                }
                switch(header.getType()) {
    
                // The default label's position does not affect matching; any type other than -2
                // and the four ordinals falls through to false.
                default:
                    return false;
        		// Type -2 is an interface control message; it is delegated together with MANAGER
        		// rather than reaching the implementation.
        		case -2:
        		    return org.telrorio.mojo.bindings.InterfaceControlMessagesHelper.handleRunOrClosePipe(MANAGER,
                            messageWithHeader);
    
        		case CREATE_AUDIO_DECODER_ORDINAL:
        			{
        				// The payload is passed as a ByteBuffer, so it goes through the ByteBuffer
        				// overload of deserialize, which wraps it in a new Message before
        				// decoding.
        				InterfaceFactoryCreateAudioDecoderParams data =
        					InterfaceFactoryCreateAudioDecoderParams.deserialize(
        						messageWithHeader.getPayload());
        				getImpl().createAudioDecoder(data.audioDecoder);
        				return true;
        			}
        		case CREATE_VIDEO_DECODER_ORDINAL:
        			{
        				InterfaceFactoryCreateVideoDecoderParams data =
        					InterfaceFactoryCreateVideoDecoderParams.deserialize(
        						messageWithHeader.getPayload());
        				getImpl().createVideoDecoder(data.videoDecoder);
        				return true;
        			}
        		case CREATE_RENDERER_ORDINAL:
        			{
        				InterfaceFactoryCreateRendererParams data =
        					InterfaceFactoryCreateRendererParams.deserialize(
        						messageWithHeader.getPayload());
        				// Arguments are passed in the same order as in the Proxy's createRenderer:
        				// the device id first, then the renderer request.
        				getImpl().createRenderer(data.audioDeviceId, data.renderer);
        				return true;
        			}
        		case CREATE_CDM_ORDINAL:
        			{
        				InterfaceFactoryCreateCdmParams data =
        					InterfaceFactoryCreateCdmParams.deserialize(
        						messageWithHeader.getPayload());
        				getImpl().createCdm(data.cdm);
        				return true;
        			}
                }
            } catch (org.telrorio.mojo.bindings.DeserializationException e) {
                // The error is printed to standard error and the message reported as unhandled;
                // the implementation is never called with partially decoded arguments.
                System.err.println(e.toString());
                return false;
            }
        }

        /**
         * Handles messages that expect a response. Only type -1 is recognised; it is answered
         * through the control-message helper, which receives the core, MANAGER and the receiver to
         * reply on. The four factory calls are one-way, so their ordinals return false here.
         */
        @Override
        public boolean acceptWithResponder(org.telrorio.mojo.bindings.Message message,
                org.telrorio.mojo.bindings.MessageReceiver receiver) {
            try {
                org.telrorio.mojo.bindings.ServiceMessage messageWithHeader =
                        message.asServiceMessage();
                org.telrorio.mojo.bindings.MessageHeader header = messageWithHeader.getHeader();
                if (!header.validateHeader(1)) {
                    return false;
                }
                // Only the interface control message (type -1) expects a response.
                switch(header.getType()) {
                case  -1:
                    return org.telrorio.mojo.bindings.InterfaceControlMessagesHelper.handleRun(getCore(),
                                MANAGER, messageWithHeader, receiver);
                default:
                    return false;
                }
            } catch (org.telrorio.mojo.bindings.DeserializationException e) {
                System.err.println(e.toString());
                return false;
            }
        }
    }

    /**
     * Wire struct for createAudioDecoder: a 16-byte block made of the data header and one
     * interface request at offset 8.
     */
    static final class InterfaceFactoryCreateAudioDecoderParams extends org.telrorio.mojo.bindings.Struct {

        private static final int STRUCT_SIZE = 16;
        /**
         * One entry only, size 16 and version 0; decode validates incoming headers against this
         * list and encode writes DEFAULT_STRUCT_INFO, which is that same entry.
         */
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {new org.telrorio.mojo.bindings.DataHeader(16, 0)};
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        public org.telrorio.mojo.bindings.InterfaceRequest<AudioDecoder> audioDecoder;


        /**
         * Public construction always uses version 0; the private constructor takes the version
         * read from an incoming header.
         */
        public InterfaceFactoryCreateAudioDecoderParams() {
            this(0);
        }

        private InterfaceFactoryCreateAudioDecoderParams(int version) {
            super(STRUCT_SIZE, version);
        }

        /**
         * Returns null for a null decoder. Otherwise it validates the header, builds the struct
         * with the header's version, and reads the request at offset 8. The stack depth is raised
         * before reading and lowered in finally, so it is restored even when validation or reading
         * throws.
         */
        public static InterfaceFactoryCreateAudioDecoderParams decode(org.telrorio.mojo.bindings.Decoder decoder0) {
            if (decoder0 == null) {
                return null;
            }
            decoder0.increaseStackDepth();
            InterfaceFactoryCreateAudioDecoderParams result;
            try {
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);
                result = new InterfaceFactoryCreateAudioDecoderParams(mainDataHeader.elementsOrVersion);
                
                // With version 0 as the only listed version, this check passes for any version
                // that is not negative, so the field is read in every such case.
                if (mainDataHeader.elementsOrVersion >= 0) {
                    
                    // Offset 8 and the false flag must stay identical to the ones in encode, or a
                    // struct written by one peer will be read wrongly by the other.
                    result.audioDecoder = decoder0.readInterfaceRequest(8, false);
                }
            } finally {
                decoder0.decreaseStackDepth();
            }
            return result;
        }

        public static InterfaceFactoryCreateAudioDecoderParams deserialize(java.nio.ByteBuffer data) {
            if (data == null) {
                return null;
            }
            // The ByteBuffer is wrapped with a new empty list as the Message's second argument
            // before decoding.
            return deserialize(
                new org.telrorio.mojo.bindings.Message(
                    data, new java.util.ArrayList<>()));
        }

        public static InterfaceFactoryCreateAudioDecoderParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
            // Fields are written relative to the encoder returned for this struct's header, which
            // is why offsets begin at 8 rather than 0.
            org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
            
            encoder0.encode(this.audioDecoder, 8, false);
        }

        /**
         * Two instances are equal only if they have exactly the same runtime class and their
         * request fields compare equal via BindingsHelper.equals.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            InterfaceFactoryCreateAudioDecoderParams other = (InterfaceFactoryCreateAudioDecoderParams) object;
            
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.audioDecoder, other.audioDecoder)) {
                return false;
            }
            
            return true;
        }

        /**
         * Starts from 1 and folds in the class hash, then the field hash, each step multiplying by
         * 31. With class hash c and field hash f the result is 31 * (31 + c) + f.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + getClass().hashCode();
            
            result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(this.audioDecoder);
            
            return result;
        }
    }

    /**
     * Wire struct for createVideoDecoder, laid out like the audio one: a 16-byte block with the
     * request at offset 8.
     */
    static final class InterfaceFactoryCreateVideoDecoderParams extends org.telrorio.mojo.bindings.Struct {

        private static final int STRUCT_SIZE = 16;
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {new org.telrorio.mojo.bindings.DataHeader(16, 0)};
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        public org.telrorio.mojo.bindings.InterfaceRequest<VideoDecoder> videoDecoder;


        public InterfaceFactoryCreateVideoDecoderParams() {
            this(0);
        }

        private InterfaceFactoryCreateVideoDecoderParams(int version) {
            super(STRUCT_SIZE, version);
        }

        /**
         * Same decoding sequence as the audio decoder struct. A null decoder gives null, and the
         * stack depth is balanced in finally. The video decoder request is read from offset 8 with
         * the same flag that encode writes.
         */
        public static InterfaceFactoryCreateVideoDecoderParams decode(org.telrorio.mojo.bindings.Decoder decoder0) {
            if (decoder0 == null) {
                return null;
            }
            decoder0.increaseStackDepth();
            InterfaceFactoryCreateVideoDecoderParams result;
            try {
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);
                result = new InterfaceFactoryCreateVideoDecoderParams(mainDataHeader.elementsOrVersion);
                
                if (mainDataHeader.elementsOrVersion >= 0) {
                    
                    result.videoDecoder = decoder0.readInterfaceRequest(8, false);
                }
            } finally {
                decoder0.decreaseStackDepth();
            }
            return result;
        }

        public static InterfaceFactoryCreateVideoDecoderParams deserialize(java.nio.ByteBuffer data) {
            if (data == null) {
                return null;
            }
            return deserialize(
                new org.telrorio.mojo.bindings.Message(
                    data, new java.util.ArrayList<>()));
        }

        public static InterfaceFactoryCreateVideoDecoderParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
            // Offset 8 must match the read in decode above.
            org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
            
            encoder0.encode(this.videoDecoder, 8, false);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            InterfaceFactoryCreateVideoDecoderParams other = (InterfaceFactoryCreateVideoDecoderParams) object;
            
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.videoDecoder, other.videoDecoder)) {
                return false;
            }
            
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + getClass().hashCode();
            
            result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(this.videoDecoder);
            
            return result;
        }
    }

    /**
     * Wire struct for createRenderer: 24 bytes holding the header, the device id string at offset
     * 8 and the renderer request at offset 16.
     */
    static final class InterfaceFactoryCreateRendererParams extends org.telrorio.mojo.bindings.Struct {

        private static final int STRUCT_SIZE = 24;
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {new org.telrorio.mojo.bindings.DataHeader(24, 0)};
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        public String audioDeviceId;
        public org.telrorio.mojo.bindings.InterfaceRequest<Renderer> renderer;


        public InterfaceFactoryCreateRendererParams() {
            this(0);
        }

        private InterfaceFactoryCreateRendererParams(int version) {
            super(STRUCT_SIZE, version);
        }

        /**
         * Decodes the two fields in offset order, string then request, each guarded by the same
         * version check. Since only version 0 is listed, both checks pass together for any version
         * that is not negative.
         */
        public static InterfaceFactoryCreateRendererParams decode(org.telrorio.mojo.bindings.Decoder decoder0) {
            if (decoder0 == null) {
                return null;
            }
            decoder0.increaseStackDepth();
            InterfaceFactoryCreateRendererParams result;
            try {
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);
                result = new InterfaceFactoryCreateRendererParams(mainDataHeader.elementsOrVersion);
                
                if (mainDataHeader.elementsOrVersion >= 0) {
                    
                    // The offset and flag for the string must match the encode call below; the
                    // request follows at the next 8-byte slot, 16.
                    result.audioDeviceId = decoder0.readString(8, false);
                }
                
                if (mainDataHeader.elementsOrVersion >= 0) {
                    
                    result.renderer = decoder0.readInterfaceRequest(16, false);
                }
            } finally {
                decoder0.decreaseStackDepth();
            }
            return result;
        }

        public static InterfaceFactoryCreateRendererParams deserialize(java.nio.ByteBuffer data) {
            if (data == null) {
                return null;
            }
            return deserialize(
                new org.telrorio.mojo.bindings.Message(
                    data, new java.util.ArrayList<>()));
        }

        public static InterfaceFactoryCreateRendererParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
            // Encodes the string at offset 8 and the request at offset 16, the same pair of
            // offsets decode reads.
            org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
            
            encoder0.encode(this.audioDeviceId, 8, false);
            
            encoder0.encode(this.renderer, 16, false);
        }

        /**
         * Both fields must match, the device id first and then the request; a differing id returns
         * false before the request is compared.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            InterfaceFactoryCreateRendererParams other = (InterfaceFactoryCreateRendererParams) object;
            
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.audioDeviceId, other.audioDeviceId)) {
                return false;
            }
            
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.renderer, other.renderer)) {
                return false;
            }
            
            return true;
        }

        /**
         * Folds in the class hash, the device id and then the renderer, each step multiplying by
         * 31. With hashes c, s and r the result is 31 * (31 * (31 + c) + s) + r, so reordering the
         * steps changes the value.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + getClass().hashCode();
            
            result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(this.audioDeviceId);
            
            result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(this.renderer);
            
            return result;
        }
    }

    /**
     * Wire struct for createCdm: a 16-byte block with the content decryption module request at
     * offset 8.
     */
    static final class InterfaceFactoryCreateCdmParams extends org.telrorio.mojo.bindings.Struct {

        private static final int STRUCT_SIZE = 16;
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {new org.telrorio.mojo.bindings.DataHeader(16, 0)};
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        public org.telrorio.mojo.bindings.InterfaceRequest<ContentDecryptionModule> cdm;


        public InterfaceFactoryCreateCdmParams() {
            this(0);
        }

        private InterfaceFactoryCreateCdmParams(int version) {
            super(STRUCT_SIZE, version);
        }

        /**
         * Same sequence as the other single-request structs. A null decoder gives null, the header
         * is validated against the one version-0 entry, the request is read at offset 8, and the
         * stack depth is restored in finally.
         */
        public static InterfaceFactoryCreateCdmParams decode(org.telrorio.mojo.bindings.Decoder decoder0) {
            if (decoder0 == null) {
                return null;
            }
            decoder0.increaseStackDepth();
            InterfaceFactoryCreateCdmParams result;
            try {
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder0.readAndValidateDataHeader(VERSION_ARRAY);
                result = new InterfaceFactoryCreateCdmParams(mainDataHeader.elementsOrVersion);
                
                if (mainDataHeader.elementsOrVersion >= 0) {
                    
                    result.cdm = decoder0.readInterfaceRequest(8, false);
                }
            } finally {
                decoder0.decreaseStackDepth();
            }
            return result;
        }

        /**
         * A null buffer yields null; otherwise the buffer is wrapped in a Message with a new empty
         * list and decoded.
         */
        public static InterfaceFactoryCreateCdmParams deserialize(java.nio.ByteBuffer data) {
            if (data == null) {
                return null;
            }
            return deserialize(
                new org.telrorio.mojo.bindings.Message(
                    data, new java.util.ArrayList<>()));
        }

        public static InterfaceFactoryCreateCdmParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
            org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
            
            // Must stay in step with the offset-8 read in decode.
            encoder0.encode(this.cdm, 8, false);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            InterfaceFactoryCreateCdmParams other = (InterfaceFactoryCreateCdmParams) object;
            
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.cdm, other.cdm)) {
                return false;
            }
            
            return true;
        }

        /**
         * Same scheme as the other structs: 31 * (31 + class hash) + hash of the request.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + getClass().hashCode();
            
            result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(this.cdm);
            
            return result;
        }
    }
}
