/*
 * Carries calls to a VideoDecoder implementation across a message pipe and carries their replies
 * back. On the calling side, Proxy copies each method's arguments into a params struct, serializes
 * it behind a header that holds the method ordinal, and passes it to the message receiver. On the
 * receiving side, Stub validates the header, picks the params class by ordinal, deserializes the
 * payload and calls the implementation. Initialize, decode and reset expect a reply: a
 * ForwardToCallback receiver decodes it for the caller's callback, while a ProxyToResponder on the
 * implementation side serializes the reply under the original request id. The ordinal constants
 * and the byte offsets in each params struct must agree on both ends.
 */
package org.telrorio.fdmedia.mojom;

/**
 * VideoDecoder_Internal is the interior of VideoDecoder.
 */
class VideoDecoder_Internal  {
    /**
     * Shared descriptor for the interface: it supplies the interface name and version and builds
     * stubs, proxies and arrays. Stub hands it to the control-message helpers, so run and
     * run-or-close requests are answered using this same description.
     */
    public static final org.telrorio.mojo.bindings.Interface.Manager<
            VideoDecoder, VideoDecoder.Proxy> MANAGER =
            new org.telrorio.mojo.bindings.Interface.Manager<
            VideoDecoder, VideoDecoder.Proxy>() {
    
        // Interface version reported to the bindings library; it is 0 here, matching the single
        // version-0 data header that every params struct below accepts.
        public int getVersion() {
            return 0;
        }
    
        // Name string the bindings library uses to identify this interface; it has to match the
        // name the peer expects.
        public String getName() {
            return "fdmedia::mojom::VideoDecoder";
        }
    
        // Wraps impl so that incoming messages dispatched by Stub.accept and
        // Stub.acceptWithResponder reach it.
        @Override
        public Stub buildStub(org.telrorio.mojo.system.Core core, VideoDecoder impl) {
            return new Stub(core, impl);
        }
    
        // Produces the caller-side object; each method call on it becomes one message sent through
        // messageReceiver.
        @Override
        public Proxy buildProxy(
                org.telrorio.mojo.system.Core core,
                org.telrorio.mojo.bindings.MessageReceiverWithResponder messageReceiver) {
            return new Proxy(core, messageReceiver);
        }
    
        // Typed array factory for the bindings library, which cannot create a generic array
        // itself.
        @Override
        public VideoDecoder[] buildArray(int size) {
          return new VideoDecoder[size];
        }
    };

    /**
     * Message ordinals shared by Proxy, Stub and the response receivers. Proxy writes them into
     * outgoing headers, Stub switches on them, and the response classes check replies against
     * them, so renumbering one side alone breaks dispatch.
     */
    private static final int CONSTRUCT_ORDINAL = 0;

    private static final int INITIALIZE_ORDINAL = 1;

    private static final int DECODE_ORDINAL = 2;

    private static final int RESET_ORDINAL = 3;

    /**
     * Fifth and last ordinal; with this and CONSTRUCT_ORDINAL, the two one-way calls are the only
     * ones Stub.accept dispatches.
     */
    private static final int ON_RELEASE_MAILBOX_ORDINAL = 4;

    /**
     * Caller-side implementation of VideoDecoder: every method serializes its arguments and sends
     * them, and no method does any decoding work itself.
     */
    static final class Proxy
            extends org.telrorio.mojo.bindings.Interface.AbstractProxy
                    implements VideoDecoder.Proxy {
        /**
         * Core is used for serialization (handles travel with the message) and messageReceiver is
         * the sink every call writes to.
         */
        Proxy(
                org.telrorio.mojo.system.Core core,
                org.telrorio.mojo.bindings.MessageReceiverWithResponder messageReceiver) {
            super(core, messageReceiver);
        }

        /**
         * One-way call: the header carries only the ordinal with no flags, and nothing waits for
         * an answer. The four arguments are stored unchanged in the params struct, so the handle
         * in decoderBufferPipe travels with the message.
         */
        @Override
        public void construct(
                org.telrorio.mojo.bindings.AssociatedInterfaceNotSupported client,
                org.telrorio.mojo.bindings.AssociatedInterfaceNotSupported mediaLog,
                org.telrorio.mojo.system.DataPipe.ConsumerHandle decoderBufferPipe,
                CommandBufferId commandBufferId) {

            // A fresh params struct per call; no state is kept on the proxy between calls.
            VideoDecoderConstructParams _message = new VideoDecoderConstructParams();

            _message.client = client;

            _message.mediaLog = mediaLog;

            _message.decoderBufferPipe = decoderBufferPipe;

            _message.commandBufferId = commandBufferId;

            // Sent with accept rather than acceptWithResponder because no reply exists; the
            // receiving Stub accepts it only on its no-flag path.
            getProxyHandler().getMessageReceiver().accept(
                    _message.serializeWithHeader(
                            getProxyHandler().getCore(),
                            new org.telrorio.mojo.bindings.MessageHeader(
                                    CONSTRUCT_ORDINAL)));
        }

        /**
         * Request-reply call. The header carries MESSAGE_EXPECTS_RESPONSE_FLAG, and the reply is
         * decoded by a ForwardToCallback that unpacks success, needsBitstreamConversion and
         * maxDecodeRequests for callback.
         */
        @Override
        public void initialize(
                VideoDecoderConfig config, boolean lowDelay, InitializeResponse callback) {

            // Only config and lowDelay are sent; callback stays local and is reached again only
            // through the response receiver.
            VideoDecoderInitializeParams _message = new VideoDecoderInitializeParams();

            _message.config = config;

            _message.lowDelay = lowDelay;

            // The header's third argument is the request id slot, written as 0 here; the response
            // receiver passed alongside is what gets the reply.
            getProxyHandler().getMessageReceiver().acceptWithResponder(
                    _message.serializeWithHeader(
                            getProxyHandler().getCore(),
                            new org.telrorio.mojo.bindings.MessageHeader(
                                    INITIALIZE_ORDINAL,
                                    org.telrorio.mojo.bindings.MessageHeader.MESSAGE_EXPECTS_RESPONSE_FLAG, 0)),
                    new VideoDecoderInitializeResponseParamsForwardToCallback(callback));
        }

        /**
         * Request-reply call carrying one DecoderBuffer; the decoded status arrives later through
         * callback, via VideoDecoderDecodeResponseParamsForwardToCallback.
         */
        @Override
        public void decode(
                DecoderBuffer buffer, DecodeResponse callback) {

            // Wraps buffer in its params struct; the struct's encode writes it at offset 8 as a
            // non-nullable pointer.
            VideoDecoderDecodeParams _message = new VideoDecoderDecodeParams();

            _message.buffer = buffer;

            // Uses the expects-response flag, so the receiving Stub routes it through
            // acceptWithResponder, whose flag check it passes.
            getProxyHandler().getMessageReceiver().acceptWithResponder(
                    _message.serializeWithHeader(
                            getProxyHandler().getCore(),
                            new org.telrorio.mojo.bindings.MessageHeader(
                                    DECODE_ORDINAL,
                                    org.telrorio.mojo.bindings.MessageHeader.MESSAGE_EXPECTS_RESPONSE_FLAG, 0)),
                    new VideoDecoderDecodeResponseParamsForwardToCallback(callback));
        }

        /**
         * Request-reply call with no arguments; the reply has no fields, so callback is invoked
         * with nothing once the reply header checks out.
         */
        @Override
        public void reset(ResetResponse callback) {

            // Even with no fields, an empty params struct is still serialized so that the message
            // has a data header the receiving side can validate.
            VideoDecoderResetParams _message = new VideoDecoderResetParams();

            // Reset reply handling is wired to a ForwardToCallback like the other request-reply
            // calls, differing only in the ordinal.
            getProxyHandler().getMessageReceiver().acceptWithResponder(
                    _message.serializeWithHeader(
                            getProxyHandler().getCore(),
                            new org.telrorio.mojo.bindings.MessageHeader(
                                    RESET_ORDINAL,
                                    org.telrorio.mojo.bindings.MessageHeader.MESSAGE_EXPECTS_RESPONSE_FLAG, 0)),
                    new VideoDecoderResetResponseParamsForwardToCallback(callback));
        }

        /**
         * One-way call that returns a release token and sync token to the implementation; like
         * construct, it sends with no flags and expects no reply.
         */
        @Override
        public void onReleaseMailbox(
                org.telrorio.mojo.common.mojom.UnguessableToken releaseToken, org.telrorio.gpu.mojom.SyncToken releaseSyncToken) {

            // Both tokens are written as non-nullable pointers at offsets 8 and 16 by the params
            // struct's encode.
            VideoDecoderOnReleaseMailboxParams _message = new VideoDecoderOnReleaseMailboxParams();

            _message.releaseToken = releaseToken;

            _message.releaseSyncToken = releaseSyncToken;

            // No responder is passed, so there is no way for the receiving side to report anything
            // back for this call.
            getProxyHandler().getMessageReceiver().accept(
                    _message.serializeWithHeader(
                            getProxyHandler().getCore(),
                            new org.telrorio.mojo.bindings.MessageHeader(
                                    ON_RELEASE_MAILBOX_ORDINAL)));
        }
    }

