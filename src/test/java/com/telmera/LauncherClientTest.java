/*
 * Checks LauncherClient's binder traffic under Robolectric, with an in-process Binder standing in
 * for the overlay service. bindOverlay registers a service for ACTION_OVERLAY and makes
 * bindService hand out an OverlayService, which records every transaction code and keeps the
 * callback binder sent with code 4. The test drives a move and checks the codes in order. It then
 * sends a scroll value back through that binder with sendScroll and checks that it reaches the
 * client's callbacks. LauncherTest reuses these helpers.
 */
package com.telmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.WindowManager;

import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.google.android.libraries.gsa.launcherclient.LauncherClientCallbacksAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher client against an overlay service that this test stands in for. */
@RunWith(RobolectricTestRunner.class)
public class LauncherClientTest {
    /**
     * OVERLAY is the token every incoming call is checked against; CALLBACK is the token
     * sendScroll writes for calls into the launcher's callback binder.
     */
    private static final String OVERLAY = "com.google.android.libraries.launcherclient.ILauncherOverlay";
    private static final String CALLBACK = "com.google.android.libraries.launcherclient.ILauncherOverlayCallback";

    /** The overlay side: records each call's code and keeps the launcher's callback binder. */
    static class OverlayService extends Binder {
        final List<Integer> codes = new ArrayList<>();
        IBinder callback;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws when a call carries any other token, so a call written for a different
            // interface fails instead of being recorded.
            data.enforceInterface(OVERLAY);
            codes.add(code);
            if (code == 4) {
                // Code 4 carries an int flag, then LayoutParams only when the flag is non-zero,
                // then the callback binder. The params must be read off to reach the binder.
                if (data.readInt() != 0) {
                    WindowManager.LayoutParams.CREATOR.createFromParcel(data);
                }
                callback = data.readStrongBinder();
            }
            return true;
        }
    }

    static OverlayService bindOverlay() {
        ComponentName overlay = new ComponentName("com.google.android.googlequicksearchbox", "OverlayService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(overlay);
        // With this filter, the client's lookup of ACTION_OVERLAY finds the registered component,
        // and bindService returns service for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(overlay,
                new IntentFilter(LauncherClient.ACTION_OVERLAY));
        OverlayService service = new OverlayService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(overlay, service);
        return service;
    }

    static void sendScroll(IBinder callback, float progress) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(CALLBACK);
        data.writeFloat(progress);
        // Code 1, sent oneway, carries the scroll progress. Idling the main looper afterwards runs
        // anything the call posted there before the caller checks.
        callback.transact(1, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void movesReachTheOverlayAndItsScrollComesBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OverlayService service = bindOverlay();
        // An array so the anonymous callback can write to it; -1 shows the callback never ran.
        float[] scroll = {-1f};
        LauncherClient client = new LauncherClient(activity, new LauncherClientCallbacksAdapter() {
            @Override
            public void onOverlayScrollChanged(float progress) {
                scroll[0] = progress;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // Made for a window already attached: the client attaches once connected.
        client.startMove();
        client.updateMove(0.5f);
        client.endMove();
        // Code 4 comes first, then one call each for startMove, updateMove and endMove, in that
        // order.
        assertEquals(Arrays.asList(4, 1, 2, 3), service.codes);

        assertNotNull(service.callback);
        sendScroll(service.callback, 0.25f);
        assertEquals(0.25f, scroll[0], 0f);
    }
}
