/*
 * Declares the Binder callback that carries scrape outcomes. onScrapingFinished brings a request
 * id and a typed list of CrawlerResourceModel, and onScrapingFailed brings a request id and an
 * error code. The Proxy writes the arguments and transacts without a reply parcel. The Stub
 * subclass unpacks them in onTransact and calls its own implementation.
 */
package com.bravebex.networking.pulse.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravebex.networking.pulse.services.data.CrawlerResourceModel;

import java.util.List;

public interface ICrawlerListenerAIDL extends IInterface {
    void onScrapingFinished(int requestId, List<CrawlerResourceModel> result) throws RemoteException;
    void onScrapingFailed(int requestId, int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements ICrawlerListenerAIDL {

        public Stub() {
            attachInterface(this, "com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
        }

        /**
         * Same lookup as the other stubs: null for a null binder, the local object when
         * in-process, and a Proxy otherwise.
         */
        public static ICrawlerListenerAIDL asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICrawlerListenerAIDL)) {
                return new Proxy(iBinder);
            }
            return (ICrawlerListenerAIDL) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1598968902: {
                    reply.writeString("com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
                    return true;
                }
                // Here code 2 is onScrapingFinished and code 1 is onScrapingFailed, the reverse of
                // the declaration order; the Proxy below uses the same pairing.
                case 2: {
                    data.enforceInterface("com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
                    int requestId = data.readInt();
                    // createTypedArrayList rebuilds the list written by writeTypedList; a null
                    // list on the sending side arrives as null, and an empty one arrives as an
                    // empty list.
                    onScrapingFinished(requestId, data.createTypedArrayList(CrawlerResourceModel.CREATOR));
                    // There is no writeNoException, because the Proxy sends these calls with a
                    // null reply parcel and reads nothing back.
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
                    int requestId = data.readInt();
                    // requestId is read before errorCode, matching the Proxy's write order.
                    int errorCode = data.readInt();
                    onScrapingFailed(requestId, errorCode);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICrawlerListenerAIDL {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.bravebex.networking.pulse.services.ICrawlerListenerAIDL";
            }

            @Override
            public void onScrapingFinished(int requestId, List<CrawlerResourceModel> result) throws RemoteException {
                // Only a request parcel is needed because there is no reply; it is recycled in
                // finally even if transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
                    _data.writeInt(requestId);
                    _data.writeTypedList(result);
                    // With a null reply and flag 1, the sender reads back neither a result nor an
                    // exception from the receiving side.
                    this.remote.transact(2, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onScrapingFailed(int requestId, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
                    _data.writeInt(requestId);
                    _data.writeInt(errorCode);
                    // Code 1 matches the Stub's onScrapingFailed case.
                    this.remote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
