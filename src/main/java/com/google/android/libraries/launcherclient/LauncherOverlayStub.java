/*
 * Service-side base for the launcher overlay interface, plus the helper that turns an IBinder into
 * an ILauncherOverlay.
 */
package com.google.android.libraries.launcherclient;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.aidl.BaseStub;

public abstract class LauncherOverlayStub extends BaseStub implements ILauncherOverlay {
    public static ILauncherOverlay asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder from this process answers with the stub object itself, so calls stay direct; a
        // remote binder is wrapped in a proxy instead.
        IInterface local = binder.queryLocalInterface("com.google.android.libraries.launcherclient.ILauncherOverlay");
        if (local instanceof ILauncherOverlay) {
            return (ILauncherOverlay) local;
        }
        return new LauncherOverlayProxy(binder);
    }

    protected LauncherOverlayStub() {
        // Attached under the overlay descriptor, so queryLocalInterface returns this object in the
        // same process.
        super("com.google.android.libraries.launcherclient.ILauncherOverlay");
    }
}
