/*
 * EditTextPreference that runs a Runnable set by the caller when the dialog's OK button is
 * pressed, before the base class handles the click.
 */
package com.telmera.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class MyEditTextPreference extends EditTextPreference {
    /**
     * Supplied through setOkAction and invoked only for the positive button.
     */
    private Runnable mActionRunnable;
    public MyEditTextPreference(Context context) {
        super(context);
    }

    public MyEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOkAction(Runnable runnable) {
        mActionRunnable = runnable;
    }

    /**
     * Runs the OK action when the positive button is clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The action runs before super.onClick, so it sees the state from before the base class
        // records the click.
        if(which == DialogInterface.BUTTON_POSITIVE) {
            mActionRunnable.run();
        }
        super.onClick(dialog, which);
    }

}
