/*
 * Declares a Mojo interface with one asynchronous request, getEntities, whose reply reaches the
 * caller through a callback carrying a WebPage.
 */
package org.telrorio.blink.mojom.document_metadata;

import org.telrorio.mojo.bindings.Callbacks;
import org.telrorio.mojo.bindings.Interface;

public interface CopylessPaste extends Interface {

    /**
     * Taken from CopylessPaste_Internal; used to bind proxies to this interface.
     */
    Manager<CopylessPaste, CopylessPaste.Proxy> MANAGER = CopylessPaste_Internal.MANAGER;

    interface GetEntitiesResponse extends Callbacks.Callback1<WebPage> { }

    void getEntities(GetEntitiesResponse callback);

    interface Proxy extends CopylessPaste, Interface.Proxy { }

}
