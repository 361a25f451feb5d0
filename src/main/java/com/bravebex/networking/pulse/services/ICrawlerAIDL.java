/*
 * Defines a Binder interface for sending a crawl request and asking for a script, built from the
 * usual Stub and Proxy pair. A client passes a service binder to Stub.asInterface and gets back
 * either the in-process Stub or a Proxy. The Proxy writes the arguments into a Parcel and
 * transacts with code 1 for scrape or 2 for requestScript. The remote Stub's onTransact reads them
 * back in the same order and calls the implementation. Results come back later through the
 * listener binder passed as the last argument, not through the reply parcel.
 */
package com.bravebex.networking.pulse.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravebex.networking.pulse.services.data.CrawlerRequestItem;

public interface ICrawlerAIDL extends IInterface {
    /**
     * The Proxy's transact returns once the receiving Stub's scrape has returned and its reply has
     * been read; the crawl outcome itself arrives later through callback.
     */
    void scrape(CrawlerRequestItem requestItem, ICrawlerListenerAIDL callback) throws RemoteException;
    void requestScript(int requestId, int scriptId, ICrawlerScriptListenerAIDL callback) throws RemoteException;

    abstract class Stub extends Binder implements ICrawlerAIDL {

        public Stub() {
            // Registering the descriptor makes queryLocalInterface on this binder return this
            // object, which is what lets asInterface skip the Proxy inside the same process.
            attachInterface(this, "com.bravebex.networking.pulse.services.ICrawlerAIDL");
        }

        /**
         * A null binder gives null. A binder that resolves locally to an ICrawlerAIDL is returned
         * as is, so calls become direct Java calls; anything else is wrapped in a Proxy that
         * marshals each call.
         */
        public static ICrawlerAIDL asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.bravebex.networking.pulse.services.ICrawlerAIDL");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICrawlerAIDL)) {
                return new Proxy(iBinder);
            }
            return (ICrawlerAIDL) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Descriptor query: it answers by writing the interface name into the reply and
                // reads no arguments.
                case 1598968902: {
                    reply.writeString("com.bravebex.networking.pulse.services.ICrawlerAIDL");
                    return true;
                }
                case 1: {
                    // Checks the interface token the Proxy wrote first, so a call carrying another
                    // descriptor is rejected before any argument is read.
                    data.enforceInterface("com.bravebex.networking.pulse.services.ICrawlerAIDL");
                    CrawlerRequestItem _arg0;
                    // The leading int is a presence flag: 0 means the Proxy was given null, and
                    // any other value means a CrawlerRequestItem follows in the parcel.
                    if (0 != data.readInt()) {
                        _arg0 = CrawlerRequestItem.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The callback binder is read after the item, matching the Proxy's write
                    // order; a null binder reaches scrape as a null listener.
                    scrape(_arg0, ICrawlerListenerAIDL.Stub.asInterface(data.readStrongBinder()));
                    // Written only after scrape returns, so the Proxy's readException sees
                    // success.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.bravebex.networking.pulse.services.ICrawlerAIDL");
                    // Read as requestId then scriptId, the order the Proxy writes them; swapping
                    // these reads would silently exchange the two values.
                    int requestId = data.readInt();
                    int scriptId = data.readInt();
                    requestScript(requestId, scriptId, ICrawlerScriptListenerAIDL.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICrawlerAIDL {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.bravebex.networking.pulse.services.ICrawlerAIDL";
            }

            @Override
            public void scrape(CrawlerRequestItem intentService, ICrawlerListenerAIDL iFetcherServiceCallback) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bravebex.networking.pulse.services.ICrawlerAIDL");
                    // Writes 1 followed by the item, or just 0, so the Stub can tell a null
                    // request from a real one.
                    if ((null != intentService)) {
                        _data.writeInt(1);
                        intentService.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((iFetcherServiceCallback != null ? iFetcherServiceCallback.asBinder() : null));
                    // Code 1 must stay equal to the case the Stub handles for scrape.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestScript(int requestId, int scriptId, ICrawlerScriptListenerAIDL listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bravebex.networking.pulse.services.ICrawlerAIDL");
                    _data.writeInt(requestId);
                    _data.writeInt(scriptId);
                    _data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    // Code 2 pairs with the Stub's requestScript case, and the argument order
                    // matches its reads.
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