    /**
     * Receiving side: turns incoming messages back into calls on the wrapped VideoDecoder
     * implementation, returning false for anything it cannot validate or decode.
     */
    static final class Stub
            extends org.telrorio.mojo.bindings.Interface.Stub<VideoDecoder> {
        /**
         * Stores core and impl in the base class; getCore and getImpl below read them back.
         */
        Stub(
                org.telrorio.mojo.system.Core core, VideoDecoder impl) {
            super(core, impl);
        }

        /**
         * Handles messages that expect no reply. It returns true only after the implementation has
         * been called; a header that fails validation, an unknown ordinal or a payload that fails
         * to deserialize all return false.
         */
        @Override
        public boolean accept(org.telrorio.mojo.bindings.Message message) {
            // The whole dispatch sits in one try so that a deserialization failure at any step
            // ends in a false return.
            try {
                // Views the raw message as one with a header, so the ordinal and flags can be read
                // before the payload.
                org.telrorio.mojo.bindings.ServiceMessage messageWithHeader =
                        message.asServiceMessage();
                org.telrorio.mojo.bindings.MessageHeader header = messageWithHeader.getHeader();
                // Validation is against NO_FLAG, so headers marked as expecting a response, such
                // as initialize, decode and reset, fail here and return false.
                if (!header.validateHeader(org.telrorio.mojo.bindings.MessageHeader.NO_FLAG)) {
                    return false;
                }
                // Dispatch is by ordinal alone; the payload's layout is chosen by the case that
                // matches.
                switch(header.getType()) {

                    // Interface control message, not a VideoDecoder method; the helper answers it
                    // using MANAGER.
                    case org.telrorio.mojo.bindings.InterfaceControlMessagesConstants
                            .RUN_OR_CLOSE_MESSAGE_ID:
                        return org.telrorio.mojo.bindings.InterfaceControlMessagesHelper
                                .handleRunOrClosePipe(
                                        VideoDecoder_Internal.MANAGER, messageWithHeader);

                    // The payload is fully deserialized before the implementation is called, so a
                    // malformed payload throws and the implementation never sees partial
                    // arguments.
                    case CONSTRUCT_ORDINAL: {
                        VideoDecoderConstructParams data =
                                VideoDecoderConstructParams.deserialize(messageWithHeader.getPayload());
                        // Arguments go to the implementation in the same order Proxy.construct
                        // stored them.
                        getImpl().construct(data.client, data.mediaLog, data.decoderBufferPipe, data.commandBufferId);
                        return true;
                    }
                    // The second and last one-way ordinal, handled the same way as construct.
                    case ON_RELEASE_MAILBOX_ORDINAL: {
                        VideoDecoderOnReleaseMailboxParams data =
                                VideoDecoderOnReleaseMailboxParams.deserialize(messageWithHeader.getPayload());
                        getImpl().onReleaseMailbox(data.releaseToken, data.releaseSyncToken);
                        return true;
                    }
                    // Any other ordinal, including the request-reply ones that slipped past header
                    // validation, is rejected here.
                    default:
                        return false;
                }
            } catch (org.telrorio.mojo.bindings.DeserializationException e) {
                // A payload that cannot be deserialized is logged to standard error and the
                // message is refused rather than partly applied.
                System.err.println(e.toString());
                return false;
            }
        }

        /**
         * Handles messages that expect a reply. Each case passes the implementation a
         * ProxyToResponder built from receiver and the header's request id, so the reply it later
         * sends matches this request.
         */
        @Override
        public boolean acceptWithResponder(
                org.telrorio.mojo.bindings.Message message,
                org.telrorio.mojo.bindings.MessageReceiver receiver) {
            // As in accept, a deserialization failure anywhere in the dispatch is caught and
            // turned into a false return.
            try {
                org.telrorio.mojo.bindings.ServiceMessage messageWithHeader =
                        message.asServiceMessage();
                org.telrorio.mojo.bindings.MessageHeader header = messageWithHeader.getHeader();
                // Requires MESSAGE_EXPECTS_RESPONSE_FLAG, so the one-way construct and
                // onReleaseMailbox messages are rejected on this path.
                if (!header.validateHeader(org.telrorio.mojo.bindings.MessageHeader.MESSAGE_EXPECTS_RESPONSE_FLAG)) {
                    return false;
                }
                switch(header.getType()) {

                    // Control message that expects a reply; the helper answers it through receiver
                    // using MANAGER.
                    case org.telrorio.mojo.bindings.InterfaceControlMessagesConstants
                            .RUN_MESSAGE_ID:
                        return org.telrorio.mojo.bindings.InterfaceControlMessagesHelper.handleRun(
                                getCore(), VideoDecoder_Internal.MANAGER, messageWithHeader, receiver);

                    // Initialize: deserializes config and lowDelay, then hands the implementation
                    // a responder that will reply with the initialize ordinal.
                    case INITIALIZE_ORDINAL: {
                        VideoDecoderInitializeParams data =
                                VideoDecoderInitializeParams.deserialize(messageWithHeader.getPayload());
                        // header.getRequestId() is captured now because the implementation may
                        // answer later; the responder keeps it and writes it into the reply
                        // header.
                        getImpl().initialize(data.config, data.lowDelay, new VideoDecoderInitializeResponseParamsProxyToResponder(getCore(), receiver, header.getRequestId()));
                        return true;
                    }
                    // Decode: the buffer is deserialized first, so a bad payload returns false and
                    // the implementation is not called.
                    case DECODE_ORDINAL: {
                        VideoDecoderDecodeParams data =
                                VideoDecoderDecodeParams.deserialize(messageWithHeader.getPayload());
                        // The responder captures core, receiver and request id; the implementation
                        // calls it once status is known.
                        getImpl().decode(data.buffer, new VideoDecoderDecodeResponseParamsProxyToResponder(getCore(), receiver, header.getRequestId()));
                        return true;
                    }
                    // Reset has no arguments to pass on.
                    case RESET_ORDINAL: {
                        // The result is discarded, but deserializing still validates the empty
                        // struct's data header, so a malformed payload throws and reset is not
                        // called.
                        VideoDecoderResetParams.deserialize(messageWithHeader.getPayload());
                        // Only the responder is passed; calling it sends the empty reset reply.
                        getImpl().reset(new VideoDecoderResetResponseParamsProxyToResponder(getCore(), receiver, header.getRequestId()));
                        return true;
                    }
                    // Unknown ordinals, and one-way ordinals that reach this path, return false.
                    default:
                        return false;
                }
            } catch (org.telrorio.mojo.bindings.DeserializationException e) {
                // Same handling as in accept: the exception is printed and the message is refused.
                System.err.println(e.toString());
                return false;
            }
        }
    }

