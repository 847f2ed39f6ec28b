/*
 * Binder callback that reports an authorization outcome (success, error, cancel) to the requester.
 */
package com.ixvirex.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Outcome callback with three separate reports. A response in this process is called directly; one
 * in another process is called through the Proxy that asInterface returns.
 */
public interface IDroiAuthorizeResponse extends IInterface
{
    void onSuccess(String successInfo) throws RemoteException;

    void onError(String errorInfo) throws RemoteException;

    void onCancel() throws RemoteException;

    abstract class Stub extends Binder implements IDroiAuthorizeResponse
    {
        static final String DESCRIPTOR = "com.ixvirex.account.IDroiAuthorizeResponse";
        /**
         * Each code must agree between Proxy.call and onTransact, which share these constants
         * numbered from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder into a callable response. Null gives null, and a binder living in this
         * process yields its own object without marshalling. Any other binder is wrapped in a
         * Proxy.
         */
        public static IDroiAuthorizeResponse asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDroiAuthorizeResponse)
            {
                return (IDroiAuthorizeResponse) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Codes below onSuccess or above onCancel go to Binder's default handling.
            if (code < TRANSACTION_onSuccess || code > TRANSACTION_onCancel)
            {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException unless the parcel begins with this descriptor, which
            // Proxy.call writes.
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_onSuccess)
            {
                onSuccess(data.readString());
            }
            else if (code == TRANSACTION_onError)
            {
                onError(data.readString());
            }
            else
            {
                // onCancel carries no argument, matching Proxy.call, which writes no string for
                // that code.
                onCancel();
            }
            reply.writeNoException();
            return true;
        }

        /** Calls a response living in another process. */
        static class Proxy implements IDroiAuthorizeResponse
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

            /**
             * Marshals one call: the token, then the string unless the code is onCancel, then a
             * blocking transact with flags 0 that waits for the reply. readException rethrows a
             * failure the other side reported.
             */
            private void call(int code, String arg) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code != TRANSACTION_onCancel)
                    {
                        data.writeString(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    // Both parcels come from Parcel's pool and go back in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSuccess(String successInfo) throws RemoteException
            {
                call(TRANSACTION_onSuccess, successInfo);
            }

            @Override
            public void onError(String errorInfo) throws RemoteException
            {
                call(TRANSACTION_onError, errorInfo);
            }

            @Override
            public void onCancel() throws RemoteException
            {
                // The null is never written, since call skips the argument for this code.
                call(TRANSACTION_onCancel, null);
            }
        }
    }
}
