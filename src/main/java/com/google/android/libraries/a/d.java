package com.google.android.libraries.a;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback with an int overload and a float overload of a; which one runs depends on the argument
 * type.
 */
public interface d extends IInterface {
    void a(int page) throws RemoteException;
    void a(float progress) throws RemoteException;
}
