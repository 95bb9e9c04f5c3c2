package com.google.android.libraries.launcherclient;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the overlay calls back: code 1 carries its scroll progress, code 2 its status flags.
 */
public interface ILauncherOverlayCallback extends IInterface {
    /**
     * status is a bit set: 1 means overlay attached, 2 means hotword active.
     */
    void overlayStatusChanged(int status) throws RemoteException;
    void overlayScrollChanged(float progress) throws RemoteException;
}
