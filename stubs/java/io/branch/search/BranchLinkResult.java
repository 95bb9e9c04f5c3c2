/* Stand-in for the Branch search SDK (not served): searches the installed apps on this device. */
package io.branch.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** One launchable activity of an installed app. */
public class BranchLinkResult {
    private final ComponentName mComponent;
    private final String mName;
    private final String mAppName;
    private final float mScore;

    BranchLinkResult(ComponentName component, String name, String appName, float score) {
        mComponent = component;
        mName = name;
        mAppName = appName;
        mScore = score;
    }

    public String getName() {
        return mName;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getDescription() {
        return mComponent.getPackageName();
    }

    public String getAppIconUrl() {
        return "android.resource://" + mComponent.getPackageName();
    }

    public String getImageUrl() {
        return getAppIconUrl();
    }

    public String getRankingHint() {
        return null;
    }

    public float getScore() {
        return mScore;
    }

    public boolean isAd() {
        return false;
    }

    /** Starts the activity; says whether it could. */
    public boolean open(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_MAIN).setComponent(mComponent)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
