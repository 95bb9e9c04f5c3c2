/*
 * Cycles a stored int through the FirebasConfigState values in enum order, with mStatus tracking
 * the current state.
 */
package com.telmera.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference with three states (AUTO, ALWAYS, OFF): each click moves to the next one, stores it
 * and tells the change listener the new state's value.
 */
public class TooglePreference extends Preference {
    private DevModeFragment.FirebasConfigState mStatus = DevModeFragment.FirebasConfigState.AUTO;

    public TooglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        // The preference stores the state's int value, so a state given as default is converted;
        // other defaults pass through unchanged.
        super.setDefaultValue(defaultValue instanceof DevModeFragment.FirebasConfigState
                ? ((DevModeFragment.FirebasConfigState) defaultValue).value : defaultValue);
        if (defaultValue instanceof DevModeFragment.FirebasConfigState) {
            // The stored int, or the default's value when none is stored, sets the starting state.
            mStatus = DevModeFragment.FirebasConfigState.get(getPersistedInt(((DevModeFragment.FirebasConfigState) defaultValue).value));
        }
    }

    public DevModeFragment.FirebasConfigState getStatus() {
        return mStatus;
    }

    @Override
    protected void onClick() {
        DevModeFragment.FirebasConfigState[] states = DevModeFragment.FirebasConfigState.values();
        // Wraps with modulo, so the last state is followed by the first.
        DevModeFragment.FirebasConfigState next = states[(mStatus.ordinal() + 1) % states.length];
        // If the listener refuses, the state and the stored value stay as they were.
        if (callChangeListener(next.value)) {
            mStatus = next;
            persistInt(next.value);
            notifyChanged();
        }
    }
}
