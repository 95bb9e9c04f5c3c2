/*
 * Maps integer event codes to analytics events sent through NewFireBaseManager. logCustomEvent
 * picks a handler by code. Each handler stamps a bundle with an "initialTime" and a "data_type"
 * naming the sub-event. It then sends the bundle under one of two event names: one for push
 * notifications, one for general search. A null context, or a code that matches no case, sends
 * nothing.
 */
package com.telmera.firebase;

import android.content.Context;
import android.os.Bundle;

import com.telmera.utils.LogUtil;

public final class FirebaseEvent {

    private static final String TAG = "FirebaseEvent";

    /**
     * Not matched by any case below, so it falls through to the default and sends nothing.
     */
    private static final int EVENT_DEFAULT = 0;
    public static final int EVENT_GENERAL_SEARCH_OPEN = 1;
    public static final int EVENT_GENERAL_SEARCH_SEARCH = 2;
    public static final int EVENT_GENERAL_SEARCH_CONTENT_CLICK = 3;
    public static final int EVENT_PUSH_SHOW = 4;
    public static final int EVENT_PUSH_CLICK = 5;
    public static final int EVENT_PUSH_REMOVE = 6;
    public static final int EVENT_PUSH_INSTALL = 7;
    public static final int EVENT_BRANCH_SWITCH = 8;

    /**
     * Each constant is the event name passed to sendEvent; "data_type" tells the sub-events apart
     * inside it.
     */
    private final static String EVENT_TYPE_PUSH = "wiko_launcher_push";
    private final static String EVENT_TYPE_GENERAL_SEARCH = "wiko_launcher_general_search";

    public static void logCustomEvent(int event, Context context, Bundle bundle) {
        if (context == null) {
            return;
        }
        switch (event) {
            case EVENT_GENERAL_SEARCH_OPEN:
                // Search events are sent with the application context, while push events receive
                // the caller's context unchanged.
                generalSearchOpen(context.getApplicationContext(), bundle);
                break;
            case EVENT_GENERAL_SEARCH_SEARCH:
                generalSearchSearch(context.getApplicationContext());
                break;
            case EVENT_GENERAL_SEARCH_CONTENT_CLICK:
                generalSearchContentClick(context.getApplicationContext(), bundle);
                break;
            case EVENT_PUSH_SHOW:
            case EVENT_PUSH_CLICK:
            case EVENT_PUSH_REMOVE:
            case EVENT_PUSH_INSTALL:
                // All four push codes share one handler, which sets the "data_type" from the code.
                logPushEvent(context, bundle, event);
                break;
            case FirebaseEvent.EVENT_BRANCH_SWITCH:
                generalSearchBranchSwitch(context.getApplicationContext(), bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Log custom push Event used to monitor push info
     *
     * @param context context
     * @param bundle parameters to send
     * @param event push event type
     */
    private static void logPushEvent(Context context, Bundle bundle, int event) {
        // Push events need caller data, so a null bundle drops the event, unlike the open and
        // branch-switch handlers, which start an empty bundle.
        if (bundle == null) {
            return;
        }
        // Milliseconds times 1000 gives microseconds; a clock reading of 2,000 ms is stored as
        // 2,000,000. The caller's bundle is written to directly, so it keeps these keys after the
        // call.
        bundle.putLong("initialTime", System.currentTimeMillis() * 1000L);
        switch (event) {
            case EVENT_PUSH_SHOW:
                bundle.putString("data_type", "push_show");
                break;
            case EVENT_PUSH_REMOVE:
                bundle.putString("data_type", "push_remove");
                break;
            case EVENT_PUSH_CLICK:
                bundle.putString("data_type", "push_click");
                break;
            case EVENT_PUSH_INSTALL:
                bundle.putString("data_type", "push_install");
                break;
            default:
                // Codes other than the four push codes return before anything is sent.
                return;
        }
        NewFireBaseManager.getInstance().sendEvent(EVENT_TYPE_PUSH, bundle, context);
    }

    private static void generalSearchContentClick(Context context, Bundle bundle) {
        LogUtil.d(TAG, "EVENT : generalSearchContentClick");
        // A null bundle sends nothing, as with push events.
        if (bundle == null) {
            return;
        }
        bundle.putLong("initialTime", System.currentTimeMillis() * 1000L);
        bundle.putString("data_type", "content_click");
        NewFireBaseManager.getInstance().sendEvent(EVENT_TYPE_GENERAL_SEARCH, bundle, context);
    }

    private static void generalSearchOpen(Context context, Bundle bundle) {
        LogUtil.d(TAG, "EVENT : generalSearchOpen");
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putLong("initialTime", System.currentTimeMillis() * 1000L);
        bundle.putString("data_type", "open");
        NewFireBaseManager.getInstance().sendEvent(EVENT_TYPE_GENERAL_SEARCH, bundle, context);
    }

    private static void generalSearchSearch(Context context) {
        LogUtil.d(TAG, "EVENT : generalSearchSearch");
        // Always starts a fresh bundle; logCustomEvent passes no caller data for this code.
        Bundle bundle = new Bundle();
        bundle.putLong("initialTime", System.currentTimeMillis() * 1000L);
        bundle.putString("data_type", "search");
        NewFireBaseManager.getInstance().sendEvent(EVENT_TYPE_GENERAL_SEARCH, bundle, context);
    }

    private static void generalSearchBranchSwitch(Context context, Bundle bundle) {
        LogUtil.d(TAG, "EVENT : generalSearchBranchSwitch bundle=" + bundle);
        // Creates an empty bundle when none is given, so the switch is still reported with only
        // the time and "data_type".
        if(bundle == null) {
            bundle = new Bundle();
        }
        bundle.putLong("initialTime", System.currentTimeMillis() * 1000L);
        bundle.putString("data_type", "branchStatus");
        NewFireBaseManager.getInstance().sendEvent(EVENT_TYPE_GENERAL_SEARCH, bundle, context);
    }
}
