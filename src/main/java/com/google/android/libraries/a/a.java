package com.google.android.libraries.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.WindowManager;

/**
 * Each method matches a fixed transaction code in c; the codes and argument order must match the
 * receiving side exactly.
 */
public interface a extends IInterface {
    void a(WindowManager.LayoutParams params, d callback, int version) throws RemoteException;

    void d() throws RemoteException;

    boolean e() throws RemoteException;

    boolean f() throws RemoteException;

    void b() throws RemoteException;

    void c() throws RemoteException;

    void a(boolean value) throws RemoteException;

    void a(Bundle data, d callback) throws RemoteException;

    void b(int orientation) throws RemoteException;

    void a(int page) throws RemoteException;

    void a(float progress) throws RemoteException;

    void c(int color) throws RemoteException;

    void b(boolean value) throws RemoteException;

    void a_() throws RemoteException;
}
