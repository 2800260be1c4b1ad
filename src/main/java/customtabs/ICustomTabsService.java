/*
 * Binder interface for a custom tabs service with two calls, newSession and warmup. Proxy turns
 * each call into a Parcel that carries the interface token and the arguments. It sends the Parcel
 * over the remote binder with transaction codes 3 and 2, then reads back an exception or a boolean
 * result.
 */
package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface {
    boolean newSession(ICustomTabsCallback callback) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    abstract class Stub extends Binder implements ICustomTabsService {

        /**
         * Zero means FLAG_ONEWAY is not set, so each transact call blocks until the service writes
         * its reply.
         */
        public final static int DEFAULT_FLAGS = 0;

        public static class Proxy implements ICustomTabsService {

            /**
             * Binder of the remote service; every call in this proxy is sent through it.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The receiving side checks this token before it reads any arguments, so it
                    // must match the service's descriptor exactly.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The callback has to be a local Stub; any other implementation of
                    // ICustomTabsCallback fails this cast with ClassCastException.
                    data.writeStrongBinder((ICustomTabsCallback.Stub) callback);
                    remote.transact(3, data, reply, DEFAULT_FLAGS);
                    // Rethrows any exception the service wrote into the reply before the result is
                    // read.
                    reply.readException();
                    // The service replies with an int, and any nonzero value counts as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The flags are sent unchanged as a single long argument.
                    data.writeLong(flags);
                    // Transaction code 2 selects warmup, while newSession uses 3.
                    remote.transact(2, data, reply, DEFAULT_FLAGS);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
