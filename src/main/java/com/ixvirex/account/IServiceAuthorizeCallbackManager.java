/*
 * The account app's authorization service: requestAuthorize(appId, params, callback).
 */
package com.ixvirex.account;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side view of the account app's service, obtained through Stub.asInterface. The result
 * arrives later on the IClientAuthorize callback passed to requestAuthorize.
 */
public interface IServiceAuthorizeCallbackManager extends IInterface
{
    void requestAuthorize(String appId, Bundle params, IClientAuthorize callback) throws RemoteException;

    /** The service itself is implemented by the account app; this side only needs asInterface. */
    abstract class Stub extends Binder implements IServiceAuthorizeCallbackManager
    {
        static final String DESCRIPTOR = "com.ixvirex.account.IServiceAuthorizeCallbackManager";
        static final int TRANSACTION_requestAuthorize = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a binder in this process returns its local object.
         * Anything else is wrapped in a Proxy that marshals each call.
         */
        public static IServiceAuthorizeCallbackManager asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IServiceAuthorizeCallbackManager)
            {
                return (IServiceAuthorizeCallbackManager) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        static class Proxy implements IServiceAuthorizeCallbackManager
        {
            private final IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void requestAuthorize(String appId, Bundle params, IClientAuthorize callback) throws RemoteException
            {
                // The write order is the wire format the service reads: the token, then appId,
                // then a 1 or 0 presence flag. The Bundle follows only when the flag is 1, and the
                // callback binder comes last.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    if (params != null)
                    {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    // Sends the callback as a binder so the service can call back into this
                    // process; a null callback goes as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes the call synchronous: transact returns once the service
                    // replies, and readException rethrows any exception the service reported.
                    remote.transact(TRANSACTION_requestAuthorize, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    // The parcels return to the pool whether or not the call succeeded.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
