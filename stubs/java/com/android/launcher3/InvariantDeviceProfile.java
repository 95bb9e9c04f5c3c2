/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

public class InvariantDeviceProfile {
    public int defaultLayoutId;
}
