/*
 * Binds the first service that answers the overlay action, then relays window attachment,
 * visibility, resume and pause, scroll gestures and hide requests to it. Launcher state is kept in
 * flags so that onServiceConnected can replay attachment, visibility and resume to an overlay that
 * connects late. Every outgoing call goes through send, which drops it while not connected and
 * treats a RemoteException as a lost connection. Calls from the overlay arrive through
 * OverlayCallback, which posts them to the main thread for the adapter.
 */
package com.google.android.libraries.gsa.launcherclient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.aidl.BaseStub;
import com.google.android.libraries.launcherclient.ILauncherOverlay;
import com.google.android.libraries.launcherclient.ILauncherOverlayCallback;
import com.google.android.libraries.launcherclient.LauncherOverlayStub;

import java.io.PrintWriter;
import java.util.List;

/**
 * Connects the launcher to the overlay service (the left page): it binds the service, passes the
 * launcher's window, life cycle and scroll to it, and passes the overlay's scroll and state back
 * to the callbacks.
 */
public class LauncherClient {
    /**
     * Used both to find the overlay service and in the intent that binds it.
     */
    public static final String ACTION_OVERLAY = "com.android.launcher3.WINDOW_OVERLAY";
    private static final String CALLBACK_DESCRIPTOR = "com.google.android.libraries.launcherclient.ILauncherOverlayCallback";
    /**
     * Transaction codes the overlay uses to call back; dispatchTransaction reads a different
     * argument type for each.
     */
    private static final int CALLBACK_SCROLL = 1;
    private static final int CALLBACK_STATUS = 2;
    /**
     * Sent as the last argument of windowAttached.
     */
    private static final int CLIENT_VERSION = 1;