    /**
     * Caller-side receiver for the initialize reply: it checks the reply header, decodes the three
     * fields and passes them to the caller's callback. Closing it has no side effects, as the base
     * class name says.
     */
    static class VideoDecoderInitializeResponseParamsForwardToCallback extends org.telrorio.mojo.bindings.SideEffectFreeCloseable
            implements org.telrorio.mojo.bindings.MessageReceiver {
        /**
         * The callback given to Proxy.initialize; it is called at most once per reply this
         * receiver accepts.
         */
        private final VideoDecoder.InitializeResponse mCallback;

        VideoDecoderInitializeResponseParamsForwardToCallback(VideoDecoder.InitializeResponse callback) {
            this.mCallback = callback;
        }

        /**
         * Returns true only after the callback runs; a header mismatch or an undecodable payload
         * returns false without calling it.
         */
        @Override
        public boolean accept(org.telrorio.mojo.bindings.Message message) {
            try {
                org.telrorio.mojo.bindings.ServiceMessage messageWithHeader =
                        message.asServiceMessage();
                // The reply must carry the initialize ordinal and the response flag, so a reply to
                // another method is not fed to this callback.
                if (!messageWithHeader.getHeader().validateHeader(
                        INITIALIZE_ORDINAL, org.telrorio.mojo.bindings.MessageHeader.MESSAGE_IS_RESPONSE_FLAG)) {
                    return false;
                }
                VideoDecoderInitializeResponseParams response =
                        VideoDecoderInitializeResponseParams.deserialize(messageWithHeader.getPayload());
                // The primitive fields are boxed into Boolean and Integer to match the callback's
                // signature.
                mCallback.call(response.success, response.needsBitstreamConversion, response.maxDecodeRequests);
                return true;
            } catch (org.telrorio.mojo.bindings.DeserializationException e) {
                // Deserialization failures are turned into false with no logging, unlike Stub's
                // handlers.
                return false;
            }
        }
    }

    /**
     * Implementation-side callback for initialize: calling it sends the reply back through the
     * receiver that delivered the request.
     */
    static class VideoDecoderInitializeResponseParamsProxyToResponder
            implements VideoDecoder.InitializeResponse {

        /**
         * Core for serializing the reply, the receiver that sends it, and the request id copied
         * from the request header.
         */
        private final org.telrorio.mojo.system.Core mCore;
        private final org.telrorio.mojo.bindings.MessageReceiver mMessageReceiver;
        private final long mRequestId;

        VideoDecoderInitializeResponseParamsProxyToResponder(
                org.telrorio.mojo.system.Core core,
                org.telrorio.mojo.bindings.MessageReceiver messageReceiver,
                long requestId) {
            mCore = core;
            mMessageReceiver = messageReceiver;
            mRequestId = requestId;
        }

        /**
         * Assigning the boxed arguments to the response's primitive fields unboxes them, so
         * passing null for any of them throws NullPointerException before anything is sent.
         */
        @Override
        public void call(Boolean success, Boolean needsBitstreamConversion, Integer maxDecodeRequests) {
            VideoDecoderInitializeResponseParams _response = new VideoDecoderInitializeResponseParams();
            _response.success = success;
            _response.needsBitstreamConversion = needsBitstreamConversion;
            _response.maxDecodeRequests = maxDecodeRequests;
            // The reply header pairs INITIALIZE_ORDINAL with MESSAGE_IS_RESPONSE_FLAG and
            // mRequestId, which is exactly what
            // VideoDecoderInitializeResponseParamsForwardToCallback checks on the other side.
            org.telrorio.mojo.bindings.ServiceMessage _message = _response.serializeWithHeader(
                    mCore,
                    new org.telrorio.mojo.bindings.MessageHeader(INITIALIZE_ORDINAL,
                            org.telrorio.mojo.bindings.MessageHeader.MESSAGE_IS_RESPONSE_FLAG,
                            mRequestId));
            // Sent with plain accept, because a reply does not itself expect a reply.
            mMessageReceiver.accept(_message);
        }
    }

