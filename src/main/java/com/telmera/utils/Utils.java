package com.telmera.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class Utils {

    /**
     * The user's country as an upper-case ISO code: the SIM's, else the network's, else the
     * locale's. Never null.
     */
    public static String getUserCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (tm != null) {
            country = tm.getSimCountryIso();
            // A blank SIM code also falls back, not only a null one.
            if (country == null || country.trim().isEmpty()) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (country == null || country.trim().isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US so "in" becomes "IN" whatever the default locale; an empty locale country
        // gives "".
        return country == null ? "" : country.trim().toUpperCase(Locale.US);
    }
}
