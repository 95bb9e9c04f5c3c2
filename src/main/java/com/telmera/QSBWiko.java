package com.telmera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.launcher3.Utilities;
import com.telmera.launcher.R;

/**
 * The launcher's search bar. It is shown while the QSB display setting is on.
 */
public class QSBWiko extends FrameLayout {

    public QSBWiko(Context context) {
        this(context, null);
    }

    public QSBWiko(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called from the constructor so the bar starts with the stored setting; call it again
        // whenever the setting changes.
        updateDisplay();
    }

    public void updateDisplay() {
        // The bar is shown when the setting was never stored.
        boolean display = Utilities.getPrefs(getContext())
                .getBoolean(getContext().getString(R.string.settings_key_pref_qsb_display), true);
        setVisibility(display ? VISIBLE : GONE);
    }

    /** The apps or the search filter changed: the bar is laid out again with the current settings. */
    public void onAppsUpdated() {
        updateDisplay();
        requestLayout();
    }
}
