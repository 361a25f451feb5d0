/*
 * Supplies the interface's manager, stub and proxy. The manager reports a fixed name and version 0
 * and builds proxies, stubs and arrays. Because the interface declares no methods, the Stub only
 * validates headers and hands interface-control messages to the shared helper. The Proxy adds
 * nothing to AbstractProxy.
 */
package org.telrorio.fdmedia.mojom;

import org.telrorio.mojo.bindings.MessageHeader;

class FrameResourceReleaser_Internal {


    public static final org.telrorio.mojo.bindings.Interface.Manager<FrameResourceReleaser, FrameResourceReleaser.Proxy> MANAGER =
        new org.telrorio.mojo.bindings.Interface.Manager<FrameResourceReleaser, FrameResourceReleaser.Proxy>() {

            @Override
            public String getName() {
                return "fdmedia::mojom::FrameResourceReleaser";
            }

            @Override
            public int getVersion() {
                return 0;
            }

            @Override
            public Proxy buildProxy(
                    org.telrorio.mojo.system.Core core,
                    org.telrorio.mojo.bindings.MessageReceiverWithResponder messageReceiver) {
                return new Proxy(core, messageReceiver);
            }

            @Override
            public Stub buildStub(org.telrorio.mojo.system.Core core, FrameResourceReleaser impl) {
                return new Stub(core, impl);
            }

            @Override
            public FrameResourceReleaser[] buildArray(int size) {
                return new FrameResourceReleaser[size];
            }
        };



    static final class Stub
            extends org.telrorio.mojo.bindings.Interface.Stub<FrameResourceReleaser> {

        Stub(org.telrorio.mojo.system.Core core, FrameResourceReleaser impl) {
            super(core, impl);
        }

        /**
         * Handles messages that need no reply. Only the run-or-close-pipe control message is
         * accepted, and every other type returns false.
         */
        @Override
        public boolean accept(org.telrorio.mojo.bindings.Message message) {
            try {
                org.telrorio.mojo.bindings.ServiceMessage messageWithHeader =
                        message.asServiceMessage();
                org.telrorio.mojo.bindings.MessageHeader header =
                        messageWithHeader.getHeader();
                // NO_FLAG means a message that expects a response fails here and is rejected.
                if (!header.validateHeader(MessageHeader.NO_FLAG)) {
                    return false;
                }

                switch(header.getType()) {

                    case org.telrorio.mojo.bindings.interfacecontrol.InterfaceControlConstants.RUN_OR_CLOSE_PIPE_MESSAGE_ID:
                        // Passes this interface's MANAGER so the helper acts on behalf of this
                        // interface.
                        return org.telrorio.mojo.bindings.InterfaceControlMessagesHelper
                                .handleRunOrClosePipe(FrameResourceReleaser_Internal.MANAGER, messageWithHeader);
                    default:
                        return false;
                }
            } catch (org.telrorio.mojo.bindings.DeserializationException e) {
                System.err.println(e.toString());
                return false;
            }
        }

        /**
         * Handles messages that expect a reply, so the header must carry the expects-response
         * flag.
         */
        @Override
        public boolean acceptWithResponder(
                org.telrorio.mojo.bindings.Message message,
                org.telrorio.mojo.bindings.MessageReceiver receiver) {
            try {
                org.telrorio.mojo.bindings.ServiceMessage messageWithHeader =
                        message.asServiceMessage();
                org.telrorio.mojo.bindings.MessageHeader header =
                        messageWithHeader.getHeader();
                if (!header.validateHeader(MessageHeader.MESSAGE_EXPECTS_RESPONSE_FLAG)) {
                    return false;
                }

                switch(header.getType()) {

                    case org.telrorio.mojo.bindings.interfacecontrol.InterfaceControlConstants.RUN_MESSAGE_ID:
                        // The run control message is the only request answered here; the helper
                        // sends its reply through receiver.
                        return org.telrorio.mojo.bindings.InterfaceControlMessagesHelper
                                .handleRun(getCore(), FrameResourceReleaser_Internal.MANAGER, messageWithHeader,
                                           receiver);
                    default:
                        return false;
                }
            } catch (org.telrorio.mojo.bindings.DeserializationException e) {
                System.err.println(e.toString());
                return false;
            }
        }
    }

    static final class Proxy extends org.telrorio.mojo.bindings.Interface.AbstractProxy 
            implements FrameResourceReleaser.Proxy {

        Proxy(org.telrorio.mojo.system.Core core,
              org.telrorio.mojo.bindings.MessageReceiverWithResponder messageReceiver) {
            super(core, messageReceiver);
        }

    }

}
