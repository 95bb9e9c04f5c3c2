/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

public class InvariantDeviceProfile {
    public int numRows = 5;
    public int numColumns = 5;
    public int numHotseatIcons = 5;
    public int defaultLayoutId;
}
