package com.google.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server-side base: checks the interface token, then hands the transaction to dispatchTransaction.
 */
public class BaseStub extends Binder implements IInterface {
    private static TransactionInterceptor sTransactionInterceptor;

    protected BaseStub(String descriptor) {
        // Lets queryLocalInterface with this descriptor return this object, so callers in the same
        // process skip parceling.
        attachInterface(this, descriptor);
    }

    /**
     * Subclasses decode the arguments of their codes; returning false reports the code as unknown.
     */
    protected boolean dispatchTransaction(int code, Parcel data) throws RemoteException {
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean handled;
        // Codes above 0x00FFFFFF go to Binder's own handling. Lower codes have their interface
        // token checked first and are then passed to dispatchTransaction(code, data), which
        // returns false by default.
        if (code > 0x00FFFFFF) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // Throws SecurityException when the parcel's token is not this descriptor, so no
            // argument is read.
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        return handled || dispatchTransaction(code, data);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
