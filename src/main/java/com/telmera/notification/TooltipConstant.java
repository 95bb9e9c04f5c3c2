package com.telmera.notification;

/**
 * Holds the constants used for tooltips and tip notifications: delays in milliseconds before each
 * tip shows, two state values, SharedPreferences keys with their boolean defaults, intent extra
 * keys, and a shorter set of delays with the _DEV suffix. The class has only constants and no
 * behavior.
 */
public class TooltipConstant {
    /**
     * 180000 ms is 3 minutes.
     */
    private static final long DELAY_FOR_TEST = 180000L;

    public static final int TOOLTIP_NOTIFICATION_ID = 5434;

    /**
     * The two state values are -1 and 0, and every delay below is positive, so a stored value
     * can't be mistaken for a delay.
     */
    public static final long TIP_ALREADY_USED  = -1;
    public static final long TIP_FIRST_TIME    = 0;
    /**
     * 3 days is 3 × 86 400 000 ms, the same value as TIP_NOTIFICATION_TO_DISPLAY.
     */
    public static final long TIP_DRAWER_FILTERS_TIME_TO_DISPLAY = 259200000; //// 3j
    public static final long TIP_SLP_TIME_TO_DISPLAY =  172800000; //// 2j = ((1000 * 60 * 60 * 24) * 2) = 172 800 000
    public static final long TIP_LONG_PRESS_TIME_TO_DISPLAY =  7200000; //<= 2h = (1000 * 60 * 60 * 2) = 7 200 000
    public static final long TIP_NOTIFICATION_TO_DISPLAY =  259200000; // 3j
    /**
     * The notification tips step up by one day each: phone assist 4 days, fingerprint 5, smart
     * gesture 6 and smart actions 7.
     */
    public static final long TIP_NOTIFICATION_PHONE_ASSIST_TO_DISPLAY =  345600000; //// 4j = ((1000 * 60 * 60 * 24) * 4) = 345 600 000
    public static final long TIP_NOTIFICATION_FINGERPRINT_TO_DISPLAY =  432000000; //  5j = ((1000 * 60 * 60 * 24) * 5) = 432 000 000
    public static final long TIP_NOTIFICATION_SMART_GESTURE_TO_DISPLAY =  518400000;// 6j =  ((1000 * 60 * 60 * 24) * 6) = 518 400 000
    public static final long TIP_NOTIFICATION_SMART_ACTIONS_TO_DISPLAY =  604800000;// 7j = ((1000 * 60 * 60 * 24) * 7) = 604 800 000
    public static final int TOOLTIP_APP_SUGGESTION_FOLDER_GRID = 4;

    /**
     * Keys for SharedPreferences entries; the three boolean defaults given next to their keys are
     * all false.
     */
    public static final String SHARED_PREF_TIP_SLP_DISPLAYED ="tooltip_slp";
    public static final String SHARED_PREF_TIP_SEARCH_ALREADY_DISPLAYED="tooltip_tip_search";
    public static final boolean SHARED_PREF_TIP_SEARCH_ALREADY_DISPLAYED_DEFAULT=false;

    public static final String SHARED_PREF_TIP_FIRST_LAUNCH_ALREADY_DISPLAYED     = "tooltip_first_launch";
    public static final boolean SHARED_PREF_TIP_FIRST_LAUNCH_ALREADY_DISPLAYED_DEFAULT=false;
    public static final String SHARED_PREF_TIP_APPS_SUGGESTION_ALREADY_DISPLAYED     = "tooltip_apps_suggestion";
    public static final boolean SHARED_PREF_TIP_APPS_SUGGESTION_ALREADY_DISPLAYED_DEFAULT=false;
    public static final String SHARED_PREF_TIP_NOTIFICATION                     = "tooltip_notification";
    public static final String SHARED_PREF_TIP_NOTIFICATION_PHONE_ASSIST        = "tooltip_notification_phone_assist";
    public static final String SHARED_PREF_TIP_NOTIFICATION_FINGERPRINT         = "tooltip_notification_fingerprint";
    public static final String SHARED_PREF_TIP_NOTIFICATION_SMART_GESTURE       = "tooltip_notification_smart_gesture";
    public static final String SHARED_PREF_TIP_NOTIFICATION_SMART_ACTIONS       = "tooltip_notification_smart_actions";
    public static final String SHARED_PREF_TIP_DRAWER_FILTERS_DISPLAYED         = "tooltip_drawer_filters";
    public static final String SHARED_PREF_TIP_LONG_PRESS_DISPLAYED             = "tooltip_long_press";
    /**
     * Keys for intent extras, as opposed to the preference keys above.
     */
    public static final String NOTIFICATION_EXTRA_PACKAGE_NAME                   = "notification_tooltip_package_name";
    public static final String NOTIFICATION_APP_PACKAGE                  = "NOTIFICATION_APP_PACKAGE";
    public static final String NOTIFICATION_APP_UUID                     = "NOTIFICATION_APP_UUID";
    public static final String NOTIFICATION_ID                          = "NOTIFICATION_ID";

    /**
     * The _DEV delays step by 3 minutes, from long press at 3 to smart actions at 24. Their order
     * differs from production, where the long press tip waits 2 hours and the slp tip 2 days. They
     * are computed as int and widened to long; the largest, 1 440 000, fits in an int.
     */
    public static final long TIP_LONG_PRESS_TIME_TO_DISPLAY_DEV                = 1000 * 60 * 3; // 3m
    public static final long TIP_SLP_TIME_TO_DISPLAY_DEV                       = 1000 * 60 * 6; // 6m
    public static final long TIP_DRAWER_FILTERS_TIME_TO_DISPLAY_DEV            = (1000 * 60 * 9); // 9m
    public static final long TIP_NOTIFICATION_TO_DISPLAY_DEV                   = (1000 * 60 * 12); // 12m
    public static final long TIP_NOTIFICATION_PHONE_ASSIST_TO_DISPLAY_DEV      = (1000 * 60 * 15); // 15m
    public static final long TIP_NOTIFICATION_FINGERPRINT_TO_DISPLAY_DEV       = (1000 * 60 * 18); // 18m
    public static final long TIP_NOTIFICATION_SMART_GESTURE_TO_DISPLAY_DEV     =  (1000 * 60 * 21);// 21m
    public static final long TIP_NOTIFICATION_SMART_ACTIONS_TO_DISPLAY_DEV     = (1000 * 60 * 24);// 24m



}
