package com.google.android.libraries.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.WindowManager;

public final class c extends com.google.android.a.a implements a {
    c(IBinder remote) {
        // This descriptor must match the one enforced by the receiving side, or every call is
        // rejected.
        super(remote, "com.google.android.libraries.launcherclient.ILauncherOverlay");
    }

    @Override
    public final void a_() throws RemoteException {
        // All setters are one-way, so they never block on the remote process and cannot return its
        // errors.
        b(1, a());
    }

    @Override
    public final void a(float progress) throws RemoteException {
        Parcel parcel = a();
        parcel.writeFloat(progress);
        b(2, parcel);
    }

    @Override
    public final void b() throws RemoteException {
        b(3, a());
    }

    @Override
    public final void a(WindowManager.LayoutParams params, d callback, int version)
            throws RemoteException {
        Parcel parcel = a();
        // Arguments are written in the order the receiver reads them: layout params, callback,
        // then version.
        com.google.android.a.c.a(parcel, params);
        com.google.android.a.c.a(parcel, callback);
        parcel.writeInt(version);
        b(4, parcel);
    }

    @Override
    public final void a(Bundle data, d callback) throws RemoteException {
        Parcel parcel = a();
        com.google.android.a.c.a(parcel, data);
        com.google.android.a.c.a(parcel, callback);
        // Codes do not follow method order (14 and 16 come after 10), so keep each number tied to
        // its method rather than renumbering.
        b(14, parcel);
    }

    @Override
    public final void a(boolean active) throws RemoteException {
        Parcel parcel = a();
        com.google.android.a.c.a(parcel, active);
        b(5, parcel);
    }

    @Override
    public final void a(int pageNumber) throws RemoteException {
        Parcel parcel = a();
        parcel.writeInt(pageNumber);
        b(6, parcel);
    }

    @Override
    public final void c() throws RemoteException {
        b(7, a());
    }

    @Override
    public final void d() throws RemoteException {
        b(8, a());
    }

    @Override
    public final void b(int orientation) throws RemoteException {
        Parcel parcel = a();
        parcel.writeInt(orientation);
        b(16, parcel);
    }

    @Override
    public final void c(int color) throws RemoteException {
        Parcel parcel = a();
        parcel.writeInt(color);
        b(9, parcel);
    }

    @Override
    public final void b(boolean visible) throws RemoteException {
        Parcel parcel = a();
        com.google.android.a.c.a(parcel, visible);
        b(10, parcel);
    }

    /**
     * Only the boolean queries 12 and 13 wait for a reply; the reply parcel is recycled once the
     * value has been read.
     */
    @Override
    public final boolean e() throws RemoteException {
        Parcel result = a(12, a());
        boolean value = com.google.android.a.c.a(result);
        result.recycle();
        return value;
    }

    @Override
    public final boolean f() throws RemoteException {
        Parcel result = a(13, a());
        boolean value = com.google.android.a.c.a(result);
        result.recycle();
        return value;
    }
}