    private final Activity mActivity;
    private final LauncherClientCallbacksAdapter mCallbacks;
    private final OverlayCallback mOverlayCallback = new OverlayCallback();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null while not connected; set on connection and cleared on disconnect, service loss or any
     * RemoteException in send.
     */
    private ILauncherOverlay mOverlay;
    /**
     * The result of bindService; while false, onResume tries to bind again.
     */
    private boolean mBound;
    /**
     * These three flags mirror the launcher's state so that a late connection can catch up on it.
     */
    private boolean mAttached;
    private boolean mStarted;
    private boolean mResumed;
    /**
     * Once set by onDestroy, connect returns without binding.
     */
    private boolean mDestroyed;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mOverlay = LauncherOverlayStub.asInterface(service);
            // The window attached before the connection came up, so attachment is sent now.
            if (mAttached) {
                attachWindow();
            }
            // The overlay hears the launcher's state from before it connected; a resumed launcher is started.
            if (mStarted || mResumed) {
                send(o -> o.setVisible(true));
            }
            if (mResumed) {
                send(o -> o.onResume());
            }
            // Reports the connection; the second flag is false here and can only be true when it
            // comes from the overlay's status bits.
            mCallbacks.onServiceStateChanged(true, false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mOverlay = null;
            mCallbacks.onServiceStateChanged(false, false);
        }
    };

    public LauncherClient(Activity activity, LauncherClientCallbacksAdapter callbacks) {
        mActivity = activity;
        mCallbacks = callbacks;
        // A client made after the launcher's window was attached attaches once connected.
        mAttached = activity.getWindow().peekDecorView() != null
                && activity.getWindow().peekDecorView().isAttachedToWindow();
        connect();
    }

    /**
     * Looks up services for ACTION_OVERLAY and binds the first one with BIND_AUTO_CREATE; with
     * several matches only index 0 is used. Returns without binding after onDestroy or when
     * nothing matches, leaving mBound unchanged.
     */
    private void connect() {
        List<ResolveInfo> services = mActivity.getPackageManager()
                .queryIntentServices(new Intent(ACTION_OVERLAY), 0);
        if (mDestroyed || services == null || services.isEmpty()) {
            return;
        }
        Intent intent = new Intent(ACTION_OVERLAY).setClassName(services.get(0).serviceInfo.packageName,
                services.get(0).serviceInfo.name);
        // A failed bind leaves mBound false, so the next onResume retries.
        mBound = mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isConnected() {
        return mOverlay != null;
    }

    private void attachWindow() {
        send(o -> o.windowAttached(mActivity.getWindow().getAttributes(), mOverlayCallback, CLIENT_VERSION));
    }

    /** A call to the overlay. */
    private interface OverlayCall {
        /**
         * Declares RemoteException so that lambdas calling the overlay compile and send can catch
         * it.
         */
        void run(ILauncherOverlay overlay) throws RemoteException;
    }

    /** Makes the call when connected; an overlay that fails counts as gone. */
    private void send(OverlayCall call) {
        // Calls made while disconnected are dropped, not queued; only attachment, visibility and
        // resume are replayed on connection.
        if (mOverlay == null) {
            return;
        }
        try {
            call.run(mOverlay);
        } catch (RemoteException e) {
            // Later calls are dropped until onServiceConnected sets the overlay again.
            mOverlay = null;
        }
    }

    public void onAttachedToWindow() {
        // Set before sending so that, when not yet connected, onServiceConnected attaches later.
        mAttached = true;
        attachWindow();
    }

    public void onDetachedFromWindow() {
        mAttached = false;
        // Passes whether the activity is being recreated for a configuration change.
        send(o -> o.windowDetached(mActivity.isChangingConfigurations()));
    }

    public void onStart() {
        // onServiceConnected reads mStarted and mResumed, so each flag is set before its send.
        mStarted = true;
        send(o -> o.setVisible(true));
    }

    public void onStop() {
        mStarted = false;
        send(o -> o.setVisible(false));
    }

    public void onResume() {
        mResumed = true;
        // Binds again when no bind is in place, such as after a failed bind or disconnect();
        // connect itself refuses after onDestroy.
        if (!mBound) {
            connect();
        }
        send(o -> o.onResume());
    }

    public void onPause() {
        mResumed = false;
        send(o -> o.onPause());
    }

    public void onDestroy() {
        // Set first so that a later onResume cannot bind again.
        mDestroyed = true;
        disconnect();
    }

    public void disconnect() {
        // Unbinds only when a bind is in place; mOverlay is cleared either way.
        if (mBound) {
            mActivity.unbindService(mConnection);
            mBound = false;
        }
        mOverlay = null;
    }

    public void startMove() {
        send(o -> o.startScroll());
    }

    public void updateMove(float progress) {
        send(o -> o.onScroll(progress));
    }

    public void endMove() {
        send(o -> o.endScroll());
    }

    /** Closes the overlay; 1 asks for an animation. */
    public void hideOverlay(boolean animate) {
        // true becomes 1 and false 0.
        send(o -> o.hideOverlay(animate ? 1 : 0));
    }

    public void dump(String prefix, PrintWriter w) {
        w.println(prefix + "LauncherClient");
        w.println(prefix + "  bound: " + mBound + ", connected: " + isConnected() + ", attached: " + mAttached
                + ", destroyed: " + mDestroyed);
    }

    /** The overlay's calls back: code 1 carries its scroll, code 2 its state flags. */
    private class OverlayCallback extends BaseStub implements ILauncherOverlayCallback {
        /**
         * Passes the descriptor the overlay must use when calling this binder.
         */
        OverlayCallback() {
            super(CALLBACK_DESCRIPTOR);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data) {
            // Code 1 carries a float and code 2 an int; any other code returns false.
            if (code == CALLBACK_SCROLL) {
                overlayScrollChanged(data.readFloat());
                return true;
            } else if (code == CALLBACK_STATUS) {
                overlayStatusChanged(data.readInt());
                return true;
            }
            return false;
        }

        @Override
        public void overlayScrollChanged(float progress) {
            // Posts to the main thread so the adapter runs there, whatever thread delivered the
            // call.
            mMainHandler.post(() -> mCallbacks.onOverlayScrollChanged(progress));
        }

        @Override
        public void overlayStatusChanged(int status) {
            // Bit 0 gives the first flag and bit 1 the second: status 3 gives (true, true), status
            // 2 gives (false, true).
            mMainHandler.post(() -> mCallbacks.onServiceStateChanged((status & 1) != 0, (status & 2) != 0));
        }
    }
}
