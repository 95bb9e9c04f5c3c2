/*
 * Client-side wrapper around a remote IBinder for interface proxies: a subclass gets a parcel with
 * the interface token already written, adds its arguments, and sends it one-way or two-way. Both
 * send methods recycle the request parcel.
 */
package com.google.android.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {
    private final IBinder mRemote;
    private final String mDescriptor;

    protected BaseProxy(IBinder remote, String descriptor) {
        this.mRemote = remote;
        this.mDescriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    protected final Parcel obtainAndWriteInterfaceToken() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(mDescriptor);
        return parcel;
    }

    protected final Parcel transactAndReadException(int code, Parcel parcel) throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            mRemote.transact(code, parcel, result, 0);
            // Rethrows any exception the remote side wrote into the reply; on that or a transact
            // failure the reply is recycled before rethrowing, so the caller owns it, and must
            // recycle it, only on success.
            result.readException();
            return result;
        } catch (RuntimeException | RemoteException e) {
            result.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    protected final void transactOneway(int code, Parcel parcel) throws RemoteException {
        try {
            mRemote.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            parcel.recycle();
        }
    }
}
