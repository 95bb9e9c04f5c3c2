package com.telmera.settingslibrary.search;

import android.content.Intent;

/**
 * What opening a settings result does: the intent to start.
 */
public class ResultPayload {
    private final Intent mIntent;

    public ResultPayload(Intent intent) {
        // Kept as given; getIntent hands back this same Intent, not a copy.
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
