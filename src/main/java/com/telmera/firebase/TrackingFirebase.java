/*
 * Static helpers for Firebase setup. setEnabled passes one flag to both the analytics gate and
 * Crashlytics. subscribeTopic subscribes this device to Firebase Messaging topics for its country,
 * model name, a fixed package name and its software carrier id, and returns the country. Country,
 * model and carrier values are subscribed only when they match the allowed character pattern, and
 * otherwise an exception is logged through TrackingUtils instead. getWikoModelName produces the
 * normalised model name used for the model topic.
 */
package com.telmera.firebase;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.telmera.utils.LogUtil;
import com.telmera.utils.SoftwareUtils;
import com.telmera.utils.Utils;
import com.telmera.wikotracking.TrackingUtils;

public class TrackingFirebase {
    private static final String TAG = "TrackingFirebase";

    // set firebase analytics and crashlytics collection
    public static void setEnabled(Context context, Boolean firebaseValue) {
        // Analytics collection still also depends on the daily draw in NewFireBaseManager, while
        // Crashlytics gets the flag directly.
        NewFireBaseManager.getInstance().setFirebaseHasEnabled(firebaseValue, context);
        TrackingUtils.getInstance().setFirebaseCrashlytics(firebaseValue);
        LogUtil.d(TAG, " TrackingFirebase setEnabled : " + firebaseValue);
    }

    // init subscribe topic
    public static String subscribeTopic(Context context) {
        // Subscribe to Country topic
        String userCountry = Utils.getUserCountry(context);
        // The pattern needs one or more allowed characters, so a value containing a space or a
        // non-ASCII letter is rejected and no country topic is subscribed.
        if (userCountry.matches("[a-zA-Z0-9-_.~%]+")) {
            FirebaseMessaging.getInstance().subscribeToTopic("Country-" + userCountry);
            LogUtil.d(TAG, "Country-" + userCountry);
        } else {
            TrackingUtils.getInstance().logException(new Exception("invalid country name"));
        }

        // Subscribe to ModelName topic
        String modelName = getWikoModelName();
        if (modelName != null) {
            // Dotless i (U+0131) becomes ASCII "i" so that a name containing it can pass the
            // pattern below.
            modelName = modelName.replace("\u0131", "i");
        }

        if (modelName.matches("[a-zA-Z0-9-_.~%]+")) {
            LogUtil.d(TAG, "ModelName-" + modelName);
            FirebaseMessaging.getInstance().subscribeToTopic("ModelName-" + modelName);
        } else {
            TrackingUtils.getInstance().logException(new Exception("invalid model name:" + modelName));
        }
        // Subscribe to PackageName topic
        FirebaseMessaging.getInstance().subscribeToTopic("PackageName-com.telmera.launcher");
        LogUtil.d(TAG, "PackageName-com.telmera.launcher");

        String softwareCarrierId = SoftwareUtils.getSoftwareCarrierId(context);
        // Subscribe to SoftwareCarrierId topic
        if (softwareCarrierId.matches("[a-zA-Z0-9-_.~%]+")) {
            FirebaseMessaging.getInstance().subscribeToTopic("SoftwareCarrierId-" + softwareCarrierId);
            LogUtil.d(TAG, "SoftwareCarrierId-" + SoftwareUtils.getSoftwareCarrierId(context));
        } else {
            TrackingUtils.getInstance().logException(new Exception("invalid softwareCarrierId name"));
        }
        // The country is returned whether or not its topic was subscribed.
        return userCountry;
    }

    public static String getWikoModelName() {
        // Trims Build.MODEL, turns spaces into underscores, and deletes every "3g", "4g", "3G" or
        // "4G" anywhere in the string, not only at the end. For example "Foo 4G" becomes "Foo_",
        // and "X3gs" becomes "Xs".
        String wikoModel = Build.MODEL.trim()
                .replace(" ", "_")
                .replace("3g", "")
                .replace("4g", "")
                .replace("3G", "")
                .replace("4G", "");

        Log.d("Utils", " acme model: " + wikoModel);

        return wikoModel;
    }
}