    /**
     * Caller-side receiver for the decode reply; it decodes only status and passes it to the
     * decode callback.
     */
    static class VideoDecoderDecodeResponseParamsForwardToCallback extends org.telrorio.mojo.bindings.SideEffectFreeCloseable
            implements org.telrorio.mojo.bindings.MessageReceiver {
        /**
         * The callback given to Proxy.decode for this request.
         */
        private final VideoDecoder.DecodeResponse mCallback;

        VideoDecoderDecodeResponseParamsForwardToCallback(VideoDecoder.DecodeResponse callback) {
            this.mCallback = callback;
        }

        /**
         * Same contract as the initialize receiver: true after the callback runs, false on a
         * header mismatch or a deserialization failure.
         */
        @Override
        public boolean accept(org.telrorio.mojo.bindings.Message message) {
            try {
                org.telrorio.mojo.bindings.ServiceMessage messageWithHeader =
                        message.asServiceMessage();
                // The reply must carry DECODE_ORDINAL and the response flag.
                if (!messageWithHeader.getHeader().validateHeader(
                        DECODE_ORDINAL, org.telrorio.mojo.bindings.MessageHeader.MESSAGE_IS_RESPONSE_FLAG)) {
                    return false;
                }
                VideoDecoderDecodeResponseParams response =
                        VideoDecoderDecodeResponseParams.deserialize(messageWithHeader.getPayload());
                // status has passed DecodeStatus.validate inside deserialize before it reaches the
                // callback.
                mCallback.call(response.status);
                return true;
            } catch (org.telrorio.mojo.bindings.DeserializationException e) {
                // A failed decode of the reply is reported only through the false return.
                return false;
            }
        }
    }

    /**
     * Implementation-side callback for decode; calling it serializes status into a reply tagged
     * with the original request id.
     */
    static class VideoDecoderDecodeResponseParamsProxyToResponder
            implements VideoDecoder.DecodeResponse {

        /**
         * Captured when Stub.acceptWithResponder builds this object, so the reply can be sent
         * after that method has returned.
         */
        private final org.telrorio.mojo.system.Core mCore;
        private final org.telrorio.mojo.bindings.MessageReceiver mMessageReceiver;
        private final long mRequestId;

        VideoDecoderDecodeResponseParamsProxyToResponder(
                org.telrorio.mojo.system.Core core,
                org.telrorio.mojo.bindings.MessageReceiver messageReceiver,
                long requestId) {
            mCore = core;
            mMessageReceiver = messageReceiver;
            mRequestId = requestId;
        }

        @Override
        public void call(Integer status) {
            VideoDecoderDecodeResponseParams _response = new VideoDecoderDecodeResponseParams();
            _response.status = status;
            // Header fields mirror what the decode ForwardToCallback validates: the decode
            // ordinal, the response flag and this request's id.
            org.telrorio.mojo.bindings.ServiceMessage _message = _response.serializeWithHeader(
                    mCore,
                    new org.telrorio.mojo.bindings.MessageHeader(DECODE_ORDINAL,
                            org.telrorio.mojo.bindings.MessageHeader.MESSAGE_IS_RESPONSE_FLAG,
                            mRequestId));
            // Plain accept, since no further reply follows.
            mMessageReceiver.accept(_message);
        }
    }

    /**
     * Caller-side receiver for the reset reply; the reply carries no fields, so only the header is
     * checked.
     */
    static class VideoDecoderResetResponseParamsForwardToCallback extends org.telrorio.mojo.bindings.SideEffectFreeCloseable
            implements org.telrorio.mojo.bindings.MessageReceiver {
        /**
         * The callback given to Proxy.reset for this request.
         */
        private final VideoDecoder.ResetResponse mCallback;

        VideoDecoderResetResponseParamsForwardToCallback(VideoDecoder.ResetResponse callback) {
            this.mCallback = callback;
        }

        /**
         * Returns true after the callback runs, false if the header is not a reset reply.
         */
        @Override
        public boolean accept(org.telrorio.mojo.bindings.Message message) {
            try {
                org.telrorio.mojo.bindings.ServiceMessage messageWithHeader =
                        message.asServiceMessage();
                // Checks the reset ordinal and the response flag; this is the only check, since
                // the payload is never deserialized.
                if (!messageWithHeader.getHeader().validateHeader(
                        RESET_ORDINAL, org.telrorio.mojo.bindings.MessageHeader.MESSAGE_IS_RESPONSE_FLAG)) {
                    return false;
                }
                // Called with no arguments; nothing from the payload is read.
                mCallback.call();
                return true;
            } catch (org.telrorio.mojo.bindings.DeserializationException e) {
                // No deserialization step is present, but a DeserializationException from the
                // preceding calls still yields false.
                return false;
            }
        }
    }

    /**
     * Implementation-side callback for reset; calling it sends an empty reply under the original
     * request id.
     */
    static class VideoDecoderResetResponseParamsProxyToResponder
            implements VideoDecoder.ResetResponse {

        /**
         * Same captured trio as the other responders: core, the reply sink and the request id.
         */
        private final org.telrorio.mojo.system.Core mCore;
        private final org.telrorio.mojo.bindings.MessageReceiver mMessageReceiver;
        private final long mRequestId;

        VideoDecoderResetResponseParamsProxyToResponder(
                org.telrorio.mojo.system.Core core,
                org.telrorio.mojo.bindings.MessageReceiver messageReceiver,
                long requestId) {
            mCore = core;
            mMessageReceiver = messageReceiver;
            mRequestId = requestId;
        }

        @Override
        public void call() {
            VideoDecoderResetResponseParams _response = new VideoDecoderResetResponseParams();
            // The header combination matches what VideoDecoderResetResponseParamsForwardToCallback
            // validates.
            org.telrorio.mojo.bindings.ServiceMessage _message = _response.serializeWithHeader(
                    mCore,
                    new org.telrorio.mojo.bindings.MessageHeader(RESET_ORDINAL,
                            org.telrorio.mojo.bindings.MessageHeader.MESSAGE_IS_RESPONSE_FLAG,
                            mRequestId));
            // Sends the reply once for each call to this method.
            mMessageReceiver.accept(_message);
        }
    }

