/*
 * Lists the calls the launcher can make on the overlay; LauncherOverlayProxy gives each a fixed
 * transaction code and argument layout.
 */
package com.google.android.libraries.launcherclient;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.WindowManager;

/**
 * Each method matches a fixed transaction code in LauncherOverlayProxy; the codes and argument
 * order must match the receiving side exactly.
 */
public interface ILauncherOverlay extends IInterface {
    void windowAttached(WindowManager.LayoutParams params, ILauncherOverlayCallback callback, int version)
            throws RemoteException;

    void onResume() throws RemoteException;

    /**
     * e and f are the only methods whose proxy returns a value read from the reply.
     */
    boolean e() throws RemoteException;

    boolean f() throws RemoteException;

    void endScroll() throws RemoteException;

    void onPause() throws RemoteException;

    void windowDetached(boolean isChangingConfigurations) throws RemoteException;

    /**
     * Its proxy writes the Bundle behind a presence flag, then the callback binder.
     */
    void a(Bundle data, ILauncherOverlayCallback callback) throws RemoteException;

    void b(int orientation) throws RemoteException;

    void hideOverlay(int options) throws RemoteException;

    void onScroll(float progress) throws RemoteException;

    void c(int color) throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    void startScroll() throws RemoteException;
}
