/*
 * Binder callback the account app's authorization service calls with the result of requestAuthorize.
 */
package com.ixvirex.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Implemented by the receiving app. The account app's service calls these methods across processes
 * through Stub.onTransact, each with one string argument or none.
 */
public interface IClientAuthorize extends IInterface
{
    void onSuccess(String result) throws RemoteException;

    void onError(String error) throws RemoteException;

    void onPoiUpdated() throws RemoteException;

    /** Receiving side only: the service lives in the account app, which calls in through onTransact. */
    abstract class Stub extends Binder implements IClientAuthorize
    {
        /**
         * Interface token the caller writes first; enforceInterface in onTransact rejects parcels
         * that carry any other token.
         */
        static final String DESCRIPTOR = "com.ixvirex.account.IClientAuthorize";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, so the range check in onTransact
         * covers exactly these three.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPoiUpdated = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Codes outside this range, such as the system's interface queries, fall through to
            // Binder's default handling.
            if (code < TRANSACTION_onSuccess || code > TRANSACTION_onPoiUpdated)
            {
                return super.onTransact(code, data, reply, flags);
            }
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
                onPoiUpdated();
            }
            // Writing no exception tells the remote caller, whose readException reads this header,
            // that the call completed.
            reply.writeNoException();
            return true;
        }
    }
}