    /**
     * Wire form of construct's arguments: two associated-interface slots, a data pipe consumer
     * handle and a nullable pointer to a CommandBufferId.
     */
    static final class VideoDecoderConstructParams extends org.telrorio.mojo.bindings.Struct {

        /**
         * Total encoded size: slots begin at offsets 8, 16, 24 and 32, and the last slot ends at
         * 40.
         */
        private static final int STRUCT_SIZE = 40;
        /**
         * The only data header decode accepts; encode writes the same header through
         * DEFAULT_STRUCT_INFO.
         */
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {new org.telrorio.mojo.bindings.DataHeader(STRUCT_SIZE, 0)};
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        /**
         * Both associated-interface fields are read and written as non-nullable.
         */
        public org.telrorio.mojo.bindings.AssociatedInterfaceNotSupported client;

        public org.telrorio.mojo.bindings.AssociatedInterfaceNotSupported mediaLog;

        public org.telrorio.mojo.system.DataPipe.ConsumerHandle decoderBufferPipe;

        public CommandBufferId commandBufferId;

        /**
         * The public constructor always builds a version-0 struct; other versions come only from
         * decode.
         */
        public VideoDecoderConstructParams() {
            this(0);
        }

        private VideoDecoderConstructParams(int version) {
            super(STRUCT_SIZE, version);
            // The handle field starts as the invalid-handle singleton rather than null, so a
            // struct encoded without setting it still has a handle object to write.
            decoderBufferPipe  = org.telrorio.mojo.system.InvalidHandle.INSTANCE;
        }

