package com.google.android.libraries.a;

import android.os.IBinder;
import android.os.IInterface;

public abstract class b extends com.google.android.a.b implements a {
    public static a a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Uses the local object when the binder lives in this process; otherwise it wraps the
        // binder in a proxy. A null binder gives null.
        IInterface local = binder.queryLocalInterface("com.google.android.libraries.launcherclient.ILauncherOverlay");
        if (local instanceof a) {
            return (a) local;
        }
        return new c(binder);
    }

    protected b() {
        // Attached under the overlay descriptor, so queryLocalInterface returns this object in the
        // same process.
        super("com.google.android.libraries.launcherclient.ILauncherOverlay");
    }
}
