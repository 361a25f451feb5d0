/*
 * Declares an interface with no methods of its own, plus its Proxy type and a MANAGER taken from
 * FrameResourceReleaser_Internal.
 */
package org.telrorio.fdmedia.mojom;

public interface FrameResourceReleaser extends org.telrorio.mojo.bindings.Interface {


    public interface Proxy
            extends FrameResourceReleaser, org.telrorio.mojo.bindings.Interface.Proxy {
    }

    public static final org.telrorio.mojo.bindings.Interface.Manager<
            FrameResourceReleaser, FrameResourceReleaser.Proxy>
            MANAGER = FrameResourceReleaser_Internal.MANAGER;

}