        /**
         * A null buffer gives null. Otherwise the bytes are wrapped in a Message with an empty
         * handle list and decoded.
         */
        public static VideoDecoderConstructParams deserialize(java.nio.ByteBuffer buf) {
            if (buf == null) {
                return null;
            }
            return deserialize(new org.telrorio.mojo.bindings.Message(
                    buf,
                    new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
        }

        /**
         * Creates a Decoder over the message; all field reading is done by decode.
         */
        public static VideoDecoderConstructParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        /**
         * Reads fields at the same offsets encode writes. A null decoder returns null, and
         * validation failures surface as exceptions from the decoder calls.
         */
        public static VideoDecoderConstructParams decode(org.telrorio.mojo.bindings.Decoder decoder) {
            if (decoder == null) {
              return null;
            }
            // Stack depth is raised for this nested read and lowered in the finally block, so it
            // is restored even when a read throws.
            decoder.increaseStackDepth();
            try {
                // The header must match VERSION_ARRAY; its elementsOrVersion becomes the version
                // of the result.
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
                VideoDecoderConstructParams result = new VideoDecoderConstructParams(mainDataHeader.elementsOrVersion);

                // Each field is guarded by version >= 0, which any accepted header satisfies, so
                // every field is read.
                if (mainDataHeader.elementsOrVersion >= 0) {

                    // The false argument marks the slot as non-nullable.
                    result.client = decoder.readAssociatedServiceInterfaceNotSupported(8, false);
                }

                if (mainDataHeader.elementsOrVersion >= 0) {

                    result.mediaLog = decoder.readAssociatedServiceInterfaceNotSupported(16, false);
                }

                if (mainDataHeader.elementsOrVersion >= 0) {

                    // The consumer handle at offset 24 replaces the invalid-handle default set by
                    // the constructor.
                    result.decoderBufferPipe = decoder.readConsumerHandle(24, false);
                }

                if (mainDataHeader.elementsOrVersion >= 0) {

                    // The true argument allows a null pointer here, in which case
                    // CommandBufferId.decode receives what readPointer returns for it.
                    result.commandBufferId = org.telrorio.fdmedia.mojom.CommandBufferId.decode(decoder.readPointer(32, true));
                }

                return result;
            } finally {
                decoder.decreaseStackDepth();
            }
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
            // Positions a sub-encoder after the data header; the offsets below are relative to the
            // struct start and must match decode.
            org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);

            // Written in the same order and at the same offsets as decode reads them: 8, 16, 24,
            // then 32.
            encoder0.encode(client, 8, false);

            encoder0.encode(mediaLog, 16, false);

            encoder0.encode(decoderBufferPipe, 24, false);

            // commandBufferId is the only nullable field of this struct.
            encoder0.encode(commandBufferId, 32, true);
        }

        /**
         * Field-by-field equality through BindingsHelper, requiring the exact same class rather
         * than a subclass.
         */
        @Override
        public boolean equals(java.lang.Object object) {
            if (this == object) {
                return true;
            }
            // getClass comparison rather than instanceof, so only exactly this class can compare
            // equal.
            if (object == null || VideoDecoderConstructParams.class != object.getClass()) {
                return false;
            }
            VideoDecoderConstructParams other = (VideoDecoderConstructParams) object;
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.client, other.client)) {
                return false;
            }
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.mediaLog, other.mediaLog)) {
                return false;
            }
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.decoderBufferPipe, other.decoderBufferPipe)) {
                return false;
            }
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.commandBufferId, other.commandBufferId)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
          // Starts from the class hash plus 31 and folds in each field with multiplier 31, in the
          // same order equals compares them.
          int result = VideoDecoderConstructParams.class.hashCode() + 31;
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(client);
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(mediaLog);
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(decoderBufferPipe);
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(commandBufferId);
          return result;
        }
    }

    /**
     * Wire form of initialize's arguments: a non-nullable pointer to the config at offset 8 and
     * lowDelay as bit 0 of the byte at offset 16.
     */
    static final class VideoDecoderInitializeParams extends org.telrorio.mojo.bindings.Struct {

        /**
         * 24 bytes: 8 for the header, 8 for the config pointer, and the boolean's byte at 16
         * padded out to 24.
         */
        private static final int STRUCT_SIZE = 24;
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {new org.telrorio.mojo.bindings.DataHeader(STRUCT_SIZE, 0)};
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        /**
         * Encoded as a non-nullable pointer, so config is expected to be set before sending.
         */
        public VideoDecoderConfig config;

        /**
         * Stored as a single bit rather than a full byte.
         */
        public boolean lowDelay;

        /**
         * Builds a version-0 struct for the caller to fill before serialization.
         */
        public VideoDecoderInitializeParams() {
            this(0);
        }

        private VideoDecoderInitializeParams(int version) {
            super(STRUCT_SIZE, version);
        }

        /**
         * A null buffer gives null; otherwise decoding goes through a Message with no handles.
         */
        public static VideoDecoderInitializeParams deserialize(java.nio.ByteBuffer buf) {
            if (buf == null) {
                return null;
            }
            return deserialize(new org.telrorio.mojo.bindings.Message(
                    buf,
                    new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
        }

        public static VideoDecoderInitializeParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        /**
         * Same decode pattern as the other params: null decoder gives null, stack depth is
         * balanced in finally, and fields are read at fixed offsets.
         */
        public static VideoDecoderInitializeParams decode(org.telrorio.mojo.bindings.Decoder decoder) {
            if (decoder == null) {
              return null;
            }
            decoder.increaseStackDepth();
            try {
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
                VideoDecoderInitializeParams result = new VideoDecoderInitializeParams(mainDataHeader.elementsOrVersion);

                if (mainDataHeader.elementsOrVersion >= 0) {

                    // The config pointer is read as non-nullable, and the nested struct is decoded
                    // by VideoDecoderConfig.decode.
                    result.config = org.telrorio.fdmedia.mojom.VideoDecoderConfig.decode(decoder.readPointer(8, false));
                }

                if (mainDataHeader.elementsOrVersion >= 0) {

                    // Offset 16, bit 0: the same position encode writes lowDelay to.
                    result.lowDelay = decoder.readBoolean(16, 0);
                }

                return result;
            } finally {
                decoder.decreaseStackDepth();
            }
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
            // Writes the header, then the two fields at the offsets decode reads.
            org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);

            encoder0.encode(config, 8, false);

            encoder0.encode(lowDelay, 16, 0);
        }

        @Override
        public boolean equals(java.lang.Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || VideoDecoderInitializeParams.class != object.getClass()) {
                return false;
            }
            VideoDecoderInitializeParams other = (VideoDecoderInitializeParams) object;
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.config, other.config)) {
                return false;
            }
            // The primitive boolean is compared directly; config goes through
            // BindingsHelper.equals.
            if (this.lowDelay != other.lowDelay) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
          // Same 31-multiplier scheme as the other params structs, over config then lowDelay.
          int result = VideoDecoderInitializeParams.class.hashCode() + 31;
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(config);
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(lowDelay);
          return result;
        }
    }

    /**
     * Wire form of the initialize reply. Both booleans share the byte at offset 8 and
     * maxDecodeRequests is a 32-bit int at 12, so the struct fits in 16 bytes.
     */
    static final class VideoDecoderInitializeResponseParams extends org.telrorio.mojo.bindings.Struct {

        /**
         * 8 header bytes plus 8 payload bytes: the shared boolean byte at 8, padding, then the int
         * at 12.
         */
        private static final int STRUCT_SIZE = 16;
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {new org.telrorio.mojo.bindings.DataHeader(STRUCT_SIZE, 0)};
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        /**
         * Bit 0 of byte 8.
         */
        public boolean success;

        /**
         * Bit 1 of the same byte; for example, success true and needsBitstreamConversion true give
         * byte value 1 + 2 = 3.
         */
        public boolean needsBitstreamConversion;

        /**
         * Read and written as a plain int with no range check in this struct.
         */
        public int maxDecodeRequests;

        /**
         * Builds a version-0 reply struct for the responder to fill.
         */
        public VideoDecoderInitializeResponseParams() {
            this(0);
        }

        private VideoDecoderInitializeResponseParams(int version) {
            super(STRUCT_SIZE, version);
        }

        /**
         * Null buffer gives null; otherwise decoding goes through a handle-less Message.
         */
        public static VideoDecoderInitializeResponseParams deserialize(java.nio.ByteBuffer buf) {
            if (buf == null) {
                return null;
            }
            return deserialize(new org.telrorio.mojo.bindings.Message(
                    buf,
                    new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
        }

        public static VideoDecoderInitializeResponseParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        /**
         * Reads the two bits and the int from the offsets below inside the usual stack-depth
         * bracket.
         */
        public static VideoDecoderInitializeResponseParams decode(org.telrorio.mojo.bindings.Decoder decoder) {
            if (decoder == null) {
              return null;
            }
            decoder.increaseStackDepth();
            try {
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
                VideoDecoderInitializeResponseParams result = new VideoDecoderInitializeResponseParams(mainDataHeader.elementsOrVersion);

                if (mainDataHeader.elementsOrVersion >= 0) {

                    // Offset 8, bit 0.
                    result.success = decoder.readBoolean(8, 0);
                }

                if (mainDataHeader.elementsOrVersion >= 0) {

                    // Same byte as success, bit 1, so changing either bit index must be mirrored
                    // in encode.
                    result.needsBitstreamConversion = decoder.readBoolean(8, 1);
                }

                if (mainDataHeader.elementsOrVersion >= 0) {

                    // The int starts at 12, right after the three padding bytes that follow the
                    // boolean byte.
                    result.maxDecodeRequests = decoder.readInt(12);
                }

                return result;
            } finally {
                decoder.decreaseStackDepth();
            }
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
            // Encodes into the same layout decode reads: bits 0 and 1 of byte 8, then the int at
            // 12.
            org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);

            encoder0.encode(success, 8, 0);

            encoder0.encode(needsBitstreamConversion, 8, 1);

            encoder0.encode(maxDecodeRequests, 12);
        }

        @Override
        public boolean equals(java.lang.Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || VideoDecoderInitializeResponseParams.class != object.getClass()) {
                return false;
            }
            VideoDecoderInitializeResponseParams other = (VideoDecoderInitializeResponseParams) object;
            // All three primitive fields must match for equality.
            if (this.success != other.success) {
                return false;
            }
            if (this.needsBitstreamConversion != other.needsBitstreamConversion) {
                return false;
            }
            if (this.maxDecodeRequests != other.maxDecodeRequests) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
          // Hashes success, needsBitstreamConversion and maxDecodeRequests in that order on top of
          // the class hash.
          int result = VideoDecoderInitializeResponseParams.class.hashCode() + 31;
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(success);
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(needsBitstreamConversion);
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(maxDecodeRequests);
          return result;
        }
    }

    /**
     * Wire form of decode's argument: a single non-nullable pointer to the DecoderBuffer at offset
     * 8.
     */
    static final class VideoDecoderDecodeParams extends org.telrorio.mojo.bindings.Struct {

        /**
         * 8-byte header plus one 8-byte pointer slot.
         */
        private static final int STRUCT_SIZE = 16;
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {new org.telrorio.mojo.bindings.DataHeader(STRUCT_SIZE, 0)};
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        /**
         * Encoded as non-nullable, so it should be set before sending.
         */
        public DecoderBuffer buffer;

        /**
         * Builds a version-0 struct.
         */
        public VideoDecoderDecodeParams() {
            this(0);
        }

        private VideoDecoderDecodeParams(int version) {
            super(STRUCT_SIZE, version);
        }

        /**
         * Null buffer gives null; otherwise decoding goes through a handle-less Message.
         */
        public static VideoDecoderDecodeParams deserialize(java.nio.ByteBuffer buf) {
            if (buf == null) {
                return null;
            }
            return deserialize(new org.telrorio.mojo.bindings.Message(
                    buf,
                    new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
        }

        public static VideoDecoderDecodeParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        /**
         * Reads the header, then decodes the nested DecoderBuffer through the pointer at offset 8.
         */
        public static VideoDecoderDecodeParams decode(org.telrorio.mojo.bindings.Decoder decoder) {
            if (decoder == null) {
              return null;
            }
            decoder.increaseStackDepth();
            try {
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
                VideoDecoderDecodeParams result = new VideoDecoderDecodeParams(mainDataHeader.elementsOrVersion);

                if (mainDataHeader.elementsOrVersion >= 0) {

                    // The false argument makes the pointer non-nullable.
                    result.buffer = org.telrorio.fdmedia.mojom.DecoderBuffer.decode(decoder.readPointer(8, false));
                }

                return result;
            } finally {
                decoder.decreaseStackDepth();
            }
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
            // Writes the header, then the buffer pointer at offset 8.
            org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);

            encoder0.encode(buffer, 8, false);
        }

        @Override
        public boolean equals(java.lang.Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || VideoDecoderDecodeParams.class != object.getClass()) {
                return false;
            }
            VideoDecoderDecodeParams other = (VideoDecoderDecodeParams) object;
            // Equality delegates entirely to the buffer's comparison through BindingsHelper.
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.buffer, other.buffer)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
          // Class hash plus 31, then folded once with the buffer's hash.
          int result = VideoDecoderDecodeParams.class.hashCode() + 31;
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(buffer);
          return result;
        }
    }

    /**
     * Wire form of the decode reply: one int status at offset 8.
     */
    static final class VideoDecoderDecodeResponseParams extends org.telrorio.mojo.bindings.Struct {

        /**
         * 8-byte header plus the int padded to 8 bytes.
         */
        private static final int STRUCT_SIZE = 16;
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {new org.telrorio.mojo.bindings.DataHeader(STRUCT_SIZE, 0)};
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        /**
         * Read as a raw int and then passed to DecodeStatus.validate during decode.
         */
        public int status;

        /**
         * Builds a version-0 reply struct.
         */
        public VideoDecoderDecodeResponseParams() {
            this(0);
        }

        private VideoDecoderDecodeResponseParams(int version) {
            super(STRUCT_SIZE, version);
        }

        /**
         * Null buffer gives null; otherwise decoding goes through a handle-less Message.
         */
        public static VideoDecoderDecodeResponseParams deserialize(java.nio.ByteBuffer buf) {
            if (buf == null) {
                return null;
            }
            return deserialize(new org.telrorio.mojo.bindings.Message(
                    buf,
                    new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
        }

        public static VideoDecoderDecodeResponseParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        /**
         * Same header check and stack-depth bracket as the other params, followed by a single int
         * read.
         */
        public static VideoDecoderDecodeResponseParams decode(org.telrorio.mojo.bindings.Decoder decoder) {
            if (decoder == null) {
              return null;
            }
            decoder.increaseStackDepth();
            try {
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
                VideoDecoderDecodeResponseParams result = new VideoDecoderDecodeResponseParams(mainDataHeader.elementsOrVersion);

                if (mainDataHeader.elementsOrVersion >= 0) {

                    result.status = decoder.readInt(8);
                    // Runs right after the read and before the struct is returned to the response
                    // receiver.
                    DecodeStatus.validate(result.status);
                }

                return result;
            } finally {
                decoder.decreaseStackDepth();
            }
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
            // Writes the header and status at offset 8; no check is applied on the sending side.
            org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);

            encoder0.encode(status, 8);
        }

        @Override
        public boolean equals(java.lang.Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || VideoDecoderDecodeResponseParams.class != object.getClass()) {
                return false;
            }
            VideoDecoderDecodeResponseParams other = (VideoDecoderDecodeResponseParams) object;
            // Two replies are equal when their status ints match.
            if (this.status != other.status) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
          // Class hash plus 31, folded with the status hash.
          int result = VideoDecoderDecodeResponseParams.class.hashCode() + 31;
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(status);
          return result;
        }
    }

    /**
     * Params for reset: no fields, so the encoded form is the 8-byte data header alone.
     */
    static final class VideoDecoderResetParams extends org.telrorio.mojo.bindings.Struct {

        /**
         * Header only; there are no field slots after it.
         */
        private static final int STRUCT_SIZE = 8;
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {new org.telrorio.mojo.bindings.DataHeader(STRUCT_SIZE, 0)};
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        /**
         * Builds a version-0 empty struct.
         */
        public VideoDecoderResetParams() {
            this(0);
        }

        private VideoDecoderResetParams(int version) {
            super(STRUCT_SIZE, version);
        }

        /**
         * Null buffer gives null; otherwise decoding goes through a handle-less Message.
         */
        public static VideoDecoderResetParams deserialize(java.nio.ByteBuffer buf) {
            if (buf == null) {
                return null;
            }
            return deserialize(new org.telrorio.mojo.bindings.Message(
                    buf,
                    new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
        }

        public static VideoDecoderResetParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        /**
         * Only reads and validates the header; this is what lets Stub reject a malformed reset
         * payload.
         */
        public static VideoDecoderResetParams decode(org.telrorio.mojo.bindings.Decoder decoder) {
            if (decoder == null) {
              return null;
            }
            decoder.increaseStackDepth();
            try {
                // The validated header's version is stored even though there are no fields to gate
                // on it.
                VideoDecoderResetParams result = new VideoDecoderResetParams(decoder.readAndValidateDataHeader(VERSION_ARRAY).elementsOrVersion);

                return result;
            } finally {
                decoder.decreaseStackDepth();
            }
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
            // Only positions the encoder at the data offset, which writes the header; there is
            // nothing to write after it.
            encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        }

        @Override
        public boolean equals(java.lang.Object object) {
            if (this == object) {
                return true;
            }
            // With no fields, any two instances of this exact class are equal.
            if (object == null || VideoDecoderResetParams.class != object.getClass()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
          // Constant per class, consistent with equals treating all instances as equal.
          int result = VideoDecoderResetParams.class.hashCode() + 31;
          return result;
        }
    }

    /**
     * Reply for reset: no fields, encoded as the 8-byte data header alone.
     */
    static final class VideoDecoderResetResponseParams extends org.telrorio.mojo.bindings.Struct {

        /**
         * Header only, like the reset params.
         */
        private static final int STRUCT_SIZE = 8;
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {new org.telrorio.mojo.bindings.DataHeader(STRUCT_SIZE, 0)};
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        /**
         * Builds a version-0 empty reply struct.
         */
        public VideoDecoderResetResponseParams() {
            this(0);
        }

        private VideoDecoderResetResponseParams(int version) {
            super(STRUCT_SIZE, version);
        }

        /**
         * Null buffer gives null; otherwise decoding goes through a handle-less Message.
         */
        public static VideoDecoderResetResponseParams deserialize(java.nio.ByteBuffer buf) {
            if (buf == null) {
                return null;
            }
            return deserialize(new org.telrorio.mojo.bindings.Message(
                    buf,
                    new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
        }

        public static VideoDecoderResetResponseParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        /**
         * Header read and validation only; nothing follows it in the layout.
         */
        public static VideoDecoderResetResponseParams decode(org.telrorio.mojo.bindings.Decoder decoder) {
            if (decoder == null) {
              return null;
            }
            decoder.increaseStackDepth();
            try {
                // The header's version becomes the struct's version; there are no fields to read.
                VideoDecoderResetResponseParams result = new VideoDecoderResetResponseParams(decoder.readAndValidateDataHeader(VERSION_ARRAY).elementsOrVersion);

                return result;
            } finally {
                decoder.decreaseStackDepth();
            }
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
            // Writing the header is the whole encoding.
            encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
        }

        @Override
        public boolean equals(java.lang.Object object) {
            if (this == object) {
                return true;
            }
            // Any two instances of this exact class compare equal.
            if (object == null || VideoDecoderResetResponseParams.class != object.getClass()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
          // Constant per class, consistent with equals.
          int result = VideoDecoderResetResponseParams.class.hashCode() + 31;
          return result;
        }
    }

    /**
     * Wire form of onReleaseMailbox's arguments: two non-nullable pointers to token structs at
     * offsets 8 and 16.
     */
    static final class VideoDecoderOnReleaseMailboxParams extends org.telrorio.mojo.bindings.Struct {

        /**
         * 8-byte header plus two 8-byte pointer slots.
         */
        private static final int STRUCT_SIZE = 24;
        private static final org.telrorio.mojo.bindings.DataHeader[] VERSION_ARRAY = new org.telrorio.mojo.bindings.DataHeader[] {new org.telrorio.mojo.bindings.DataHeader(STRUCT_SIZE, 0)};
        private static final org.telrorio.mojo.bindings.DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        /**
         * Decoded through UnguessableToken.decode from the pointer at offset 8.
         */
        public org.telrorio.mojo.common.mojom.UnguessableToken releaseToken;

        /**
         * Decoded through SyncToken.decode from the pointer at offset 16.
         */
        public org.telrorio.gpu.mojom.SyncToken releaseSyncToken;

        /**
         * Builds a version-0 struct.
         */
        public VideoDecoderOnReleaseMailboxParams() {
            this(0);
        }

        private VideoDecoderOnReleaseMailboxParams(int version) {
            super(STRUCT_SIZE, version);
        }

        /**
         * Null buffer gives null; otherwise decoding goes through a handle-less Message.
         */
        public static VideoDecoderOnReleaseMailboxParams deserialize(java.nio.ByteBuffer buf) {
            if (buf == null) {
                return null;
            }
            return deserialize(new org.telrorio.mojo.bindings.Message(
                    buf,
                    new java.util.ArrayList<org.telrorio.mojo.system.Handle>()));
        }

        public static VideoDecoderOnReleaseMailboxParams deserialize(org.telrorio.mojo.bindings.Message message) {
            return decode(new org.telrorio.mojo.bindings.Decoder(message));
        }

        /**
         * Reads the two nested structs inside the usual stack-depth bracket, which is restored
         * even if either nested decode throws.
         */
        public static VideoDecoderOnReleaseMailboxParams decode(org.telrorio.mojo.bindings.Decoder decoder) {
            if (decoder == null) {
              return null;
            }
            decoder.increaseStackDepth();
            try {
                org.telrorio.mojo.bindings.DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
                VideoDecoderOnReleaseMailboxParams result = new VideoDecoderOnReleaseMailboxParams(mainDataHeader.elementsOrVersion);

                if (mainDataHeader.elementsOrVersion >= 0) {

                    // Non-nullable pointer; the nested decoder does the token's own validation.
                    result.releaseToken = org.telrorio.mojo.common.mojom.UnguessableToken.decode(decoder.readPointer(8, false));
                }

                if (mainDataHeader.elementsOrVersion >= 0) {

                    // Second non-nullable pointer, at offset 16, matching what encode writes.
                    result.releaseSyncToken = org.telrorio.gpu.mojom.SyncToken.decode(decoder.readPointer(16, false));
                }

                return result;
            } finally {
                decoder.decreaseStackDepth();
            }
        }

        @Override
        protected final void encode(org.telrorio.mojo.bindings.Encoder encoder) {
            // Writes the header, then both token pointers in the order decode reads them.
            org.telrorio.mojo.bindings.Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);

            encoder0.encode(releaseToken, 8, false);

            encoder0.encode(releaseSyncToken, 16, false);
        }

        @Override
        public boolean equals(java.lang.Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || VideoDecoderOnReleaseMailboxParams.class != object.getClass()) {
                return false;
            }
            VideoDecoderOnReleaseMailboxParams other = (VideoDecoderOnReleaseMailboxParams) object;
            // Both tokens must compare equal through BindingsHelper for the structs to be equal.
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.releaseToken, other.releaseToken)) {
                return false;
            }
            if (!org.telrorio.mojo.bindings.BindingsHelper.equals(this.releaseSyncToken, other.releaseSyncToken)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
          // Folds releaseToken and then releaseSyncToken into the class-based starting value with
          // multiplier 31.
          int result = VideoDecoderOnReleaseMailboxParams.class.hashCode() + 31;
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(releaseToken);
          result = 31 * result + org.telrorio.mojo.bindings.BindingsHelper.hashCode(releaseSyncToken);
          return result;
        }
    }
}
