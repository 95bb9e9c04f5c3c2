/*
 * Turns each ILauncherOverlay call into a binder transaction: the parcel starts with the token
 * from obtainAndWriteInterfaceToken, takes the arguments in a fixed order and goes out under a
 * fixed code. Booleans travel as ints, parcelables behind a 0 or 1 presence flag and callbacks as
 * binders, all through Codecs. Only e and f read a reply.
 */
package com.google.android.libraries.launcherclient;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.WindowManager;

import com.google.android.aidl.BaseProxy;
import com.google.android.aidl.Codecs;

public final class LauncherOverlayProxy extends BaseProxy implements ILauncherOverlay {
    LauncherOverlayProxy(IBinder remote) {
        super(remote, "com.google.android.libraries.launcherclient.ILauncherOverlay");
    }

    @Override
    public final void startScroll() throws RemoteException {
        transactOneway(1, obtainAndWriteInterfaceToken());
    }

    @Override
    public final void onScroll(float progress) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        parcel.writeFloat(progress);
        transactOneway(2, parcel);
    }

    @Override
    public final void endScroll() throws RemoteException {
        transactOneway(3, obtainAndWriteInterfaceToken());
    }

    @Override
    public final void windowAttached(WindowManager.LayoutParams params, ILauncherOverlayCallback callback,
            int version) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        // Argument order is the wire format: presence flag and window attributes, callback binder
        // or null, then the version int, under code 4.
        Codecs.writeParcelable(parcel, params);
        Codecs.writeStrongInterface(parcel, callback);
        parcel.writeInt(version);
        transactOneway(4, parcel);
    }

    @Override
    public final void a(Bundle data, ILauncherOverlayCallback callback) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        // Same layout as windowAttached without the version, under code 14.
        Codecs.writeParcelable(parcel, data);
        Codecs.writeStrongInterface(parcel, callback);
        transactOneway(14, parcel);
    }

    @Override
    public final void windowDetached(boolean isChangingConfigurations) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        // true is written as 1 and false as 0.
        Codecs.writeBoolean(parcel, isChangingConfigurations);
        transactOneway(5, parcel);
    }

    @Override
    public final void hideOverlay(int options) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        // Sent unchanged; LauncherClient passes 1 to animate and 0 otherwise.
        parcel.writeInt(options);
        transactOneway(6, parcel);
    }

    @Override
    public final void onPause() throws RemoteException {
        transactOneway(7, obtainAndWriteInterfaceToken());
    }

    @Override
    public final void onResume() throws RemoteException {
        transactOneway(8, obtainAndWriteInterfaceToken());
    }

    @Override
    public final void b(int orientation) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        parcel.writeInt(orientation);
        // Codes do not follow declaration order: this one goes out as 16, c as 9.
        transactOneway(16, parcel);
    }

    @Override
    public final void c(int color) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        parcel.writeInt(color);
        transactOneway(9, parcel);
    }

    @Override
    public final void setVisible(boolean visible) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        Codecs.writeBoolean(parcel, visible);
        transactOneway(10, parcel);
    }

    @Override
    public final boolean e() throws RemoteException {
        // The reply's int is read as a boolean, any nonzero value being true, and the reply parcel
        // is recycled before returning.
        Parcel result = transactAndReadException(12, obtainAndWriteInterfaceToken());
        boolean value = Codecs.createBoolean(result);
        result.recycle();
        return value;
    }

    @Override
    public final boolean f() throws RemoteException {
        // Same as e, under code 13.
        Parcel result = transactAndReadException(13, obtainAndWriteInterfaceToken());
        boolean value = Codecs.createBoolean(result);
        result.recycle();
        return value;
    }
}
