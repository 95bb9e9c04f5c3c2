package com.google.android.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that writes the interface token on every outgoing parcel and owns the parcels
 * it sends.
 */
public class a implements IInterface {
    private final IBinder a;
    private final String b;

    protected a(IBinder remote, String descriptor) {
        this.a = remote;
        this.b = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return a;
    }

    protected final Parcel a() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(b);
        return parcel;
    }

    /**
     * Two-way call: the request parcel is always recycled, while the reply is returned to the
     * caller, who must recycle it. On failure the reply is recycled before rethrowing.
     */
    protected final Parcel a(int code, Parcel parcel) throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            a.transact(code, parcel, result, 0);
            result.readException();
            return result;
        } catch (RuntimeException | RemoteException e) {
            result.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * One-way call with no reply parcel; it returns without waiting for the remote side.
     */
    protected final void b(int code, Parcel parcel) throws RemoteException {
        try {
            a.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            parcel.recycle();
        }
    }
}
