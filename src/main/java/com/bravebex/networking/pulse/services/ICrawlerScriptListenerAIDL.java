/*
 * Declares the Binder callback that delivers the outcome of requestScript: either a request id
 * with a result string, or a request id with an error code. Its Stub and Proxy follow the crawl
 * listener's pattern, using code 2 for success and code 1 for failure. Calls carry no reply
 * parcel, so the sender reads nothing back.
 */
package com.bravebex.networking.pulse.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICrawlerScriptListenerAIDL extends IInterface {
    void onScriptRequestFinished(int requestId, String result) throws RemoteException;
    void onScriptRequestFailed(int requestId, int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements ICrawlerScriptListenerAIDL {

        public Stub() {
            attachInterface(this, "com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
        }

        /**
         * Returns null for a null binder, the local implementation when in-process, and otherwise
         * a Proxy wrapping the binder.
         */
        public static ICrawlerScriptListenerAIDL asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(
                    "com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICrawlerScriptListenerAIDL)) {
                return new Proxy(iBinder);
            }
            return (ICrawlerScriptListenerAIDL) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1598968902: {
                    reply.writeString("com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
                    return true;
                }
                case 2:
                    data.enforceInterface("com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
                    // Java evaluates arguments left to right, so readInt takes requestId before
                    // readString takes result, which is the order the Proxy writes them.
                    onScriptRequestFinished(data.readInt(), data.readString());
                    return true;

                case 1:
                    data.enforceInterface("com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
                    // The first readInt is requestId and the second is errorCode, following the
                    // Proxy's write order.
                    onScriptRequestFailed(data.readInt(), data.readInt());
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICrawlerScriptListenerAIDL {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL";
            }

            @Override
            public void onScriptRequestFinished(int requestId, String result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
                    _data.writeInt(requestId);
                    _data.writeString(result);
                    // Code 2 with a null reply pairs with the Stub's success case.
                    this.remote.transact(2, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onScriptRequestFailed(int requestId, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
                    _data.writeInt(requestId);
                    _data.writeInt(errorCode);
                    // Code 1 pairs with the Stub's failure case; nothing is read back.
                    this.remote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
