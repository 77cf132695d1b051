package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which a {@link CallbackReceiver} gets its result, in this process or
 * from another one. A send from another process is one-way: the caller does not wait for it.
 */
public interface ResultCallback extends IInterface {

    void send(int resultCode, Bundle resultData) throws RemoteException;

    /**
     * Local side; subclasses implement {@link #send(int, Bundle)}.
     */
    abstract class Stub extends Binder implements ResultCallback {
        private static final String DESCRIPTOR = "app.result.ResultCallback";
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local stub itself when the binder lives in this process, otherwise a proxy
         * that sends through the binder. A null binder gives null.
         */
        public static ResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ResultCallback) {
                return (ResultCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_send:
                    data.enforceInterface(DESCRIPTOR);
                    int resultCode = data.readInt();
                    // A leading 0 marks a null bundle.
                    Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    send(resultCode, resultData);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ResultCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void send(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_send, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
