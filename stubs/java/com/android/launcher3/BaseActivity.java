/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.android.launcher3.util.SystemUiController;

public abstract class BaseActivity extends Activity {
    protected DeviceProfile mDeviceProfile;
    private SystemUiController mSystemUiController;

    public static BaseActivity fromContext(Context context) {
        while (!(context instanceof BaseActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (BaseActivity) context;
    }

    public DeviceProfile getDeviceProfile() {
        // Built lazily from display metrics here; in Launcher3 the activity sets the profile
        // itself.
        if (mDeviceProfile == null) {
            mDeviceProfile = new DeviceProfile(this);
        }
        return mDeviceProfile;
    }

    public SystemUiController getSystemUiController() {
        if (mSystemUiController == null) {
            mSystemUiController = new SystemUiController(getWindow());
        }
        return mSystemUiController;
    }
}
